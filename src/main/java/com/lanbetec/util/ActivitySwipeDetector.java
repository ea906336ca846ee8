/*
 * Turns a touch sequence into a swipe direction and uses horizontal swipes to hide or show the bar
 * through BarService. onTouch stores the start point on ACTION_DOWN and compares it with the end
 * point on ACTION_UP. The chosen handler then checks the static BarService flags before calling
 * the service. Vertical swipes are detected, but their handlers do nothing.
 */
package com.lanbetec.util;

import android.view.MotionEvent;
import android.view.View;

import com.lanbetec.ssb.BarService;

/**
 * Detección de touch genérica para use dentro de las activities
 *
 */
public class ActivitySwipeDetector implements View.OnTouchListener {
	static final String logTag = "SSB";
	private BarService service;
	/**
	 * Minimum travel in pixels, the unit of MotionEvent.getX and getY, before a movement counts as
	 * a swipe.
	 */
	static final int MIN_DISTANCE = 90;
	private float downX, downY, upX, upY;

	public ActivitySwipeDetector(BarService service) {
		this.service = service;
	}

	/**
	 * Hides the bar only when it is visible and the notification panel is closed.
	 */
	public void onRightToLeftSwipe() {
		if (BarService.IS_VISIBLE && !BarService.NOTIFY_PANEL_OPEN)
			service.ocultarBarra();
	}

	public void onLeftToRightSwipe() {
		if (!BarService.IS_VISIBLE)
			try {
				// Any exception from showing the bar is printed and swallowed, so the touch
				// handler still returns normally.
				service.mostrarBarra();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public void onTopToBottomSwipe() {
	}

	public void onBottomToTopSwipe() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			// Returning true claims the gesture, so the matching ACTION_UP reaches this listener.
			return true;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			// Deltas are start minus end, so a positive deltaX means the finger moved left.
			// Example: down at x 300 and up at x 150 gives 150, which is above 90, so
			// onRightToLeftSwipe runs. Horizontal is tested first, so a diagonal move beyond 90 on
			// both axes counts as horizontal.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// horizontal swipe detection
			if (Math.abs(deltaX) > MIN_DISTANCE) {
				// left or right
				if (deltaX < 0) {
					this.onLeftToRightSwipe();
					return true;
				}
				if (deltaX > 0) {
					this.onRightToLeftSwipe();
					return true;
				}
			}

			// vertical swipe detection
			if (Math.abs(deltaY) > MIN_DISTANCE) {
				// top or down
				if (deltaY < 0) {
					this.onTopToBottomSwipe();
					return true;
				}
				if (deltaY > 0) {
					this.onBottomToTopSwipe();
					return true;
				}
			}

			// A move of 90 pixels or less on both axes is still consumed.
			return true;
		}
		}

		// ACTION_MOVE and every other action return false, which leaves them to the view's own
		// handling.
		return false;
	}

}
