/*
 * Holds one app entry for a list: icon, name, package and a selection flag. Equality and hash
 * depend on the icon alone, so two entries with the same icon are equal even when their names and
 * packages differ.
 */
package com.lanbetec.util;

import android.graphics.drawable.Drawable;

public class App {
	public Drawable icon;
	public String name = "";
	public String pack = "";
	public boolean selected = false;

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof App)) return false;
		App another = (App) object;
		return icon == null ? another.icon == null : icon.equals(another.icon);
	}

	@Override
	public int hashCode() {
		return icon == null ? 0 : icon.hashCode();
	}

}
