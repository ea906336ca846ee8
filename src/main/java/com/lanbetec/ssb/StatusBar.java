/*
 * Builds a configurable status bar: a template layout with three LinearLayout groups (left,
 * center, right) is inflated into this FrameLayout, and each group is filled with indicator views
 * chosen from a list stored in SharedPreferences. For each group that Preferencias reports as
 * enabled, statusBarBuilder deserializes and sorts that group's list of Element entries, then maps
 * each entry's numeric id to one indicator class and attaches it only if the entry is enabled.
 * Preferencias is copied from BarService into a static field at construction, and the three lists
 * are also static, so all instances share them. A StatusBar must be constructed after
 * BarService.preferencias is set, then statusBarBuilder called to populate it.
 */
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
 * The only direct child this layout receives is the inflated template; every indicator view is
 * added inside one of the template's three groups instead.
 */
public class StatusBar extends FrameLayout {
	
	// ========= Constantes =======================================
	
	protected static Preferencias preferencias;
	
	protected static int LIGHT = 0;
	
	// ========= Listas ===========================================
	
	private static ArrayList<Element> leftList = new ArrayList<Element>();
	/**
	 * Like leftList, these are shared by all instances and hold the last list loaded for the
	 * center and right groups. Each is replaced only when its group is enabled and deserialization
	 * succeeds.
	 */
	private static ArrayList<Element> centerList = new ArrayList<Element>();
	private static ArrayList<Element> rightList = new ArrayList<Element>();
	
	// ========= Objetos ==========================================
	
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Set by statusBarBuilder each time an entry with id 8 is processed, in any enabled group and
	 * whether that entry is enabled or not; a disabled one is created but never attached. If id 8
	 * appears in several enabled groups, the right group's view replaces the center's, which
	 * replaces the left's. Stays null when no enabled group lists id 8.
	 */
	protected NotificationGroup notification_group;
	/**
	 * Follows the same rule as notification_group but for entries with id 7: the last enabled
	 * group that lists id 7 decides which NotificationCounter this field holds.
	 */
	protected NotificationCounter notification_icon;
	
	// ========= Constructores ====================================
	
	public StatusBar(Context context) {
		super(context);
		
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Copied into a static field, so each construction overwrites the value every instance
		// reads. If BarService.preferencias is still null here, statusBarBuilder later throws a
		// NullPointerException at its first isEnabled call.
		preferencias = BarService.preferencias;
		
	} // Fin del método StatusBar.
	
	/**
	 * This is the constructor used when the view is inflated from XML, so it must set the same
	 * fields as the one above.
	 */
	public StatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		preferencias = BarService.preferencias;
		
	} // Fin del método StatusBar.
	
	// ========= Creador de Barra ==================================
	
	protected void statusBarBuilder() {
		
		// Cargamos el template.
		
		addView(inflater.inflate(R.layout.template, null));
		
		// Referenciamos con el layout de cada group.
		
		LinearLayout leftGroup = (LinearLayout)findViewById(R.id.leftGroup);
		// These lookups search this view's own hierarchy, so they find the groups only because the
		// template was added just above; the casts throw ClassCastException if a template id is
		// bound to something other than a LinearLayout.
		LinearLayout centerGroup = (LinearLayout)findViewById(R.id.centerGroup);
		LinearLayout rightGroup = (LinearLayout)findViewById(R.id.rightGroup);
		
		// Comprobamos para cada grupo si está habilitado.
		
		if (preferencias.isEnabled_group0()) {
			
			// All three groups read the same preferences file, each under its own key.
			SharedPreferences preferences = context.getSharedPreferences("com.lanbetec.ssb", Context.MODE_PRIVATE);

			try {
				// When the key is absent, the default is a serialized empty list, so a group never
				// configured gets no icons. If deserialize throws, the exception is only printed
				// and leftList keeps the list loaded by an earlier build, which is then laid out
				// again. If only the sort throws, the new list is laid out unsorted.
				leftList = (ArrayList<Element>)ObjectSerializer.deserialize(preferences.getString("leftArrayList", ObjectSerializer.serialize(new ArrayList<Element>())));
				// Collections.sort needs Element to be Comparable, and the order its compareTo
				// gives is the order the views are appended to the group, left to right or top to
				// bottom as the group lays them out.
				Collections.sort(leftList);
			} catch (Exception e) {
				e.printStackTrace();
			}
						
			// Example: if the sorted list holds (id 2, enabled), (id 0, disabled), (id 9,
			// enabled), then a Clock and a Percentage end up as the group's two children in that
			// order, while the BatteryLife for id 0 is created, marked GONE and dropped.
			for (Element e : leftList) {
				
				// Ids 0 to 14 each map to exactly one indicator class; any other id matches no
				// case, so that entry creates no view and is silently skipped.
				switch (e.id) {
					case 0:
						
						// Each case builds a new view on every call, even for a disabled entry;
						// the GONE view is never attached, so it is not shown and nothing in this
						// class keeps a reference to it.
						BatteryLife battery_icon = new BatteryLife(context);
						
						if (e.enabled) {
							battery_icon.setVisibility(View.VISIBLE);
							// addView appends after the views already placed, so the group's child
							// order is the sorted list order with the disabled entries left out.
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
						
						// Unlike the local views in the other cases, this one is stored in a
						// field, so other code can reach it after the build, whether or not it was
						// attached.
						notification_icon = new NotificationCounter(context);
						
						if (e.enabled) {
							
							notification_icon.setVisibility(View.VISIBLE);
							leftGroup.addView(notification_icon);
							
						} else {
							notification_icon.setVisibility(View.GONE);
						}
												
						break;
					case 8:
						
						// Also stored in a field; with both id 7 and id 8 listed, the counter and
						// the group are separate views that may sit in different groups.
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
		
		// The center group repeats the left group's steps with its own list, key and layout; a
		// disabled group leaves its layout empty and keeps its static list unchanged.
		if (preferencias.isEnabled_group1()) {
			
			SharedPreferences preferences = context.getSharedPreferences("com.lanbetec.ssb", Context.MODE_PRIVATE);

			try {
				// Reads the key centerArrayList; a missing key yields an empty list and an
				// exception leaves the previous centerList in place.
				centerList = (ArrayList<Element>)ObjectSerializer.deserialize(preferences.getString("centerArrayList", ObjectSerializer.serialize(new ArrayList<Element>())));
				Collections.sort(centerList);
			} catch (Exception e) {
				e.printStackTrace();
			}
						
			// Every id handled by the left loop is handled here the same way, so any indicator can
			// be placed in the center.
			for (Element e : centerList) {
				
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
		
		// Runs after the left and center groups, which is why its notification views win when the
		// same id is enabled in more than one group.
		if (preferencias.isEnabled_group2()) {
			
			SharedPreferences preferences = context.getSharedPreferences("com.lanbetec.ssb", Context.MODE_PRIVATE);

			try {
				// Reads the key rightArrayList, under the same default-and-failure rules as the
				// other two groups.
				rightList = (ArrayList<Element>)ObjectSerializer.deserialize(preferences.getString("rightArrayList", ObjectSerializer.serialize(new ArrayList<Element>())));
				Collections.sort(rightList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The same id-to-view mapping as in the other loops, appending to rightGroup.
			for (Element e : rightList) {
				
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
						
						// Assigned last among the three groups, so this counter replaces any
						// created for the left or center group during the same build.
						notification_icon = new NotificationCounter(context);
						
						if (e.enabled) {
							
							notification_icon.setVisibility(View.VISIBLE);
							rightGroup.addView(notification_icon);
							
						} else {
							notification_icon.setVisibility(View.GONE);
						}
												
						break;
					case 8:
						
						// Likewise replaces any NotificationGroup created earlier in this build,
						// including a disabled one that was never attached.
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
						
						// Temp is the highest id handled; since no default case exists, entries
						// with larger or negative ids add nothing before the method moves on to
						// garbage collection.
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
		
		// Forzamos al recolector de basura al finalizar.
		
		System.gc();
		
	} // Fin del método statusBarBuilder.
	
} // Fin de la clase StatusBar.
