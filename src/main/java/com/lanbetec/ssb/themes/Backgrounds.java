/*
 * Declares a read-only contract for a theme's background set: four background getters, two texture
 * flags and the installation tag, with no state or logic of its own.
 */
package com.lanbetec.ssb.themes;

public abstract class Backgrounds {
	
	public abstract boolean is_notification_popup_texture();
	
	public abstract boolean is_notification_panel_texture();
	
	public abstract String get_bar_background();
	
	public abstract String get_bottom_bar_background();

	public abstract String get_notification_popup_background();

	public abstract String get_notification_panel_background();

	public abstract String getInstallationID();
	 
}
