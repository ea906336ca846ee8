/*
 * Shows a ringer icon while the phone is silent or on vibrate, and hides the view in normal mode.
 * From construction until detach, a Runnable on a Handler polls AudioManager every ten seconds.
 * The two icons are static and reloaded from the current theme by every constructor.
 */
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

public class SoundState extends ImageView{
	
	/**
	 * Both icons are static and reloaded by every constructor.
	 */
	private static Bitmap vibrateImage, silentImage;
	
	private AudioManager manager;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so
	 * stateListener runs on that thread.
	 */
	private Handler handler = new Handler();
	
	public SoundState(Context context) {
		super(context);
		manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		getImageFromTheme();
		// stateListener is already set here, because field initializers run right after super().
		// The first run happens on the next loop pass, without waiting ten seconds.
		handler.post(stateListener);
	}
	
	public SoundState(Context context, AttributeSet attrs) {
		super(context, attrs);
		manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		getImageFromTheme();
		handler.post(stateListener);
	}
	
	private Runnable stateListener = new Runnable() {
		@Override
		public void run() {
			if(manager.getRingerMode() == AudioManager.RINGER_MODE_SILENT){
				setVisibility(View.VISIBLE);
				setImageBitmap(silentImage);
			}else if(manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE){
				setVisibility(View.VISIBLE);
				setImageBitmap(vibrateImage);
			}
			else{
				setVisibility(View.GONE);
			}
			// Reschedules itself every 10000 ms (10 seconds) until the view leaves its window.
			handler.postDelayed(this, 10000);
		}
	};
	
	/**
	 * Theme numbers above 13 read icons from BarService.theme, and when it is null the previous
	 * static icons stay. Other numbers use the Theme getters.
	 */
	private void getImageFromTheme(){
		Theme theme = BarService.selectIconTheme();
		ThemeIcons ti = BarService.theme;
		if(BarService.preferencias.getCurrentTheme() > 13){
			if(ti != null){
				vibrateImage = BitmapUtils.getBitmap(ti.stat_sys_ringer_vibrate);
				silentImage = BitmapUtils.getBitmap(ti.stat_sys_ringer_silent);
			}
		}else{
			vibrateImage = BitmapUtils.getBitmap(theme.get_stat_sys_ringer_vibrate());
			silentImage = BitmapUtils.getBitmap(theme.get_stat_sys_ringer_silent());	
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A rebuild makes new views, so one that leaves its window stops polling.
		handler.removeCallbacks(stateListener);
	}
}
