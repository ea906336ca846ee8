/*
 * Robolectric tests that feed notices to the app's accessibility service and check the running bar
 * and its pull-down panel. They cover the counter, the in-game popup, the panel's lists, toggles,
 * recents, the hosted widget and the weather header. A notice travels as an AccessibilityEvent
 * carrying a Notification, through the service, into BarService's static lists eventos and
 * eventosEntrantes, which the bar and panel views show. Panel views are looked up under the static
 * BarService.mDeployedView, and the panel's state is the static string BarService.PANEL_STATE, so
 * each test starts the bar before reading either. openPanel lays the panel out by hand, so list
 * rows exist when a test reads them.
 */
package com.lanbetec.ssb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetec.ssb.o.NotificationGroup;
import com.lanbetec.ssb.o.NotificationInGame;
import com.lanbetec.ssb.options4.Options;
import com.lanbetec.ssb.options4.TestStore;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import weather.WeatherService;

public class PanelTest extends BarTestBase {

	/**
	 * Built lazily by notify on first use. noticeRulesByPackageAndKind calls it directly only
	 * after notify has created it.
	 */
	private NotificationService notices;

	/**
	 * Builds a notice dated now with the given ticker text and flags. Its content intent carries
	 * "open." plus the package, e.g. "open.com.example.mail". The notice is wrapped in a
	 * notification-state event for that package, handed to the service, and then idle lets the
	 * views update.
	 */
	private void notify(String pack, String text, int flags) {
		if (notices == null) notices = Robolectric.buildService(NotificationService.class).create().get();
		Notification n = new Notification();
		n.tickerText = text;
		n.flags = flags;
		n.when = System.currentTimeMillis();
		n.contentIntent = PendingIntent.getActivity(app, 0, new Intent("open." + pack), 0);
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		e.setPackageName(pack);
		e.setParcelableData(n);
		notices.onAccessibilityEvent(e);
		idle();
	}

	/**
	 * Looks up a view in the panel's root view. This works only after startBar has created that
	 * root.
	 */
	private static View panel(int id) {
		return BarService.mDeployedView.findViewById(id);
	}

	/**
	 * A down and an up at (1, 1) with no movement, which the panel takes as a tap. idle then runs
	 * the work the tap queued.
	 */
	private static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/**
	 * Measures and lays out the panel at 320 by 470 pixels, since list rows and their positions
	 * exist only after layout.
	 */
	private void openPanel() {
		tap(panel(R.id.panelHandle));
		BarService.mDeployedView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		BarService.mDeployedView.layout(0, 0, 320, 470);
	}

	/**
	 * The window manager's shadow lists every view added as its own window, which is how the popup
	 * is found.
	 */
	private static ShadowWindowManagerImpl windows() {
		return Shadow.extract(BarService.window_manager);
	}

	/** J13: a notice reaches the bar's counter and icons. */
	@Test
	public void noticesReachTheBar() {
		startBar();
		notify("com.example.mail", "New mail", 0);
		assertEquals(1, BarService.eventos.size());
		assertEquals("New mail", BarService.eventos.get(0).getText());
		assertEquals("1", find(BarService.status_bar.notification_icon, TextView.class).getText().toString());
		assertEquals(1, find(BarService.status_bar, NotificationGroup.class).getChildCount());
	}

	@Test
	public void noticeRulesByPackageAndKind() {
		startBar();
		// Two notices from one package keep a single entry holding the newer text, and its number
		// stays 1.
		notify("com.example.mail", "One", 0);
		notify("com.example.mail", "Two", 0);
		assertEquals(1, BarService.eventos.size());
		assertEquals("Two", BarService.eventos.get(0).getText());
		assertEquals(1, BarService.eventos.get(0).number);
		// The foreground-service flag puts this notice into eventosEntrantes, not eventos.
		notify("com.example.player", "Playing", Notification.FLAG_FOREGROUND_SERVICE);
		assertEquals(1, BarService.eventosEntrantes.size());
		// A notice from the app's own package adds nothing, so eventos still holds one entry.
		notify("com.lanbetec.ssb", "Own", 0);
		assertEquals(1, BarService.eventos.size());
		// A window-state event for the mail package clears that package's notice from eventos but
		// keeps the ongoing one in eventosEntrantes.
		AccessibilityEvent opened = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		opened.setPackageName("com.example.mail");
		notices.onAccessibilityEvent(opened);
		assertTrue(BarService.eventos.isEmpty());
		assertEquals(1, BarService.eventosEntrantes.size());
	}

	/** J14: a new notice pops up over a hidden bar, if the popup is on, and opens its app. */
	@Test
	public void inGamePopupShowsWhileTheBarIsHidden() {
		startBar();
		notify("com.example.game", "Gift", 0);
		NotificationInGame popup = null;
		// The popup is its own window, so it is searched among the window manager's views rather
		// than in the bar.
		for (View v : windows().getViews())
			if (v instanceof NotificationInGame) popup = (NotificationInGame) v;
		assertNotNull(popup);
		// The popup's image button fires the notice's content intent, which is recognised by its
		// action.
		find(popup, android.widget.ImageButton.class).performClick();
		idle();
		assertEquals("open.com.example.game", shadowOf(app).getNextStartedActivity().getAction());
		// Idling past the popup's display time plus a 2000 ms margin must remove its window.
		idleFor(NotificationInGame.NOTIFICATION_TIME + 2000);
		for (View v : windows().getViews())
			assertFalse(v instanceof NotificationInGame);
	}

	@Test
	public void noPopupWhenSwitchedOff() {
		Preferencias p = prefs();
		// Switched off before the bar starts, so the same notice adds no popup window.
		p.setNotificationPopup(false);
		startBar();
		notify("com.example.game", "Gift", 0);
		for (View v : windows().getViews())
			assertFalse(v instanceof NotificationInGame);
	}

	/** J15: the panel opens from its handle, lists the notices, opens one and closes. */
	@Test
	public void panelListsNoticesAndOpensOne() {
		startBar();
		notify("com.example.mail", "New mail", 0);
		// Opening the panel sets PANEL_STATE to "opened" and hides the bar as GONE. The list holds
		// one row per notice.
		openPanel();
		assertEquals("opened", BarService.PANEL_STATE);
		assertEquals(View.GONE, BarService.status_bar.getVisibility());
		ListView list = (ListView) panel(R.id.external_list);
		assertEquals(1, list.getChildCount());
		// Tapping a row's text starts the notice's intent, removes the notice and closes the
		// panel, which brings the bar back.
		list.getChildAt(0).findViewById(R.id.external_text).performClick();
		idle();
		assertEquals("open.com.example.mail", shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(BarService.eventos.isEmpty());
		assertEquals("closed", BarService.PANEL_STATE);
		assertEquals(View.VISIBLE, BarService.status_bar.getVisibility());
	}

	@Test
	public void panelClosesOnTheCloseBroadcast() {
		startBar();
		openPanel();
		// A local broadcast with this action closes the panel and hides its content.
		local("com.lanbetec.ssb.close_panel");
		assertEquals("closed", BarService.PANEL_STATE);
		assertEquals(View.GONE, panel(R.id.panelContent).getVisibility());
	}

	@Test
	public void handleDragsOpenAndClose() {
		startBar();
		View handle = panel(R.id.panelHandle);
		// Direction decides the state, not the number of drags. Dragging from y 1 to y 200 opens
		// the panel, the same downward drag on an open panel leaves it open, and only the upward
		// drag from 200 to 1 closes it.
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 200, 0));
		assertEquals("opened", BarService.PANEL_STATE);
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 200, 0));
		assertEquals("opened", BarService.PANEL_STATE);
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 200, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("closed", BarService.PANEL_STATE);
	}

	@Test
	public void swipingAnOngoingNoticeDismissesIt() {
		startBar();
		notify("com.example.player", "Playing", Notification.FLAG_FOREGROUND_SERVICE);
		openPanel();
		ListView ongoing = (ListView) panel(R.id.ongoing_list);
		// A one-element array lets the anonymous observer set a flag the test can read. The
		// adapter must tell its observers when a row is removed.
		final boolean[] told = { false };
		ongoing.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		View row = ongoing.getChildAt(0);
		// Row 0's vertical middle in list coordinates. It is valid because openPanel laid the list
		// out.
		int y = row.getTop() + row.getHeight() / 2;
		// a short drag puts the row back
		ongoing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, y, 0));
		// Moving 58 pixels (x 2 to 60) and releasing there is too short: the notice stays and the
		// row's offset returns to 0.
		ongoing.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, y, 0));
		ongoing.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, y, 0));
		assertEquals(1, BarService.eventosEntrantes.size());
		assertEquals(0f, row.getTranslationX(), 0f);
		// from the row's edge, beside its clickable text and icon
		ongoing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, y, 0));
		// Moving to 200 and releasing at 300, 298 pixels from the start, removes the ongoing
		// notice and notifies the adapter.
		ongoing.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, y, 0));
		ongoing.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, y, 0));
		idle();
		assertTrue(BarService.eventosEntrantes.isEmpty());
		assertTrue(told[0]);
	}

	/** J16: the toggles switch Wi-Fi and sound, clear notices and step the brightness. */
	@Test
	public void togglesSwitchTheSystem() {
		// The extra toggles are made visible before the bar starts. Wi-Fi starts on, so the first
		// toggle's effect shows as off.
		Preferencias p = prefs();
		p.setToggleSoundVisible(true);
		p.setToggleClearVisible(true);
		p.setToggleLightVisible(true);
		p.setToggleAmVisible(true);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		startBar();
		notify("com.example.mail", "New mail", 0);
		openPanel();
		// ImageView1 switches Wi-Fi, ImageView7 the ringer, ImageView8 clears the notices and
		// ImageView5 airplane mode. Each effect is checked right after its click.
		panel(R.id.ImageView1).performClick();
		assertFalse(wifi.isWifiEnabled());
		panel(R.id.ImageView7).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
		panel(R.id.ImageView8).performClick();
		idle();
		assertTrue(BarService.eventos.isEmpty());
		panel(R.id.ImageView5).performClick();
		assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));

		// 102 of 255 is 40 %; one step gives 50 %, 127 of 255.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
		// The new level is checked only after LightActivity is built from the recorded intent. Its
		// window brightness is 0.5, the step's 50 %, not 127 / 255 ≈ 0.498, which the 0.001
		// tolerance would reject.
		panel(R.id.ImageView6).performClick();
		Intent light = shadowOf(app).getNextStartedActivity();
		assertEquals(LightActivity.class.getName(), light.getComponent().getClassName());
		LightActivity lit = Robolectric.buildActivity(LightActivity.class, light).create().get();
		assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
		assertEquals(0.5f, lit.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/** J23: every toggle icon takes the toggle size, and keeps it after a tap. */
	@Test
	public void toggleIconsAreScaledByTheToggleSize() {
		// Size 1.5 scales the icon bitmaps' density, e.g. 160 dpi gives (int) (160 × 1.5) = 240.
		// ImageView1 is clicked first to show that a tap keeps the scale.
		Preferencias p = prefs();
		p.setToggleAmVisible(true);
		p.setToggleSize(1.5f);
		startBar();
		openPanel();
		panel(R.id.ImageView1).performClick();
		int dpi = app.getResources().getDisplayMetrics().densityDpi;
		for (int id : new int[] { R.id.ImageView0, R.id.ImageView1, R.id.ImageView5 }) {
			ImageView toggle = (ImageView) panel(id);
			assertEquals((int) (dpi * 1.5f), ((BitmapDrawable) toggle.getDrawable()).getBitmap().getDensity());
		}
	}

	/** J17: the recents tab lists the running tasks and starts the one tapped. */
	@Test
	public void recentsTabStartsATask() {
		// One running task whose top activity is Options is set in the activity manager's shadow,
		// so the recents grid has exactly one item.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, Options.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		startBar();
		openPanel();
		panel(R.id.btn_recents).performClick();
		assertEquals(View.VISIBLE, panel(R.id.recentsPanel).getVisibility());
		GridView grid = (GridView) panel(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		// The item view is built from the adapter and clicked directly. The click starts the
		// task's activity and closes the panel.
		grid.getAdapter().getView(0, null, grid).performClick();
		idle();
		assertEquals(Options.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("closed", BarService.PANEL_STATE);
	}

	/** J18: a premium user picks a widget and the panel hosts it. */
	@Test
	public void premiumWidgetIsHostedInThePanel() {
		startBar();
		TestStore.buyPremium();
		idle();
		openPanel();
		// Add-widget starts WidgetBridge with an "id" extra holding the widget id; a missing extra
		// reads as -1.
		panel(R.id.addWidget).performClick();
		idle();
		Intent bridge = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetBridge.class.getName(), bridge.getComponent().getClassName());
		int id = bridge.getIntExtra("id", -1);

		// A provider is installed and bound to that id in the widget manager's shadow, so the pick
		// that follows has a widget to return.
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
		shadowOf(widgets).addInstalledProvider(info);
		shadowOf(widgets).bindAppWidgetId(id, info.provider);
		// WidgetBridge asks for ACTION_APPWIDGET_PICK. An OK result, even with an empty intent,
		// makes it finish.
		WidgetBridge activity = Robolectric.buildActivity(WidgetBridge.class, bridge).create().get();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent());
		assertTrue(activity.isFinishing());

		// Reopening the panel shows BarService.hostView as the first child of the widget row.
		openPanel();
		assertEquals(BarService.hostView, ((LinearLayout) panel(R.id.linearWidget)).getChildAt(0));
	}

	@Test
	public void addWidgetDoesNothingWithoutPremium() {
		startBar();
		openPanel();
		// Without premium the add-widget click starts nothing, so no intent is recorded.
		panel(R.id.addWidget).performClick();
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** J19: the panel header shows the weather for the stored location. */
	@Test
	public void panelHeaderShowsTheWeather() throws Exception {
		WeatherService weather = new WeatherService();
		// A temperature of 21 and the condition "Clear" are shown together in the header as "21°C
		// Clear".
		weather.store("Valencia, Spain", "21", "Clear");
		weather.start(8765);
		try {
			startBar();
			TextView shown = (TextView) panel(R.id.drop_weather);
			awaitText(shown);
			assertEquals("21\u00B0C Clear", shown.getText().toString());
		} finally {
			weather.stop();
		}
	}

	@Test
	public void noWeatherShownForAnUnknownLocation() throws Exception {
		WeatherService weather = new WeatherService();
		weather.start(8765);
		try {
			startBar();
			TextView shown = (TextView) panel(R.id.drop_weather);
			// Nothing is stored for the location, so the condition is expected never to hold. The
			// wait runs out and the header is still empty.
			await(25, () -> shown.getText().length() > 0);
			assertEquals("", shown.getText().toString());
		} finally {
			weather.stop();
		}
	}
}
