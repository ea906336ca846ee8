/*
 * Supplies the built-in background set by overriding the Backgrounds getters with constants: four
 * fixed text strings and two flags that are always false.
 */
package com.lanbetec.ssb.themes;

/**
 * The built-in backgrounds: plain dark placeholders for the bar, the panel's bottom bar, the
 * notices and the panel.
 */
public class Bbg_meizu extends Backgrounds {

	public boolean is_notification_popup_texture() { return false; }
	public boolean is_notification_panel_texture() { return false; }
	/**
	 * The string is returned as it stands and is not decoded here. Every call gives the same
	 * literal.
	 */
	public String get_bar_background() { return "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAFklEQVR42mNUVFT8z4AHMDEQAMNDAQBxpQFyhOT42AAAAABJRU5ErkJggg=="; }
	public String get_bottom_bar_background() { return "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAFklEQVR42mN0jUr5z4AHMDEQAMNDAQAVVQISKxXBOgAAAABJRU5ErkJggg=="; }
	public String get_notification_popup_background() { return "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAFklEQVR42mM0MDD4z4AHMDEQAMNDAQCfswGfJ2c2+AAAAABJRU5ErkJggg=="; }
	public String get_notification_panel_background() { return "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAFklEQVR42mNkYGD4z4AHMDEQAMNDAQAMUwEPUQw8hQAAAABJRU5ErkJggg=="; }

	public String getInstallationID() { return ""; }
}
