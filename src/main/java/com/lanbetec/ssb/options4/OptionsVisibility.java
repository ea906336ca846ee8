/*
 * Shows the Elements menu, a list whose first eight rows each open a settings screen: Battery,
 * Clock, Notification, Date, Carrier, PanelOptions, OptionsToggles and Weather. Rows beyond the
 * eighth show their label only. A row's label comes from the optionsVisibility array but its
 * target comes from the switch in getView, so the array order must match the case numbers.
 * onCreate sets the static context and listValues before the nested adapter reads them. It also
 * calls Options.prefs2APP before reading Options.preferencias. A banner ad is added unless
 * isPremiumUser() returns "android_id".
 */
package com.lanbetec.ssb.options4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.icons.Battery;
import com.lanbetec.ssb.options4.icons.Carrier;
import com.lanbetec.ssb.options4.icons.Clock;
import com.lanbetec.ssb.options4.icons.Date;
import com.lanbetec.ssb.options4.icons.Notification;
import com.lanbetec.ssb.options4.icons.PanelOptions;
import com.lanbetec.ssb.options4.icons.Weather;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class OptionsVisibility extends SherlockFragmentActivity {

	/**
	 * Static so the nested adapter can inflate rows and start activities; it holds the most
	 * recently created instance.
	 */
	static Context context;
	private AdView adView;
	/**
	 * Also sets the row count, so it must be loaded in onCreate before the fragment's adapter is
	 * used.
	 */
	private static String[] listValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		
		// Runs before Options.preferencias is read in the ad check below.
		Options.prefs2APP( this );

		setContentView(R.layout.options_list_elements);
		setTitle("Elements");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listValues = getResources().getStringArray(R.array.optionsVisibility);

		// Premium users get no banner; ElementsList removes its margins in the same case.
		if (!Options.preferencias.isPremiumUser().equals("android_id")) {

			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			LinearLayout layout = (LinearLayout) findViewById(R.id.adsop);
			layout.addView(adView);
			adView.loadAd(new AdRequest());

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Left-push animations when leaving and right-push animations on resume give the screen
		// change a direction.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		onBackPressed();

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

		invalidateOptionsMenu();

		// Reloaded on every resume, so values changed on a child screen are read again when
		// returning here.
		Options.prefs2APP( this );

	}

	public static class ElementsList extends SherlockListFragment {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			setListAdapter(new OptionsListAdapter());

			// Same test as onCreate; the margins are zeroed only when no banner was added.
			if (Options.preferencias.isPremiumUser().equals("android_id")) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}

		}

		class OptionsListAdapter extends BaseAdapter {
			private Context mContext = OptionsVisibility.context;

			public OptionsListAdapter() {

			}

			public int getCount() {
				// With fewer than eight entries the higher cases never run; extra entries fall to
				// the default branch.
				return listValues.length;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * Inflates a new row on every call and ignores convertView; each of cases 0 to 7 sets
			 * the label and a click target, differing only in the activity started.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = null;

				switch (position) {

				case 0:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					TextView t = (TextView) view;
					t.setText(listValues[position]);

					// The listener is on the whole row view, so a tap anywhere on the row opens
					// the screen.
					t.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(OptionsVisibility.context, Battery.class));
						}
					});

					break;
				case 1:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					t = (TextView) view;
					t.setText(listValues[position]);

					t.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(OptionsVisibility.context, Clock.class));
						}
					});

					break;
				case 2:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					t = (TextView) view;
					t.setText(listValues[position]);

					t.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(OptionsVisibility.context, Notification.class));
						}
					});

					break;
				case 3:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					t = (TextView) view;
					t.setText(listValues[position]);

					// view and t are the same object here, so this matches the other cases.
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(OptionsVisibility.context, Date.class));
						}
					});

					break;
				case 4:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					t = (TextView) view;
					t.setText(listValues[position]);

					t.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(OptionsVisibility.context, Carrier.class));
						}
					});

					break;
				case 5:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					t = (TextView) view;
					t.setText(listValues[position]);

					t.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(OptionsVisibility.context, PanelOptions.class));
						}
					});

					break;

				case 6:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					t = (TextView) view;
					t.setText(listValues[position]);

					t.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Opens the toggle size screen defined in OptionsToggles.
							startActivity(new Intent(OptionsVisibility.context, OptionsToggles.class));
						}
					});

					break;

				case 7:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					t = (TextView) view;
					t.setText(listValues[position]);

					t.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(OptionsVisibility.context, Weather.class));
						}
					});

					break;
				// Positions 8 and up have no click handler and only show their label.
				default:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);

				}

				return view;
			}
		}
	}
}
