/*
 * Declares abstract getters for the toggle images, an on and an off variant per toggle, plus the
 * installation tag.
 */
package com.lanbetec.ssb.themes;

public abstract class Toggles {
	
	/**
	 * Getter names use toggles_ while the ThemeToggles fields use toggle_, so get_toggles_airplane
	 * pairs with the field toggle_airplane.
	 */
	public abstract String get_toggles_airplane();

	public abstract String get_toggles_airplane_off();

	public abstract String get_toggles_bt();

	public abstract String get_toggles_bt_off();

	public abstract String get_toggles_data();

	public abstract String get_toggles_data_off();

	public abstract String get_toggles_gps();

	public abstract String get_toggles_gps_off();

	public abstract String get_toggles_light();

	public abstract String get_toggles_light_off();

	public abstract String get_toggles_sound();

	public abstract String get_toggles_sound_off();

	public abstract String get_toggles_sync();

	public abstract String get_toggles_sync_off();

	public abstract String get_toggles_wifi();

	public abstract String get_toggles_wifi_off();

	public abstract String get_toggles_clear();

	public abstract String get_toggles_clear_off();

	public abstract String getInstallationID();
	
}
