package com.lanbetec.ssb;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Ghost Activity to increase control brightness</p>
 */
public class LightActivity extends Activity{

	private WindowManager.LayoutParams lp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Brightness cycles in steps of ten percent. For example, 90 becomes 100, and 100 becomes 10.
		// The setting takes 0-255.
		if(DeployedBar.LIGHT < 100){
			DeployedBar.LIGHT += 10;
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, DeployedBar.LIGHT * 255 / 100);
		}else{
			DeployedBar.LIGHT = 10;
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, DeployedBar.LIGHT * 255 / 100);
		}    	
    	//To convert the percentage to 0-1.0
    	lp = getWindow().getAttributes();
		lp.screenBrightness = (float) (DeployedBar.LIGHT/100.0);    	
		getWindow().setAttributes(lp);
		
		//Closes the activity after five seconds
		final Timer timer = new Timer(); 
		timer.schedule(new TimerTask(){						
				public void run(){
					// The timer ends on its first run after 5000 ms, with its thread, so the
					// 10000 ms period never repeats.
					timer.cancel();
					LightActivity.this.finish();
				}
		}, 5000, 10000);		
	}	
}
