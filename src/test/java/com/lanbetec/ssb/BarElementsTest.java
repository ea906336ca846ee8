/*
 * Each test sets up device state, starts the bar and checks one or more bar elements. Device state
 * comes from stored prefs, Robolectric shadows, settings and broadcasts. After idling the main
 * looper, an element is looked up by class in BarService.status_bar or the panel view. Its
 * visibility, text or displayed bitmap is then compared with the Ssb_meizu theme's images. Helpers
 * such as battery, mobile, serviceState and strength bundle a state change with the looper idle it
 * needs. Where a test's state must be seen from the start, it is set before startBar.
 */
package com.lanbetec.ssb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetec.ssb.o.Alarm;
import com.lanbetec.ssb.o.AmPm;
import com.lanbetec.ssb.o.BatteryLife;
import com.lanbetec.ssb.o.Bluetooth;
import com.lanbetec.ssb.o.Carrier;
import com.lanbetec.ssb.o.Clock;
import com.lanbetec.ssb.o.DateWidget;
import com.lanbetec.ssb.o.Gps;
import com.lanbetec.ssb.o.HeadSet;
import com.lanbetec.ssb.o.MiuiBar;
import com.lanbetec.ssb.o.Percentage;
import com.lanbetec.ssb.o.SignalBars;
import com.lanbetec.ssb.o.SignalType;
import com.lanbetec.ssb.o.SoundState;
import com.lanbetec.ssb.themes.Ssb_meizu;
import com.lanbetec.util.BitmapUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Native graphics mode gives the bitmaps real pixels, so sameAs compares the actual images drawn.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarElementsTest extends BarTestBase {

	private void battery(int level, int plugged) {
		// The broadcast is sticky, so a receiver registered later still gets the last level.
		// Status follows plugged: 0 gives discharging and any other value gives charging.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
						: BatteryManager.BATTERY_STATUS_CHARGING));
		idle();
	}

	/**
	 * Throws if the view shows no drawable or a drawable that is not a BitmapDrawable, which fails
	 * the test.
	 */
	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static Bitmap battery(String base64) {
		// Builds the expected battery image through getBitmapForBattery, so the comparison is
		// against that method's output for the theme's string.
		return BitmapUtils.getBitmapForBattery(base64);
	}

	/** J4: the battery icon and percentage follow the level. */
	@Test
	public void batteryShowsItsLevel() {
		startBar();
		battery(75, 0);
		BatteryLife life = find(BarService.status_bar, BatteryLife.class);
		// A level of 75 is expected to show the theme's _80 image.
		assertTrue(shown(find(life, ImageView.class)).sameAs(battery(new Ssb_meizu().get_stat_sys_battery_80())));
		assertEquals("75%", find(BarService.status_bar, Percentage.class).getText().toString());
		// Plugging in sends power-connected, with no battery extras, before the battery broadcast.
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		// The icon must still show the _80 image after this broadcast, which carries no level.
		idle();
		assertTrue(shown(find(life, ImageView.class)).sameAs(battery(new Ssb_meizu().get_stat_sys_battery_80())));
	}

	@Test
	public void batteryLevelThresholdsPickTheirIcons() {
		startBar();
		ImageView icon = find(find(BarService.status_bar, BatteryLife.class), ImageView.class);
		Ssb_meizu theme = new Ssb_meizu();
		// The samples pinned here are 5 for the _20 image, 25 for _40 and 95 for _100.
		battery(5, 0);
		assertTrue(shown(icon).sameAs(battery(theme.get_stat_sys_battery_20())));
		battery(25, 0);
		assertTrue(shown(icon).sameAs(battery(theme.get_stat_sys_battery_40())));
		battery(95, 0);
		assertTrue(shown(icon).sameAs(battery(theme.get_stat_sys_battery_100())));
	}

	@Test
	public void chargingShowsTheChargeIconWhenNotAnimated() {
		Preferencias p = prefs();
		p.setBatteryAnimated(false);
		p.setBatteryTextVisible(true);
		startBar();
		// AC power makes battery() send the charging status.
		battery(50, BatteryManager.BATTERY_PLUGGED_AC);
		ImageView icon = find(find(BarService.status_bar, BatteryLife.class), ImageView.class);
		assertTrue(shown(icon).sameAs(battery(new Ssb_meizu().get_stat_sys_battery_charge_anim5())));
		// The element's own text shows the bare number, with no percent sign, unlike the
		// Percentage element.
		assertEquals("50", find(find(BarService.status_bar, BatteryLife.class), TextView.class).getText().toString());
	}

	@Test
	public void miuiBarWidthFollowsTheLevel() {
		Preferencias p = prefs();
		p.setBatteryMiuiType(true);
		startBar();
		MiuiBar miui = find(BarService.status_bar, MiuiBar.class);
		// An explicit layout gives the bar a width of 200 without a layout pass, so at 40 percent
		// the fill child is 200 × 40 / 100 = 80 wide.
		miui.layout(0, 0, 200, 2);
		battery(40, 0);
		assertEquals(80, ((LinearLayout) miui).getChildAt(0).getLayoutParams().width);
	}

	/** J5: clock in the stored format, AM/PM and the panel date with month names. */
	@Test
	public void clockAndDateFollowTheirFormats() {
		Preferencias p = prefs();
		p.setClockFormat(0);
		p.setDateFormat(5);
		startBar();
		Calendar now = Calendar.getInstance();
		String clock = find(BarService.status_bar, Clock.class).getText().toString();
		// Format 0 shows the hour of day with no leading zero: at 9:05 the part before the colon
		// is "9" and at 21:05 it is "21".
		assertEquals(String.valueOf(now.get(Calendar.HOUR_OF_DAY)), clock.substring(0, clock.indexOf(':')));
		assertEquals(now.get(Calendar.AM_PM) == Calendar.AM ? "A.M." : "P.M.",
				find(BarService.status_bar, AmPm.class).getText().toString());
		String date = ((DateWidget) BarService.mDeployedView.findViewById(R.id.drop_date)).getText().toString();
		// Calendar months start at 0, so January takes entry 0 of R.array.months.
		assertEquals(now.get(Calendar.DAY_OF_MONTH) + " " + app.getResources().getStringArray(R.array.months)[now.get(Calendar.MONTH)]
				+ " " + now.get(Calendar.YEAR), date);
	}

	@Test
	public void twelveHourClockShowsTwelveForHourZero() {
		Preferencias p = prefs();
		p.setClockFormat(1);
		startBar();
		String clock = find(BarService.status_bar, Clock.class).getText().toString();
		int hour = Calendar.getInstance().get(Calendar.HOUR);
		// Calendar.HOUR is 0 at midnight and noon, where format 1 must show 12.
		assertEquals(String.valueOf(hour == 0 ? 12 : hour), clock.substring(0, clock.indexOf(':')));
	}

	/** J6: Bluetooth, GPS and Wi-Fi icons follow the system state. */
	@Test
	public void connectivityIconsFollowTheSystem() {
		// Bluetooth and GPS are switched on before the bar starts, so the elements must pick them
		// up when built.
		BluetoothAdapter.getDefaultAdapter().enable();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		startBar();
		assertEquals(View.VISIBLE, find(BarService.status_bar, Bluetooth.class).getVisibility());
		assertEquals(View.VISIBLE, find(BarService.status_bar, Gps.class).getVisibility());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by reflection so getTypeName reports WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		SignalType type = find(BarService.status_bar, SignalType.class);
		assertEquals(View.VISIBLE, type.getVisibility());
		assertNotNull(type.getDrawable());
		// The nearer the access point, the more bars.
		WifiInfo near = ShadowWifiInfo.newInstance();
		// An RSSI of -25 dBm is expected to show the _wifi_signal_4 image.
		shadowOf(near).setRssi(-25);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(near);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(shown(type).sameAs(BitmapUtils.getBitmap(new Ssb_meizu().get_stat_sys_wifi_signal_4())));

		// An unlisted mobile type hides the icon; a CDMA 1x connection shows it again with its icon.
		mobile(cm, "unlisted");
		// The unlisted subtype name hides the type icon; the CDMA 1xRTT name then shows it again
		// with the _1x image.
		assertEquals(View.GONE, type.getVisibility());
		mobile(cm, "CDMA - 1xRTT");
		assertEquals(View.VISIBLE, type.getVisibility());
		assertTrue(shown(type).sameAs(BitmapUtils.getBitmap(new Ssb_meizu().get_stat_sys_data_connected_1x())));
	}

	/** Makes a mobile connection of that subtype the active one and tells the type icon, as telephony does. */
	private void mobile(ConnectivityManager cm, String subtype) {
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		ReflectionHelpers.setField(mobile, "mSubtypeName", subtype);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		SignalType type = find(BarService.status_bar, SignalType.class);
		// Calls the element's listener directly, as telephony would. This needs no looper idle,
		// but it depends on the private field name signalListener.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(type, "signalListener"), "onDataActivity",
				ClassParameter.from(int.class, TelephonyManager.DATA_ACTIVITY_NONE));
	}

	@Test
	public void signalShowsFlightModeWhenOnlyEmergencyCallsWork() {
		// Airplane mode is already on when the bar starts.
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		startBar();
		ServiceState state = new ServiceState();
		state.setState(ServiceState.STATE_EMERGENCY_ONLY);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(state);
		idle();
		SignalBars bars = find(BarService.status_bar, SignalBars.class);
		// With airplane mode on and emergency-only service, the flight-mode image is expected.
		assertTrue(((BitmapDrawable) bars.getDrawable()).getBitmap().sameAs(BitmapUtils.getBitmap(new Ssb_meizu().get_stat_sys_signal_flightmode())));

		// Airplane mode off: out of service shows no signal; airplane mode on turns the radio off.
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		// Airplane mode off with out-of-service state gives the _signal_null image.
		serviceState(ServiceState.STATE_OUT_OF_SERVICE);
		assertTrue(shown(bars).sameAs(BitmapUtils.getBitmap(new Ssb_meizu().get_stat_sys_signal_null())));
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		serviceState(ServiceState.STATE_POWER_OFF);
		assertTrue(shown(bars).sameAs(BitmapUtils.getBitmap(new Ssb_meizu().get_stat_sys_signal_flightmode())));
	}

	private void serviceState(int value) {
		ServiceState state = new ServiceState();
		state.setState(value);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(state);
		idle();
	}

	/** J6: the signal bars follow the GSM strength, once a data connection comes. */
	@Test
	public void signalBarsFollowTheStrength() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network at start, so the bars are first checked after a mobile connection is
		// made active.
		shadowOf(cm).setActiveNetworkInfo(null);
		startBar();
		SignalBars bars = find(BarService.status_bar, SignalBars.class);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		// An RSSI of -73 dBm is expected to show _signal_4; Integer.MAX_VALUE, the unavailable
		// value, shows _signal_null.
		strength(-73);
		assertTrue(shown(bars).sameAs(BitmapUtils.getBitmap(new Ssb_meizu().get_stat_sys_signal_4())));
		// An unknown strength shows no signal.
		strength(Integer.MAX_VALUE);
		assertTrue(shown(bars).sameAs(BitmapUtils.getBitmap(new Ssb_meizu().get_stat_sys_signal_null())));
	}

	private void strength(int gsmRssi) {
		// Reflection reaches the GSM and SignalStrength constructors that are not public in the
		// SDK. Bit error rate and timing advance are left unavailable, and every other radio
		// technology uses its default, empty strength.
		CellSignalStrengthGsm gsm = ReflectionHelpers.callConstructor(CellSignalStrengthGsm.class,
				ClassParameter.from(int.class, gsmRssi), ClassParameter.from(int.class, Integer.MAX_VALUE),
				ClassParameter.from(int.class, Integer.MAX_VALUE));
		SignalStrength strength = ReflectionHelpers.callConstructor(SignalStrength.class,
				ClassParameter.from(CellSignalStrengthCdma.class, new CellSignalStrengthCdma()),
				ClassParameter.from(CellSignalStrengthGsm.class, gsm),
				ClassParameter.from(CellSignalStrengthWcdma.class, new CellSignalStrengthWcdma()),
				ClassParameter.from(CellSignalStrengthTdscdma.class, new CellSignalStrengthTdscdma()),
				ClassParameter.from(CellSignalStrengthLte.class, new CellSignalStrengthLte()),
				ClassParameter.from(CellSignalStrengthNr.class, new CellSignalStrengthNr()));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(strength);
		idle();
	}

	/** A rebuilt bar's old elements stop listening and polling: changes reach only the new ones. */
	@Test
	@SuppressWarnings("unchecked")
	public void replacedElementsStopListening() {
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "");
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		startBar();
		// The old bar and its current signal drawable are kept to check after the rebuild.
		StatusBar old = BarService.status_bar;
		Drawable oldSignal = find(old, SignalBars.class).getDrawable();
		app.sendBroadcast(new Intent("com.lanbetec.ssb.config_changed"));
		idle();
		// Collects every receiver still registered after the rebuild. None of them may be one of
		// the old elements' listener fields.
		Set<BroadcastReceiver> registered = new HashSet<BroadcastReceiver>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			registered.add(wrapper.getBroadcastReceiver());
		// Each pair names an element class and its private listener field, so renaming a field
		// breaks this test.
		Object[][] listeners = { { Clock.class, "timeListener" }, { AmPm.class, "timeListener" }, { HeadSet.class, "headsetListener" },
				{ BatteryLife.class, "state" }, { MiuiBar.class, "state" }, { SignalType.class, "updates" } };
		for (Object[] listener : listeners)
			assertFalse((String) listener[1], registered.contains(ReflectionHelpers.getField(find(old, (Class<View>) listener[0]), (String) listener[1])));

		BluetoothAdapter.getDefaultAdapter().enable();
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Wed 7:00");
		Settings.System.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		serviceState(ServiceState.STATE_EMERGENCY_ONLY);
		// Thirty seconds of looper time lets any polling element run several times.
		idleFor(30000);
		for (Class<? extends ImageView> type : Arrays.asList(Bluetooth.class, Gps.class, Alarm.class)) {
			assertEquals(View.VISIBLE, find(BarService.status_bar, type).getVisibility());
			// The new elements show the changed state, while the old ones must keep GONE.
			assertEquals(type.getName(), View.GONE, find(old, type).getVisibility());
		}
		assertTrue(shown(find(BarService.status_bar, SignalBars.class)).sameAs(BitmapUtils.getBitmap(new Ssb_meizu().get_stat_sys_signal_flightmode())));
		// The old signal bars still hold the very same drawable object, so the old element drew
		// nothing new.
		assertSame(oldSignal, find(old, SignalBars.class).getDrawable());
	}

	/** J7: silent mode, headset, next alarm and carrier text. */
	@Test
	public void soundHeadsetAlarmAndCarrierShow() {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Wed 7:00");
		Preferencias p = prefs();
		p.setCarrierText("Lanbe");
		// The layout must contain SoundState, HeadSet, Alarm and Carrier, or find returns null and
		// the checks throw.
		p.setLayout(6);
		startBar();
		// A state extra of 1 reports a plugged headset.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle();
		assertEquals(View.VISIBLE, find(BarService.status_bar, SoundState.class).getVisibility());
		assertEquals(View.VISIBLE, find(BarService.status_bar, HeadSet.class).getVisibility());
		assertEquals(View.VISIBLE, find(BarService.status_bar, Alarm.class).getVisibility());
		assertEquals("Lanbe", ((TextView) find(BarService.status_bar, Carrier.class)).getText().toString());

		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// After the ringer goes back to normal, ten seconds of looper time pass before the sound
		// icon is expected to be gone.
		idleFor(10000);
		assertEquals(View.GONE, find(BarService.status_bar, SoundState.class).getVisibility());
	}
}
