/*
 * Weather settings screen, built like the carrier screen. onCreate fills the static context,
 * listValues and fontlist that WeatherList's adapter reads, and each row writes one weather
 * preference into Options.preferencias as soon as it changes. It reuses Carrier's fontList,
 * askText and pickColor. The bar's weather view reads these values only when it is built, so a
 * change shows on weather views made afterwards.
 */
package com.lanbetec.ssb.options4.icons;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.Options;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

/**
 * Weather settings for the panel and the temperature element: location, unit, font and colour.
 */
public class Weather extends SherlockFragmentActivity {

	/**
	 * Static so the nested fragment, adapter and handlers can reach the activity. Each onCreate
	 * overwrites it.
	 */
	static Context context;
	private static String[] listValues;
	static ArrayList<String> fontlist;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Options.prefs2APP(this);
		listValues = getResources().getStringArray(R.array.optionsWeather);
		// Uses the same font list as the carrier screen, so a given position names the same font
		// in both.
		fontlist = Carrier.fontList(this);
		setContentView(R.layout.options_list_weather);
		setTitle("Weather");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// No banner is added when the premium mark matches. WeatherList drops its margins under
		// the same test.
		if (!Options.preferencias.isPremiumUser().equals(android.provider.Settings.Secure.ANDROID_ID)) {
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			((LinearLayout) findViewById(R.id.adsop)).addView(adView);
			adView.loadAd(new AdRequest());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, home-as-up included, acts as back.
		onBackPressed();
		return true;
	}

	public static class WeatherList extends SherlockListFragment {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setListAdapter(new OptionsListAdapter());
			if (Options.preferencias.isPremiumUser().equals(android.provider.Settings.Secure.ANDROID_ID)) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}
		}

		class OptionsListAdapter extends BaseAdapter {
			private Context mContext = context;

			/**
			 * The row count follows R.array.optionsWeather. Positions past 3 are labels only.
			 */
			public int getCount() { return listValues.length; }

			public Object getItem(int position) { return position; }

			public long getItemId(int position) { return position; }

			/**
			 * Each call inflates a new row; convertView is not used.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				switch (position) {
				case 0:
					// Location
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Uses the carrier screen's text dialog. OK stores the text as the
							// location that the weather fetch sends, URL-encoded, in its q
							// parameter.
							Carrier.askText(context, listValues[0], Options.preferencias.getLocation(), new Carrier.Setter() {
								public void set(Object value) {
									Options.preferencias.setLocation((String) value);
								}
							});
						}
					});
					break;
				case 1:
					// Unit: checked is Celsius
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView) view.findViewById(R.id.textView1)).setText(listValues[position]);
					CheckBox ch = (CheckBox) view.findViewById(R.id.checkBox1);
					// Checked means Celsius. The weather view then requests u=c and appends °C;
					// unchecked gives u=f and °F.
					ch.setChecked(Options.preferencias.getWeatherUnit());
					ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setWeatherUnit(isChecked);
						}
					});
					break;
				case 2:
					// Text font
					view = LayoutInflater.from(mContext).inflate(R.layout.font_spinner_list_item, parent, false);
					((TextView) view.findViewById(R.id.textView1)).setText(listValues[position]);
					Spinner sp = (Spinner) view.findViewById(R.id.spinner1);
					sp.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, fontlist));
					// The spinner selection is the stored position in fontlist.
					sp.setSelection(Options.preferencias.getWeatherTextFont());
					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
							// As on the carrier screen, positions above 8 are font files, and
							// their full path is stored along with the index.
							if (position > 8)
								Options.preferencias.setWeatherExtFont(Clock.getWorkingDir() + "/" + fontlist.get(position));
							Options.preferencias.setWeatherTextFont(position);
						}

						public void onNothingSelected(AdapterView<?> parent) {}
					});
					break;
				case 3:
					// Text colour
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Carrier.pickColor(context, Options.preferencias.getWeatherTextColor(), new Carrier.Setter() {
								public void set(Object value) {
									// pickColor passes the colour boxed as an Integer.
									Options.preferencias.setWeatherTextColor((Integer) value);
								}
							});
						}
					});
					break;
				default:
					// Extra labels beyond position 3 have no action.
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);
					break;
				}
				return view;
			}
		}
	}
}
