/*
 * Shows the battery level as text such as 57%, using the battery colour and font preferences. A
 * receiver for the battery-changed broadcast is registered in each constructor and unregistered on
 * detach. It rewrites the text on every update.
 */
package com.lanbetec.ssb.o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.util.Font;

public class Percentage extends TextView {
	
	private Context context;
	private int color, font;
	private String ext;
	private BatteryState state;
	
	public Percentage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		color = BarService.preferencias.getBatteryTextColor();
		font = BarService.preferencias.getBatteryTextFont();
		ext = BarService.preferencias.getBatteryExtFont();
		config();
		// ext is used only by config's font lookup, so it is dropped once the typeface is set.
		ext = null;
		registerBatteryListener();
	}
	
	public Percentage(Context context) {
		super(context);
		this.context = context;
		color = BarService.preferencias.getBatteryTextColor();
		font = BarService.preferencias.getBatteryTextFont();
		ext = BarService.preferencias.getBatteryExtFont();
		config();
		ext = null;
		registerBatteryListener();
	}
	
	private void config() {
		setPadding(5,0,5,0);
		setTypeface(Font.switchFont(context,font,ext));
		setTextColor(color);
	}
	
	private void registerBatteryListener(){
		state = new BatteryState();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once and
		// the text is filled without waiting for a change.
		try { context.registerReceiver(state,intentFilter); } catch (Exception e){e.printStackTrace();}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		context.unregisterReceiver(state);
	}
	
	public class BatteryState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The raw level is shown without dividing by EXTRA_SCALE; a missing extra shows 0%.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			setText(String.valueOf(level)+"%");
		}
	}
}
