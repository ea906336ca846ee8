/*
 * Runs the pull-down panel of an overlay status bar. When attached it binds a Panel, fills the
 * nine toggle icons from an external theme's ThemeToggles or a built-in Toggles set, and
 * optionally sets up notices/recents tabs. Opening the panel grows the overlay window to full
 * screen through goBig, wires every toggle in prepareToggles, queues removal of some events and
 * loads the recent-tasks grid. Closing shrinks the window back to the status-bar height through
 * goSmall. Much state is shared through static BarService fields, and any code can close the panel
 * by sending the close-panel local broadcast, which closePanel turns into panel.setOpen(false).
 */
package com.lanbetec.ssb;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.appwidget.AppWidgetHost;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetec.ssb.o.Clock;
import com.lanbetec.ssb.o.DateWidget;
import com.lanbetec.ssb.o.Weather;
import com.lanbetec.ssb.theme.library.ThemeToggles;
import com.lanbetec.ssb.themes.Toggles;
import com.lanbetec.util.BitmapUtils;
import com.lanbetec.util.Font;
import com.lanbetec.util.Panel;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Child views are looked up in onAttachedToWindow, not the constructor, so panel, the tab buttons
 * and the toggle ImageViews stay null until the view is attached. The annotation silences lint
 * about newer-API constants such as the Settings.Global names used below.
 */
@SuppressLint("InlinedApi")
public class DeployedBar extends FrameLayout implements Panel.OnPanelListener {

	private Panel panel;
	/**
	 * Static so that the static goBig can hide, remove or re-add the button; it holds the button
	 * of the most recently attached instance.
	 */
	private static Button add_widget;

	protected BaseAdapter adapter, adapterEntrantes;

	/**
	 * Screen brightness as a percentage, set by the light toggle's click handler. It starts at 50,
	 * and the light icon shows its off image exactly when the value is 50.
	 */
	protected static int LIGHT = 50;

	/**
	 * Static so the static goBig and getLauncherCellDimensions can reach resources; each new
	 * instance overwrites it in its constructor.
	 */
	private static Context context;
	/**
	 * Copied from BarService at construction, so BarService.preferencias must already be set when
	 * this view is inflated.
	 */
	protected Preferencias preferencias;

	/**
	 * True only when the theme number is above 13 and BarService.tggs supplies a data toggle
	 * image. It decides, for every icon lookup, whether themeToggles or togglesClass is read.
	 */
	private boolean external_theme = false;
	/**
	 * Local record of the mobile data state. It starts true and flips only after a successful
	 * reflective call and is never read back from the system, so the first data tap always asks
	 * for data off.
	 */
	private boolean dataState = true;

	/**
	 * Only one of togglesClass and themeToggles is in use at a time, chosen in onAttachedToWindow
	 * according to external_theme.
	 */
	private Toggles togglesClass;
	private ThemeToggles themeToggles;
	private ImageView mute, clear, light, data, wifi, bluetooth, gps,
			sync, airplane;
	private Button tab_notices;
	private Button tab_recents;
	/**
	 * Filled by recentTaskList before the grid adapter is built; RecentsAdapter reads it directly
	 * by position.
	 */
	private List<ActivityManager.RunningTaskInfo> recents;

	/** Closes the panel on "com.lanbetec.ssb.close_panel". */
	private BroadcastReceiver closePanel = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			panel.setOpen(false);
		}
	};

	/**
	 * Only stores the context and the preferences, because the children from the layout are not
	 * available yet.
	 */
	public DeployedBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		DeployedBar.context = context;

		preferencias = BarService.preferencias;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Registering this view as listener is what later drives goBig, goSmall and prepareToggles
		// through onPanelOpened and onPanelClosed.
		panel = (Panel) findViewById(R.id.topPanel);
		panel.setOnPanelListener(this);
		// Unregistered in onDetachedFromWindow, so each attach/detach pair adds and removes
		// exactly one registration.
		LocalBroadcastManager.getInstance(context).registerReceiver(closePanel,
				new IntentFilter("com.lanbetec.ssb.close_panel"));

		add_widget = (Button) findViewById(R.id.addWidget);
		// The click handler is attached only when isPremiumUser() returns the literal
		// "android_id"; otherwise tapping the button does nothing.
		if (preferencias.isPremiumUser().equals("android_id")) {
			add_widget.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the panel first, then creates a new AppWidgetHost whose host id is
					// the linearWidget id, and passes a freshly allocated widget id to
					// BarService.startWidgetBridge.
					LocalBroadcastManager lbm = LocalBroadcastManager
							.getInstance(context);
					lbm.sendBroadcast(new Intent("com.lanbetec.ssb.close_panel"));

					BarService.appWidgethost = new AppWidgetHost(context,
							R.id.linearWidget);
					BarService.startWidgetBridge(BarService.appWidgethost
							.allocateAppWidgetId());
				}
			});
		}

		// Themes numbered above 13 are external. If BarService.tggs has no data image, the code
		// falls back to the built-in set and drops themeToggles, so external_theme being true
		// means toggle_data is non-null.
		if (BarService.preferencias.getCurrentTheme() > 13) {
			// and with external custom toggles
			themeToggles = BarService.tggs;
			if (themeToggles.toggle_data != null) {
				external_theme = true;
			} else {
				external_theme = false;
				themeToggles = null;
				togglesClass = BarService.selectToggleTheme();
			}
		} else {
			external_theme = false;
			togglesClass = BarService.selectToggleTheme();
		}

		// loadToggles depends on external_theme and the toggle source settled just above, so it
		// must run after that choice.
		loadToggles();

		// loadTabs creates the tab buttons that goSmall later restyles. goSmall touches them only
		// under this same preference, so while the preference is unchanged it never meets null
		// buttons.
		if (preferencias.isPanelRecentsTab())
			loadTabs();
		else
			findViewById(R.id.tabs).setVisibility(View.GONE);

		DateWidget widget = (DateWidget) findViewById(R.id.drop_date);
		DateWidget db = new DateWidget(DeployedBar.context);
		db.setVisibility(View.VISIBLE);
		db.invalidate();

		Clock clock = (Clock) findViewById(R.id.drop_clock);
		Clock ck = new Clock(DeployedBar.context);
		ck.setVisibility(View.VISIBLE);
		ck.invalidate();

		Weather weather = (Weather) findViewById(R.id.drop_weather);
		Weather wt = new Weather(DeployedBar.context);
		wt.setVisibility(View.VISIBLE);
		wt.invalidate();

		// With the premium value matched and the widget preference turned off, the widget
		// container is hidden.
		if (preferencias.isPremiumUser().equals("android_id")
				&& !preferencias.isWidgetVisible()) {
			findViewById(R.id.linearWidget).setVisibility(View.GONE);
		}
		RelativeLayout dummies = (RelativeLayout) findViewById(R.id.dummies);
		// The dummies layout is shown only while the accessibility service checked by
		// isAccessibilityEnabled is not enabled.
		if (isAccessibilityEnabled()) {
			dummies.setVisibility(View.GONE);
		} else {
			dummies.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Styles and wires the two tabs. A tab's click gives itself the focused background and the
	 * other tab the plain one. When an external theme supplies notifications_button, both tabs get
	 * the theme bitmaps instead, whichever tab is chosen. The click also switches which of
	 * noticesPanel and recentsPanel is visible.
	 */
	private void loadTabs() {
		tab_notices = (Button) findViewById(R.id.btn_notices);
		tab_notices.setTypeface(Font.switchFont(context,
				preferencias.getPanelTextFont(), preferencias.getPanelExtFont()));
		tab_notices.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (preferencias.getCurrentTheme() > 13) {
					if (BarService.bgs.notifications_button != null) {
						BitmapUtils.setItemBackground(context, tab_notices,
								BarService.bgs.notifications_button);
						BitmapUtils.setItemBackground(context, tab_recents,
								BarService.bgs.recents_button);
					} else {
						tab_notices
								.setBackgroundResource(R.drawable.dropbar_button_focused);
						tab_recents.setBackgroundResource(R.drawable.dropbar_button);
					}
				} else {
					tab_notices
							.setBackgroundResource(R.drawable.dropbar_button_focused);
					tab_recents.setBackgroundResource(R.drawable.dropbar_button);
				}
				findViewById(R.id.noticesPanel).setVisibility(View.VISIBLE);
				findViewById(R.id.recentsPanel).setVisibility(View.GONE);
				// Checked again on every return to the notices tab, since accessibility can be
				// switched while the panel is open.
				RelativeLayout dummies = (RelativeLayout) findViewById(R.id.dummies);
				if (isAccessibilityEnabled()) {
					dummies.setVisibility(View.GONE);
				} else {
					dummies.setVisibility(View.VISIBLE);
				}
			}
		});
		tab_recents = (Button) findViewById(R.id.btn_recents);
		tab_recents.setTypeface(Font.switchFont(context,
				preferencias.getPanelTextFont(), preferencias.getPanelExtFont()));
		tab_recents.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (preferencias.getCurrentTheme() > 13) {
					if (BarService.bgs.notifications_button != null) {
						BitmapUtils.setItemBackground(context, tab_notices,
								BarService.bgs.notifications_button);
						BitmapUtils.setItemBackground(context, tab_recents,
								BarService.bgs.recents_button);
					} else {
						tab_notices
								.setBackgroundResource(R.drawable.dropbar_button);
						tab_recents
								.setBackgroundResource(R.drawable.dropbar_button_focused);
					}
				} else {
					tab_notices.setBackgroundResource(R.drawable.dropbar_button);
					tab_recents
							.setBackgroundResource(R.drawable.dropbar_button_focused);
				}
				findViewById(R.id.noticesPanel).setVisibility(View.GONE);
				findViewById(R.id.recentsPanel).setVisibility(View.VISIBLE);
				RelativeLayout dummies = (RelativeLayout) findViewById(R.id.dummies);
				// On the recents tab the dummies are hidden whatever the accessibility state.
				dummies.setVisibility(View.GONE);

			}
		});

		// Initial look marks the notices tab as selected, matching the notices panel that goSmall
		// and the notices click leave visible.
		if (preferencias.getCurrentTheme() > 13) {
			if (BarService.bgs.notifications_button != null) {
				BitmapUtils.setItemBackground(context, tab_notices,
						BarService.bgs.notifications_button);
				BitmapUtils.setItemBackground(context, tab_recents,
						BarService.bgs.recents_button);
			} else {
				tab_notices
						.setBackgroundResource(R.drawable.dropbar_button_focused);
				tab_recents.setBackgroundResource(R.drawable.dropbar_button);
			}
		} else {
			tab_notices.setBackgroundResource(R.drawable.dropbar_button_focused);
			tab_recents.setBackgroundResource(R.drawable.dropbar_button);
		}
	}

	/*
	 * RECENTS GRID VIEW
	 */
	private void loadRecentsGrid() {
		// A new adapter is built on every call, so the grid always reflects the current recents
		// list.
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new RecentsAdapter());
	}

	/**
	 * One grid cell per entry in recents, showing the icon and application label of the task's top
	 * activity. A tap relaunches that component and closes the panel. getItem and getItemId return
	 * placeholders, so the grid only works through positions.
	 */
	public class RecentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return recents.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(
					R.layout.one_recent, parent, false);
			
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageView1);
			PackageManager pm = BarService.context.getPackageManager();

			// A lookup failure is printed, and the image view keeps whatever the layout gave it.
			try {
				imageView.setImageDrawable(pm
						.getActivityIcon(recents.get(position).topActivity));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			TextView tv = (TextView) view.findViewById(R.id.textView1);
			ActivityInfo activityInfo = null;
			try {
				activityInfo = pm.getActivityInfo(recents.get(position).topActivity, 0);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The label comes from the ApplicationInfo of the package that owns the top activity,
			// found through the ActivityInfo above.
			ApplicationInfo appInfo = null;
			try {
				appInfo = pm.getApplicationInfo(activityInfo.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			tv.setText(pm.getApplicationLabel(appInfo));
			tv.setTypeface(Font.switchFont(DeployedBar.context, preferencias.getPanelTextFont(), preferencias.getPanelExtFont()));
			
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the component is set, so this starts that activity.
					// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a context that
					// is not an activity.
					Intent i = new Intent();
					i.setComponent(recents.get(position).topActivity);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						BarService.context.startActivity(i);
					} catch (Exception e) {
						Toast.makeText(BarService.context, "Not allowed, other applications are currently working with this.", Toast.LENGTH_SHORT).show();
					}

					LocalBroadcastManager lbm = LocalBroadcastManager
							.getInstance(context);
					lbm.sendBroadcast(new Intent("com.lanbetec.ssb.close_panel"));

				}
			});
			return view;
		}
	}

	/**
	 * For each of the nine toggles: hidden when its visibility preference is off, otherwise given
	 * its default icon from the chosen source. The shared bt variable is simply reassigned per
	 * toggle. External-theme sound and clear icons go through BitmapUtils.getBitmap, and all the
	 * others through getBitmapToggles. The icons that depend on state are replaced later by
	 * prepareToggles.
	 */
	private void loadToggles() {
		Bitmap bt = null;

		// #1 data rotation transfer toggle
		data = (ImageView) findViewById(R.id.ImageView0);
		if (!preferencias.isToggleDataVisible())
			data.setVisibility(View.GONE);
		else {
			if (external_theme)
				bt = BitmapUtils.getBitmapToggles(themeToggles.toggle_data);
			else
				bt = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_data());
			data.setImageBitmap(bt);
		}

		// #2 wifi toggle
		wifi = (ImageView) findViewById(R.id.ImageView1);
		if (!preferencias.isToggleWifiVisible())
			wifi.setVisibility(View.GONE);
		else {
			if (external_theme)
				bt = BitmapUtils.getBitmapToggles(themeToggles.toggle_wifi);
			else
				bt = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_wifi());
			wifi.setImageBitmap(bt);
		}

		// #3 bluetooth toggle
		bluetooth = (ImageView) findViewById(R.id.ImageView2);
		if (!preferencias.isToggleBtVisible())
			bluetooth.setVisibility(View.GONE);
		else {
			if (external_theme)
				bt = BitmapUtils.getBitmapToggles(themeToggles.toggle_bt);
			else
				bt = BitmapUtils.getBitmapToggles(togglesClass.get_toggles_bt());
			bluetooth.setImageBitmap(bt);
		}

		// #4 gps toggle
		gps = (ImageView) findViewById(R.id.ImageView3);
		if (!preferencias.isToggleGpsVisible())
			gps.setVisibility(View.GONE);
		else {
			if (external_theme)
				bt = BitmapUtils.getBitmapToggles(themeToggles.toggle_gps);
			else
				bt = BitmapUtils
						.getBitmapToggles(togglesClass.get_toggles_gps());
			gps.setImageBitmap(bt);
		}

		// #5 sync toggle
		sync = (ImageView) findViewById(R.id.ImageView4);
		if (!preferencias.isToggleSyncVisible())
			sync.setVisibility(View.GONE);
		else {
			if (external_theme)
				bt = BitmapUtils.getBitmapToggles(themeToggles.toggle_sync);
			else
				bt = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_sync());
			sync.setImageBitmap(bt);
		}

		// #6 airplane toggle
		airplane = (ImageView) findViewById(R.id.ImageView5);
		if (!preferencias.isToggleAmVisible())
			airplane.setVisibility(View.GONE);
		else {
			if (external_theme)
				bt = BitmapUtils
						.getBitmapToggles(themeToggles.toggle_airplane);
			else
				bt = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_airplane());
			airplane.setImageBitmap(bt);
		}

		// #7 light toggle
		light = (ImageView) findViewById(R.id.ImageView6);
		if (!preferencias.isToggleLightVisible())
			light.setVisibility(View.GONE);
		else {
			if (external_theme)
				bt = BitmapUtils.getBitmapToggles(themeToggles.toggle_light);
			else
				bt = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_light());
			light.setImageBitmap(bt);
		}

		// #8 mute toggle
		mute = (ImageView) findViewById(R.id.ImageView7);
		if (!preferencias.isToggleSoundVisible())
			mute.setVisibility(View.GONE);
		else {
			if (external_theme)
				bt = BitmapUtils.getBitmap(themeToggles.toggle_sound);
			else
				bt = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_sound());
			mute.setImageBitmap(bt);
		}

		// #9 clear all notices toggle
		clear = (ImageView) findViewById(R.id.ImageView8);
		if (!preferencias.isToggleClearVisible())
			clear.setVisibility(View.GONE);
		else {
			if (external_theme)
				bt = BitmapUtils.getBitmap(themeToggles.toggle_clear);
			else
				bt = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_clear());
			clear.setImageBitmap(bt);
		}
	}

	/**
	 * Runs on every panel opening. It reads the current system state to pick on/off icons for
	 * wifi, bluetooth, gps, airplane, sound and clear, and attaches click listeners, hidden
	 * toggles included. Anything thrown outside the inner try blocks ends the method, and
	 * onPanelOpened only prints it, so the toggles after the failing one keep their earlier
	 * listeners and icons.
	 */
	private void prepareToggles() throws Exception {
		// #1 data rotation transfer toggle
		final ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		data.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Looks up the hidden setMobileDataEnabled(boolean) by reflection and passes
				// !dataState. dataState and the icon change only after the invoke returns; a
				// missing method or a failed call is caught, and both stay as they were. Example:
				// on the first tap false is passed, dataState becomes false and the data_off icon
				// appears.
				Method dataMtd = null;
				if (connManager != null) {
					try {
						dataMtd = connManager.getClass().getDeclaredMethod(
								"setMobileDataEnabled", Boolean.TYPE);
						if (dataMtd != null) {
							dataMtd.invoke(connManager, !dataState);
							dataState = !dataState;

							Bitmap bt = null;
							if (dataState) {
								if (external_theme)
									bt = BitmapUtils
											.getBitmapToggles(themeToggles.toggle_data);
								else
									bt = BitmapUtils
											.getBitmapToggles(togglesClass
													.get_toggles_data());
							} else {
								if (external_theme)
									bt = BitmapUtils
											.getBitmapToggles(themeToggles.toggle_data_off);
								else
									bt = BitmapUtils
											.getBitmapToggles(togglesClass
													.get_toggles_data_off());
							}
							data.setImageBitmap(bt);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// #2 wifi toggle
		final WifiManager wfm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		Bitmap wifiIcon = null;
		// The initial wifi icon follows WifiManager's current enabled state.
		if (wfm.isWifiEnabled()) {
			if (external_theme)
				wifiIcon = BitmapUtils.getBitmapToggles(themeToggles.toggle_wifi);
			else
				wifiIcon = BitmapUtils
						.getBitmapToggles(togglesClass.get_toggles_wifi());
		} else {
			if (external_theme)
				wifiIcon = BitmapUtils
						.getBitmapToggles(themeToggles.toggle_wifi_off);
			else
				wifiIcon = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_wifi_off());
		}
		wifi.setImageBitmap(wifiIcon);
		wifi.setOnClickListener(new View.OnClickListener() {
			// The settings value written is 1 when wifi is currently enabled and 0 when it is not.
			// The switch itself is done by setWifiEnabled with the opposite of the current state,
			// and the icon follows that target. Example: with wifi on, 1 is written,
			// setWifiEnabled(false) is called and the wifi_off icon is set.
			public void onClick(View v) {
				Bitmap bt = null;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Settings.System.putInt(context.getContentResolver(),
							Settings.System.WIFI_ON, !wfm.isWifiEnabled() ? 0
									: 1);
				} else {
					Settings.System.putInt(context.getContentResolver(),
							Settings.Global.WIFI_ON, !wfm.isWifiEnabled() ? 0
									: 1);
				}
				if (wfm.isWifiEnabled()) {
					wfm.setWifiEnabled(false);
					if (external_theme)
						bt = BitmapUtils
								.getBitmapToggles(themeToggles.toggle_wifi_off);
					else
						bt = BitmapUtils.getBitmapToggles(togglesClass
								.get_toggles_wifi_off());
				} else {
					wfm.setWifiEnabled(true);
					if (external_theme)
						bt = BitmapUtils
								.getBitmapToggles(themeToggles.toggle_wifi);
					else
						bt = BitmapUtils
								.getBitmapToggles(togglesClass.get_toggles_wifi());
				}
				wifi.setImageBitmap(bt);
			}
		});

		// #3 bluetooth toggle
		boolean isEnabledBT;
		// The initial icon is read from the BLUETOOTH_ON setting. A missing value (default 0) or a
		// failed read counts as off.
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				isEnabledBT = Settings.System.getInt(
						context.getContentResolver(), Settings.System.BLUETOOTH_ON, 0) == 1;
			} else {
				isEnabledBT = Settings.System
						.getInt(context.getContentResolver(),
								Settings.System.BLUETOOTH_ON, 0) == 1;
			}
		} catch (Exception e) {
			isEnabledBT = false;
			e.printStackTrace();
		}
		Bitmap btIcon = null;
		if (isEnabledBT) {
			if (external_theme)
				btIcon = BitmapUtils.getBitmapToggles(themeToggles.toggle_bt);
			else
				btIcon = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_bt());
		} else {
			if (external_theme)
				btIcon = BitmapUtils.getBitmapToggles(themeToggles.toggle_bt_off);
			else
				btIcon = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_bt_off());
		}
		bluetooth.setImageBitmap(btIcon);
		bluetooth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing happens on a device without an adapter. Only the stable STATE_ON and
				// STATE_OFF states are acted on. In a turning-on or turning-off state bt stays
				// null, and setImageBitmap(null) clears the icon.
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				if (adapter != null) {
					Bitmap bt = null;
					if (adapter.getState() == BluetoothAdapter.STATE_ON) {
						adapter.disable();
						if (external_theme)
							bt = BitmapUtils
									.getBitmapToggles(themeToggles.toggle_bt_off);
						else
							bt = BitmapUtils.getBitmapToggles(togglesClass
									.get_toggles_bt_off());
					} else if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
						adapter.enable();
						if (external_theme)
							bt = BitmapUtils
									.getBitmapToggles(themeToggles.toggle_bt);
						else
							bt = BitmapUtils.getBitmapToggles(togglesClass
									.get_toggles_bt());
					}
					bluetooth.setImageBitmap(bt);
				}
			}
		});

		// #4 gps toggle
		Bitmap gpsIcon = null;
		final LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS is not switched here. The icon shows whether the GPS provider is enabled, and a tap
		// opens location settings and closes the panel, so the icon is refreshed only at the next
		// opening.
		if (manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if (external_theme)
				gpsIcon = BitmapUtils.getBitmapToggles(themeToggles.toggle_gps);
			else
				gpsIcon = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_gps());
		} else {
			if (external_theme)
				gpsIcon = BitmapUtils
						.getBitmapToggles(themeToggles.toggle_gps_off);
			else
				gpsIcon = BitmapUtils
						.getBitmapToggles(togglesClass.get_toggles_gps_off());
		}
		gps.setImageBitmap(gpsIcon);
		gps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent gpsOptionsIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(gpsOptionsIntent);

				LocalBroadcastManager lbm = LocalBroadcastManager
						.getInstance(BarService.context);
				lbm.sendBroadcast(new Intent("com.lanbetec.ssb.close_panel"));
			}
		});

		// #5 sync toggle
		sync.setSelected(connManager.getBackgroundDataSetting());
		sync.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(
						android.provider.Settings.ACTION_SYNC_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

				LocalBroadcastManager lbm = LocalBroadcastManager
						.getInstance(BarService.context);
				lbm.sendBroadcast(new Intent("com.lanbetec.ssb.close_panel"));
			}
		});

		// #6 airplane toggle
		boolean isEnabledAM;
		try {
			// AIRPLANE_MODE_ON is read with a default of 0, so a missing value counts as off.
			isEnabledAM = Settings.System.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
		} catch (Exception e) {
			isEnabledAM = false;
			e.printStackTrace();
		}
		Bitmap airplaneIcon = null;
		if (isEnabledAM) {
			if (external_theme)
				airplaneIcon = BitmapUtils
						.getBitmapToggles(themeToggles.toggle_airplane);
			else
				airplaneIcon = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_airplane());
		} else {
			if (external_theme)
				airplaneIcon = BitmapUtils
						.getBitmapToggles(themeToggles.toggle_airplane_off);
			else
				airplaneIcon = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_airplane_off());
		}
		airplane.setImageBitmap(airplaneIcon);
		airplane.setOnClickListener(new View.OnClickListener() {
			// Holds the target state from the last tap; it only decides which icon is shown.
			private boolean airplaneON;

			public void onClick(View v) {
				boolean isEnabled = false;
				try {
					isEnabled = Settings.System.getInt(
							context.getContentResolver(),
							Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
					// Writes the opposite of the value just read, from API 17 into the global
					// table. If reading fails, isEnabled stays false, so the icon below switches
					// to "on".
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
						Settings.System.putInt(context.getContentResolver(),
								Settings.Global.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
					else
						Settings.Global.putInt(context.getContentResolver(),
								Settings.Global.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This is set to the opposite of the value read, whether or not the write
				// succeeded, so the icon follows the requested state.
				airplaneON = !isEnabled;
				// The change is also announced as a broadcast, with the requested state in the
				// "state" extra.
				Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
				intent.putExtra("state", !isEnabled);
				try {
					context.sendBroadcast(intent);
				} catch (SecurityException e) {
					// From API 17 only the system may send this broadcast.
					e.printStackTrace();
				}

				Bitmap icon = null;
				if (airplaneON) {
					if (external_theme)
						icon = BitmapUtils
								.getBitmapToggles(themeToggles.toggle_airplane);
					else
						icon = BitmapUtils.getBitmapToggles(togglesClass
								.get_toggles_airplane());
				} else {
					if (external_theme)
						icon = BitmapUtils
								.getBitmapToggles(themeToggles.toggle_airplane_off);
					else
						icon = BitmapUtils.getBitmapToggles(togglesClass
								.get_toggles_airplane_off());
				}
				airplane.setImageBitmap(icon);
			}
		});

		// #7 light toggle
		light.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// If this read fails, LIGHT keeps its earlier value. LIGHT is a percentage.
					LIGHT = Math.round(Settings.System.getInt(context.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS) * 100 / 255f);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent i = new Intent(context, LightActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);

				Bitmap icon = null;
				if (LIGHT == 50) {
					if (external_theme)
						icon = BitmapUtils
								.getBitmapToggles(themeToggles.toggle_light_off);
					else
						icon = BitmapUtils.getBitmapToggles(togglesClass
								.get_toggles_light_off());
				} else {
					if (external_theme)
						icon = BitmapUtils
								.getBitmapToggles(themeToggles.toggle_light);
					else
						icon = BitmapUtils.getBitmapToggles(togglesClass
								.get_toggles_light());
				}
				light.setImageBitmap(icon);
			}
		});

		// #8 mute toggle
		final AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		Bitmap soundIcon = null;
		// Only RINGER_MODE_SILENT shows the off icon; normal and vibrate both show the on icon.
		if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			if (external_theme)
				soundIcon = BitmapUtils
						.getBitmapToggles(themeToggles.toggle_sound_off);
			else
				soundIcon = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_sound_off());
		} else {
			if (external_theme)
				soundIcon = BitmapUtils.getBitmapToggles(themeToggles.toggle_sound);
			else
				soundIcon = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_sound());
		}
		mute.setImageBitmap(soundIcon);
		mute.setOnClickListener(new View.OnClickListener() {
			Bitmap icon = null;
			public void onClick(View v) {
				// Vibrate counts as not silent, so a tap from vibrate goes to silent.
				if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
					am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					if (external_theme)
						icon = BitmapUtils
								.getBitmapToggles(themeToggles.toggle_sound_off);
					else
						icon = BitmapUtils.getBitmapToggles(togglesClass
								.get_toggles_sound_off());
				} else {
					// Leaving silent always goes to normal ringing, never back to vibrate.
					am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					if (external_theme)
						icon = BitmapUtils
								.getBitmapToggles(themeToggles.toggle_sound);
					else
						icon = BitmapUtils.getBitmapToggles(togglesClass
								.get_toggles_sound());
				}
				mute.setImageBitmap(icon);
			}
		});

		// #9 clear all notices toggle
		Bitmap clearIcon = null;
		// The click handler is attached only while BarService.eventos has items. When the list is
		// empty only the off icon is set and no listener is added here.
		if (BarService.eventos.isEmpty()) {
			if (external_theme)
				clearIcon = BitmapUtils
						.getBitmapToggles(themeToggles.toggle_clear_off);
			else
				clearIcon = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_clear_off());
		} else {
			if (external_theme)
				clearIcon = BitmapUtils.getBitmapToggles(themeToggles.toggle_clear);
			else
				clearIcon = BitmapUtils.getBitmapToggles(togglesClass
						.get_toggles_clear());

			clear.setOnClickListener(new View.OnClickListener() {
				Bitmap icon = null;
				public void onClick(View v) {
					// The clearing work is posted to BarService.eventRemover rather than done
					// inline. The icon switches to off at once, before the posted task runs.
					BarService.eventRemover.post(BarService.eventListClear);
					if (external_theme)
						icon = BitmapUtils
								.getBitmapToggles(themeToggles.toggle_clear_off);
					else
						icon = BitmapUtils.getBitmapToggles(togglesClass
								.get_toggles_clear_off());

					clear.setImageBitmap(icon);
				}
			});
		}
		clear.setImageBitmap(clearIcon);
	}

	/**
	 * Static, so it works only through BarService's fields and the static add_widget button. It
	 * hides the small status bar, marks the bar expanded and resizes the overlay to a full-screen,
	 * non-focusable window of type TYPE_SYSTEM_ERROR. When BarService holds a widget info, the add
	 * button is swapped for the hosted widget view, sized by getLauncherCellDimensions, and the
	 * host starts listening.
	 */
	public static void goBig() {
		BarService.status_bar.setVisibility(View.GONE);
		BarService.IS_EXPANDED = true;
		WindowManager.LayoutParams mParamsDeployed = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSPARENT);
		mParamsDeployed.gravity = Gravity.LEFT | Gravity.TOP;
		// updateViewLayout needs BarService.mDeployedView to have been added to the window manager
		// already; otherwise WindowManager throws.
		BarService.window_manager.updateViewLayout(BarService.mDeployedView,
				mParamsDeployed);

		if (BarService.appWidgetInfo != null) {
			add_widget.setVisibility(View.GONE);
			BarService.mDeployedView.removeView(add_widget);

			int[] dimensions = getLauncherCellDimensions(
					BarService.appWidgetInfo.minWidth,
					BarService.appWidgetInfo.minHeight);

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dimensions[0], dimensions[1]);

			BarService.hostView.setLayoutParams(lp);

			LinearLayout host = (LinearLayout) BarService.mDeployedView
					.findViewById(R.id.linearWidget);
			// The container is emptied first so that it holds a single host view. If addView or
			// startListening throws, for example because hostView still has another parent, the
			// add button is shown and put back in the container.
			host.removeAllViews();
			try {
				host.addView(BarService.hostView);
				BarService.appWidgethost.startListening();
			} catch (Exception e) {
				e.printStackTrace();
				add_widget.setVisibility(View.VISIBLE);
				host.addView(add_widget);
			}
		}
	}

	/**
	 * Reverses goBig. It shows the status bar, clears IS_EXPANDED, shrinks the window to
	 * status_bar_height, resets the tabs to the notices view and stops the widget host listening
	 * for updates.
	 */
	private void goSmall() {
		BarService.status_bar.setVisibility(View.VISIBLE);
		BarService.IS_EXPANDED = false;
		WindowManager.LayoutParams mParamsDeployed = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				BarService.status_bar_height,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSPARENT);
		mParamsDeployed.gravity = Gravity.LEFT | Gravity.TOP;
		BarService.window_manager.updateViewLayout(this, mParamsDeployed);

		if (preferencias.isPanelRecentsTab()) {
			tab_notices.setBackgroundResource(R.drawable.dropbar_button_focused);
			tab_recents.setBackgroundResource(R.drawable.dropbar_button);
			findViewById(R.id.noticesPanel).setVisibility(View.VISIBLE);
			findViewById(R.id.recentsPanel).setVisibility(View.GONE);
		}

		if (BarService.appWidgethost != null)
			BarService.appWidgethost.stopListening();
	}

	@Override
	public void onPanelClosed(Panel panel) {
		// The panel state is kept as the string "closed" or "opened".
		BarService.PANEL_STATE = "closed";
		goSmall();

	}

	@Override
	public void onPanelOpened(Panel panel) {
		BarService.PANEL_STATE = "opened";
		// Order matters: the window is enlarged first, then the toggles are refreshed, then stale
		// events are queued, then recents are loaded.
		goBig();
		try {
			prepareToggles();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An event is queued for removal when its package has no running foreground service and
		// its hasDelete flag is false. It is handed over through the shared
		// BarService.itemToRemove field, which is set just before eventListUpdater is posted.
		for (int i = 0; i < BarService.eventos.size(); i++) {
			Evento event = BarService.eventos.get(i);
			if (!isMyServiceRunning(context, event.getPack())
					&& !event.hasDelete) {
				try {
					BarService.itemToRemove = event;
					BarService.eventRemover.post(BarService.eventListUpdater);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (preferencias.isPanelRecentsTab())
			recentTaskList();
	}

	private void recentTaskList() {

		ActivityManager mngr = (ActivityManager) BarService.context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks ActivityManager for at most 12 running tasks, most recent first, then rebuilds the
		// grid from them.
		recents = mngr.getRunningTasks(12);
		loadRecentsGrid();
	}

	/**
	 * Returns true only if some running service belongs to pack and runs in the foreground;
	 * background services of the same package don't count. pack must be non-null, since equals is
	 * called on it.
	 */
	private boolean isMyServiceRunning(Context context, String pack) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (service.foreground) {
				if (pack.equals(service.service.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back and Home close the panel only while the bar is expanded; in every case the key is
		// still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && BarService.IS_EXPANDED) {
			LocalBroadcastManager lbm = LocalBroadcastManager
					.getInstance(context);
			lbm.sendBroadcast(new Intent("com.lanbetec.ssb.close_panel"));
		}
		if (keyCode == KeyEvent.KEYCODE_HOME && BarService.IS_EXPANDED) {
			LocalBroadcastManager lbm = LocalBroadcastManager
					.getInstance(context);
			lbm.sendBroadcast(new Intent("com.lanbetec.ssb.close_panel"));
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Calculate the dimensions of a Workspace cell given the Workspace span.
	 */
	private static int[] getLauncherCellDimensions(int width, int height) {
		Resources resources = context.getResources();
		final int cellWidth = resources
				.getDimensionPixelSize(R.dimen.workspace_cell_width);
		final int cellHeight = resources
				.getDimensionPixelSize(R.dimen.workspace_cell_height);
		final int widthGap = resources
				.getDimensionPixelSize(R.dimen.workspace_width_gap);
		final int heightGap = resources
				.getDimensionPixelSize(R.dimen.workspace_height_gap);

		final int previewCellSize = resources
				.getDimensionPixelSize(R.dimen.preview_cell_size);

		// Each span is the minimum size over the smaller cell side, plus one, with integer
		// division. With smallerSize 80, a width of 100 gives (100+80)/80 = 2 and a width of 160
		// gives 3. Each span then becomes span preview cells plus span-1 gaps; for example, spanX
		// 2, previewCellSize 60 and widthGap 10 give 130 pixels.
		final int smallerSize = Math.min(cellWidth, cellHeight);
		final int spanX = (width + smallerSize) / smallerSize;
		final int spanY = (height + smallerSize) / smallerSize;
		return new int[] {
				spanX * previewCellSize + ((spanX - 1) * widthGap),
				spanY * previewCellSize + ((spanY - 1) * heightGap) };
	}

	/**
	 * Returns true only when accessibility is switched on and the colon-separated list of enabled
	 * services contains this app's notification service component, compared without regard to
	 * case. The component checked depends on whether the API level is at least Jelly Bean. A
	 * failed read of ACCESSIBILITY_ENABLED leaves 0, which yields false.
	 */
	public boolean isAccessibilityEnabled() {
		int accessibilityEnabled = 0;
		final String ACCESSIBILITY_SERVICE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ACCESSIBILITY_SERVICE = "com.lanbetec.ssb/com.lanbetec.ssb.NotificationService";
		} else {
			ACCESSIBILITY_SERVICE = "com.lanbetec.ssb/com.lanbetec.ssb.NotificationServiceCompat";
		}
		try {
			accessibilityEnabled = Settings.Secure.getInt(context
					.getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
				':');

		if (accessibilityEnabled == 1) {
			String settingValue = Settings.Secure.getString(context
					.getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				mStringColonSplitter.setString(settingValue);
				while (mStringColonSplitter.hasNext()) {
					String accessibilityService = mStringColonSplitter.next();

					if (accessibilityService
							.equalsIgnoreCase(ACCESSIBILITY_SERVICE)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in onAttachedToWindow, so a detached view no longer reacts
		// to the close-panel broadcast.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(closePanel);
		System.gc();
	}
}
