/*
 * Declares, as abstract getters only, the icon set of a theme, one method per ThemeIcons field
 * named get_ plus that field's name. theme_carrier is the one ThemeIcons field with no getter
 * here. The class holds no state, so each subclass decides where every string comes from.
 * getInstallationID lets an icon set be matched to an installation.
 */
package com.lanbetec.ssb.themes;

public abstract class Theme {
	
	/**
	 * Unlike ThemeIcons.get_theme_preview, which is concrete and always returns the empty string,
	 * this is abstract and each subclass supplies its own value.
	 */
	public abstract String get_theme_preview();

	public abstract String get_stat_notify_alarm();

	public abstract String get_stat_notify_chat();

	public abstract String get_stat_notify_sync();

	public abstract String get_stat_notify_mail();

	public abstract String get_stat_notify_missed_call();

	public abstract String get_stat_notify_more();

	public abstract String get_stat_sys_adb();

	/**
	 * Six battery levels in steps of 20, from 100 down to 0, with one charging frame after them.
	 */
	public abstract String get_stat_sys_battery_100();

	public abstract String get_stat_sys_battery_80();

	public abstract String get_stat_sys_battery_60();

	public abstract String get_stat_sys_battery_40();

	public abstract String get_stat_sys_battery_20();

	public abstract String get_stat_sys_battery_0();

	public abstract String get_stat_sys_battery_charge_anim5();

	/**
	 * Mobile data getters keep a fixed order for each network type (1x, 3g, 4g, e, g, h):
	 * connected, in, inandout, out. Adding a network type means adding all four to keep the
	 * pattern.
	 */
	public abstract String get_stat_sys_data_connected_1x();

	public abstract String get_stat_sys_data_in_1x();

	public abstract String get_stat_sys_data_inandout_1x();

	public abstract String get_stat_sys_data_out_1x();

	public abstract String get_stat_sys_data_connected_3g();

	public abstract String get_stat_sys_data_in_3g();

	public abstract String get_stat_sys_data_inandout_3g();

	public abstract String get_stat_sys_data_out_3g();

	public abstract String get_stat_sys_data_connected_4g();

	public abstract String get_stat_sys_data_in_4g();

	public abstract String get_stat_sys_data_inandout_4g();

	public abstract String get_stat_sys_data_out_4g();
	
	public abstract String get_stat_sys_data_connected_e();

	public abstract String get_stat_sys_data_in_e();

	public abstract String get_stat_sys_data_inandout_e();

	public abstract String get_stat_sys_data_out_e();
	
	public abstract String get_stat_sys_data_connected_g();

	public abstract String get_stat_sys_data_in_g();

	public abstract String get_stat_sys_data_inandout_g();

	public abstract String get_stat_sys_data_out_g();
	
	public abstract String get_stat_sys_data_connected_h();

	public abstract String get_stat_sys_data_in_h();

	public abstract String get_stat_sys_data_inandout_h();

	public abstract String get_stat_sys_data_out_h();

	public abstract String get_stat_sys_data_usb();

	public abstract String get_stat_sys_data_bluetooth();

	public abstract String get_stat_sys_gps_on();

	public abstract String get_stat_sys_headset();

	public abstract String get_stat_sys_ringer_silent();

	public abstract String get_stat_sys_ringer_vibrate();

	/**
	 * Cellular signal getters go from 4 down to 0, then null and flightmode; the wifi group has no
	 * such extra states.
	 */
	public abstract String get_stat_sys_signal_4();

	public abstract String get_stat_sys_signal_3();

	public abstract String get_stat_sys_signal_2();

	public abstract String get_stat_sys_signal_1();

	public abstract String get_stat_sys_signal_0();

	public abstract String get_stat_sys_signal_null();

	public abstract String get_stat_sys_signal_flightmode();

	public abstract String get_stat_sys_wifi_signal_4();

	public abstract String get_stat_sys_wifi_signal_3();

	public abstract String get_stat_sys_wifi_signal_2();

	public abstract String get_stat_sys_wifi_signal_1();

	public abstract String get_stat_sys_wifi_signal_0();
	
	/**
	 * Has the same name and type as the getInstallationID of ThemeIcons, ThemeToggles and
	 * ThemeBackgrounds, so icons can be matched to the same installation as their toggles and
	 * backgrounds.
	 */
	public abstract String getInstallationID();
	 
}
