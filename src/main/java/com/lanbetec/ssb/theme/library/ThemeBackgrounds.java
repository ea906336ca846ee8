/*
 * Holds the texture names for one theme's bars, notification popup and panel, toggle buttons and
 * widget as public serializable fields, tagged with the installation they belong to.
 */
package com.lanbetec.ssb.theme.library;

import java.io.Serializable;

/**
 * Carga de backgrounds lógica interna para el manejo de assets.
 * 
 *
 */
public class ThemeBackgrounds implements Serializable {
	private static final long serialVersionUID = 1L;

	public String bar_background;

	public String bottom_bar_background;

	public String notification_popup_background;

	public String notification_panel_background;
	
	public String notifications_button;

	public String recents_button;

	public String widget_background;

	private String installationID = "";

	public ThemeBackgrounds() {
	}

	public String getInstallationID() {
		return installationID;
	}

	/**
	 * Returns the value it stores, so a caller can assign and reuse it in one step.
	 */
	public String setInstallationID(String installationID) {
		this.installationID = installationID;
		return installationID;
	}

}
