/*
 * Pull-down panel view. After inflation it finds its handle and content children by id, hides the
 * content, and turns handle touches into setOpen calls. setOpen is the only place that changes the
 * state and notifies the listener. The inflated layout must contain views with ids panelHandle and
 * panelContent.
 */
package com.lanbetec.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanbetec.ssb.R;

/**
 * Pull-down panel: panelContent above panelHandle. A tap on the handle opens or closes the
 * content, a drag down opens it and a drag up closes it; the listener hears each change.
 */
public class Panel extends LinearLayout {

	public interface OnPanelListener {
		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}

	/**
	 * Vertical travel, in raw screen pixels, that counts as a drag rather than a tap.
	 */
	private static final int DRAG_DISTANCE = 20;

	private View handle, content;
	private OnPanelListener listener;
	private boolean open = false;
	private float downY;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(R.id.panelHandle);
		content = findViewById(R.id.panelContent);
		content.setVisibility(GONE);
		handle.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downY = event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					float dy = event.getRawY() - downY;
					// For example, down at 100 and up at 125 gives dy 25, which opens the panel.
					// Up at 110 gives dy 10, a tap, which toggles it.
					if (dy > DRAG_DISTANCE) setOpen(true);
					else if (dy < -DRAG_DISTANCE) setOpen(false);
					else setOpen(!open);
				}
				// Consuming every event, ACTION_DOWN included, keeps the later ACTION_UP coming to
				// this listener.
				return true;
			}
		});
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		listener = onPanelListener;
	}

	public void setOpen(boolean open) {
		// A call with the current state does nothing, so the listener hears only real changes. For
		// example, a drag down on an open panel stays silent.
		if (this.open == open) return;
		this.open = open;
		content.setVisibility(open ? VISIBLE : GONE);
		if (listener == null) return;
		if (open) listener.onPanelOpened(this);
		else listener.onPanelClosed(this);
	}
}
