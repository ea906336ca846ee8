/*
 * Carrier settings screen. onCreate fills the static context, listValues and fontlist that the
 * nested CarrierList adapter reads, so the list relies on this onCreate having run. Each list row
 * maps by position to one preference and writes it into Options.preferencias as soon as it
 * changes. The static helpers fontList, askText and pickColor are shared with the weather settings
 * screen. An ad banner is added only when the stored premium mark differs from
 * Settings.Secure.ANDROID_ID.
 */
package com.lanbetec.ssb.options4.icons;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.Options;
import com.lanbetec.util.component.HtmlPicker;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Carrier settings: the text, its font and colour, and whether carriers/carrier.png is shown
 * instead.
 */
public class Carrier extends SherlockFragmentActivity {

	/**
	 * Static so the nested fragment, adapter and click handlers can reach the activity. Each
	 * onCreate overwrites it.
	 */
	static Context context;
	private static String[] listValues;
	/** The built-in fonts, then the font files found in the fonts folder. */
	static ArrayList<String> fontlist;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Reloads the preferences so the rows show the stored values.
		Options.prefs2APP(this);
		listValues = getResources().getStringArray(R.array.optionsCarrier);
		fontlist = fontList(this);
		setContentView(R.layout.options_list_carrier);
		setTitle("Carrier");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// CarrierList runs the same test and removes its margins when no banner is shown.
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
		// Every menu item, home-as-up included, is handled as back.
		onBackPressed();
		return true;
	}

	/** texFonts, then the files of the fonts folder whose names hold a dot. */
	static ArrayList<String> fontList(Context context) {
		// Built-in names come first, so low spinner positions pick built-in fonts and later
		// positions pick files. The font rows treat positions above 8 as files.
		ArrayList<String> fonts = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.texFonts)));
		String[] files = new File(Clock.getWorkingDir()).list();
		// File.list returns null when the folder is missing or cannot be read, which leaves just
		// the built-in fonts.
		if (files != null)
			for (String file : files)
				if (file.contains(".") && !file.startsWith("._")) fonts.add(file);
		return fonts;
	}

	/** Receives what the user chose in a dialog. */
	interface Setter {
		void set(Object value);
	}

	/** A text dialog; OK hands the text to the setter. */
	static void askText(Context context, String title, String value, final Setter setter) {
		// Prefilled with the current value. Cancel never calls the setter.
		final EditText input = new EditText(context);
		input.setText(value);
		new AlertDialog.Builder(context).setTitle(title).setView(input)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setter.set(input.getText().toString());
				}
			}).setNegativeButton("Cancel", null).show();
	}

	/** Item 0 opens the colour dialog, whose OK stores the colour; item 1 the HtmlPicker, which
	 * stores its colour whenever it is dismissed. */
	static void pickColor(final Context context, final int color, final Setter setter) {
		new AlertDialog.Builder(context).setTitle("Mode selection")
			.setItems(R.array.pickers, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Position 0 of R.array.pickers opens the colour-wheel dialog; any other
					// position opens the HtmlPicker.
					if (item == 0) {
						final ColorPickerDialog d = new ColorPickerDialog(context, color);
						d.setAlphaSliderVisible(true);
						d.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setter.set(d.getColor());
							}
						});
						d.setButton2("Cancel", (DialogInterface.OnClickListener) null);
						d.show();
					} else {
						// No show() call is needed, because HtmlPicker shows itself in its
						// constructor.
						final HtmlPicker hp = new HtmlPicker(context, color);
						hp.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								// Dismissing without valid text hands back the initial colour, so
								// the stored colour is rewritten unchanged.
								setter.set(hp.getColor());
							}
						});
					}
				}
			}).show();
	}

	public static class CarrierList extends SherlockListFragment {

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setListAdapter(new OptionsListAdapter());
			// For premium users, who get no banner, the list's margins are set to zero.
			if (Options.preferencias.isPremiumUser().equals(android.provider.Settings.Secure.ANDROID_ID)) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}
		}

		class OptionsListAdapter extends BaseAdapter {
			/**
			 * Taken from the activity's static context when the adapter is created.
			 */
			private Context mContext = context;

			/**
			 * One row per entry of R.array.optionsCarrier. Rows past position 3 get only a label.
			 */
			public int getCount() { return listValues.length; }

			public Object getItem(int position) { return position; }

			public long getItemId(int position) { return position; }

			/**
			 * convertView is never reused. Every call inflates a fresh row and sets its values and
			 * listeners again from the preferences.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				switch (position) {
				case 0:
					// Carrier text
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The dialog title is the row's own label, and the current carrier
							// text prefills the field.
							askText(context, listValues[0], Options.preferencias.getCarrierText(), new Setter() {
								public void set(Object value) {
									Options.preferencias.setCarrierText((String) value);
								}
							});
						}
					});
					break;
				case 1:
					// Text font: past the built-in fonts the file's full path is stored too
					view = LayoutInflater.from(mContext).inflate(R.layout.font_spinner_list_item, parent, false);
					((TextView) view.findViewById(R.id.textView1)).setText(listValues[position]);
					Spinner sp = (Spinner) view.findViewById(R.id.spinner1);
					sp.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, fontlist));
					// The font is stored as a position in fontlist, not as a name.
					sp.setSelection(Options.preferencias.getCarrierTextFont());
					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
							// Positions 0 to 8 store only the index. Above 8 the file path is
							// stored as well. For example, position 10 holding "a.ttf" stores
							// getWorkingDir() + "/a.ttf" and then the index 10.
							if (position > 8)
								Options.preferencias.setCarrierExtFont(Clock.getWorkingDir() + "/" + fontlist.get(position));
							Options.preferencias.setCarrierTextFont(position);
						}

						public void onNothingSelected(AdapterView<?> parent) {}
					});
					break;
				case 2:
					// Text colour
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							pickColor(context, Options.preferencias.getCarrierTextColor(), new Setter() {
								public void set(Object value) {
									// pickColor passes an Integer, which is unboxed here.
									Options.preferencias.setCarrierTextColor((Integer) value);
								}
							});
						}
					});
					break;
				case 3:
					// Carrier image
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView) view.findViewById(R.id.textView1)).setText(listValues[position]);
					CheckBox ch = (CheckBox) view.findViewById(R.id.checkBox1);
					// The box is checked before the listener is attached, so setting the initial
					// state does not write the preference back.
					ch.setChecked(Options.preferencias.isCarrierImage());
					ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setCarrierImage(isChecked);
						}
					});
					break;
				default:
					// Rows past the four handled positions do nothing when tapped.
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);
					break;
				}
				return view;
			}
		}
	}
}
