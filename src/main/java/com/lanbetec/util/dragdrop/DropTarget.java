package com.lanbetec.util.dragdrop;

/**
 * A view that can take what is dropped on it.
 */
public interface DropTarget {

	boolean acceptDrop(DragSource source, Object dragInfo);

	void onDrop(DragSource source, Object dragInfo);
}
