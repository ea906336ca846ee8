/*
 * Shows a theme's GPS icon only while the GPS location provider is enabled, checking every 10
 * seconds. Each constructor loads the icon into a static bitmap shared by all instances. It then
 * posts the polling runnable to a handler bound to the constructing thread's looper. The runnable
 * re-posts itself until the view is detached.
 */
package com.lanbetec.ssb.o;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.util.BitmapUtils;

public class Gps extends ImageView {
	
	private Context context;
	/**
	 * Static, so each new instance's getImageFromTheme replaces the bitmap that every existing
	 * instance shows on its next poll.
	 */
	private static Bitmap image;
	private Handler handler = new Handler();
	
	public Gps(Context context) {
		super(context);
		this.context = context;
		getImageFromTheme();
		// gpsListener is a field initializer, which Java runs before the constructor body, so it
		// is non-null here.
		handler.post(gpsListener);
	}
	
	public Gps(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getImageFromTheme();
		handler.post(gpsListener);
	}
	
	private Runnable gpsListener = new Runnable() {
		@Override
		public void run() {
            try{
            	LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            	if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            		setVisibility(View.VISIBLE);
            		setImageBitmap(image);
            	} else {
            		setVisibility(View.GONE);
            	}
            } catch(Exception e){
            	e.printStackTrace();
            }        
            // Re-posted even after an exception, so one failed check does not end polling.
            handler.postDelayed(this,10000);
        }
	};
	
	private void getImageFromTheme(){
	    Theme theme = BarService.selectIconTheme();
	    ThemeIcons ti = BarService.theme;
	    // Themes numbered above 13 come from the ThemeIcons library and leave image unchanged when
	    // none is loaded; lower numbers use the built-in Theme.
	    if(BarService.preferencias.getCurrentTheme()>13){
	    	if(ti!=null) image = BitmapUtils.getBitmap(ti.stat_sys_gps_on);
	    } else {
		    image = BitmapUtils.getBitmap(theme.get_stat_sys_gps_on());
	    }
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A rebuild makes new views, so one that leaves its window stops polling.
		handler.removeCallbacks(gpsListener);
	}
}
