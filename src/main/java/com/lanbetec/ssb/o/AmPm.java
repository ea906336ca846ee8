/*
 * Shows "A.M." or "P.M." for the current local time, styled with the clock font and AM/PM colour
 * preferences. Each constructor sets the label once and registers a minute-tick receiver that sets
 * it again; detaching the view unregisters that receiver.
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

public class AmPm extends TextView {

	/**
	 * Fires on each system minute tick, so the label changes at the first tick of noon or
	 * midnight.
	 */
	private BroadcastReceiver timeListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setTime();
		}
	};
	
	private Context context;
	
	private int color,  font;
	private String ext;

	public AmPm(Context context) {
		super(context);
		this.context = context;
		font = BarService.preferencias.getClockTextFont();
		ext = BarService.preferencias.getClockExtFont();
		color = BarService.preferencias.getClockAMPMColor();
		setPadding(2, 0, 2, 0);
		setTextColor(color);
		setTypeface(Font.switchFont(context, font, ext));
		setTime();
		registerListener();
	}

	public AmPm(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		font = BarService.preferencias.getClockTextFont();
		ext = BarService.preferencias.getClockExtFont();
		color = BarService.preferencias.getClockAMPMColor();
		setPadding(2, 0, 2, 0);
		setTextColor(color);
		setTypeface(Font.switchFont(context, font, ext));
		ext = null;
		setTime();
		registerListener();
	}
	
	private void registerListener() {
		IntentFilter intf = new IntentFilter(Intent.ACTION_TIME_TICK);
		try {
			// The receiver is registered on the stored context, not on the view, so it stays
			// active until onDetachedFromWindow removes it. If registration fails, the failure is
			// ignored and the label keeps its first value.
			context.registerReceiver(timeListener, intf);
		} catch (Exception e) { }
	}
	
	private void setTime() {
		Calendar calendario = new GregorianCalendar();
		// Calendar.AM_PM reads AM from midnight until just before noon and PM after that.
		if(calendario.get(Calendar.AM_PM) == Calendar.AM) setText("A.M.");
		else setText("P.M.");
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// Unregistering throws if the receiver was never registered; the catch absorbs that.
			context.unregisterReceiver(timeListener);
		} catch (Exception e) { }
	}

}
