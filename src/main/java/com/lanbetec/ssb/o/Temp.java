package com.lanbetec.ssb.o;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Bar element 14: the temperature alone, from the same reading as the panel's weather.
 */
public class Temp extends Weather {

	public Temp(Context context) {
		super(context);
	}

	public Temp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void show(String temperature, String conditions) {
		setText(temperature);
	}
}
