/*
 * Starts BarService by explicit class name whenever a broadcast with a non-null action arrives,
 * unless the private "onBoot" preference has been set to false.
 */
package com.lanbetec.ssb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * <p>Helper class Startup</p>
 */
public class BootReceiver extends BroadcastReceiver {

	public static final String TAG = BootReceiver.class.getSimpleName();
	public static final String PACKAGE = BootReceiver.class.getPackage().getName();
	
	/** 
	 * <p>Starts BarService when Android starts</p>
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or a null action ends the call before the preferences are read.
		if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (action == null) {
            return;
        }

		SharedPreferences leerPreferencias = context.getSharedPreferences("com.lanbetec.ssb", Context.MODE_PRIVATE);
		// The flag defaults to true, so the service starts when the key has never been written.
		if(leerPreferencias.getBoolean("onBoot", true)){		
			Intent serviceIntent = new Intent();
			serviceIntent.setClassName("com.lanbetec.ssb", "com.lanbetec.ssb.BarService");
			context.startService(serviceIntent);
		}
		
	}

}
