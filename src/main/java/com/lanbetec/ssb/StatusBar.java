package com.lanbetec.ssb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanbetec.ssb.o.Alarm;
import com.lanbetec.ssb.o.AmPm;
import com.lanbetec.ssb.o.BatteryLife;
import com.lanbetec.ssb.o.Bluetooth;
import com.lanbetec.ssb.o.Carrier;
import com.lanbetec.ssb.o.Clock;
import com.lanbetec.ssb.o.Gps;
import com.lanbetec.ssb.o.HeadSet;
import com.lanbetec.ssb.o.NotificationCounter;
import com.lanbetec.ssb.o.NotificationGroup;
import com.lanbetec.ssb.o.Percentage;
import com.lanbetec.ssb.o.SignalBars;
import com.lanbetec.ssb.o.SignalType;
import com.lanbetec.ssb.o.SoundState;
import com.lanbetec.ssb.o.Temp;
import com.lanbetec.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A FrameLayout that fills the left, center and right groups of the inflated template with status
 * icons taken from the stored per-group element lists. The preferences and lists are static, so
 * all instances share them and each build overwrites them.
 */
public class StatusBar extends FrameLayout {
	
	// [3] ========= Constantes =======================================
	
	protected static Preferencias preferencias;
	
	protected static int LIGHT = 0;
	
	// [4] ========= Listas ===========================================
	
	private static ArrayList<Element> listElem = new ArrayList<Element>();
	/**
	 * Like listElem, these are shared by all instances and hold the last list loaded for the
	 * center and right groups. Each is replaced only when its group is enabled and deserialization
	 * succeeds.
	 */
	private static ArrayList<Element> listElem1 = new ArrayList<Element>();
	private static ArrayList<Element> listElem2 = new ArrayList<Element>();
	
	// [4] ========= Objetos ==========================================
	
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * notification_group is set for every element with id 8 and notification_icon for every
	 * element with id 7, even when that element is disabled and its view is never attached. If the
	 * same id sits in several groups, the field keeps the one built last, in the order left,
	 * center, right.
	 */
	protected NotificationGroup notification_group;
	protected NotificationCounter notification_icon;
	
	// [3] ========= Constructores ====================================
	
	@SuppressWarnings("static-access")
	public StatusBar(Context context) {
		super(context);
		
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// preferencias is static, so this assignment changes it for every StatusBar, and the bar
		// constructed last decides which groups statusBarBuilder builds. It must hold a value
		// before statusBarBuilder runs, because that method reads it with no null check.
		this.preferencias = BarService.preferencias;
		
	} // Fin del método StatusBar.
	
	/**
	 * The warning is suppressed because the static preferencias and LAYOUT_INFLATER_SERVICE are
	 * reached through an instance. This is the constructor used when the view is inflated from
	 * XML, so it must set the same fields as the one above.
	 */
	@SuppressWarnings("static-access")
	public StatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		this.preferencias = BarService.preferencias;
		
	} // Fin del método StatusBar.
	
	// [3] ========= Creador de Barra ==================================
	
	protected void statusBarBuilder() {
		
		// [1] Cargamos el template.
		
		addView(inflater.inflate(R.layout.template, null));
		
		// [2] Referenciamos con el layout de cada group.
		
		LinearLayout leftGroup = (LinearLayout)findViewById(R.id.leftGroup);
		// These three ids must exist in the template, since every enabled group adds views to its
		// layout without checking for null.
		LinearLayout centerGroup = (LinearLayout)findViewById(R.id.centerGroup);
		LinearLayout rightGroup = (LinearLayout)findViewById(R.id.rightGroup);
		
		// [3] Comprobamos para cada grupo si está habilitado.
		
		if (preferencias.isEnabled_group0() == true) {
			
			// Mode 0 is Context.MODE_PRIVATE. All three groups read the same preferences file,
			// each under its own key.
			SharedPreferences preferences = context.getSharedPreferences("com.lanbetec.ssb", 0);

			try {
				// When the key is absent, the default is a serialized empty list, so a group never
				// configured gets no icons. If deserialize throws, the exception is only printed
				// and listElem keeps the list loaded by an earlier build, which is then laid out
				// again. If only the sort throws, the new list is laid out unsorted.
				listElem = (ArrayList<Element>)ObjectSerializer.deserialize(preferences.getString("leftArrayList", ObjectSerializer.serialize(new ArrayList<Element>())));
				// Views are appended in list order, so this sort, by Element's natural ordering,
				// fixes the left-to-right order of the icons within the group.
				Collections.sort(listElem);
			} catch (Exception e) {
				e.printStackTrace();
			}
						
			// Only elements with enabled set are added to the group. Ids outside 0 to 14 match no
			// case and are skipped without error. A repeated id adds one view per occurrence.
			for (Element e : listElem) {
				
				switch (e.id) {
					case 0:
						
						BatteryLife battery_icon = new BatteryLife(context);
						
						if (e.enabled) {
							battery_icon.setVisibility(View.VISIBLE);
							leftGroup.addView(battery_icon);
						} else {
							battery_icon.setVisibility(View.GONE);
						}	
						
						break;
					case 1:
						
						Carrier carrier_name = new Carrier(context);
						
						if (e.enabled) {
							carrier_name.setVisibility(View.VISIBLE);
							leftGroup.addView(carrier_name);
						} else {
							carrier_name.setVisibility(View.GONE);
						}
												
						break;
					case 2:
						
						Clock clock = new Clock(context);
						
						if (e.enabled) {
							clock.setVisibility(View.VISIBLE);
							leftGroup.addView(clock);
						} else {
							clock.setVisibility(View.GONE);
						}
						
						break;
					case 3:
						
						SignalType coverage_type = new SignalType(context);
						
						if (e.enabled) {
							coverage_type.setVisibility(View.VISIBLE);
							leftGroup.addView(coverage_type);
						} else {
							coverage_type.setVisibility(View.GONE);
						}
						
						break;
					case 4:
						
						SignalBars coverage_signal = new SignalBars(context);
						
						if (e.enabled) {
							coverage_signal.setVisibility(View.VISIBLE);
							leftGroup.addView(coverage_signal);
						} else {
							coverage_signal.setVisibility(View.GONE);
						}
						
						break;
					case 5:
						
						Alarm alarm_icon = new Alarm(context);
						
						if (e.enabled) {
							alarm_icon.setVisibility(View.VISIBLE);
							leftGroup.addView(alarm_icon);
						} else {
							alarm_icon.setVisibility(View.GONE);
						}
												
						break;
					case 6:
						
						Bluetooth bluetooth_icon = new Bluetooth(context);
						
						if (e.enabled) {
							bluetooth_icon.setVisibility(View.VISIBLE);
							leftGroup.addView(bluetooth_icon);
						} else {
							bluetooth_icon.setVisibility(View.GONE);
						}
												
						break;
					case 7:
						
						// Kept in a field rather than a local, so the counter built here stays
						// reachable after the build; the next id 7 element, in any group, replaces
						// it.
						notification_icon = new NotificationCounter(context);
						
						if (e.enabled) {
							
							notification_icon.setVisibility(View.VISIBLE);
							leftGroup.addView(notification_icon);
							
						} else {
							notification_icon.setVisibility(View.GONE);
						}
												
						break;
					case 8:
						
						notification_group = new NotificationGroup(context);
						
						if (e.enabled) {
														
							notification_group.setVisibility(View.VISIBLE);
							leftGroup.addView(notification_group);
						} else {
							notification_group.setVisibility(View.GONE);
						}
												
						break;
					case 9:
						
						Percentage percentage_icon = new Percentage(context);
						
						if (e.enabled) {
							percentage_icon.setVisibility(View.VISIBLE);
							leftGroup.addView(percentage_icon);
						} else {
							percentage_icon.setVisibility(View.GONE);
						}
						
						break;
					case 10:
						
						SoundState vibrate_icon = new SoundState(context);
						
						if (e.enabled) {
							vibrate_icon.setVisibility(View.VISIBLE);
							leftGroup.addView(vibrate_icon);
						} else {
							vibrate_icon.setVisibility(View.GONE);
						}
												
						break;
					case 11:
						
						AmPm ampm_icon = new AmPm(context);
						
						if (e.enabled) {
							ampm_icon.setVisibility(View.VISIBLE);
							leftGroup.addView(ampm_icon);
						} else {
							ampm_icon.setVisibility(View.GONE);
						}
						
						break;
					case 12:
						
						Gps gps_icon = new Gps(context);
						
						if (e.enabled) {
							gps_icon.setVisibility(View.VISIBLE);
							leftGroup.addView(gps_icon);
						} else {
							gps_icon.setVisibility(View.GONE);
						}
												
						break;
					case 13:
						
						HeadSet headset_icon = new HeadSet(context);
						
						if (e.enabled) {
							headset_icon.setVisibility(View.VISIBLE);
							leftGroup.addView(headset_icon);
						} else {
							headset_icon.setVisibility(View.GONE);
						}
												
						break;
					case 14:
						
						Temp temp_icon = new Temp(context);
						
						if (e.enabled) {
							temp_icon.setVisibility(View.VISIBLE);
							leftGroup.addView(temp_icon);
						} else {
							temp_icon.setVisibility(View.GONE);
						}
												
						
						break;
				}
				
			}
			
		}
		
		// The center and right groups repeat the left-group steps with their own preference key
		// and layout. A change to one case has to be made in all three switches to keep the groups
		// in step.
		if (preferencias.isEnabled_group1() == true) {
			
			SharedPreferences preferences = context.getSharedPreferences("com.lanbetec.ssb", 0);

			try {
				listElem1 = (ArrayList<Element>)ObjectSerializer.deserialize(preferences.getString("centerArrayList", ObjectSerializer.serialize(new ArrayList<Element>())));
				Collections.sort(listElem1);
			} catch (Exception e) {
				e.printStackTrace();
			}
						
			for (Element e : listElem1) {
				
				switch (e.id) {
					case 0:
						
						BatteryLife battery_icon = new BatteryLife(context);
						
						if (e.enabled) {
							battery_icon.setVisibility(View.VISIBLE);
							centerGroup.addView(battery_icon);
						} else {
							battery_icon.setVisibility(View.GONE);
						}	
						
						break;
					case 1:
						
						Carrier carrier_name = new Carrier(context);
						
						if (e.enabled) {
							carrier_name.setVisibility(View.VISIBLE);
							centerGroup.addView(carrier_name);
						} else {
							carrier_name.setVisibility(View.GONE);
						}
												
						break;
					case 2:
						
						Clock clock = new Clock(context);
						
						if (e.enabled) {
							clock.setVisibility(View.VISIBLE);
							centerGroup.addView(clock);
						} else {
							clock.setVisibility(View.GONE);
						}
						
						break;
					case 3:
						
						SignalType coverage_type = new SignalType(context);
						
						if (e.enabled) {
							coverage_type.setVisibility(View.VISIBLE);
							centerGroup.addView(coverage_type);
						} else {
							coverage_type.setVisibility(View.GONE);
						}
						
						break;
					case 4:
						
						SignalBars coverage_signal = new SignalBars(context);
						
						if (e.enabled) {
							coverage_signal.setVisibility(View.VISIBLE);
							centerGroup.addView(coverage_signal);
						} else {
							coverage_signal.setVisibility(View.GONE);
						}
						
						break;
					case 5:
						
						Alarm alarm_icon = new Alarm(context);
						
						if (e.enabled) {
							alarm_icon.setVisibility(View.VISIBLE);
							centerGroup.addView(alarm_icon);
						} else {
							alarm_icon.setVisibility(View.GONE);
						}
												
						break;
					case 6:
						
						Bluetooth bluetooth_icon = new Bluetooth(context);
						
						if (e.enabled) {
							bluetooth_icon.setVisibility(View.VISIBLE);
							centerGroup.addView(bluetooth_icon);
						} else {
							bluetooth_icon.setVisibility(View.GONE);
						}
												
						break;
					case 7:
						
						notification_icon = new NotificationCounter(context);
						
						if (e.enabled) {
							
							notification_icon.setVisibility(View.VISIBLE);
							centerGroup.addView(notification_icon);
							
						} else {
							notification_icon.setVisibility(View.GONE);
						}
												
						break;
					case 8:
						
						notification_group = new NotificationGroup(context);
						
						if (e.enabled) {
														
							notification_group.setVisibility(View.VISIBLE);
							centerGroup.addView(notification_group);
						} else {
							notification_group.setVisibility(View.GONE);
						}
												
						break;
					case 9:
						
						Percentage percentage_icon = new Percentage(context);
						
						if (e.enabled) {
							percentage_icon.setVisibility(View.VISIBLE);
							centerGroup.addView(percentage_icon);
						} else {
							percentage_icon.setVisibility(View.GONE);
						}
						
						break;
					case 10:
						
						SoundState vibrate_icon = new SoundState(context);
						
						if (e.enabled) {
							vibrate_icon.setVisibility(View.VISIBLE);
							centerGroup.addView(vibrate_icon);
						} else {
							vibrate_icon.setVisibility(View.GONE);
						}
												
						break;
					case 11:
						
						AmPm ampm_icon = new AmPm(context);
						
						if (e.enabled) {
							ampm_icon.setVisibility(View.VISIBLE);
							centerGroup.addView(ampm_icon);
						} else {
							ampm_icon.setVisibility(View.GONE);
						}
						
						break;
					case 12:
						
						Gps gps_icon = new Gps(context);
						
						if (e.enabled) {
							gps_icon.setVisibility(View.VISIBLE);
							centerGroup.addView(gps_icon);
						} else {
							gps_icon.setVisibility(View.GONE);
						}
												
						break;
					case 13:
						
						HeadSet headset_icon = new HeadSet(context);
						
						if (e.enabled) {
							headset_icon.setVisibility(View.VISIBLE);
							centerGroup.addView(headset_icon);
						} else {
							headset_icon.setVisibility(View.GONE);
						}
												
						break;
					case 14:
						
						Temp temp_icon = new Temp(context);
						
						if (e.enabled) {
							temp_icon.setVisibility(View.VISIBLE);
							centerGroup.addView(temp_icon);
						} else {
							temp_icon.setVisibility(View.GONE);
						}
						
						break;
				}
				
			}
			
		}
		
		// A disabled group leaves its layout empty and does not reload its static list.
		if (preferencias.isEnabled_group2() == true) {
			
			SharedPreferences preferences = context.getSharedPreferences("com.lanbetec.ssb", 0);

			try {
				listElem2 = (ArrayList<Element>)ObjectSerializer.deserialize(preferences.getString("rightArrayList", ObjectSerializer.serialize(new ArrayList<Element>())));
				Collections.sort(listElem2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			for (Element e : listElem2) {
				
				switch (e.id) {
					case 0:
						
						BatteryLife battery_icon = new BatteryLife(context);
						
						if (e.enabled) {
							battery_icon.setVisibility(View.VISIBLE);
							rightGroup.addView(battery_icon);
						} else {
							battery_icon.setVisibility(View.GONE);
						}	
						
						break;
					case 1:
						
						Carrier carrier_name = new Carrier(context);
						
						if (e.enabled) {
							carrier_name.setVisibility(View.VISIBLE);
							rightGroup.addView(carrier_name);
						} else {
							carrier_name.setVisibility(View.GONE);
						}
												
						break;
					case 2:
						
						Clock clock = new Clock(context);
						
						if (e.enabled) {
							clock.setVisibility(View.VISIBLE);
							rightGroup.addView(clock);
						} else {
							clock.setVisibility(View.GONE);
						}
						
						break;
					case 3:
						
						SignalType coverage_type = new SignalType(context);
						
						if (e.enabled) {
							coverage_type.setVisibility(View.VISIBLE);
							rightGroup.addView(coverage_type);
						} else {
							coverage_type.setVisibility(View.GONE);
						}
						
						break;
					case 4:
						
						SignalBars coverage_signal = new SignalBars(context);
						
						if (e.enabled) {
							coverage_signal.setVisibility(View.VISIBLE);
							rightGroup.addView(coverage_signal);
						} else {
							coverage_signal.setVisibility(View.GONE);
						}
						
						break;
					case 5:
						
						Alarm alarm_icon = new Alarm(context);
						
						if (e.enabled) {
							alarm_icon.setVisibility(View.VISIBLE);
							rightGroup.addView(alarm_icon);
						} else {
							alarm_icon.setVisibility(View.GONE);
						}
												
						break;
					case 6:
						
						Bluetooth bluetooth_icon = new Bluetooth(context);
						
						if (e.enabled) {
							bluetooth_icon.setVisibility(View.VISIBLE);
							rightGroup.addView(bluetooth_icon);
						} else {
							bluetooth_icon.setVisibility(View.GONE);
						}
												
						break;
					case 7:
						
						notification_icon = new NotificationCounter(context);
						
						if (e.enabled) {
							
							notification_icon.setVisibility(View.VISIBLE);
							rightGroup.addView(notification_icon);
							
						} else {
							notification_icon.setVisibility(View.GONE);
						}
												
						break;
					case 8:
						
						notification_group = new NotificationGroup(context);
						
						if (e.enabled) {
														
							notification_group.setVisibility(View.VISIBLE);
							rightGroup.addView(notification_group);
						} else {
							notification_group.setVisibility(View.GONE);
						}
												
						break;
					case 9:
						
						Percentage percentage_icon = new Percentage(context);
						
						if (e.enabled) {
							percentage_icon.setVisibility(View.VISIBLE);
							rightGroup.addView(percentage_icon);
						} else {
							percentage_icon.setVisibility(View.GONE);
						}
						break;
					case 10:
						SoundState vibrate_icon = new SoundState(context);
						
						if (e.enabled) {
							vibrate_icon.setVisibility(View.VISIBLE);
							rightGroup.addView(vibrate_icon);
						} else {
							vibrate_icon.setVisibility(View.GONE);
						}
						
						break;
					case 11:
						
						AmPm ampm_icon = new AmPm(context);
						
						if (e.enabled) {
							ampm_icon.setVisibility(View.VISIBLE);
							rightGroup.addView(ampm_icon);
						} else {
							ampm_icon.setVisibility(View.GONE);
						}
						
						break;
					case 12:
						
						Gps gps_icon = new Gps(context);
						
						if (e.enabled) {
							gps_icon.setVisibility(View.VISIBLE);
							rightGroup.addView(gps_icon);
						} else {
							gps_icon.setVisibility(View.GONE);
						}
												
						break;
					case 13:
						
						HeadSet headset_icon = new HeadSet(context);
						
						if (e.enabled) {
							headset_icon.setVisibility(View.VISIBLE);
							rightGroup.addView(headset_icon);
						} else {
							headset_icon.setVisibility(View.GONE);
						}
												
						break;
					case 14:
						
						Temp temp_icon = new Temp(context);
						
						if (e.enabled) {
							temp_icon.setVisibility(View.VISIBLE);
							rightGroup.addView(temp_icon);
						} else {
							temp_icon.setVisibility(View.GONE);
						}
						
						break;
				}	
			}
		}
		
		// [?] Forzamos al recolector de basura al finalizar.
		
		System.gc();
		
	} // Fin del método statusBarBuilder.
	
} // Fin de la clase StatusBar.
