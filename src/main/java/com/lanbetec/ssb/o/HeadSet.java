/*
 * Shows a theme's headset icon while a headset is plugged in and hides it otherwise. Each
 * constructor loads the icon into a static bitmap shared by all instances and registers a receiver
 * for headset-plug broadcasts. That receiver toggles visibility and is unregistered when the view
 * leaves its window.
 */
package com.lanbetec.ssb.o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.util.BitmapUtils;

public class HeadSet extends ImageView {
	
	private Context context;
	private static Bitmap image;
	
	public HeadSet(Context context) {
		super(context);
		this.context = context;
		getImageFromTheme();
		// The receiver field is initialized before the constructor body runs, so it exists by the
		// time it is registered.
		registerListener();
	}
	
	public HeadSet(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getImageFromTheme();
		registerListener();
	}
	
	private void getImageFromTheme(){
	    Theme theme = BarService.selectIconTheme();
	    ThemeIcons ti = BarService.theme;
	    if(BarService.preferencias.getCurrentTheme()>13){
	    	if(ti!=null) image = BitmapUtils.getBitmap(ti.stat_sys_headset);
	    } else {
		    image = BitmapUtils.getBitmap(theme.get_stat_sys_headset());
	    }
	}

	private void registerListener(){
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// ACTION_HEADSET_PLUG is a sticky broadcast, so registering also delivers the last known
		// state at once and sets the initial visibility.
		context.registerReceiver(headsetListener,intentFilter);
	}
	
	private BroadcastReceiver headsetListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // The state extra is 0 when unplugged; a missing extra also reads as 0 and hides
                // the icon.
                int state = intent.getIntExtra("state", 0);
                if(state==0)setVisibility(View.GONE);
                else {
                	setVisibility(View.VISIBLE);
                	setImageBitmap(image);
                }
            } catch(Exception e){
            	e.printStackTrace();
            }
        }
    };

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A rebuild makes new views, so one that leaves its window stops listening.
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is no longer
			// registered, as on a detach after a re-attach.
			context.unregisterReceiver(headsetListener);
		} catch (Exception e) { }
	}
}
