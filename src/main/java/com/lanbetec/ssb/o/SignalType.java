/*
 * Shows the mobile data icon, a network generation (1X, G, E, 3G, H, 4G) combined with the data
 * direction, or Wi-Fi strength bars. Two sources drive it, and both are registered in the
 * constructor and released on detach. A PhoneStateListener gets data-activity and data-connection
 * events and classifies the active network with getType. A connectivity broadcast receiver handles
 * Wi-Fi and WiMAX only. Every update decodes its bitmap through BitmapUtils.getBitmap, from the
 * external ThemeIcons when the theme number is above 13 and available, else from the static Theme.
 */
package com.lanbetec.ssb.o;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.util.BitmapUtils;

public class SignalType extends ImageView{

    private TelephonyManager manager;
    private Context context;
    private ConnectivityManager connectivityManager;
    /**
     * Each instance's own listener, registered until the view leaves its window, as is updates.
     */
    private SignalListener signalListener;
    private NetworkUpdates updates;
    /**
     * Static and only written by constructors that take the internal-theme path, so each such view
     * replaces it for all earlier instances.
     */
    private static Theme theme;

	private ThemeIcons ti;

	/**
	 * True only when the theme number is above 13 and BarService.theme is non-null. When the
	 * number is above 13 but the icons are null, theme is left as an earlier instance set it.
	 */
	private boolean external_theme = false;

    /**
     * The icon source is fixed at construction, so a theme change only reaches views built
     * afterwards.
     */
    public SignalType(Context context){
        super(context);
        this.context = context;
        
        if(BarService.preferencias.getCurrentTheme() > 13){
        	ti = BarService.theme;
        	if(ti != null){external_theme = true;}
        }else{
        	theme = BarService.selectIconTheme();
        }
        
        registerSignalListener();
    }
    
    public SignalType(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context; 
        if(BarService.preferencias.getCurrentTheme() > 13){
        	ti = BarService.theme;
        	if(ti != null){external_theme = true;}
        }else{
        	theme = BarService.selectIconTheme();
        }
        registerSignalListener();
    }
    
    /*Registra para escuchar al objeto TelephonyManager */
    private void registerSignalListener(){
    	// Must be set before the SignalListener is created, because its constructor reads
    	// connectivityManager.
    	connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	signalListener = new SignalListener();
		manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(signalListener, PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
		IntentFilter ifilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is registered on this context, and onDetachedFromWindow unregisters it from
		// the same one.
		context.registerReceiver(updates = new NetworkUpdates(), ifilter);
    }
    
    private class SignalListener extends PhoneStateListener {
    	private ConnectivityManager connectivity;
		private NetworkInfo network;

    	public SignalListener() {
    		// Reuses the outer manager, so the field order in registerSignalListener matters.
    		connectivity = connectivityManager;
    		network = connectivity.getActiveNetworkInfo();
		}
    	
    	@Override
    	public void onDataConnectionStateChanged(int state, int networkType) {
    		super.onDataConnectionStateChanged(state, networkType);
    		// DATA_ACTIVITY_NONE falls to the default branch and shows the plain connected icon.
    		onDataActivity(TelephonyManager.DATA_ACTIVITY_NONE);
    	}
    	
    	@Override
    	public void onDataActivity(int direction) {
    		super.onDataActivity(direction);
    		// Read fresh on every event rather than kept from construction.
    		network = connectivity.getActiveNetworkInfo();
    		if(network != null){
        		try{
        			// A network that is neither connected nor connecting leaves the icon
        			// unchanged. An exception from getType, such as a null subtype name hitting
        			// toLowerCase, is printed, and the icon stays as it was.
        			if(network.isConnectedOrConnecting())
        			setSignalBars(getType(network), direction);
        		}catch(Exception ex){
        			ex.printStackTrace();
        		}
        	}
    	}
    }
    
    /**
     * type picks the icon family and direction picks the variant. Any direction other than IN, OUT
     * or INOUT, including NONE and DORMANT, gets the connected icon.
     */
    private void setSignalBars(int type, int direction){
    	// Shown again after an unknown type hid it.
    	setVisibility(View.VISIBLE);
    	switch(type){

	    	case TYPE_1X:
	    		switch(direction){
					case TelephonyManager.DATA_ACTIVITY_IN:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_in_1x));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_in_1x()));
						}
						break;
					case TelephonyManager.DATA_ACTIVITY_OUT:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_out_1x));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_out_1x()));
						}
						break;
					case TelephonyManager.DATA_ACTIVITY_INOUT:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_inandout_1x));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_inandout_1x()));
						}
						break;
					default:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_connected_1x));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_connected_1x()));	
						}     	
			    	}	
	    		break;
	    	
	    	case TYPE_2G:
	    		switch(direction){
					case TelephonyManager.DATA_ACTIVITY_IN:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_in_g));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_in_g()));	
						}
						break;
					case TelephonyManager.DATA_ACTIVITY_OUT:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_out_g));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_out_g()));	
						}
						break;
					case TelephonyManager.DATA_ACTIVITY_INOUT:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_inandout_g));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_inandout_g()));	
						}
						break;
					default:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_connected_g));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_connected_g()));	
						}     	
			    	}	    		
	    		break;
		    
	    	case TYPE_3G:
	    		switch(direction){
					case TelephonyManager.DATA_ACTIVITY_IN:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_in_3g));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_in_3g()));	
						}
						break;
					case TelephonyManager.DATA_ACTIVITY_OUT:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_out_3g));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_out_3g()));	
						}
						break;
					case TelephonyManager.DATA_ACTIVITY_INOUT:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_inandout_3g));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_inandout_3g()));	
						}
						break;
					default:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_connected_3g));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_connected_3g()));	
						}     	
			    	}		    		
	    		break;
	    	
	    	case TYPE_4G:
	    		switch(direction){
	    			case TelephonyManager.DATA_ACTIVITY_IN:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_in_4g));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_in_4g()));	
						}
						break;
					case TelephonyManager.DATA_ACTIVITY_OUT:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_out_4g));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_out_4g()));	
						}
						break;
					case TelephonyManager.DATA_ACTIVITY_INOUT:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_inandout_4g));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_inandout_4g()));	
						}
						break;
					default:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_connected_4g));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_connected_4g()));	
						}     	
		    	}		    		
	    		break;
   		
	    	case TYPE_E:
	    		switch(direction){
					case TelephonyManager.DATA_ACTIVITY_IN:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_in_e));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_in_e()));	
						}
						break;
					case TelephonyManager.DATA_ACTIVITY_OUT:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_out_e));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_out_e()));	
						}
						break;
					case TelephonyManager.DATA_ACTIVITY_INOUT:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_inandout_e));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_inandout_e()));	
						}
						break;
					default:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_connected_e));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_connected_e()));	
						}     	
			    	}		    	
	    		break;
	    	
	    	case TYPE_H:
	    		switch(direction){
					case TelephonyManager.DATA_ACTIVITY_IN:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_in_h));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_in_h()));	
						}
						break;
					case TelephonyManager.DATA_ACTIVITY_OUT:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_out_h));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_out_h()));	
						}
						break;
					case TelephonyManager.DATA_ACTIVITY_INOUT:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_inandout_h));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_inandout_h()));	
						}
						break;
					default:
						if(external_theme){
							setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_data_connected_h));
						}else{
							setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_data_connected_h()));	
						}     	
			    	}	    		
	    		break;
	    	case 11:
	    	case TYPE_WIFI:
	    		wifiSignal();
	    		break;
			default:
				// TYPE_NONE, TYPE_UNKNOWN and any other value hide the view until a known type
				// comes.
				setVisibility(View.GONE);
				break;
    	}
    } 
    
    /**
     * RSSI is read from WifiManager at call time, so the bars reflect the moment of the event, not
     * a value carried in it.
     */
    private void wifiSignal(){
    	WifiManager wfm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	// RSSI is negative dBm, so 99 less its absolute value rises with the strength and is
    	// bucketed: below 30, 30 to 49, 50 to 69, and 70 and above map to icons 1 to 4. For
    	// example, -65 becomes 34 and shows wifi_signal_2.
    	int signal = 99 - Math.abs(wfm.getConnectionInfo().getRssi());
    	
		// Any value below 30 shows wifi_signal_1, including negative ones from an RSSI weaker than
		// -99 dBm. For example, -110 gives -11.
		if(signal < 30){
			if(external_theme){
				setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_wifi_signal_1));
			}else{
				setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_wifi_signal_1()));
			}
			
		}else if(signal > 29 && signal < 50){
			if(external_theme){
				setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_wifi_signal_2));
			}else{
				setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_wifi_signal_2()));
			}
		}else if(signal > 49 && signal < 70){
			if(external_theme){
				setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_wifi_signal_3));
			}else{
				setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_wifi_signal_3()));
			}
		}else if(signal > 69){
			if(external_theme){
				setImageBitmap(BitmapUtils.getBitmap(ti.stat_sys_wifi_signal_4));
			}else{
				setImageBitmap(BitmapUtils.getBitmap(theme.get_stat_sys_wifi_signal_4()));
			}
		}
    }
    
    /**
     * The values only need to be distinct for the switch in setSignalBars. TYPE_NONE comes from a
     * null network, TYPE_UNKNOWN from any unmatched name, and both hide the view.
     */
    private static final int TYPE_UNKNOWN = 10;
	private static final int TYPE_NONE = 0;
	private static final int TYPE_1X = 1;
	private static final int TYPE_2G = 2;
	private static final int TYPE_3G = 3;
	private static final int TYPE_4G = 4;
	private static final int TYPE_E = 5;
	private static final int TYPE_H = 6;
	private static final int TYPE_WIFI = 12;

	/**
	 * Compared against type and subtype names after lowercasing, so the platform's capitalised
	 * names such as "HSDPA" match.
	 */
	private static final String EDGE = "edge";
	
	private static final String ONEXRTT = "1xrtt"; 
	private static final String EHRPD = "ehrpd";
	private static final String GPRS = "gprs";
	private static final String CDMA = "cdma";
	
	private static final String GSM = "gsm";
	private static final String HSPA = "hspa";
	private static final String HSDPA = "hsdpa";
	private static final String HSUPA = "hsupa";
	private static final String UMTS = "umts";
	
	
	private static final String LTE = "lte";
	private static final String UMB = "umb";
	private static final String HSPA_PLUS = "hspa+";
	
	private static final String MOBILE = "mobile";
	private static final String WIFI = "wifi";
	private static final String WIMAX = "wimax";
	
	@SuppressLint("DefaultLocale")
	private int getType(NetworkInfo network){
		int type = TYPE_NONE;
		String subtype;
		if(network != null){
			String nwktype = network.getTypeName();
			
	    	if(network.getType() == ConnectivityManager.TYPE_WIMAX){
	    		return TYPE_4G;
	    	}
	    	
			if(nwktype.toLowerCase().equals(WIFI)){
				return TYPE_WIFI;
			}
			
			if(nwktype.toLowerCase().equals(WIMAX)){
				return TYPE_4G;
			}
			
			type = TYPE_UNKNOWN;
			if(nwktype.toLowerCase().equals(MOBILE)){
	    		subtype = network.getSubtypeName();
				
				// Subtype tests run in order and the first match wins. For example, "CDMA - eHRPD"
				// ends with "ehrpd" and becomes TYPE_E before the 1xRTT test is reached.
				if(subtype.toLowerCase().equals(GSM)
						|| subtype.toLowerCase().equals(GPRS)){
					type = TYPE_2G;
				}
				else if(subtype.toLowerCase().endsWith(EHRPD)
						|| subtype.toLowerCase().equals(EDGE)
						|| subtype.toLowerCase().equals(CDMA)){
					// eHRPD ("CDMA - eHRPD" too), EDGE and plain CDMA share the E icon.
					type = TYPE_E;
				}
				else if(subtype.toLowerCase().endsWith(ONEXRTT)){
					// "CDMA - 1xRTT"
					type = TYPE_1X;
				}
				else if(subtype.toLowerCase().equals(UMTS)
						|| subtype.toLowerCase().equals(HSPA)
						|| subtype.toLowerCase().startsWith(CDMA + " - evdo")){
					// For example, "CDMA - EvDo rev. A" lowercases to "cdma - evdo rev. a", which
					// starts with "cdma - evdo" and gives TYPE_3G.
					type = TYPE_3G;
				}
				else if(subtype.toLowerCase().equals(HSUPA)
						|| subtype.toLowerCase().equals(HSDPA)){
					// "HSDPA" and "HSUPA" need exact matches, and "HSPA" was already taken as 3G
					// above.
					type = TYPE_H;
				}
				else if(subtype.toLowerCase().equals(LTE)
						|| subtype.toLowerCase().equals(UMB)
						|| subtype.toLowerCase().equals(HSPA_PLUS)){
					// "HSPA+" lowercases to "hspa+", which failed the exact "hspa" test earlier
					// and so lands here as 4G.
					type = TYPE_4G;	
				}
	    	}
		}
    	return type;
	}
	
	/**
	 * Mobile types are left to the phone listener, and this receiver redraws only for Wi-Fi or
	 * WiMAX when connectivity changes.
	 */
	@SuppressLint("DefaultLocale")
	public class NetworkUpdates extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
		
			NetworkInfo ntwk = connectivityManager.getActiveNetworkInfo();
			try{
				// With no active network, ntwk is null and this throws a NullPointerException. It
				// is printed, and the icon keeps its last state.
				String typeName = ntwk.getTypeName();
				
				// Only Wi-Fi and WiMAX are handled here. No activity gives WiMAX the connected
				// icon, and Wi-Fi ignores direction.
				if(typeName.toLowerCase().equals(WIFI)){
					setSignalBars(TYPE_WIFI, TelephonyManager.DATA_ACTIVITY_NONE);
				}else if(typeName.toLowerCase().equals(WIMAX)){
					setSignalBars(TYPE_4G, TelephonyManager.DATA_ACTIVITY_NONE);
				}
					
			}catch(NullPointerException nex){
				nex.printStackTrace();
			}
		}
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A rebuild makes new views, so one that leaves its window stops listening.
		manager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		// unregisterReceiver throws when the receiver is not registered. Every exception is
		// dropped here, so a second detach does not crash.
		try {
			context.unregisterReceiver(updates);
		} catch (Exception e) { }
	}
}
