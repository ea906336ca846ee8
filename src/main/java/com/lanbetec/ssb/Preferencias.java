/*
 * Holds the app's status-bar settings in plain fields and mirrors them to one private
 * SharedPreferences file. load() copies each stored key into its field and uses a fallback when
 * the key is absent. save() writes all the setting fields back in a single commit. Setters follow
 * one of three paths. Most call refresh(), which saves and then sends a config_changed broadcast.
 * The account, purchase, premium, first-run and violation setters only save. The group, position,
 * enabled-group, most external-font, density and ext_dir setters change the field alone, and that
 * value reaches disk only when a later save() runs. Because save() writes every field at once,
 * load() has to run before the first saving setter, or the initializer values overwrite what was
 * stored.
 */
package com.lanbetec.ssb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;

public class Preferencias {

	/**
	 * Used by the constructor to open the preferences file and by refresh() to send its broadcast;
	 * nothing else here touches it.
	 */
	private Context context;
	/**
	 * The one preferences file that save() writes and load() reads. It is assigned only in the
	 * constructor, so every instance built with the same context targets the same stored keys.
	 */
	private SharedPreferences settings;
	/**
	 * Replaced by a fresh editor on each save() call and read nowhere else, so it carries no state
	 * from one save to the next.
	 */
	private Editor editor;

	//@formatter:off

	// General
	private boolean onBoot = true,notification = true,illusory = false,wallpaperIllusory = false,expandDisabled = false,wallpaper = false;
	private int layout = 0,backgroundColor = Color.WHITE;
	private String account = "";
	private boolean extendedExperience = false;
	/**
	 * firstRun is stored under the key "firstRun3" in both save() and load(), not under its own
	 * name. Renaming either side alone would make load() miss the stored value and report true
	 * again.
	 */
	private boolean rootMode = false,firstRun = true,violationAdvirsement = true;
	/**
	 * Kept as a String rather than a boolean. "0" is both the initializer and load()'s fallback,
	 * and isPremiumUser() hands the raw string back to callers, who must compare it themselves.
	 */
	private String premiumUser = "0";
	/**
	 * Has no initializer, so it reads 0 until load() runs, and load() falls back to 3 when the key
	 * is missing. If save() runs before load(), it stores that 0.
	 */
	private int density;
	/**
	 * Null until load() (fallback empty string) or setExt_dir() assigns it. A null string handed
	 * to a SharedPreferences editor removes the key, so a save() before load() clears any stored
	 * directory.
	 */
	private String ext_dir;
	// Battery
	private boolean batteryIconVisible = true, batteryTextVisible = true;
	private int batteryTextFont = 8,batteryTextColor = Color.WHITE;
	private boolean batteryJuiceVisible = true,batteryPercentageVisible = false,batteryMiuiType = false;
	/**
	 * The initializer and load()'s fallback are two different opaque ARGB literals, so this colour
	 * depends on whether load() has run.
	 */
	private int batteryMiuiColor = 0xff87CEFA;
	private String batteryExtFont = "";
	private boolean batteryAnimated = true;
	// Clock
	private boolean clockVisible = true;
	/**
	 * Colours throughout are packed ARGB ints as used by android.graphics.Color, stored with
	 * putInt. Font fields are plain ints whose meaning is left to the callers.
	 */
	private int clockFormat = 1,clockTextFont = 8,clockTextColor = Color.WHITE;
	private boolean clockAMPMVisible = true;
	private int clockAMPMColor = Color.WHITE;
	private String clockExtFont = "";
	// Notification
	private boolean notificationTextVisible = true, notificationIconVisible = true;
	private int notificationTextFont = 8,notificationTextColor = Color.WHITE;
	private boolean notificationPopup = true,notificationAutoHidde = false;
	private boolean notificationWallpaper = false;
	private int notificationBackgroundColor = Color.WHITE;
	private String notificationExtFont = "";
	// Coverage
	private boolean coverageSignalVisible = true,coverageTypeVisible = true;
	// Date
	private boolean dateVisible = true;
	private int dateFormat = 1,dateTextFont = 8,dateTextColor = Color.WHITE;
	private String dateExtFont = "";
	private int dateTextSize = 20;
	// Toggle
	private float toggleSize = 1.0f;
	private boolean toggleDataVisible = true,toggleWifiVisible = true,toggleBtVisible = true,toggleGpsVisible = true,toggleSyncVisible = false,toggleAmVisible = false,toggleLightVisible = false,toggleSoundVisible = false,toggleClearVisible = false;
	// Carrier
	private boolean carrierVisible = false;
	private int carrierTextFont = 8,carrierTextColor = Color.WHITE;
	/**
	 * Starts as "Carrier", yet load() falls back to an empty string, so the text shown depends on
	 * whether load() has run.
	 */
	private String carrierText = "Carrier";
	private String carrierExtFont = "";
	private boolean carrierImage = false;
	// Panel
	private boolean panelVisible = true,panelWallpaper = false;
	private int panelBackgroundColor = Color.WHITE,bottomBarBackgroundColor = Color.WHITE;
	private boolean bottomBarWallpaper = false,panelRecentsTab = true;
	private String panelExtFont = "";
	private int panelTextFont = 8;
	// Weather
	private boolean widgetVisible = true;
	/**
	 * The only String setting whose initializer and load() fallback are the same non-empty value.
	 */
	private String location = "Valencia, Spain";
	/**
	 * A boolean whose getter is named getWeatherUnit rather than isWeatherUnit. Its initializer
	 * and fallback are both true.
	 */
	private boolean weatherUnit = true;
	private int weatherTextFont = 8,weatherTextColor = Color.WHITE;
	private String weatherExtFont = "";
	// Packs
	private boolean adsPurchased = false,
			miuiPurchased = false,
			honeycombPurchased = false,
			gingerbreadPurchased = false,
			optimusPurchased = false,
			wp7Purchased = false,
			icecreamPurchased = false,
			touchwizPurchased = false,
			circlePurchased = false,
			xarcPurchased = false,
			mblurPurchased = false,
			tronPurchased = false;
	/**
	 * Unlike the purchase flags above, whose setters only save, setCurrentTheme() also broadcasts
	 * through refresh().
	 */
	private int currentTheme = 0;
	/**
	 * Its setter refreshes, while the enabled_group and group/position setters that follow only
	 * assign their field.
	 */
	private boolean mix_my_bar = false;
	/**
	 * These flags are written and read by save() and load() with false as the fallback, but their
	 * setters neither save nor broadcast.
	 */
	private boolean enabled_group0 = false,
			enabled_group1 = false,
			enabled_group2 = false,
			enabled_Notification_group = false;
	/**
	 * Each group value falls back to 0 in load(). Their setters only assign, so a change persists
	 * only when some later save() or refresh() writes every field.
	 */
	private int group_Battery = 0,group_Carrier = 0,group_Clock = 0,group_Coverage_type = 0,group_Coverage_signal = 0,group_Alarm_icon = 0,group_Bluetooth_icon = 0,group_Notification_icon = 0,group_Notification_group = 0,group_Percentage_icon = 0,group_Vibrate_icon = 0, group_Ampm_icon = 0;
	/**
	 * Position values follow the same rules as the group values: fallback 0, stored by any later
	 * save(), and never broadcast on their own.
	 */
	private int position_Battery = 0, position_Carrier = 0,position_Clock = 0,position_Coverage_type = 0,position_Coverage_signal = 0,position_Alarm_icon = 0,position_Bluetooth_icon = 0,position_Notification_icon = 0,position_Notification_group = 0,position_Percentage_icon = 0,position_Vibrate_icon = 0, position_Ampm_icon = 0;
	// @formatter:on

	public Preferencias(Context context) {
		// The constructor stores the context and opens the file, but it does not call load().
		// Callers must call load() before they read values or use a saving setter.
		this.context = context;
		// The file is named after the package and opened with MODE_PRIVATE, so only this app's own
		// processes can read it.
		settings = context.getSharedPreferences("com.lanbetec.ssb", Context.MODE_PRIVATE);
	}

	/**
	 * Used by every setter that changes something visible. Storing the values and announcing the
	 * change are kept in this order inside one method.
	 */
	private void refresh() {
		// Saving comes first. save() ends in commit(), which writes synchronously, so the new
		// values are already stored when the broadcast goes out.
		save();
		// The intent carries only its action and no extras. A receiver learns what changed only by
		// reading the preferences again, which is why the save above must finish first.
		context.sendBroadcast(new Intent("com.lanbetec.ssb.config_changed"));
	}

	public void save() {
		// All the puts below go into one editor and take effect together at the final commit(), so
		// a reader never sees half of a save.
		editor = settings.edit();

		// General
		editor.putBoolean("onBoot", isOnBoot());
		// The remaining puts read their fields directly. onBoot above goes through isOnBoot(),
		// which returns the same field.
		editor.putBoolean("notification", notification);
		editor.putBoolean("illusory", illusory);
		editor.putBoolean("wallpaperIllusory", wallpaperIllusory);
		editor.putBoolean("expandDisabled", expandDisabled);
		editor.putBoolean("wallpaper", wallpaper);
		editor.putInt("layout", layout);
		editor.putString("account", account);
		editor.putBoolean("extendedExperience", extendedExperience);
		editor.putBoolean("rootMode", rootMode);
		editor.putInt("backgroundColor", backgroundColor);
		// The key name differs from the field name. load() reads the same "firstRun3" key, and
		// both sides must change together.
		editor.putBoolean("firstRun3", firstRun);
		// Stored under "premiumUser2", the same key load() reads, with "0" as the fallback when it
		// is absent.
		editor.putString("premiumUser2", premiumUser);
		editor.putBoolean("violationAdvirsement", violationAdvirsement);
		// Stores 0 if neither load() nor setDensity() has run, because the field has no
		// initializer.
		editor.putInt("density", density);
		// ext_dir is null before load() or setExt_dir(). A null value makes the editor remove this
		// key, and load() then falls back to an empty string.
		editor.putString("ext_dir", ext_dir);
		// Battery
		editor.putBoolean("batteryIconVisible", batteryIconVisible);
		editor.putBoolean("batteryTextVisible", batteryTextVisible);
		editor.putInt("batteryTextFont", batteryTextFont);
		editor.putInt("batteryTextColor", batteryTextColor);
		editor.putBoolean("batteryJuiceVisible", batteryJuiceVisible);
		editor.putBoolean("batteryPercentageVisible", batteryPercentageVisible);
		editor.putBoolean("batteryMiuiType", batteryMiuiType);
		editor.putInt("batteryMiuiColor", batteryMiuiColor);
		editor.putString("batteryExtFont", batteryExtFont);
		editor.putBoolean("batteryAnimated", batteryAnimated);
		// Clock
		editor.putBoolean("clockVisible", clockVisible);
		editor.putInt("clockFormat", clockFormat);
		editor.putInt("clockTextFont", clockTextFont);
		editor.putInt("clockTextColor", clockTextColor);
		editor.putBoolean("clockAMPMVisible", clockAMPMVisible);
		editor.putInt("clockAMPMColor", clockAMPMColor);
		editor.putString("clockExtFont", clockExtFont);
		// Notification
		editor.putBoolean("notificationTextVisible", notificationTextVisible);
		editor.putBoolean("notificationIconVisible", notificationIconVisible);
		editor.putInt("notificationTextFont", notificationTextFont);
		editor.putInt("notificationTextColor", notificationTextColor);
		editor.putBoolean("notificationPopup", notificationPopup);
		editor.putBoolean("notificationAutoHidde", notificationAutoHidde);
		editor.putBoolean("notificationWallpaper", notificationWallpaper);
		editor.putInt("notificationBackgroundColor", notificationBackgroundColor);
		editor.putString("notificationExtFont", notificationExtFont);
		// Coverage
		editor.putBoolean("coverageSignalVisible", coverageSignalVisible);
		editor.putBoolean("coverageTypeVisible", coverageTypeVisible);
		// Date
		editor.putBoolean("dateVisible", dateVisible);
		editor.putInt("dateFormat", dateFormat);
		editor.putInt("dateTextFont", dateTextFont);
		editor.putInt("dateTextColor", dateTextColor);
		editor.putString("dateExtFont", dateExtFont);
		editor.putInt("dateTextSize", dateTextSize);
		// Toggle
		editor.putFloat("toggleSize", toggleSize);
		editor.putBoolean("toggleDataVisible", toggleDataVisible);
		editor.putBoolean("toggleWifiVisible", toggleWifiVisible);
		editor.putBoolean("toggleBtVisible", toggleBtVisible);
		editor.putBoolean("toggleGpsVisible", toggleGpsVisible);
		editor.putBoolean("toggleSyncVisible", toggleSyncVisible);
		editor.putBoolean("toggleAmVisible", toggleAmVisible);
		editor.putBoolean("toggleLightVisible", toggleLightVisible);
		editor.putBoolean("toggleSoundVisible", toggleSoundVisible);
		editor.putBoolean("toggleClearVisible", toggleClearVisible);
		// Carrier
		editor.putBoolean("carrierVisible", carrierVisible);
		editor.putInt("carrierTextFont", carrierTextFont);
		editor.putInt("carrierTextColor", carrierTextColor);
		// setCarrierText() accepts any String. A null value removes the key here, and load() then
		// yields an empty string.
		editor.putString("carrierText", carrierText);
		editor.putString("carrierExtFont", carrierExtFont);
		editor.putBoolean("carrierImage", carrierImage);
		// Panel
		editor.putBoolean("panelVisible", panelVisible);
		editor.putBoolean("panelWallpaper", panelWallpaper);
		editor.putInt("panelBackgroundColor", panelBackgroundColor);
		editor.putInt("bottomBarBackgroundColor", bottomBarBackgroundColor);
		editor.putBoolean("bottomBarWallpaper", bottomBarWallpaper);
		editor.putBoolean("panelRecentsTab", panelRecentsTab);
		editor.putString("panelExtFont", panelExtFont);
		editor.putInt("panelTextFont", panelTextFont);
		// Weather
		editor.putBoolean("widgetVisible", widgetVisible);
		// A null location would remove the key, and load() would then restore "Valencia, Spain".
		editor.putString("location", location);
		editor.putBoolean("weatherUnit", weatherUnit);
		editor.putInt("weatherTextFont", weatherTextFont);
		editor.putInt("weatherTextColor", weatherTextColor);
		editor.putString("weatherExtFont", weatherExtFont);
		// Packs
		editor.putBoolean("adsPurchased", adsPurchased);
		editor.putBoolean("miuiPurchased", miuiPurchased);
		editor.putBoolean("honeycombPurchased", honeycombPurchased);
		editor.putBoolean("gingerbreadPurchased", gingerbreadPurchased);
		editor.putBoolean("optimusPurchased", optimusPurchased);
		editor.putBoolean("wp7Purchased", wp7Purchased);
		editor.putBoolean("icecreamPurchased", icecreamPurchased);
		editor.putBoolean("touchwizPurchased", touchwizPurchased);
		editor.putBoolean("circlePurchased", circlePurchased);
		editor.putBoolean("xarcPurchased", xarcPurchased);
		editor.putBoolean("mblurPurchased", mblurPurchased);
		editor.putBoolean("tronPurchased", tronPurchased);
		// currentTheme is stored beside the purchase flags but, unlike them, its setter
		// broadcasts.
		editor.putInt("currentTheme", currentTheme);
		editor.putBoolean("mix_my_bar", mix_my_bar);
		editor.putBoolean("enabled_group0", enabled_group0);
		editor.putBoolean("enabled_group1", enabled_group1);
		editor.putBoolean("enabled_group2", enabled_group2);
		editor.putBoolean("enabled_Notification_group", enabled_Notification_group);
		// The group values are persisted here even though their own setters never call save(). Any
		// saving setter carries their pending changes to disk.
		editor.putInt("group_Battery", group_Battery);
		editor.putInt("group_Carrier", group_Carrier);
		editor.putInt("group_Clock", group_Clock);
		editor.putInt("group_Coverage_type", group_Coverage_type);
		editor.putInt("group_Coverage_signal", group_Coverage_signal);
		editor.putInt("group_Alarm_icon", group_Alarm_icon);
		editor.putInt("group_Bluetooth_icon", group_Bluetooth_icon);
		editor.putInt("group_Notification_icon", group_Notification_icon);
		editor.putInt("group_Notification_group", group_Notification_group);
		editor.putInt("group_Percentage_icon", group_Percentage_icon);
		editor.putInt("group_Vibrate_icon", group_Vibrate_icon);
		editor.putInt("group_Ampm_icon", group_Ampm_icon);
		// The position values are persisted the same way as the group values, only as a side
		// effect of some other save.
		editor.putInt("position_Battery", position_Battery);
		editor.putInt("position_Carrier", position_Carrier);
		editor.putInt("position_Clock", position_Clock);
		editor.putInt("position_Coverage_type", position_Coverage_type);
		editor.putInt("position_Coverage_signal", position_Coverage_signal);
		editor.putInt("position_Alarm_icon", position_Alarm_icon);
		editor.putInt("position_Bluetooth_icon", position_Bluetooth_icon);
		editor.putInt("position_Notification_icon", position_Notification_icon);
		editor.putInt("position_Notification_group", position_Notification_group);
		editor.putInt("position_Percentage_icon", position_Percentage_icon);
		editor.putInt("position_Vibrate_icon", position_Vibrate_icon);
		editor.putInt("position_Ampm_icon", position_Ampm_icon);

		// commit() runs on the calling thread and blocks until the whole set of keys is written.
		// Each saving or refreshing setter therefore costs one full write.
		editor.commit();
	}

	/**
	 * load() overwrites every setting field from the file, and each missing key takes the fallback
	 * given in its line. It neither saves nor broadcasts, so calling it has no visible effect
	 * outside this object.
	 */
	public void load() {
		// General
		onBoot = settings.getBoolean("onBoot", true);
		notification = settings.getBoolean("notification", true);
		illusory = settings.getBoolean("illusory", false);
		wallpaperIllusory = settings.getBoolean("wallpaperIllusory", false);
		expandDisabled = settings.getBoolean("expandDisabled", false);
		wallpaper = settings.getBoolean("wallpaper", false);
		layout = settings.getInt("layout", 0);
		account = settings.getString("account", "");
		extendedExperience = settings.getBoolean("extendedExperience", false);
		rootMode = settings.getBoolean("rootMode", false);
		backgroundColor = settings.getInt("backgroundColor", Color.WHITE);
		firstRun = settings.getBoolean("firstRun3", true);
		premiumUser = settings.getString("premiumUser2", "0");
		violationAdvirsement = settings.getBoolean("violationAdvirsement", true);
		// The fallback 3 differs from the field's implicit 0, so reading density before load()
		// gives 0 and reading it after load() on an empty file gives 3.
		density = settings.getInt("density", 3);
		// An empty-string fallback, so after load() ext_dir is no longer null unless the stored
		// value itself is missing.
		ext_dir = settings.getString("ext_dir", "");
		// Battery
		batteryIconVisible = settings.getBoolean("batteryIconVisible", true);
		// The fallback false contrasts with the initializer true. A first install that calls
		// load() shows no battery text.
		batteryTextVisible = settings.getBoolean("batteryTextVisible", false);
		batteryTextFont = settings.getInt("batteryTextFont", 8);
		batteryTextColor = settings.getInt("batteryTextColor", Color.WHITE);
		batteryJuiceVisible = settings.getBoolean("batteryJuiceVisible", true);
		batteryPercentageVisible = settings.getBoolean("batteryPercentageVisible", false);
		batteryMiuiType = settings.getBoolean("batteryMiuiType", false);
		// This fallback differs from the initializer literal, so before and after load() the
		// colour can differ even with nothing stored.
		batteryMiuiColor = settings.getInt("batteryMiuiColor", 0xFF008000);
		batteryExtFont = settings.getString("batteryExtFont", "");
		batteryAnimated = settings.getBoolean("batteryAnimated", true);
		// Clock
		clockVisible = settings.getBoolean("clockVisible", true);
		clockFormat = settings.getInt("clockFormat", 1);
		clockTextFont = settings.getInt("clockTextFont", 8);
		clockTextColor = settings.getInt("clockTextColor", Color.WHITE);
		clockAMPMVisible = settings.getBoolean("clockAMPMVisible", true);
		clockAMPMColor = settings.getInt("clockAMPMColor", Color.WHITE);
		clockExtFont = settings.getString("clockExtFont", "");
		// Notification
		notificationTextVisible = settings.getBoolean("notificationTextVisible", true);
		notificationIconVisible = settings.getBoolean("notificationIconVisible", true);
		notificationTextFont = settings.getInt("notificationTextFont", 8);
		notificationTextColor = settings.getInt("notificationTextColor", Color.WHITE);
		notificationPopup = settings.getBoolean("notificationPopup", true);
		notificationAutoHidde = settings.getBoolean("notificationAutoHidde", false);
		notificationWallpaper = settings.getBoolean("notificationWallpaper", false);
		notificationBackgroundColor = settings.getInt("notificationBackgroundColor", Color.WHITE);
		notificationExtFont = settings.getString("notificationExtFont", "");
		// Coverage
		coverageSignalVisible = settings.getBoolean("coverageSignalVisible", true);
		coverageTypeVisible = settings.getBoolean("coverageTypeVisible", true);
		// Date
		dateVisible = settings.getBoolean("dateVisible", true);
		dateFormat = settings.getInt("dateFormat", 1);
		dateTextFont = settings.getInt("dateTextFont", 8);
		dateTextColor = settings.getInt("dateTextColor", Color.WHITE);
		dateExtFont = settings.getString("dateExtFont", "");
		dateTextSize = settings.getInt("dateTextSize", 20);
		// Toggle
		toggleSize = settings.getFloat("toggleSize", 0.70f);
		toggleDataVisible = settings.getBoolean("toggleDataVisible", true);
		toggleWifiVisible = settings.getBoolean("toggleWifiVisible", true);
		toggleBtVisible = settings.getBoolean("toggleBtVisible", true);
		toggleGpsVisible = settings.getBoolean("toggleGpsVisible", true);
		toggleSyncVisible = settings.getBoolean("toggleSyncVisible", false);
		toggleAmVisible = settings.getBoolean("toggleAmVisible", false);
		toggleLightVisible = settings.getBoolean("toggleLightVisible", false);
		toggleSoundVisible = settings.getBoolean("toggleSoundVisible", false);
		toggleClearVisible = settings.getBoolean("toggleClearVisible", false);
		// Carrier
		carrierVisible = settings.getBoolean("carrierVisible", false);
		carrierTextFont = settings.getInt("carrierTextFont", 8);
		carrierTextColor = settings.getInt("carrierTextColor", Color.WHITE);
		// The empty fallback replaces the initializer "Carrier" once load() runs on a file without
		// this key.
		carrierText = settings.getString("carrierText", "");
		carrierExtFont = settings.getString("carrierExtFont", "");
		carrierImage = settings.getBoolean("carrierImage", false);
		// Panel
		panelVisible = settings.getBoolean("panelVisible", true);
		panelWallpaper = settings.getBoolean("panelWallpaper", false);
		panelBackgroundColor = settings.getInt("panelBackgroundColor", Color.WHITE);
		bottomBarBackgroundColor = settings.getInt("bottomBarBackgroundColor", Color.WHITE);
		bottomBarWallpaper = settings.getBoolean("bottomBarWallpaper", false);
		panelRecentsTab = settings.getBoolean("panelRecentsTab", true);
		panelExtFont = settings.getString("panelExtFont", "");
		panelTextFont = settings.getInt("panelTextFont", 1);
		// Weather
		widgetVisible = settings.getBoolean("widgetVisible", true);
		// The same default as the initializer, so location reads the same with or without load().
		location = settings.getString("location", "Valencia, Spain");
		weatherUnit = settings.getBoolean("weatherUnit", true);

		weatherTextFont = settings.getInt("weatherTextFont", 8);
		weatherTextColor = settings.getInt("weatherTextColor", Color.WHITE);
		weatherExtFont = settings.getString("weatherExtFont", "");

		// The purchase flags all fall back to false, matching their initializers. Their stored
		// value is whatever the last save() wrote from memory.
		adsPurchased = settings.getBoolean("adsPurchased", false);
		miuiPurchased = settings.getBoolean("miuiPurchased", false);
		honeycombPurchased = settings.getBoolean("honeycombPurchased", false);
		gingerbreadPurchased = settings.getBoolean("gingerbreadPurchased", false);
		optimusPurchased = settings.getBoolean("optimusPurchased", false);
		wp7Purchased = settings.getBoolean("wp7Purchased", false);
		icecreamPurchased = settings.getBoolean("icecreamPurchased", false);
		touchwizPurchased = settings.getBoolean("touchwizPurchased", false);
		circlePurchased = settings.getBoolean("circlePurchased", false);
		xarcPurchased = settings.getBoolean("xarcPurchased", false);
		mblurPurchased = settings.getBoolean("mblurPurchased", false);
		tronPurchased = settings.getBoolean("tronPurchased", false);
		// The theme index falls back to 0, the same as its initializer.
		currentTheme = settings.getInt("currentTheme", 0);
		mix_my_bar = settings.getBoolean("mix_my_bar", false);
		enabled_group0 = settings.getBoolean("enabled_group0", false);
		enabled_group1 = settings.getBoolean("enabled_group1", false);
		enabled_group2 = settings.getBoolean("enabled_group2", false);
		enabled_Notification_group = settings.getBoolean("enabled_Notification_group", false);
		// The group and position values below all fall back to 0, matching their initializers.
		group_Battery = settings.getInt("group_Battery", 0);
		group_Carrier = settings.getInt("group_Carrier", 0);
		group_Clock = settings.getInt("group_Clock", 0);
		group_Coverage_type = settings.getInt("group_Coverage_type", 0);
		group_Coverage_signal = settings.getInt("group_Coverage_signal", 0);
		group_Alarm_icon = settings.getInt("group_Alarm_icon", 0);
		group_Bluetooth_icon = settings.getInt("group_Bluetooth_icon", 0);
		group_Notification_icon = settings.getInt("group_Notification_icon", 0);
		group_Notification_group = settings.getInt("group_Notification_group", 0);
		group_Percentage_icon = settings.getInt("group_Percentage_icon", 0);
		group_Vibrate_icon = settings.getInt("group_Vibrate_icon", 0);
		group_Ampm_icon = settings.getInt("group_Ampm_icon", 0);
		position_Battery = settings.getInt("position_Battery", 0);
		position_Carrier = settings.getInt("position_Carrier", 0);
		position_Clock = settings.getInt("position_Clock", 0);
		position_Coverage_type = settings.getInt("position_Coverage_type", 0);
		position_Coverage_signal = settings.getInt("position_Coverage_signal", 0);
		position_Alarm_icon = settings.getInt("position_Alarm_icon", 0);
		position_Bluetooth_icon = settings.getInt("position_Bluetooth_icon", 0);
		position_Notification_icon = settings.getInt("position_Notification_icon", 0);
		position_Notification_group = settings.getInt("position_Notification_group", 0);
		position_Percentage_icon = settings.getInt("position_Percentage_icon", 0);
		position_Vibrate_icon = settings.getInt("position_Vibrate_icon", 0);
		position_Ampm_icon = settings.getInt("position_Ampm_icon", 0);
	}

	/**
	 * This is the refresh() pattern: assign the field, then save every field and broadcast. One
	 * call costs a full commit plus a broadcast.
	 */
	public void setExpandDisabled(boolean expandDisabled) {
		this.expandDisabled = expandDisabled;
		refresh();
	}

	public boolean isExpandDisabled() {
		return expandDisabled;
	}

	public void setWallpaper(boolean wallpaper) {
		this.wallpaper = wallpaper;
		refresh();
	}

	public boolean isWallpaper() {
		return wallpaper;
	}

	/**
	 * There is no range check, so any int is stored and broadcast as it is.
	 */
	public void setLayout(int layout) {
		this.layout = layout;
		refresh();
	}

	public int getLayout() {
		return layout;
	}

	public void setClockVisible(boolean clockVisible) {
		this.clockVisible = clockVisible;
		refresh();
	}

	public boolean isClockVisible() {
		return clockVisible;
	}

	public void setBatteryIconVisible(boolean batteryIconVisible) {
		this.batteryIconVisible = batteryIconVisible;
		refresh();
	}

	public boolean isBatteryIconVisible() {
		return batteryIconVisible;
	}

	public void setBatteryTextVisible(boolean batteryTextVisible) {
		this.batteryTextVisible = batteryTextVisible;
		refresh();
	}

	public boolean isBatteryTextVisible() {
		return batteryTextVisible;
	}

	public void setCoverageSignalVisible(boolean coverageSignalVisible) {
		this.coverageSignalVisible = coverageSignalVisible;
		refresh();
	}

	public boolean isCoverageSignalVisible() {
		return coverageSignalVisible;
	}

	public void setCoverageTypeVisible(boolean coverageTypeVisible) {
		this.coverageTypeVisible = coverageTypeVisible;
		refresh();
	}

	public boolean isCoverageTypeVisible() {
		return coverageTypeVisible;
	}

	/**
	 * Font setters store the int as given. Choosing and checking its meaning is left to the
	 * callers.
	 */
	public void setBatteryTextFont(int batteryTextFont) {
		this.batteryTextFont = batteryTextFont;
		refresh();
	}

	public int getBatteryTextFont() {
		return batteryTextFont;
	}

	/**
	 * Any ARGB int is accepted, including fully transparent values, and it is saved and broadcast
	 * at once.
	 */
	public void setBatteryTextColor(int batteryTextColor) {
		this.batteryTextColor = batteryTextColor;
		refresh();
	}

	public int getBatteryTextColor() {
		return batteryTextColor;
	}

	public void setClockTextFont(int clockTextFont) {
		this.clockTextFont = clockTextFont;
		refresh();
	}

	public int getClockTextFont() {
		return clockTextFont;
	}

	public void setClockTextColor(int clockTextColor) {
		this.clockTextColor = clockTextColor;
		refresh();
	}

	public int getClockTextColor() {
		return clockTextColor;
	}

	public void setNotificationTextFont(int notificationTextFont) {
		this.notificationTextFont = notificationTextFont;
		refresh();
	}

	public int getNotificationTextFont() {
		return notificationTextFont;
	}

	public void setNotificationTextColor(int notificationTextColor) {
		this.notificationTextColor = notificationTextColor;
		refresh();
	}

	public int getNotificationTextColor() {
		return notificationTextColor;
	}

	/**
	 * There is no validation. Whatever int arrives is stored, and load() returns 1 only when the
	 * key is absent.
	 */
	public void setClockFormat(int clockFormat) {
		this.clockFormat = clockFormat;
		refresh();
	}

	public int getClockFormat() {
		return clockFormat;
	}

	public void setDateVisible(boolean dateVisible) {
		this.dateVisible = dateVisible;
		refresh();
	}

	public boolean isDateVisible() {
		return dateVisible;
	}

	public void setDateFormat(int dateFormat) {
		this.dateFormat = dateFormat;
		refresh();
	}

	public int getDateFormat() {
		return dateFormat;
	}

	public void setDateTextFont(int dateTextFont) {
		this.dateTextFont = dateTextFont;
		refresh();
	}

	public int getDateTextFont() {
		return dateTextFont;
	}

	public void setDateTextColor(int dateTextColor) {
		this.dateTextColor = dateTextColor;
		refresh();
	}

	public int getDateTextColor() {
		return dateTextColor;
	}

	public void setCarrierVisible(boolean carrierVisible) {
		this.carrierVisible = carrierVisible;
		refresh();
	}

	public boolean isCarrierVisible() {
		return carrierVisible;
	}

	public void setCarrierTextFont(int carrierTextFont) {
		this.carrierTextFont = carrierTextFont;
		refresh();
	}

	public int getCarrierTextFont() {
		return carrierTextFont;
	}

	public void setCarrierTextColor(int carrierTextColor) {
		this.carrierTextColor = carrierTextColor;
		refresh();
	}

	public int getCarrierTextColor() {
		return carrierTextColor;
	}

	public void setNotificationPopup(boolean notificationPopup) {
		this.notificationPopup = notificationPopup;
		refresh();
	}

	public boolean isNotificationPopup() {
		return notificationPopup;
	}

	/**
	 * setAccount() saves without broadcasting, so no config_changed intent is sent for an account
	 * change.
	 */
	public void setAccount(String account) {
		this.account = account;
		save();
	}

	public String getAccount() {
		return account;
	}

	public void setBatteryJuiceVisible(boolean batteryJuiceVisible) {
		this.batteryJuiceVisible = batteryJuiceVisible;
		refresh();
	}

	public boolean isBatteryJuiceVisible() {
		return batteryJuiceVisible;
	}

	public void setNotificationTextVisible(boolean notificationTextVisible) {
		this.notificationTextVisible = notificationTextVisible;
		refresh();
	}

	public boolean isNotificationTextVisible() {
		return notificationTextVisible;
	}

	public void setNotificationIconVisible(boolean notificationIconVisible) {
		this.notificationIconVisible = notificationIconVisible;
		refresh();
	}

	public boolean isNotificationIconVisible() {
		return notificationIconVisible;
	}

	/**
	 * Purchase setters only save. No broadcast is sent, and the flag is stored together with every
	 * other current field.
	 */
	public void setMiuiPurchased(boolean miuiPurchased) {
		this.miuiPurchased = miuiPurchased;
		save();
	}

	public boolean isMiuiPurchased() {
		return miuiPurchased;
	}

	public void setHoneycombPurchased(boolean honeycombPurchased) {
		this.honeycombPurchased = honeycombPurchased;
		save();
	}

	public boolean isHoneycombPurchased() {
		return honeycombPurchased;
	}

	public void setAdsPurchased(boolean adsPurchased) {
		this.adsPurchased = adsPurchased;
		save();
	}

	public boolean isAdsPurchased() {
		return adsPurchased;
	}

	/**
	 * Changing the theme refreshes, so receivers of config_changed are told, unlike for the
	 * purchase flags.
	 */
	public void setCurrentTheme(int currentTheme) {
		this.currentTheme = currentTheme;
		refresh();
	}

	public int getCurrentTheme() {
		return currentTheme;
	}

	public void setExtendedExperience(boolean extendedExperience) {
		this.extendedExperience = extendedExperience;
		refresh();
	}

	public boolean isExtendedExperience() {
		return extendedExperience;
	}

	public void setGingerbreadPurchased(boolean gingerbreadPurchased) {
		this.gingerbreadPurchased = gingerbreadPurchased;
		save();
	}

	public boolean isGingerbreadPurchased() {
		return gingerbreadPurchased;
	}

	/**
	 * rootMode is saved and broadcast like the other visual settings. Nothing here checks the
	 * device state.
	 */
	public void setRootMode(boolean rootMode) {
		this.rootMode = rootMode;
		refresh();
	}

	public boolean isRootMode() {
		return rootMode;
	}

	public void setOptimusPurchased(boolean optimusPurchased) {
		this.optimusPurchased = optimusPurchased;
		save();
	}

	public boolean isOptimusPurchased() {
		return optimusPurchased;
	}

	public void setWp7Purchased(boolean wp7Purchased) {
		this.wp7Purchased = wp7Purchased;
		save();
	}

	public boolean isWp7Purchased() {
		return wp7Purchased;
	}

	public void setIcecreamPurchased(boolean icecreamPurchased) {
		this.icecreamPurchased = icecreamPurchased;
		save();
	}

	public boolean isIcecreamPurchased() {
		return icecreamPurchased;
	}

	public void setTouchwizPurchased(boolean touchwizPurchased) {
		this.touchwizPurchased = touchwizPurchased;
		save();
	}

	public boolean isTouchwizPurchased() {
		return touchwizPurchased;
	}

	public void setNotificationAutoHidde(boolean notificationAutoHidde) {
		this.notificationAutoHidde = notificationAutoHidde;
		refresh();
	}

	public boolean isNotificationAutoHidde() {
		return notificationAutoHidde;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		refresh();
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setCirclePurchased(boolean circlePurchased) {
		this.circlePurchased = circlePurchased;
		save();
	}

	public boolean isCirclePurchased() {
		return circlePurchased;
	}

	public void setXarcPurchased(boolean xarcPurchased) {
		this.xarcPurchased = xarcPurchased;
		save();
	}

	public boolean isXarcPurchased() {
		return xarcPurchased;
	}

	public void setMblurPurchased(boolean mblurPurchased) {
		this.mblurPurchased = mblurPurchased;
		save();
	}

	public boolean isMblurPurchased() {
		return mblurPurchased;
	}

	/**
	 * setFirstRun() saves under "firstRun3" without broadcasting.
	 */
	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
		save();
	}

	public boolean isFirstRun() {
		return firstRun;
	}

	public void setTronPurchased(boolean tronPurchased) {
		this.tronPurchased = tronPurchased;
		save();
	}

	public boolean isTronPurchased() {
		return tronPurchased;
	}

	public void setNotificationWallpaper(boolean notificationWallpaper) {
		this.notificationWallpaper = notificationWallpaper;
		refresh();
	}

	public boolean isNotificationWallpaper() {
		return notificationWallpaper;
	}

	public void setNotificationBackgroundColor(int notificationBackgroundColor) {
		this.notificationBackgroundColor = notificationBackgroundColor;
		refresh();
	}

	public int getNotificationBackgroundColor() {
		return notificationBackgroundColor;
	}

	public void setPanelVisible(boolean panelVisible) {
		this.panelVisible = panelVisible;
		refresh();
	}

	public boolean isPanelVisible() {
		return panelVisible;
	}

	public void setPanelWallpaper(boolean panelWallpaper) {
		this.panelWallpaper = panelWallpaper;
		refresh();
	}

	public boolean isPanelWallpaper() {
		return panelWallpaper;
	}

	public void setPanelBackgroundColor(int panelBackgroundColor) {
		this.panelBackgroundColor = panelBackgroundColor;
		refresh();
	}

	public int getPanelBackgroundColor() {
		return panelBackgroundColor;
	}

	public void setBottomBarBackgroundColor(int bottomBarBackgroundColor) {
		this.bottomBarBackgroundColor = bottomBarBackgroundColor;
		refresh();
	}

	public int getBottomBarBackgroundColor() {
		return bottomBarBackgroundColor;
	}

	public void setBottomBarWallpaper(boolean bottomBarWallpaper) {
		this.bottomBarWallpaper = bottomBarWallpaper;
		refresh();
	}

	public boolean isBottomBarWallpaper() {
		return bottomBarWallpaper;
	}

	/**
	 * The text is stored as given. A null value removes the key on save, and load() then returns
	 * an empty string.
	 */
	public void setCarrierText(String carrierText) {
		this.carrierText = carrierText;
		refresh();
	}

	public String getCarrierText() {
		return carrierText;
	}

	/**
	 * setPremiumUser() saves without a broadcast. The string is kept exactly as passed.
	 */
	public void setPremiumUser(String premiumUser) {
		this.premiumUser = premiumUser;
		save();
	}

	/**
	 * The name suggests a boolean but the method returns the stored String, "0" by default.
	 * Callers must compare the string themselves.
	 */
	public String isPremiumUser() {
		return premiumUser;
	}

	public void setToggleDataVisible(boolean toggleDataVisible) {
		this.toggleDataVisible = toggleDataVisible;
		refresh();
	}

	public boolean isToggleDataVisible() {
		return toggleDataVisible;
	}

	public void setToggleWifiVisible(boolean toggleWifiVisible) {
		this.toggleWifiVisible = toggleWifiVisible;
		refresh();
	}

	public boolean isToggleWifiVisible() {
		return toggleWifiVisible;
	}

	public void setToggleBtVisible(boolean toggleBtVisible) {
		this.toggleBtVisible = toggleBtVisible;
		refresh();
	}

	public boolean isToggleBtVisible() {
		return toggleBtVisible;
	}

	public void setToggleGpsVisible(boolean toggleGpsVisible) {
		this.toggleGpsVisible = toggleGpsVisible;
		refresh();
	}

	public boolean isToggleGpsVisible() {
		return toggleGpsVisible;
	}

	public void setToggleSyncVisible(boolean toggleSyncVisible) {
		this.toggleSyncVisible = toggleSyncVisible;
		refresh();
	}

	public boolean isToggleSyncVisible() {
		return toggleSyncVisible;
	}

	public void setToggleAmVisible(boolean toggleAmVisible) {
		this.toggleAmVisible = toggleAmVisible;
		refresh();
	}

	public boolean isToggleAmVisible() {
		return toggleAmVisible;
	}

	public void setToggleLightVisible(boolean toggleLightVisible) {
		this.toggleLightVisible = toggleLightVisible;
		refresh();
	}

	public boolean isToggleLightVisible() {
		return toggleLightVisible;
	}

	public void setToggleSoundVisible(boolean toggleSoundVisible) {
		this.toggleSoundVisible = toggleSoundVisible;
		refresh();
	}

	public boolean isToggleSoundVisible() {
		return toggleSoundVisible;
	}

	public void setToggleClearVisible(boolean toggleClearVisible) {
		this.toggleClearVisible = toggleClearVisible;
		refresh();
	}

	public boolean isToggleClearVisible() {
		return toggleClearVisible;
	}

	public void setClockAMPMVisible(boolean clockAMPMVisible) {
		this.clockAMPMVisible = clockAMPMVisible;
		refresh();
	}

	public boolean isClockAMPMVisible() {
		return clockAMPMVisible;
	}

	public void setPanelRecentsTab(boolean panelRecentsTab) {
		this.panelRecentsTab = panelRecentsTab;
		refresh();
	}

	public boolean isPanelRecentsTab() {
		return panelRecentsTab;
	}

	public void setBatteryPercentageVisible(boolean batteryPercentageVisible) {
		this.batteryPercentageVisible = batteryPercentageVisible;
		refresh();
	}

	public boolean isBatteryPercentageVisible() {
		return batteryPercentageVisible;
	}

	public void setBatteryMiuiType(boolean batteryMiuiType) {
		this.batteryMiuiType = batteryMiuiType;
		refresh();
	}

	public boolean isBatteryMiuiType() {
		return batteryMiuiType;
	}

	public void setBatteryMiuiColor(int batteryMiuiColor) {
		this.batteryMiuiColor = batteryMiuiColor;
		refresh();
	}

	public int getBatteryMiuiColor() {
		return batteryMiuiColor;
	}

	/**
	 * setEnabled_Notification_group() only assigns. The flag stays in memory until another setter
	 * or a direct save() writes every field.
	 */
	public void setEnabled_Notification_group(boolean enabled_Notification_group) {
		this.enabled_Notification_group = enabled_Notification_group;
	}

	public boolean isEnabled_Notification_group() {
		return enabled_Notification_group;
	}

	/**
	 * The group setters only assign, with no save and no broadcast. Code that changes several of
	 * them should call save() afterwards to persist them together.
	 */
	public void setGroup_Battery(int group_Battery) {
		this.group_Battery = group_Battery;
	}

	public int getGroup_Battery() {
		return group_Battery;
	}

	public void setGroup_Carrier(int group_Carrier) {
		this.group_Carrier = group_Carrier;
	}

	public int getGroup_Carrier() {
		return group_Carrier;
	}

	public void setGroup_Clock(int group_Clock) {
		this.group_Clock = group_Clock;
	}

	public int getGroup_Clock() {
		return group_Clock;
	}

	public void setGroup_Coverage_type(int group_Coverage_type) {
		this.group_Coverage_type = group_Coverage_type;
	}

	public int getGroup_Coverage_type() {
		return group_Coverage_type;
	}

	public void setGroup_Coverage_signal(int group_Coverage_signal) {
		this.group_Coverage_signal = group_Coverage_signal;
	}

	public int getGroup_Coverage_signal() {
		return group_Coverage_signal;
	}

	public void setGroup_Alarm_icon(int group_Alarm_icon) {
		this.group_Alarm_icon = group_Alarm_icon;
	}

	public int getGroup_Alarm_icon() {
		return group_Alarm_icon;
	}

	public void setGroup_Bluetooth_icon(int group_Bluetooth_icon) {
		this.group_Bluetooth_icon = group_Bluetooth_icon;
	}

	public int getGroup_Bluetooth_icon() {
		return group_Bluetooth_icon;
	}

	public void setGroup_Notification_icon(int group_Notification_icon) {
		this.group_Notification_icon = group_Notification_icon;
	}

	public int getGroup_Notification_icon() {
		return group_Notification_icon;
	}

	public void setGroup_Notification_group(int group_Notification_group) {
		this.group_Notification_group = group_Notification_group;
	}

	public int getGroup_Notification_group() {
		return group_Notification_group;
	}

	public void setGroup_Percentage_icon(int group_Percentage_icon) {
		this.group_Percentage_icon = group_Percentage_icon;
	}

	public int getGroup_Percentage_icon() {
		return group_Percentage_icon;
	}

	public void setGroup_Vibrate_icon(int group_Vibrate_icon) {
		this.group_Vibrate_icon = group_Vibrate_icon;
	}

	public int getGroup_Vibrate_icon() {
		return group_Vibrate_icon;
	}

	/**
	 * Position setters behave like the group setters: the change stays in memory until some save()
	 * runs.
	 */
	public void setPosition_Battery(int position_Battery) {
		this.position_Battery = position_Battery;
	}

	public int getPosition_Battery() {
		return position_Battery;
	}

	public void setPosition_Carrier(int position_Carrier) {
		this.position_Carrier = position_Carrier;
	}

	public int getPosition_Carrier() {
		return position_Carrier;
	}

	public void setPosition_Clock(int position_Clock) {
		this.position_Clock = position_Clock;
	}

	public int getPosition_Clock() {
		return position_Clock;
	}

	public void setPosition_Coverage_type(int position_Coverage_type) {
		this.position_Coverage_type = position_Coverage_type;
	}

	public int getPosition_Coverage_type() {
		return position_Coverage_type;
	}

	public void setPosition_Coverage_signal(int position_Coverage_signal) {
		this.position_Coverage_signal = position_Coverage_signal;
	}

	public int getPosition_Coverage_signal() {
		return position_Coverage_signal;
	}

	public void setPosition_Alarm_icon(int position_Alarm_icon) {
		this.position_Alarm_icon = position_Alarm_icon;
	}

	public int getPosition_Alarm_icon() {
		return position_Alarm_icon;
	}

	public void setPosition_Bluetooth_icon(int position_Bluetooth_icon) {
		this.position_Bluetooth_icon = position_Bluetooth_icon;
	}

	public int getPosition_Bluetooth_icon() {
		return position_Bluetooth_icon;
	}

	public void setPosition_Notification_icon(int position_Notification_icon) {
		this.position_Notification_icon = position_Notification_icon;
	}

	public int getPosition_Notification_icon() {
		return position_Notification_icon;
	}

	public void setPosition_Notification_group(int position_Notification_group) {
		this.position_Notification_group = position_Notification_group;
	}

	public int getPosition_Notification_group() {
		return position_Notification_group;
	}

	public void setPosition_Percentage_icon(int position_Percentage_icon) {
		this.position_Percentage_icon = position_Percentage_icon;
	}

	public int getPosition_Percentage_icon() {
		return position_Percentage_icon;
	}

	public void setPosition_Vibrate_icon(int position_Vibrate_icon) {
		this.position_Vibrate_icon = position_Vibrate_icon;
	}

	public int getPosition_Vibrate_icon() {
		return position_Vibrate_icon;
	}

	/**
	 * setEnabled_group0() sets the flag in memory only. Persisting it depends on a later save()
	 * from elsewhere.
	 */
	public void setEnabled_group0(boolean enabled_group0) {
		this.enabled_group0 = enabled_group0;
	}

	public boolean isEnabled_group0() {
		return enabled_group0;
	}

	public void setEnabled_group1(boolean enabled_group1) {
		this.enabled_group1 = enabled_group1;
	}

	public boolean isEnabled_group1() {
		return enabled_group1;
	}

	public void setEnabled_group2(boolean enabled_group2) {
		this.enabled_group2 = enabled_group2;
	}

	public boolean isEnabled_group2() {
		return enabled_group2;
	}

	/**
	 * setMix_my_bar() refreshes, so it also stores any pending group, position and enabled-group
	 * changes made before it and broadcasts them together.
	 */
	public void setMix_my_bar(boolean mix_my_bar) {
		this.mix_my_bar = mix_my_bar;
		refresh();
	}

	public boolean isMix_my_bar() {
		return mix_my_bar;
	}

	/**
	 * This group value is assigned only, like the other group setters.
	 */
	public void setGroup_Ampm_icon(int group_Ampm_icon) {
		this.group_Ampm_icon = group_Ampm_icon;
	}

	public int getGroup_Ampm_icon() {
		return group_Ampm_icon;
	}

	public void setPosition_Ampm_icon(int position_Ampm_icon) {
		this.position_Ampm_icon = position_Ampm_icon;
	}

	public int getPosition_Ampm_icon() {
		return position_Ampm_icon;
	}

	public int getClockAMPMColor() {
		return clockAMPMColor;
	}

	/**
	 * The AM/PM colour is saved and broadcast. Both its initializer and load()'s fallback are
	 * Color.WHITE.
	 */
	public void setClockAMPMColor(int clockAMPMColor) {
		this.clockAMPMColor = clockAMPMColor;
		refresh();
	}

	public boolean isViolationAdvirsement() {
		return violationAdvirsement;
	}

	/**
	 * setViolationAdvirsement() saves without broadcasting. Its initializer and fallback are both
	 * true.
	 */
	public void setViolationAdvirsement(boolean violationAdvirsement) {
		this.violationAdvirsement = violationAdvirsement;
		save();
	}

	public String getBatteryExtFont() {
		return batteryExtFont;
	}

	/**
	 * External-font setters like this one only assign. They are not stored until a later save(),
	 * unlike setWeatherExtFont(), which refreshes.
	 */
	public void setBatteryExtFont(String batteryExtFont) {
		this.batteryExtFont = batteryExtFont;
	}

	public String getClockExtFont() {
		return clockExtFont;
	}

	/**
	 * setClockExtFont() keeps the value in memory only, just like setBatteryExtFont().
	 */
	public void setClockExtFont(String clockExtFont) {
		this.clockExtFont = clockExtFont;
	}

	public String getNotificationExtFont() {
		return notificationExtFont;
	}

	public void setNotificationExtFont(String notificationExtFont) {
		this.notificationExtFont = notificationExtFont;
	}

	public String getDateExtFont() {
		return dateExtFont;
	}

	/**
	 * setDateExtFont() is in memory only as well, so callers that need it stored must follow it
	 * with a saving setter or save().
	 */
	public void setDateExtFont(String dateExtFont) {
		this.dateExtFont = dateExtFont;
	}

	public String getCarrierExtFont() {
		return carrierExtFont;
	}

	public void setCarrierExtFont(String carrierExtFont) {
		this.carrierExtFont = carrierExtFont;
	}

	public String getPanelExtFont() {
		return panelExtFont;
	}

	/**
	 * setPanelExtFont() only assigns, while setPanelTextFont() just below refreshes.
	 */
	public void setPanelExtFont(String panelExtFont) {
		this.panelExtFont = panelExtFont;
	}

	public int getPanelTextFont() {
		return panelTextFont;
	}

	/**
	 * Refreshes, so the font is written and broadcast. load() falls back to 1 for this key.
	 */
	public void setPanelTextFont(int panelTextFont) {
		this.panelTextFont = panelTextFont;
		refresh();
	}

	public float getToggleSize() {
		return toggleSize;
	}

	/**
	 * Any float is accepted. It is saved with putFloat and broadcast.
	 */
	public void setToggleSize(float toggleSize) {
		this.toggleSize = toggleSize;
		refresh();
	}

	public int getDateTextSize() {
		return dateTextSize;
	}

	/**
	 * setDateTextSize() stores the int as given. Its initializer and load() fallback are both 20.
	 */
	public void setDateTextSize(int dateTextSize) {
		this.dateTextSize = dateTextSize;
		refresh();
	}

	public boolean isOnBoot() {
		return onBoot;
	}

	/**
	 * Refreshes, so the value is written and broadcast. load() falls back to true.
	 */
	public void setOnBoot(boolean onBoot) {
		this.onBoot = onBoot;
		refresh();
	}

	public boolean isNotification() {
		return notification;
	}

	/**
	 * Refreshes, so the value is written and broadcast. load() falls back to true.
	 */
	public void setNotification(boolean notification) {
		this.notification = notification;
		refresh();
	}

	public int getWeatherTextFont() {
		return weatherTextFont;
	}

	public void setWeatherTextFont(int weatherTextFont) {
		this.weatherTextFont = weatherTextFont;
		refresh();
	}

	public int getWeatherTextColor() {
		return weatherTextColor;
	}

	public void setWeatherTextColor(int weatherTextColor) {
		this.weatherTextColor = weatherTextColor;
		refresh();
	}

	public String getLocation() {
		return location;
	}

	/**
	 * A null location removes the key on save, and load() then restores "Valencia, Spain".
	 */
	public void setLocation(String location) {
		this.location = location;
		refresh();
	}

	/**
	 * Boolean getter with a get prefix. Callers must use this name, because there is no
	 * isWeatherUnit().
	 */
	public boolean getWeatherUnit() {
		return weatherUnit;
	}

	public void setWeatherUnit(boolean weatherUnit) {
		this.weatherUnit = weatherUnit;
		refresh();
	}

	public String getWeatherExtFont() {
		return weatherExtFont;
	}

	/**
	 * This is the only external-font setter that refreshes, so the weather font is stored and
	 * broadcast immediately.
	 */
	public void setWeatherExtFont(String weatherExtFont) {
		this.weatherExtFont = weatherExtFont;
		refresh();
	}

	public int getDensity() {
		return density;
	}

	/**
	 * setDensity() only assigns. The value is persisted by the next save() and read back by load()
	 * with 3 as the fallback.
	 */
	public void setDensity(int density) {
		this.density = density;
	}

	public boolean isWidgetVisible() {
		return widgetVisible;
	}

	public void setWidgetVisible(boolean widgetVisible) {
		this.widgetVisible = widgetVisible;
		refresh();
	}

	public boolean isCarrierImage() {
		return carrierImage;
	}

	public void setCarrierImage(boolean carrierImage) {
		this.carrierImage = carrierImage;
		refresh();
	}

	public String getExt_dir() {
		return ext_dir;
	}

	/**
	 * setExt_dir() only assigns. A later save() stores it, or removes the key if it is null.
	 */
	public void setExt_dir(String ext_dir) {
		this.ext_dir = ext_dir;
	}

	public boolean isBatteryAnimated() {
		return batteryAnimated;
	}

	public void setBatteryAnimated(boolean batteryAnimated) {
		this.batteryAnimated = batteryAnimated;
		refresh();
	}

	public boolean isIllusory() {
		return illusory;
	}

	/**
	 * setIllusory() refreshes. Its initializer and load() fallback are both false.
	 */
	public void setIllusory(boolean illusory) {
		this.illusory = illusory;
		refresh();
	}

	public boolean isWallpaperIllusory() {
		return wallpaperIllusory;
	}

	/**
	 * setWallpaperIllusory() is stored and broadcast at once through refresh(), just like
	 * setIllusory().
	 */
	public void setWallpaperIllusory(boolean wallpaperIllusory) {
		this.wallpaperIllusory = wallpaperIllusory;
		refresh();
	}

}
