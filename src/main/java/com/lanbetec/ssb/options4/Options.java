/*
 * Entry activity of the settings. It loads the preferences into the shared static fields, records
 * the display size, adds the two tabs and starts BarService. Other screens read Options.context,
 * Options.preferencias and D_W/D_H, so they rely on this activity, or on prefs2APP, having run
 * first. Each tab listener keeps one fragment instance and swaps it into the content area when its
 * tab is selected.
 */
package com.lanbetec.ssb.options4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.Preferencias;

/**
 * The settings app: the Settings and Information lists as two action bar tabs. Opening it starts
 * the bar service.
 */
public class Options extends SherlockFragmentActivity {

	/** This activity; the lists build their rows and dialogs on it. */
	public static Context context;
	/**
	 * Replaced by each prefs2APP call with a freshly loaded object.
	 */
	public static Preferencias preferencias;
	/** Display width and height in pixels, portrait. */
	public static int D_W, D_H;

	/**
	 * Builds and loads a new Preferencias. Settings screens call it in onCreate so their rows
	 * start from the stored values.
	 */
	public static void prefs2APP(Context context) {
		preferencias = new Preferencias(context);
		preferencias.load();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		prefs2APP(this);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Taking min and max makes the values independent of rotation: 480x800 and 800x480 both
		// give D_W 480 and D_H 800.
		D_W = Math.min(metrics.widthPixels, metrics.heightPixels);
		D_H = Math.max(metrics.widthPixels, metrics.heightPixels);

		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The action bar selects the first tab added, so Settings shows first.
		bar.addTab(bar.newTab().setText("Settings").setTabListener(new TabListener(new OptionsSettings())));
		bar.addTab(bar.newTab().setText("Information").setTabListener(new TabListener(new OptionsInformation())));

		startService(new Intent(this, BarService.class));
	}

	private static class TabListener implements ActionBar.TabListener {
		private final Fragment fragment;

		TabListener(Fragment fragment) {
			this.fragment = fragment;
		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// replace drops whatever fragment the other tab put in the content area. The same
			// fragment instance is reused on every selection.
			ft.replace(android.R.id.content, fragment);
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	}
}
