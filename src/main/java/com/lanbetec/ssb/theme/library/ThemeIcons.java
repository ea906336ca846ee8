/*
 * Stores one asset reference per status-bar and notification icon of a theme as public
 * serializable strings, together with theme_carrier, theme_preview and an installation tag. No
 * method here reads the public fields.
 */
package com.lanbetec.ssb.theme.library;

import java.io.Serializable;

/**
 * Carga de iconos lógica interna para el manejo de assets.
 * 
 *
 */
public class ThemeIcons implements Serializable {
	private static final long serialVersionUID = 1L;

	public String theme_carrier;
	
	public String theme_preview;
	
	/**
	 * Returns the empty string every time and does not read theme_preview, so setting that field
	 * does not change what this returns.
	 */
	public String get_theme_preview() {
		
		return "";
	}

	public String stat_notify_alarm;

	public String stat_notify_chat;

	public String stat_notify_sync;

	public String stat_notify_mail;

	public String stat_notify_missed_call;

	public String stat_notify_more;

	public String stat_sys_adb;

	/**
	 * Battery icons exist for only six fixed levels, stepping down by 20 from 100 to 0, plus one
	 * charging frame.
	 */
	public String stat_sys_battery_100;

	public String stat_sys_battery_80;

	public String stat_sys_battery_60;

	public String stat_sys_battery_40;

	public String stat_sys_battery_20;

	public String stat_sys_battery_0;

	public String stat_sys_battery_charge_anim5;

	/**
	 * Each network type (1x, 3g, 4g, e, g, h) has four fields: connected, in, inandout and out.
	 */
	public String stat_sys_data_connected_1x;

	public String stat_sys_data_in_1x;

	public String stat_sys_data_inandout_1x;

	public String stat_sys_data_out_1x;

	public String stat_sys_data_connected_3g;

	public String stat_sys_data_in_3g;

	public String stat_sys_data_inandout_3g;

	public String stat_sys_data_out_3g;

	public String stat_sys_data_connected_4g;

	public String stat_sys_data_in_4g;

	public String stat_sys_data_inandout_4g;

	public String stat_sys_data_out_4g;

	public String stat_sys_data_connected_e;

	public String stat_sys_data_in_e;

	public String stat_sys_data_inandout_e;

	public String stat_sys_data_out_e;

	public String stat_sys_data_connected_g;

	public String stat_sys_data_in_g;

	public String stat_sys_data_inandout_g;

	public String stat_sys_data_out_g;

	public String stat_sys_data_connected_h;

	public String stat_sys_data_in_h;

	public String stat_sys_data_inandout_h;

	public String stat_sys_data_out_h;

	public String stat_sys_data_usb;

	public String stat_sys_data_bluetooth;

	public String stat_sys_gps_on;

	public String stat_sys_headset;

	public String stat_sys_ringer_silent;

	public String stat_sys_ringer_vibrate;

	/**
	 * Cellular signal runs from 4 down to 0 and has separate null and flightmode variants; wifi
	 * below has only 4 to 0.
	 */
	public String stat_sys_signal_4;

	public String stat_sys_signal_3;

	public String stat_sys_signal_2;

	public String stat_sys_signal_1;

	public String stat_sys_signal_0;

	public String stat_sys_signal_null;

	public String stat_sys_signal_flightmode;

	public String stat_sys_wifi_signal_4;

	public String stat_sys_wifi_signal_3;

	public String stat_sys_wifi_signal_2;

	public String stat_sys_wifi_signal_1;

	public String stat_sys_wifi_signal_0;

	/**
	 * Starts as the empty string rather than null, so getInstallationID returns a non-null value
	 * until a caller sets null.
	 */
	private String installationID = "";

	public ThemeIcons() {
	}

	public String getInstallationID() {
		return installationID;
	}

	/**
	 * Unlike the setters in ThemeBackgrounds and ThemeToggles, this one returns nothing.
	 */
	public void setInstallationID(String installationID) {
		this.installationID = installationID;
	}

}
