/*
 * Shows a cellular signal-strength icon chosen from six theme bitmaps. Each constructor loads the
 * bitmaps into a static array and registers an inner PhoneStateListener for signal-strength and
 * service-state events. Service-state callbacks record whether there is service and whether
 * airplane mode is on, and they show the airplane or no-signal icon. Signal-strength callbacks
 * then pick one of four bar icons from GSM ASU or CDMA dBm, unless airplane mode was recorded. The
 * view stops listening when it is detached from its window.
 */
package com.lanbetec.ssb.o;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.util.BitmapUtils;

public class SignalBars extends ImageView {
	
    private TelephonyManager manager;
    private Context context;
    /**
     * Shared by all instances, so each new view's theme load replaces the icons every live view
     * draws. Index 0 is no signal, 1 to 4 run from weakest to strongest, and 5 is airplane mode.
     */
    private static Bitmap[] image = new Bitmap[6];
    /**
     * Each instance's own listener, registered until the view leaves its window.
     */
    private SignalListener signalListener;
	private static final String CDMA = "cdma";
	
	private static final String EHRPD = "ehrpd";

	public SignalBars(Context context) {
		super(context);
		this.context = context;
		getImagesFromTheme();
		registerSignalListener();
	}

	public SignalBars(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		getImagesFromTheme();
		registerSignalListener();
	}

	/**
	 * Theme numbers above 13 read icons from the BarService.theme fields. When that object is
	 * null, the array keeps whatever an earlier load put there. Other numbers use the Theme
	 * getters, whose signal_1 to signal_4 fill the same slots as the external signal_0 to
	 * signal_3.
	 */
	private void getImagesFromTheme(){
		Theme theme = BarService.selectIconTheme();
		ThemeIcons ti = BarService.theme;

		if(BarService.preferencias.getCurrentTheme() > 13){
			if(ti != null){
		    	image[0] = BitmapUtils.getBitmap(ti.stat_sys_signal_null);
		    	image[1] = BitmapUtils.getBitmap(ti.stat_sys_signal_0);
		        image[2] = BitmapUtils.getBitmap(ti.stat_sys_signal_1);
		        image[3] = BitmapUtils.getBitmap(ti.stat_sys_signal_2);
		        image[4] = BitmapUtils.getBitmap(ti.stat_sys_signal_3);
		        image[5] = BitmapUtils.getBitmap(ti.stat_sys_signal_flightmode);
			}
		}else{    
			image[0] = BitmapUtils.getBitmap(theme.get_stat_sys_signal_null());
			image[1] = BitmapUtils.getBitmap(theme.get_stat_sys_signal_1());
	        image[2] = BitmapUtils.getBitmap(theme.get_stat_sys_signal_2());
	        image[3] = BitmapUtils.getBitmap(theme.get_stat_sys_signal_3());
	        image[4] = BitmapUtils.getBitmap(theme.get_stat_sys_signal_4());
	        image[5] = BitmapUtils.getBitmap(theme.get_stat_sys_signal_flightmode());
		}
	}
    
	private void registerSignalListener(){
		signalListener = new SignalListener();
		manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
	}
    
    @SuppressLint("InlinedApi")
    private String getAirplaneModeState(){
        // The airplane key moved to Settings.Global at this level, and the key chosen here is the
        // one read in onServiceStateChanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) return Settings.Global.AIRPLANE_MODE_ON;
        else return Settings.System.AIRPLANE_MODE_ON;
    }
    
    private class SignalListener extends PhoneStateListener {
    	
        private ConnectivityManager connectivity;
		private NetworkInfo network;
		/**
		 * Both flags start false, so until the first service-state callback the signal callbacks
		 * draw bars normally.
		 */
		private boolean airplane_mode;
		private boolean service_active;
    	
    	public SignalListener() {
    		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		network = connectivity.getActiveNetworkInfo();
		}
    	
    	@Override
    	public void onServiceStateChanged(ServiceState serviceState) {
    		super.onServiceStateChanged(serviceState);
    		switch (serviceState.getState()) {
	            case ServiceState.STATE_OUT_OF_SERVICE:
	            	service_active = false;
	            	airplane_mode = false;
	        		break;
	            
	            case ServiceState.STATE_IN_SERVICE:
	            	service_active = true;
	            	airplane_mode = false;
	            	break;
	       
	            // The radio is off, or only emergency calls work: the airplane setting tells why.
	            case ServiceState.STATE_POWER_OFF:
	            case ServiceState.STATE_EMERGENCY_ONLY:
	            	boolean isAirplaneMode = Settings.System.getInt(context.getContentResolver(), getAirplaneModeState(), 0) == 1;
	            	service_active = false;
	            	if(isAirplaneMode){
	            		airplane_mode = true;
	            	}else{
	            		airplane_mode = false;
	            	}
	            	
	            	break;
    		}
    		
    		// In service, the icon is left as it is, and the next signal-strength callback draws
    		// the bars.
    		if(airplane_mode){
    			setImageBitmap(image[5]);
    		}
    		else if(!service_active){
    			setImageBitmap(image[0]);
    		}
    	}
    	
    	@SuppressLint("DefaultLocale")
    	@Override
    	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
    		super.onSignalStrengthsChanged(signalStrength);
    		// Re-read on every call, so a connection that came after construction counts.
    		network = connectivity.getActiveNetworkInfo();
    		if(network != null){
    			// airplane_mode is only set true together with service_active false, so this
    			// returns whenever airplane mode was recorded and keeps the airplane icon.
    			if(airplane_mode && !service_active){
    				return;
    			}
        		
    			int networktype = 0; 
    			
				// The CDMA path is taken when the type name starts with "cdma" or equals "ehrpd",
				// or when the strength is not GSM. Otherwise networktype stays 0 and GSM ASU is
				// used.
				if(network.getTypeName().toLowerCase().startsWith(CDMA) || network.getTypeName().toLowerCase().equals(EHRPD) || ! signalStrength.isGsm())
					networktype = 1;
        			
				switch(networktype){
					case 0:
						int asu = signalStrength.getGsmSignalStrength();
	        			// ASU is scaled to a percentage of 20. For example, ASU 12 gives 1200 / 20
	        			// = 60, which falls in 51 to 75 and shows image[3], and ASU 31 gives 155
	        			// and shows image[4].
	        			int signal = (asu * 100) / 20;
	        			// 99 is an unknown strength.
	        			if(asu == 99){
	        				setImageBitmap(image[0]);
	        			}else if(signal < 26){
	        				setImageBitmap(image[1]);
	        			}else if(signal > 25 && signal < 51){
	        				setImageBitmap(image[2]);
	        			}else if(signal > 50 && signal < 76){
		        			setImageBitmap(image[3]);
		        		}else if(signal > 75){
		        			setImageBitmap(image[4]);
		        		}else{
		        			setImageBitmap(image[0]);
		        		}
	        		break;
				
					case 1:
						int cdmadbm = signalStrength.getCdmaDbm();  
		        		// dBm is negative, so its absolute value grows as the signal weakens. For
		        		// example, -95 becomes 95, which is in 81 to 110 and shows image[2], and
		        		// -60 becomes 60, which is under 65 and shows image[4].
		        		cdmadbm = Math.abs(cdmadbm);
						if(cdmadbm > 110){
		        			setImageBitmap(image[1]);
		        		}else if(cdmadbm > 80 && cdmadbm < 111){
		            		setImageBitmap(image[2]);
		            	}else if(cdmadbm > 64 && cdmadbm < 81){
		            		setImageBitmap(image[3]);
		            	}else if(cdmadbm < 65){
		            		setImageBitmap(image[4]);
		            	}else{
		            		setImageBitmap(image[0]);
		            	}
		        	break;
				}
        	}
    		else
    		{
    			// With no active network, the no-signal icon is shown.
    			setImageBitmap(image[0]);
    		}
    	}
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A rebuild makes new views, so one that leaves its window stops listening.
		manager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
	}
}
