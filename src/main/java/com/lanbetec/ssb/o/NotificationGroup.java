/*
 * A horizontal container with fixed id 666 that vertically centres its children and pads 2 px top
 * and bottom.
 */
package com.lanbetec.ssb.o;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class NotificationGroup extends LinearLayout {

	public NotificationGroup(Context context) {
		super(context);
		setId(666);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, 2, 0, 2);
	}
	
	public NotificationGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setId(666);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, 2, 0, 2);
	}
}
