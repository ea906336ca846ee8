/*
 * Lets a row be swiped sideways, one touch at a time. ACTION_DOWN records the start point and the
 * row under it. ACTION_MOVE turns into a swipe once the finger has gone further sideways than both
 * the touch slop and its own vertical travel. ACTION_UP or ACTION_CANCEL puts the row back and,
 * for an up past half the list width, reports the row's position. The scroll listener from
 * makeScrollListener sets the paused flag that onTouch reads.
 */
package com.lanbetec.util.list;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the user dismiss a row of a ListView by swiping it sideways: a row dragged past half its
 * width is reported to the callback; a shorter drag puts the row back.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final OnDismissCallback callback;
	private final int slop;
	private boolean paused;
	private boolean swiping;
	private float downX, downY;
	private int downPosition = ListView.INVALID_POSITION;
	private View downView;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		this.listView = listView;
		this.callback = callback;
		slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	/** Swiping is paused while the list scrolls. */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll pauses swiping; a fling or the idle state clears the
				// flag.
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {}
		};
	}

	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (paused) return false;
			downX = event.getRawX();
			downY = event.getRawY();
			downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
			// getChildAt counts only visible children, so the first visible position is
			// subtracted: position 12 with 10 first visible is child 2.
			downView = downPosition == ListView.INVALID_POSITION ? null
					: listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
			// Returning false leaves the down event to the list, so clicks and scrolling still
			// start normally.
			return false;
		case MotionEvent.ACTION_MOVE:
			if (downView == null || paused) break;
			float dx = event.getRawX() - downX;
			// With a slop of 16 px, a move of 20 px sideways and 5 px down starts a swipe; once
			// set, the flag stays until the finger lifts.
			if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getRawY() - downY)) swiping = true;
			if (swiping) {
				downView.setTranslationX(dx);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean dismiss = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(event.getRawX() - downX) > listView.getWidth() / 2;
			if (downView != null) downView.setTranslationX(0);
			// Returning true for a finished swipe consumes the up, so the list's own touch
			// handling does not get it.
			boolean handled = swiping;
			swiping = false;
			downView = null;
			if (dismiss) callback.onDismiss(listView, new int[] { downPosition });
			return handled;
		}
		return false;
	}
}
