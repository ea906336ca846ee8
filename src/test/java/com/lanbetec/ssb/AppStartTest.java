package com.lanbetec.ssb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lanbetec.ssb.o.BatteryLife;
import com.lanbetec.ssb.o.Carrier;
import com.lanbetec.ssb.options4.Options;
import com.lanbetec.ssb.options4.OptionsGeneral;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends BarTestBase {

	/** J1: the launcher shows both lists and starts the bar service. */
	@Test
	public void settingsAppShowsItsListsAndStartsTheBar() {
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		ListView settings = (ListView) options.findViewById(android.R.id.list);
		assertEquals(5, settings.getAdapter().getCount());
		settings.getAdapter().getView(0, null, settings).performClick();
		assertEquals(OptionsGeneral.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		assertEquals(BarService.class.getName(), shadowOf(options).getNextStartedService().getComponent().getClassName());

		ActionBar bar = options.getSupportActionBar();
		bar.selectTab(bar.getTabAt(1));
		options.getSupportFragmentManager().executePendingTransactions();
		idle();
		ListView information = (ListView) options.findViewById(android.R.id.list);
		assertEquals(7, information.getAdapter().getCount());
		information.getAdapter().getView(1, null, information).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.help), ((TextView) help.findViewById(R.id.dialog_text)).getText().toString());
	}

	/** J2: the bar window, built from the stored layout, with its background strip and panel. */
	@Test
	public void serviceAddsTheBarWindowFromTheStoredLayout() {
		Preferencias p = prefs();
		p.setLayout(4);
		BarService bar = startBar();
		assertEquals(2010, ((WindowManager.LayoutParams) BarService.status_bar.getLayoutParams()).type);
		assertNotNull(find(BarService.status_bar, Carrier.class));
		assertNotNull(find(BarService.status_bar, BatteryLife.class));
		assertTrue(BarService.mVoidHack.isAttachedToWindow());
		assertTrue(BarService.mDeployedView.isAttachedToWindow());
		assertEquals(4365, shadowOf(bar).getLastForegroundNotificationId());

		// A changed setting rebuilds the bar in the same number of windows.
		ShadowWindowManagerImpl windows = Shadow.extract(BarService.window_manager);
		int count = windows.getViews().size();
		app.sendBroadcast(new Intent("com.lanbetec.ssb.config_changed"));
		idle();
		assertEquals(count, windows.getViews().size());
	}

	@Test
	public void noForegroundNotificationWhenTheSettingIsOff() {
		Preferencias p = prefs();
		p.setNotification(false);
		p.save();
		BarService bar = startBar();
		assertEquals(0, shadowOf(bar).getLastForegroundNotificationId());
	}

	/** J3: boot starts the service unless "start on boot" was switched off. */
	@Test
	public void bootStartsTheBarUnlessSwitchedOff() {
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(BarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Preferencias p = prefs();
		p.setOnBoot(false);
		p.save();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** J10: the bar hides while an app is full screen and comes back after. */
	@Test
	public void barHidesInFullScreenAndComesBack() {
		startBar();
		// The helper window spans the whole display here, as under a full-screen app.
		assertFalse(BarService.IS_VISIBLE);
		assertEquals(View.GONE, BarService.status_bar.getVisibility());
		local("com.lanbetec.ssb.show");
		assertTrue(BarService.IS_VISIBLE);
		assertEquals(View.VISIBLE, BarService.status_bar.getVisibility());
		local("com.lanbetec.ssb.hide");
		assertEquals(View.GONE, BarService.mVoidHack.getVisibility());
	}
}
