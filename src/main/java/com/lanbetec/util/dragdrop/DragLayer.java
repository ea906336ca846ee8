/*
 * Root view of the drag-and-drop screen and partner of DragController. setDragController links the
 * two both ways and must be called before any touch arrives, since both touch methods use the
 * controller without a null check. findDropTarget answers the controller's drop lookup by
 * hit-testing the grid's cells in screen coordinates. dispatchDraw paints the dragged image
 * centred on the last touch point the controller recorded, and the drag callbacks only redraw.
 */
package com.lanbetec.util.dragdrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Root of the drag-and-drop screen. It hands touches to the DragController while a drag is going
 * on, draws the dragged image under the finger, and finds the grid cell a drop lands on.
 */
public class DragLayer extends FrameLayout implements DragController.DragListener {

	private DragController controller;
	private GridView gridView;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setDragController(DragController dragController) {
		controller = dragController;
		// Gives the controller the back-reference it uses for drop lookups and redraws.
		controller.setDragLayer(this);
	}

	public void setGridView(GridView grid) {
		gridView = grid;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return controller.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return controller.onTouchEvent(ev);
	}

	DropTarget findDropTarget(int rawX, int rawY) {
		Rect r = new Rect();
		int[] loc = new int[2];
		// Only the grid's current child views are tested, so a drop outside them finds no target.
		for (int i = 0; i < gridView.getChildCount(); i++) {
			View cell = gridView.getChildAt(i);
			cell.getLocationOnScreen(loc);
			r.set(loc[0], loc[1], loc[0] + cell.getWidth(), loc[1] + cell.getHeight());
			// A cell under the finger counts only if it is a DropTarget; otherwise the search
			// continues.
			if (r.contains(rawX, rawY) && cell instanceof DropTarget) return (DropTarget) cell;
		}
		return null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View dragged = controller == null ? null : controller.getDragView();
		if (dragged instanceof ImageView && ((ImageView) dragged).getDrawable() != null) {
			Drawable d = ((ImageView) dragged).getDrawable();
			int[] loc = new int[2];
			getLocationOnScreen(loc);
			// The raw touch point, minus this layer's screen offset and half the view's size,
			// centres the image on the finger. For example, raw x 300, layer at x 0 and a view 100
			// wide give a left edge of 250.
			int x = (int) controller.rawX - loc[0] - dragged.getWidth() / 2;
			int y = (int) controller.rawY - loc[1] - dragged.getHeight() / 2;
			// The drawable is the source ImageView's own, so its bounds are restored after
			// drawing. This leaves the source drawing it where it did before.
			Rect old = d.copyBounds();
			d.setBounds(x, y, x + dragged.getWidth(), y + dragged.getHeight());
			d.draw(canvas);
			d.setBounds(old);
		}
	}

	public void onDragStart(DragSource source, Object info, int dragAction) {
		invalidate();
	}

	public void onDragEnd() {
		invalidate();
	}
}
