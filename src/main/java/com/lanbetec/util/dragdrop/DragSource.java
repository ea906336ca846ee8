package com.lanbetec.util.dragdrop;

import android.view.View;

/**
 * Implemented by draggable views. DragActivity.startDrag casts the touched view to this type, so
 * every view given its touch listener must implement it.
 */
public interface DragSource {

    /**
     * Check if a drag source can start a drag
     */
    public boolean allowDrag ();

    /**
     * Tells the drag source it has been dropped somewhere. If false is passed, it means that the
     * object was dropped onto to an area that does not accept drops, so there is no onDrop method
     * that will be called (e.g., dropped into empty space)
     * 
     * @param target Object representing the target (if success is true)
     * @param success If the drop was accepted somewhere
     */
    public void onDropCompleted (View target, boolean success);

    /**
     * Set the drag controller that is managing drag'n'drop for this view
     */
    public void setDragController (DragController dragController);
}
