/*
 * Shows the toggle settings screen: a list whose first row holds a spinner for the toggle size and
 * whose second row opens the Toggles screen. onCreate stores this activity in the static context
 * and loads both string arrays into static fields. The nested adapter reads those fields later, so
 * onCreate must run before the adapter is built. A size picked in the spinner is parsed to a float
 * and written straight to Options.preferencias. A banner ad is added unless isPremiumUser()
 * returns "android_id".
 */
package com.lanbetec.ssb.options4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.icons.Toggles;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class OptionsToggles extends SherlockFragmentActivity {

	/**
	 * Numeric strings read with Float.parseFloat; a spinner position indexes this array, so it
	 * needs at least as many entries as the spinner has.
	 */
	static String[] listSizes;
	/**
	 * Static so the nested fragment and adapter can inflate views and start activities; it holds
	 * the most recently created instance.
	 */
	static Context context;
	private AdView adView;
	private static String[] listValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		
		// Runs before Options.preferencias is read a few lines below.
		Options.prefs2APP( this );

		setContentView(R.layout.options_list_toggles_menu);
		setTitle("Super Status Bar :: Toggles");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listValues = getResources().getStringArray(R.array.optionsTogglesMenu);
		listSizes = getResources().getStringArray(R.array.optionsTogglesSizes);

		// In the premium case no banner is added, and ElementsList zeroes its margins to match.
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

		// Reloaded on every resume, not only at creation.
		Options.prefs2APP( this );

	}

	public static class ElementsList extends SherlockListFragment {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			setListAdapter(new OptionsListAdapter());

			// Same premium test as onCreate; the margins are cleared only when no banner was
			// added.
			if (Options.preferencias.isPremiumUser().equals("android_id")) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}

		}

		class OptionsListAdapter extends BaseAdapter {
			private Context mContext = OptionsToggles.context;

			public OptionsListAdapter() {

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
			 * Ignores convertView and inflates a fresh row on every call; only positions 0 and 1
			 * get behaviour, and other rows show their label only.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = null;

				switch (position) {

				case 0:
					view = LayoutInflater.from(mContext).inflate(R.layout.toggles_spinner_list_item, parent, false);
					TextView t = (TextView) view.findViewById(R.id.textView1);
					t.setText(listValues[position]);

					Spinner sp = (Spinner) view.findViewById(R.id.spinner1);
					// The loop does not break, so if several entries equal the saved size the last
					// one wins, and if none match setSelection is never called. Example: with
					// entries "1.0", "1.5", "2.0" and a saved size of 1.5, index 1 is selected.
					// The test is exact float equality after parsing.
					for (int i = 0; i < listSizes.length; i++)
						if (Float.parseFloat(listSizes[i]) == Options.preferencias.getToggleSize()) sp.setSelection(i);

					// Attached after the initial setSelection, so that call is made before this
					// listener is set.
					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> spinnerParent, View selectedView, int selectedPosition, long id) {

							// Writes the parsed value at once, with no save or confirm step.
							Options.preferencias.setToggleSize(Float
									.parseFloat(listSizes[selectedPosition]));

							Log.d("SSB", "" + Float.parseFloat(listSizes[selectedPosition]));

						}

						@Override
						public void onNothingSelected(AdapterView<?> spinnerParent) {

						}
					});

					break;
				case 1:

					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					t = (TextView) view;
					t.setText(listValues[position]);

					t.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Uses the static activity context rather than mContext.
							startActivity(new Intent(OptionsToggles.context, Toggles.class));
						}
					});

					break;
				default:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);

				}

				return view;
			}
		}
	}
}
