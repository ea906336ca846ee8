/*
 * Builds the advanced options screen. The activity sets its layout and title, loads the row labels
 * into a static array and makes sure the shared preferences in Options are loaded. It then adds a
 * banner ad unless the premium check matches. The nested list fragment builds its rows from that
 * static array and from the static context set in onCreate, so the activity must be created before
 * the fragment's adapter is used. Rows 0 to 2 read and write settings in Options.preferencias
 * directly from their widget listeners, and any later row is a plain text label.
 */
package com.lanbetec.ssb.options4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.R;
import com.lanbetec.util.dragdrop.DragActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;

public class OptionsAdvanced extends SherlockFragmentActivity {

	/**
	 * Set to the running activity in onCreate. The nested adapter and the row buttons use it to
	 * inflate rows and start activities, so it always points at the most recently created
	 * instance.
	 */
	public static Context context;
	private AdView adView;
	/**
	 * Row labels, filled in onCreate; their count is the adapter's row count.
	 */
	private static String [] listValues;
	private static String DIR = "/Android/data/com.lanbetec.ssb"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.options_list_advanced);
		setTitle("Advanced");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listValues = getResources().getStringArray(R.array.optionsAdvanced);

		// Loaded here when still null, so that the premium check below and every list row can read
		// preferencias without a null check.
		if (Options.preferencias==null) {
			Options.prefs2APP(this);
		}

		// The banner is added only when isPremiumUser() differs from Secure.ANDROID_ID.
		// AdvancedList runs the same test to drop its margins.
		if (!(Options.preferencias.isPremiumUser().equals(Secure.ANDROID_ID))) {

			// Create an ad.
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

			// Add the adView to the layout
			LinearLayout layout = (LinearLayout)findViewById(R.id.adsop);
			layout.addView(adView);

			// Initiate a generic request to load it with an ad
			adView.loadAd(new AdRequest());	

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Entering or returning to the screen slides it in from the right, and onPause below
		// slides it out to the left.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Folder of the saved bar files, e.g. "/sdcard" + "/Android/data/com.lanbetec.ssb".
	 */
	static String getWorkingDir() {
		return Environment.getExternalStorageDirectory().toString() + DIR;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Any menu item, including the home-as-up arrow enabled in onCreate, acts like the back
		// key and is reported as handled.
		onBackPressed();
		return true;
	}

	public static class AdvancedList extends SherlockListFragment {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			setListAdapter(new OptionsListAdapter());

			// With the same premium test that skipped the banner, the list view's margins are set
			// to zero.
			if (Options.preferencias.isPremiumUser().equals(Secure.ANDROID_ID)) {
				MarginLayoutParams mlp = (MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}
		}

		class OptionsListAdapter extends BaseAdapter{

			private Context mContext;

			/**
			 * Takes the context from the activity's static field rather than from a parameter, so
			 * it depends on onCreate having already run.
			 */
			public OptionsListAdapter() {

				mContext = OptionsAdvanced.context;

			}			

			public int getCount() {
				return listValues.length;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			/**
			 * Inflates a new row on every call without reusing convertView. The position alone
			 * picks the layout and the bound setting.
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {			

				View row = null;

				switch (position) {
				case 0:
					row = LayoutInflater.from(mContext).inflate(R.layout.spinner_list_item2, parent, false);
					Spinner sp = (Spinner) row.findViewById(R.id.spinner1);
					((TextView) row.findViewById(R.id.textView1)).setText(listValues[position]);
					int num_layout = Options.preferencias.getLayout();
					// Unknown layout numbers fall back to the first one
					if (num_layout > 6) {
						num_layout = 0;
					}
					// For example, a stored 7 becomes 0, while 6 is kept as 6.
					sp.setSelection(num_layout);
					// The spinner index is written straight back as the layout number that
					// getLayout returns above.
					sp.setOnItemSelectedListener(new OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							Options.preferencias.setLayout(position);
						}

						public void onNothingSelected(AdapterView<?> arg0) {}
					});
					break;
				case 1:
					row = LayoutInflater.from(mContext).inflate(R.layout.check_button_list_item, parent, false);
					((TextView) row.findViewById(R.id.textView1)).setText(listValues[position]);
					CheckBox mixMyBarCheck = (CheckBox) row.findViewById(R.id.checkBox1);
					mixMyBarCheck.setChecked(Options.preferencias.isMix_my_bar());
					mixMyBarCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Unchecking deletes l.ser, c.ser and r.ser from the working directory
							// before storing the flag. The results of delete are ignored, so files
							// that are already gone cause no error.
							if (!isChecked) {								
								new File(getWorkingDir()+"/l.ser").delete();
								new File(getWorkingDir()+"/c.ser").delete();
								new File(getWorkingDir()+"/r.ser").delete();
							}									
							Options.preferencias.setMix_my_bar(isChecked);
						}
					});
					((Button) row.findViewById(R.id.button1)).setOnClickListener(new OnClickListener() {						
						public void onClick(View v) {
							startActivity(new Intent(OptionsAdvanced.context, OptionsMixMyBar.class));
						}
					});
					break;
				case 2:
					row = LayoutInflater.from(mContext).inflate(R.layout.check_button_list_item, parent, false);
					((TextView) row.findViewById(R.id.textView1)).setText(listValues[position]);
					CheckBox dragCheck = (CheckBox) row.findViewById(R.id.checkBox1);
					// This row is bound to the same mix_my_bar flag and deletes the same files as
					// row 1. Only its button's target activity differs.
					dragCheck.setChecked(Options.preferencias.isMix_my_bar());
					dragCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (!isChecked) {								
								new File(getWorkingDir()+"/l.ser").delete();
								new File(getWorkingDir()+"/c.ser").delete();
								new File(getWorkingDir()+"/r.ser").delete();
							}									
							Options.preferencias.setMix_my_bar(isChecked);
						}
					});
					((Button) row.findViewById(R.id.button1)).setOnClickListener(new OnClickListener() {						
						public void onClick(View v) {
							startActivity(new Intent(OptionsAdvanced.context, DragActivity.class));
						}
					});
					break;
				// Rows past index 2 get a plain label with no listener.
				default:
					row = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView) row).setText(listValues[position]);
				}

				return row;
			}
		}

	}

}
