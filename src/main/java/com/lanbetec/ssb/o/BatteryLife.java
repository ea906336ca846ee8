/*
 * Shows battery state as a themed icon, a level number, or both, driven by battery broadcasts.
 * Construction reads the visibility and animation preferences, loads seven bitmaps into a static
 * array, stacks an ImageView and a centred TextView in this FrameLayout, and registers a
 * BatteryState receiver. While charging with animation on, a Handler steps the icon once a second.
 * Unplugging removes the pending frame, and detaching stops both the animation and the receiver.
 */
package com.lanbetec.ssb.o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.util.BitmapUtils;

public class BatteryLife extends FrameLayout {

	private Context context;
	protected TextView text;
	private ImageView icon;
	private BroadcastReceiver state;
	/**
	 * Slots 0 to 5 come from the battery_0 to battery_100 theme icons and slot 6 from
	 * charge_anim5. The array is static, so all instances share the last theme load.
	 */
	private static Bitmap[] image = new Bitmap[7];
	private int level;
	private boolean as_text = false;
	private boolean as_juice = true;
	private boolean as_icon = true;
	private boolean animate_the_battery = true;
	private int as_color;
	/**
	 * Static, so it holds the result of the last broadcast seen by any instance.
	 */
	protected static boolean is_plugged;
	
	/* Animation controllers */
	private Handler animator = new Handler();
	/**
	 * Frame index 0 to 8 for the charging cycle. It is kept between broadcasts, so a restarted
	 * animation resumes where the cycle left off.
	 */
	private int animation_counter = 0;
	private Runnable battery_charge_animation = new Runnable() {
		@Override
		public void run() {
			// One cycle is nine one-second steps: images 0 to 6, then the real level icon, then
			// the charging icon again. For example, at level 50, step 7 shows image 4.
			switch(animation_counter) {
			case 0:
				BitmapUtils.setImageViewSrc(context, icon, image[0]);
				break;
			case 1:
				BitmapUtils.setImageViewSrc(context, icon, image[1]);
				break;
			case 2:
				BitmapUtils.setImageViewSrc(context, icon, image[2]);
				break;
			case 3:
				BitmapUtils.setImageViewSrc(context, icon, image[3]);
				break;
			case 4:
				BitmapUtils.setImageViewSrc(context, icon, image[4]);
				break;
			case 5:
				BitmapUtils.setImageViewSrc(context, icon, image[5]);
				break;
			case 6:
				BitmapUtils.setImageViewSrc(context, icon, image[6]);
				break;
			case 7:
				putChargeLevel();
				break;
			case 8:
				BitmapUtils.setImageViewSrc(context, icon, image[6]);
				break;
			}
			// After step 8 the index wraps back to 0, which starts the cycle again.
			animation_counter = (animation_counter < 8) ? animation_counter+1 : 0;
			// Every charging broadcast posts this runnable again. Removing pending copies first
			// means the first copy to run cancels the others, so only one chain keeps going and
			// the frames stay one second apart.
			animator.removeCallbacks(this);
			animator.postDelayed(this, 1000);
		}
	};

	public BatteryLife(Context context) {
		super(context);
		this.context = context;
		as_text = BarService.preferencias.isBatteryTextVisible();
		as_color = BarService.preferencias.getBatteryTextColor();
		as_juice = BarService.preferencias.isBatteryJuiceVisible();
		as_icon = BarService.preferencias.isBatteryIconVisible();
		animate_the_battery = BarService.preferencias.isBatteryAnimated();
		getImagesFromTheme();		
		config();
		registerBatteryListener();
	}

	public BatteryLife(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		as_text = BarService.preferencias.isBatteryTextVisible();
		as_color = BarService.preferencias.getBatteryTextColor();
		as_juice = BarService.preferencias.isBatteryJuiceVisible();
		as_icon = BarService.preferencias.isBatteryIconVisible();
		animate_the_battery = BarService.preferencias.isBatteryAnimated();
		getImagesFromTheme();		
		config();
		registerBatteryListener();
	}
	
	private void getImagesFromTheme() {
		Theme theme = BarService.selectIconTheme();
		ThemeIcons ti = BarService.theme;
		if(BarService.preferencias.getCurrentTheme() > 13) { 
			if(ti != null) {
				image[0] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_0);
				image[1] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_20);
				image[2] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_40);
				image[3] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_60);
				image[4] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_80);
				image[5] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_100);
				image[6] = BitmapUtils.getBitmapForBattery(ti.stat_sys_battery_charge_anim5);
			}
		} else {
			image[0] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_0());
			image[1] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_20());
			image[2] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_40());
			image[3] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_60());
			image[4] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_80());
			image[5] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_100());
			image[6] = BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_charge_anim5());
		}
	}

	private void config() {
		// The text is added after the icon, so the FrameLayout draws it on top. Its full-width,
		// centred layout places the number over the middle of the icon.
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		text = new TextView(context);
		icon = new ImageView(context);
		icon.setAdjustViewBounds(true);
		text.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		text.setGravity(Gravity.CENTER);
		text.setTextSize(12);
		text.setTextColor(as_color);
		addView(icon);
		addView(text);
	}

	private void registerBatteryListener() {
		state = new BatteryState();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		try {
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
			// state at once and fills the view before any real change.
			context.registerReceiver(state, intentFilter);
		} catch (Exception e) {	}
	}

	public class BatteryState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Power-connected carries no battery extras; the battery broadcast that follows does.
			if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) return;
			// Only USB and AC count as charging. Any other value, including 0 on battery, takes
			// the discharging branch. A missing level extra reads as 0.
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			if (plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_AC) {
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				is_plugged = true;
				// With animation on, the runnable owns the icon, so nothing is set here.
				if(animate_the_battery) {
					animator.post(battery_charge_animation);
				} else {
					if(as_icon) {
						if(as_juice) { BitmapUtils.setImageViewSrc(context, icon, image[6]);
						} else { 
							// Without the level-icon option, charging shows image 0 with the level
							// written as text over it.
							BitmapUtils.setImageViewSrc(context, icon, image[0]);
							text.setText(String.valueOf(level));
						}
					}
				}
				// When as_text is off, the text keeps whatever was set before, including the level
				// written just above.
				if(as_text) text.setText(String.valueOf(level));
			} else {
				is_plugged = false;
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				// Stops the charging cycle so the icon shows the level instead of an animation
				// frame.
				animator.removeCallbacks(battery_charge_animation);
				if(as_icon) {
					// Level icons come from putChargeLevel; with that option off, image 0 stays
					// fixed and only the text can show the level.
					if(as_juice) { putChargeLevel();
					} else BitmapUtils.setImageViewSrc(context, icon, image[0]);
				}
				if(as_text) text.setText(String.valueOf(level));
				else text.setText("");
			}
		}
	}

	private void putChargeLevel() {
		// Thresholds: up to 10 gives image 1, 11-30 gives image 2, 31-45 gives image 3, 46-89
		// gives image 4, above 89 gives image 5. For example, level 25 shows image 2.
		if(level < 11) 
			BitmapUtils.setImageViewSrc(context, icon, image[1]);
		else if(level > 10 && level < 31)
			BitmapUtils.setImageViewSrc(context, icon, image[2]);
		else if(level > 30 && level < 46)
			BitmapUtils.setImageViewSrc(context, icon, image[3]);
		else if(level > 45 && level < 90)
			BitmapUtils.setImageViewSrc(context, icon, image[4]);
		else if(level > 89)
			BitmapUtils.setImageViewSrc(context, icon, image[5]);	
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this, the self-reposting runnable would keep running on the Handler after the
		// view is gone.
		animator.removeCallbacks(battery_charge_animation);
		try {
			context.unregisterReceiver(state);
		} catch (Exception e) { }
	}
}
