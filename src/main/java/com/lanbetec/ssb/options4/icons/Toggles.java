/*
 * Shows a settings screen listing checkboxes, each of which reads and writes one visibility flag
 * on Options.preferencias. onCreate loads preferences through Options.prefs2APP, stores the
 * activity in the static context and the label array in the static listValues, and adds an ad
 * banner unless the premium check passes. The nested TogglesList fragment builds its adapter from
 * those static fields, so onCreate must have run before the adapter is created or counts rows.
 * Each checkbox change goes straight to the matching setter on Options.preferencias.
 */
package com.lanbetec.ssb.options4.icons;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.Options;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class Toggles extends SherlockFragmentActivity{

	/**
	 * Set in onCreate and copied into each new OptionsListAdapter as its inflation context, so an
	 * adapter created before onCreate would get null.
	 */
	private static Context context;
	/**
	 * Row labels from R.array.optionsToggles; its length is the row count, and indices 0 to 8 are
	 * tied to specific flags in getView.
	 */
	private static String[] listValues;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		
		// Called before setContentView, so whatever it loads into Options is in place before the
		// layout's views are built; onResume repeats it.
		Options.prefs2APP(this);

		setContentView(R.layout.options_list_toggles);

		setTitle("Toggles");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must be assigned before the list asks getCount for rows, or listValues is still null
		// there.
		listValues = getResources().getStringArray(R.array.optionsToggles);
		
		// The banner is added only when isPremiumUser() differs from Settings.Secure.ANDROID_ID;
		// TogglesList uses the same comparison to decide its margins.
		if(!Options.preferencias.isPremiumUser().equals(Settings.Secure.ANDROID_ID)){
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			LinearLayout lay = (LinearLayout)findViewById(R.id.adsop);
										lay.addView(adView);
			 							adView.loadAd(new AdRequest());
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every menu item, including the home-up button enabled in onCreate, acts as Back;
		// returning true marks the selection handled.
		onBackPressed();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		
		// Runs on every resume as well as in onCreate.
		Options.prefs2APP(this);
	}


	public static class TogglesList extends SherlockListFragment {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The adapter reads the static listValues and context, which the host activity's
			// onCreate has already set by the time this callback runs.
			setListAdapter(new OptionsListAdapter());
			
			// If PREMIUM -> EXTEND THE MARGINS
			if(Options.preferencias.isPremiumUser().equals(Settings.Secure.ANDROID_ID)){
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();		   
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}
		}

		class OptionsListAdapter extends BaseAdapter{

			/**
			 * Captured once when the adapter is constructed, from the activity's static context.
			 */
			private Context mContext = context;

			public OptionsListAdapter(){

			}

			@Override
			public int getCount() {
				return listValues.length;
			}

			@Override
			public Object getItem(int position) {
				// Returns the boxed position, not the label text.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;

				// Position picks the flag: 0 Data, 1 Wifi, 2 Bt, 3 Gps, 4 Sync, 5 Am, 6 Light, 7
				// Sound, 8 Clear; for example position 3 shows listValues[3] checked by
				// isToggleGpsVisible().
				switch (position) {

				case 0:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox1);					
					// setChecked runs before the listener is attached, so filling in the stored
					// value does not call the setter back.
					cb.setChecked(Options.preferencias.isToggleDataVisible());
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Each click writes the new state immediately; nothing else on this
							// screen saves the flag.
							Options.preferencias.setToggleDataVisible(isChecked);						
						}
					});
					break;

				case 1:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					cb = (CheckBox) view.findViewById(R.id.checkBox1);					
					cb.setChecked(Options.preferencias.isToggleWifiVisible());
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Same pattern as row 0, bound to the Wifi flag.
							Options.preferencias.setToggleWifiVisible(isChecked);						
						}
					});
					break;

				case 2:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					cb = (CheckBox) view.findViewById(R.id.checkBox1);					
					cb.setChecked(Options.preferencias.isToggleBtVisible());
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setToggleBtVisible(isChecked);						
						}
					});
					break;

				case 3:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					cb = (CheckBox) view.findViewById(R.id.checkBox1);					
					cb.setChecked(Options.preferencias.isToggleGpsVisible());
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Same pattern, bound to the Gps flag.
							Options.preferencias.setToggleGpsVisible(isChecked);						
						}
					});
					break;

				case 4:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					cb = (CheckBox) view.findViewById(R.id.checkBox1);					
					cb.setChecked(Options.preferencias.isToggleSyncVisible());
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setToggleSyncVisible(isChecked);						
						}
					});
					break;

				case 5:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					cb = (CheckBox) view.findViewById(R.id.checkBox1);					
					cb.setChecked(Options.preferencias.isToggleAmVisible());
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Same pattern, bound to the Am flag.
							Options.preferencias.setToggleAmVisible(isChecked);						
						}
					});
					break;

				case 6:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					cb = (CheckBox) view.findViewById(R.id.checkBox1);					
					cb.setChecked(Options.preferencias.isToggleLightVisible());
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setToggleLightVisible(isChecked);						
						}
					});
					break;

				case 7:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					cb = (CheckBox) view.findViewById(R.id.checkBox1);					
					cb.setChecked(Options.preferencias.isToggleSoundVisible());
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setToggleSoundVisible(isChecked);						
						}
					});
					break;

				case 8:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					cb = (CheckBox) view.findViewById(R.id.checkBox1);					
					cb.setChecked(Options.preferencias.isToggleClearVisible());
					cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Same pattern, bound to the Clear flag.
							Options.preferencias.setToggleClearVisible(isChecked);						
						}
					});
					break;
					
				// Positions 9 and up get a plain text row with no checkbox; with an 11-entry
				// array, rows 9 and 10 would show only their labels.
				default:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView)view).setText(listValues[position]);
					break;
				}

				return view;
			}
		}
	}
}
