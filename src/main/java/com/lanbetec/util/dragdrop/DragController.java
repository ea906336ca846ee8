package com.lanbetec.util.dragdrop;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Follows one drag at a time: startDrag picks up a source view, the touch events that the
 * DragLayer passes on move it, and on release it is dropped on the DropTarget under the finger.
 */
public class DragController {

	public static final int DRAG_ACTION_MOVE = 0;

	/** Hears when a drag starts and ends. */
	public interface DragListener {
		void onDragStart(DragSource source, Object info, int dragAction);

		void onDragEnd();
	}

	private DragListener listener;
	private DragLayer layer;
	private View dragView;
	private DragSource dragSource;
	private Object dragInfo;
	private boolean dragging;
	float rawX, rawY;

	public DragController(Context context) {
	}

	public void setDragListener(DragListener l) {
		listener = l;
	}

	void setDragLayer(DragLayer dragLayer) {
		layer = dragLayer;
	}

	public void startDrag(View v, DragSource source, Object info, int dragAction) {
		if (!source.allowDrag()) return;
		dragView = v;
		dragSource = source;
		dragInfo = info;
		dragging = true;
		if (listener != null) listener.onDragStart(source, info, dragAction);
	}

	View getDragView() {
		return dragView;
	}

	/** Takes over the gesture while a drag is going on. */
	boolean onInterceptTouchEvent(MotionEvent ev) {
		rawX = ev.getRawX();
		rawY = ev.getRawY();
		return dragging;
	}

	boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) return false;
		rawX = ev.getRawX();
		rawY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			drop();
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		if (layer != null) layer.invalidate();
		return true;
	}

	private void drop() {
		DropTarget target = layer == null ? null : layer.findDropTarget((int) rawX, (int) rawY);
		boolean success = target != null && target.acceptDrop(dragSource, dragInfo);
		if (success) target.onDrop(dragSource, dragInfo);
		dragSource.onDropCompleted(success ? (View) target : null, success);
	}

	private void endDrag() {
		dragging = false;
		dragView = null;
		if (listener != null) listener.onDragEnd();
	}
}
