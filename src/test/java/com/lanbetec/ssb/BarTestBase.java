/*
 * Base for the Robolectric bar tests. Before each test, resetApp clears BarService's static fields
 * and calls Options.prefs2APP. A test then edits prefs() as needed, calls startBar and drives
 * state through the idle, idleFor, await and local helpers. After the test, stopService destroys
 * any service it started and runs the looper dry. find walks a view tree to reach an element by
 * its class.
 */
package com.lanbetec.ssb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbetec.ssb.options4.Options;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts each test from a clean app: the service's statics emptied, prefs as stored by the test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BarTestBase {

	protected Application app;
	protected ServiceController<BarService> service;

	@Before
	public void resetApp() {
		app = RuntimeEnvironment.getApplication();
		// These static fields outlive one test, so without this reset a test would see the
		// previous test's windows and bar. PANEL_STATE "closed" and IS_VISIBLE true are the start
		// values.
		BarService.window_manager = null;
		BarService.status_bar = null;
		BarService.mDeployedView = null;
		BarService.mVoidHack = null;
		BarService.eventos.clear();
		BarService.eventosEntrantes.clear();
		BarService.PANEL_STATE = "closed";
		BarService.IS_VISIBLE = true;
		BarService.appWidgetInfo = null;
		BarService.hostView = null;
		BarService.theme = null;
		Options.prefs2APP(app);
	}

	@After
	public void stopService() {
		// service stays null when a test never called startBar.
		if (service != null) service.destroy();
		idle();
	}

	/** Stored prefs, as the settings screens leave them. */
	protected Preferencias prefs() {
		Preferencias p = new Preferencias(app);
		// Loads the stored values. A test that needs a change kept calls save on the returned
		// object.
		p.load();
		return p;
	}

	protected BarService startBar() {
		// Flags 0 and start id 1; the idle after it runs posted work so the bar exists on return.
		service = Robolectric.buildService(BarService.class).create().startCommand(0, 1);
		idle();
		return service.get();
	}

	protected static StatusBar bar() {
		return BarService.status_bar;
	}

	protected static DeployedBar panelView() {
		return BarService.mDeployedView;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits, on the UI thread, up to tries × 20 ms for background work to make done true. */
	protected static void await(int tries, BooleanSupplier done) {
		// Done is checked first, so a wait for something already true returns at once. Each try
		// sleeps 20 ms of real time, then idles the looper to run results posted from background
		// threads. With 100 tries the limit is 2 s. The loop returns silently on timeout or
		// interrupt, so the caller must assert the result.
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			idle();
		}
	}

	/** Waits for a view to show what a background fetch brought. */
	protected static void awaitText(final TextView view) {
		await(100, () -> view.getText().length() > 0);
	}

	protected void local(String action) {
		// LocalBroadcastManager delivers through a handler on the main looper, so the idle is
		// needed before the receivers have run.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
		idle();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View root, Class<T> type) {
		// Depth-first in child order, so the root itself, then the first match found, wins. It
		// returns null when nothing matches, and it also works on a detached, replaced bar.
		if (type.isInstance(root)) return (T) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}
}
