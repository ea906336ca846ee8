/*
 * Shows the current hour and minute as text, in 24-hour or 12-hour form according to preferences,
 * styled with the clock font and colour. The constructors style the view, set the time once, and
 * register a minute-tick receiver that refreshes it. Detaching unregisters that receiver.
 */
package com.lanbetec.ssb.o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.util.Font;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Clock extends TextView {

	private BroadcastReceiver timeListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setTime();
		}
	};

	private Context context;
	/**
	 * A format of 0 gives 24-hour time and 1 gives 12-hour time.
	 */
	private int format, color, font;
	private String ext;

	public Clock(Context context) {
		super(context);
		this.context = context;
		format = BarService.preferencias.getClockFormat();
		font = BarService.preferencias.getClockTextFont();
		ext = BarService.preferencias.getClockExtFont();
		color = BarService.preferencias.getClockTextColor();
		config();
		setTime();
		registerListener();
	}

	public Clock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		format = BarService.preferencias.getClockFormat();
		font = BarService.preferencias.getClockTextFont();
		ext = BarService.preferencias.getClockExtFont();
		color = BarService.preferencias.getClockTextColor();
		config();
		setTime();
		registerListener();
	}

	private void config() {
		setTextSize(18);
		setPadding(5, 0, 5, 0);
		setTextColor(color);
		setTypeface(Font.switchFont(context, font, ext));
		// The typeface is already built, so the font extension string is not kept.
		ext = null;
	}

	private void registerListener() {
		IntentFilter intf = new IntentFilter(Intent.ACTION_TIME_TICK);
		try {
			// Registered on the stored context, so the receiver stays active until
			// onDetachedFromWindow; a failure here is ignored and the time is then never
			// refreshed.
			context.registerReceiver(timeListener, intf);
		} catch (Exception e) {	}
	}

	private void setTime() {
		Calendar calendario = new GregorianCalendar();
		int hora = 0;
		int minutos = calendario.get(Calendar.MINUTE);
		// Any other format leaves hora at 0, so the display reads "0:" followed by the minutes.
		switch (format) {
		case 0:
			hora = calendario.get(Calendar.HOUR_OF_DAY);
			break;
		case 1:
			hora = calendario.get(Calendar.HOUR);
			break;
		}
		// Calendar.HOUR gives 0 for twelve o'clock, so the 12-hour form shows 12 instead. For
		// example, 00:30 shows "12:30" and 13:05 shows "1:05".
		if (hora == 0 && format == 1) hora = 12;
		String h = String.valueOf(hora);
		String m = String.valueOf(minutos);
		// Only the minutes are padded, so 9:05 in 24-hour form reads "9:05", not "09:05".
		if (m.length() < 2) {
			m = "0" + m;
		}
		setText(h + ":" + m);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A rebuild makes new views, so one that leaves its window stops listening.
		try {
			context.unregisterReceiver(timeListener);
		} catch (Exception e) { }
	}
}
