/*
 * Shows a themed alarm icon while the system's formatted next-alarm setting is non-empty, and
 * hides it otherwise. Construction loads the bitmap and starts a runnable on the view's own
 * Handler that rechecks the setting every 30 seconds until the view is detached.
 */
package com.lanbetec.ssb.o;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.util.BitmapUtils;

public class Alarm extends ImageView {

	/**
	 * Static, so every instance shares whichever bitmap was loaded last.
	 */
	private static Bitmap image;
	
	private Handler handler = new Handler();
	
	private Context context;

	public Alarm(Context context) {
		super(context);
		this.context = context;
		getImageFromTheme();
		// The first check runs at once, and each run then schedules the next one.
		handler.post(alarmListener);
	}

	public Alarm(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getImageFromTheme();
		handler.post(alarmListener);
	}

	private Runnable alarmListener = new Runnable() {	
		@Override
		public void run() {
			try {
				// An empty string means no alarm is set, so the view collapses. Any exception here
				// is ignored and the next poll is still scheduled.
				if(Settings.System.getString(context.getContentResolver(),  Settings.System.NEXT_ALARM_FORMATTED).equals("")) setVisibility(View.GONE);
				else {
					setVisibility(View.VISIBLE);
					setImageBitmap(image);
				}
			} catch (Exception e) { }
			handler.postDelayed(this, 30000);
		}
	};
	
	private void getImageFromTheme() {
		Theme theme = BarService.selectIconTheme();
		ThemeIcons ti = BarService.theme;
		// Themes numbered above 13 take the icon from BarService.theme and leave the image
		// unchanged when that is null; the others use selectIconTheme().
		if(BarService.preferencias.getCurrentTheme() > 13) { 
			if(ti != null) {
				image = BitmapUtils.getBitmap(ti.stat_notify_alarm);
			}
		} else 
			image = BitmapUtils.getBitmap(theme.get_stat_notify_alarm());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A rebuild makes new views, so one that leaves its window stops polling.
		handler.removeCallbacks(alarmListener);
	}
}
