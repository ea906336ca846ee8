package com.lanbetec.ssb.o;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.util.BitmapUtils;

/**
 * Shows a ringer icon only in silent or vibrate mode and hides itself in normal mode.
 */
public class SoundState extends ImageView{
	
	/**
	 * image is the vibrate icon and image2 the silent icon; both are static and reloaded by every
	 * constructor.
	 */
	private static Bitmap image, image2;
	
	private AudioManager manager;
	private Handler thread = new Handler();
	
	public SoundState(Context context) {
		super(context);
		manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		geImageFromTheme();
		thread.post(stateListener);
	}
	
	public SoundState(Context context, AttributeSet attrs) {
		super(context, attrs);
		manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		geImageFromTheme();
		thread.post(stateListener);
	}
	
	private Runnable stateListener = new Runnable() {
		@Override
		public void run() {
			if(manager.getRingerMode() == AudioManager.RINGER_MODE_SILENT){
				setVisibility(View.VISIBLE);
				setImageBitmap(image2);
			}else if(manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE){
				setVisibility(View.VISIBLE);
				setImageBitmap(image);
			}
			else{
				setVisibility(View.GONE);
			}
			// Reschedules itself every 10000 ms (10 seconds) until the view leaves its window.
			thread.postDelayed(this, 10000);
		}
	};
	
	private void geImageFromTheme(){
		Theme theme = BarService.selectIconTheme();
		ThemeIcons ti = BarService.theme;
		if(BarService.preferencias.getCurrentTheme() > 13){
			if(ti != null){
				image = BitmapUtils.getBitmap(ti.stat_sys_ringer_vibrate);
				image2 = BitmapUtils.getBitmap(ti.stat_sys_ringer_silent);
			}
		}else{
			image = BitmapUtils.getBitmap(theme.get_stat_sys_ringer_vibrate());
			image2 = BitmapUtils.getBitmap(theme.get_stat_sys_ringer_silent());	
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A rebuild makes new views, so one that leaves its window stops polling.
		thread.removeCallbacks(stateListener);
	}
}
