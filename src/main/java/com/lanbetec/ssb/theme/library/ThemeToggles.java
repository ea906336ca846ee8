/*
 * Stores the asset references for a theme's toggle buttons as public serializable fields, paired
 * per toggle as a plain field and its _off counterpart, plus the installation tag.
 */
package com.lanbetec.ssb.theme.library;

import java.io.Serializable;

/**
 * Carga de toggles lógica interna para el manejo de assets.
 * 
 *
 */
public class ThemeToggles implements Serializable {
	private static final long serialVersionUID = 1L;

	public String toggle_airplane;

	public String toggle_airplane_off;

	public String toggle_bt;

	public String toggle_bt_off;

	public String toggle_data;

	public String toggle_data_off;

	public String toggle_gps;

	public String toggle_gps_off;

	public String toggle_light;

	public String toggle_light_off;

	public String toggle_sound;

	public String toggle_sound_off;

	public String toggle_sync;

	public String toggle_sync_off;

	public String toggle_wifi;

	public String toggle_wifi_off;

	public String toggle_clear;

	public String toggle_clear_off;

	/**
	 * Defaults to the empty string, so it is not null before the first set call.
	 */
	private String installationID = "";

	public ThemeToggles() {
	}

	public String getInstallationID() {
		return installationID;
	}

	/**
	 * Returns the argument, matching ThemeBackgrounds.setInstallationID.
	 */
	public String setInstallationID(String installationID) {
		this.installationID = installationID;
		return installationID;
	}

}
