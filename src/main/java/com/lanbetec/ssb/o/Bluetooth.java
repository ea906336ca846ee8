/*
 * Shows a themed Bluetooth icon while the default adapter reports STATE_ON, and hides it
 * otherwise. Construction loads the bitmap and starts a runnable that rechecks the adapter every
 * 10 seconds until the view is detached.
 */
package com.lanbetec.ssb.o;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.util.BitmapUtils;

public class Bluetooth extends ImageView {

	/**
	 * Static, so every instance shares whichever bitmap was loaded last.
	 */
	private static Bitmap image;

	private Handler handler = new Handler();
	
	public Bluetooth(Context context) {
		super(context);
		getImageFromTheme();
		handler.post(bluetoothListener);
	}

	public Bluetooth(Context context, AttributeSet attrs) {
		super(context, attrs);
		getImageFromTheme();
		handler.post(bluetoothListener);
	}
	
	private Runnable bluetoothListener = new Runnable() {	
		@Override
		public void run() {
			BluetoothAdapter mBluetoothAdapter = null;
			try {
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// Any state other than STATE_ON, including turning on or off, hides the icon.
				// Where the device has no adapter, getDefaultAdapter returns null. The resulting
				// exception is swallowed, visibility stays as it was, and the poll is still
				// scheduled.
				if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON)
					setVisibility(View.GONE);
				else {
					setVisibility(View.VISIBLE);
					setImageBitmap(image);
				}
			} catch (Exception e) { }
			handler.postDelayed(this, 10000);
		}
	};
	
	private void getImageFromTheme() {
		Theme theme = BarService.selectIconTheme();
		ThemeIcons ti = BarService.theme;
		// Themes numbered above 13 use BarService.theme and leave the image unchanged when that is
		// null; the others use selectIconTheme().
		if(BarService.preferencias.getCurrentTheme() > 13) { 
			if(ti != null) {
				image = BitmapUtils.getBitmap(ti.stat_sys_data_bluetooth);
			}
		} else 
			image = BitmapUtils.getBitmap(theme.get_stat_sys_data_bluetooth());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A rebuild makes new views, so one that leaves its window stops polling.
		handler.removeCallbacks(bluetoothListener);
	}
}
