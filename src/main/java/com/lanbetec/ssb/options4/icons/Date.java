/*
 * Builds a settings screen for how the date is shown, with a list fragment whose rows change the
 * date format, the date font and the date text colour, and each change is written at once to
 * Options.preferencias. The activity fills a shared static font list with the built-in font names
 * and the font files found in a folder on external storage. The list rows read that list, the
 * static context and the row labels set in onCreate, so onCreate must run before the fragment
 * builds its adapter. On each resume a task rescans the folder on the UI thread and rebinds the
 * font spinner, which refreshes its item count. An ad banner is added unless the premium check
 * returns "android_id".
 */
package com.lanbetec.ssb.options4.icons;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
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

public class Date extends SherlockFragmentActivity {
	
	/**
	 * The activity from the latest onCreate; the adapters and dialogs build their views and
	 * dialogs with it.
	 */
	static Context context;
	/**
	 * Row labels from R.array.optionsDate; the length of this array sets how many rows the list
	 * has.
	 */
	private static String [] listValues;
	
	/** Font List **/
	static ArrayList<String> fontlist = new ArrayList<String>();
	/**
	 * Spinner of the font row at position 1, kept so LoadExternalFonts can rebind it; it stays
	 * null until that row is built.
	 */
	private static Spinner fontSpinner;
	private static String PATH = "/Android/data/com.lanbetec.ssb/fonts";
	
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Date.context = this;
		
		// Called before any read of Options.preferencias in this class, including the premium
		// check below.
		Options.prefs2APP(this);
		
		setContentView(R.layout.options_list_date);
		setTitle("Date");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		listValues = getResources().getStringArray(R.array.optionsDate);
		
		// onDestroy sets the list to null, so a new activity instance starts from an empty list
		// here; otherwise the built-in names are appended to the entries already there.
		if (fontlist == null) fontlist = new ArrayList<String>();
		String[] miniList = getResources().getStringArray(R.array.texFonts);
		for (String element : miniList) {
			fontlist.add(element);
		}
		// The folder's fonts too, so a saved folder font is in the list when its row is built.
		dirlist(getWorkingDir());
		
		// The same string test in DateList clears the list margins when it matches, so the two
		// branches go together.
		if (!Options.preferencias.isPremiumUser().equals("android_id")){
			// Create an ad.
		    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		
		    // Add the ad to the default layout
		    LinearLayout layout = (LinearLayout)findViewById(R.id.adsop);
		    layout.addView(adView);
		
		    // Initiate a generic request to load it with an ad
		    AdRequest adr = new AdRequest();
		    adView.loadAd(adr);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every menu item, including the home-as-up arrow enabled in onCreate, acts as Back and is
		// reported as handled.
		onBackPressed();
		
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		Options.prefs2APP(this);
		
		// This scans again after onCreate has added the built-in names, so external fonts follow
		// them in the list.
		new LoadExternalFonts().execute();
	}
	
	// LIST
	public static class DateList extends SherlockListFragment {
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			setListAdapter(new OptionsListAdapter());
			
			// Matches the premium test in onCreate that skips the banner, and here the fragment
			// view's margins are reset to zero.
			if (Options.preferencias.isPremiumUser().equals("android_id")) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}
		}
		
		/**
		 * Each row's role is fixed by its position: 0 is the date format spinner, 1 the font
		 * spinner, 2 the colour picker launcher, and any later one a plain label; getItem and
		 * getItemId both return the position.
		 */
		class OptionsListAdapter extends BaseAdapter {
			private Context mContext = Date.context;
			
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
			
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is never reused, so each call inflates a fresh row and attaches new
				// listeners, and fontSpinner is replaced each time row 1 is drawn.
				View view = null;
				
				switch (position) {
				case 0:
					view = LayoutInflater.from(mContext).inflate(R.layout.date_spinner_list_item, parent, false);
					
					Spinner sp = (Spinner)view.findViewById(R.id.spinner1);
					// The stored date format is an index into this spinner's entries, and each
					// selection writes the new index back.
					sp.setSelection(Options.preferencias.getDateFormat());
					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							Options.preferencias.setDateFormat(position);
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) { }
					});
					
					break;
					
				case 1:
					view = LayoutInflater.from(mContext).inflate(R.layout.font_spinner_list_item, parent, false);
					
					TextView tv = (TextView)view.findViewById(R.id.textView1);
					tv.setText(listValues[position]);
					
					fontSpinner = (Spinner)view.findViewById(R.id.spinner1);
					fontSpinner.setAdapter(fontSpinnerAdapter);
					fontSpinner.setSelection(Options.preferencias.getDateTextFont());
					fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Entries past the built-in fonts are font files from the working dir
							if (position > 8) Options.preferencias.setDateExtFont(getWorkingDir().concat("/" + fontlist.get(position)));
							// For example, picking index 10 stores the working dir plus "/" plus
							// fontlist.get(10) as the external font and then 10 as the font index;
							// indexes up to 8 change only the index.
							Options.preferencias.setDateTextFont(position);
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) { }
					});
					
					break;
				case 2:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					
					((TextView)view).setText(listValues[position]);
					
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(Date.context);
							builder.setTitle("Mode selection");
							// Item 0 of R.array.pickers opens the ColorPickerDialog and item 1 an
							// HtmlPicker, both starting from the stored colour.
							builder.setItems(R.array.pickers, new DialogInterface.OnClickListener() {
									     public void onClick(DialogInterface dialog, int item) {
									    	 switch (item) {
											 case 0:
												 openColorPicker();
												break;
											 case 1:
												  final HtmlPicker hp = new HtmlPicker(Date.context, Options.preferencias.getDateTextColor());
												  // The picked colour is saved on any dismissal, since
												  // this picker has no separate cancel path here.
												  hp.setOnDismissListener(new DialogInterface.OnDismissListener() {
													@Override
													public void onDismiss(DialogInterface dialog) {
														Options.preferencias.setDateTextColor(hp.getColor());
													}
												  });
												 break;
											}
									     }
									}); 
							AlertDialog alert = builder.create();
							alert.show();
							
						}
						
					});
					
					break;
				default:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					
					((TextView)view).setText(listValues[position]);
					break;
				}
				
				return view;
			}
			
			final void openColorPicker() {
				// The alpha slider is shown, only OK writes the colour, and Cancel just closes the
				// dialog.
				final ColorPickerDialog d = new ColorPickerDialog(Date.context, Options.preferencias.getDateTextColor());
	     	    d.setAlphaSliderVisible(true);
	     	    d.setButton("OK", new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int which) {
				        Options.preferencias.setDateTextColor(d.getColor());
				        d.dismiss();
				    }
				});
	     	    d.setButton2("Cancel", new DialogInterface.OnClickListener() {
				    @Override
					public void onClick(DialogInterface dialog, int which) {
				        d.dismiss();
				    }
				});
	     	    d.show();
			}
		}
	}
	
	/** FONT LIST UTILS **/
	private static SpinnerAdapter fontSpinnerAdapter = new SpinnerAdapter() {
		
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) { }
		
		@Override
		public void registerDataSetObserver(DataSetObserver observer) { }
		
		@Override
		public boolean isEmpty() { return false; }
		
		@Override
		public boolean hasStableIds() { return false; }
		
		@Override
		public int getViewTypeCount() { return 0; }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = new TextView(Date.context);
			v.setPadding(5, 10, 5, 10);
			v.setText(fontlist.get(position));
			return v;
		}
		
		@Override
		public int getItemViewType(int position) { return 0; }
		
		@Override
		public long getItemId(int position) { return 0; }
		
		@Override
		public Object getItem(int position) { return fontlist.get(position); }
		
		@Override
		public int getCount() { return ((fontlist != null) ? fontlist.size() : 0); }
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView v = new TextView(Date.context);
			v.setPadding(5, 10, 5, 10);
			v.setText(fontlist.get(position));
			return v;
		}
	};
	/**
	 * Only entries whose names contain a dot are kept; entries starting with "._", or listed
	 * already, are skipped.
	 * If the directory is missing or unreadable, list() returns null and nothing is added.
	 */
	private static void dirlist(String fname) {
		File dir = new File(fname);
		String[] names = dir.list();
		if (names != null) {
			for (int i=0; i < names.length; i++) {
				// For example, "Foo.ttf" is added once, while "._Foo.ttf" and "README" are
				// skipped.
				if (names[i].contains(".") && !names[i].startsWith("._") && !fontlist.contains(names[i])) fontlist.add(names[i]);
		    }
		}
	}
	/**
	 * This returns the external storage root plus PATH, for example
	 * "<root>/Android/data/com.lanbetec.ssb/fonts".
	 */
	static String getWorkingDir() { return Environment.getExternalStorageDirectory().toString() + Date.PATH; }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, getCount returns 0, onPostExecute skips the rescan, and the next onCreate
		// creates a new list.
		fontlist = null;
	}
	
	// Load External Fonts
	
	private class LoadExternalFonts extends AsyncTask<Void, Integer, Object> {
		/**
		 * Returns at once, so the task only defers the rescan to onPostExecute, which runs on the
		 * UI thread.
		 */
		@Override
		protected Object doInBackground(Void... params) {
			return null;
		}
		
		@Override
	    protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// On the UI thread, which alone touches fontlist: the folder's new fonts, unless
			// onDestroy dropped the list.
			if (fontlist != null) dirlist(getWorkingDir());
			// The adapter tells no observer, so the spinner learns the new count from it set again.
			// It has no effect if the font row was never built.
			if (fontSpinner != null) {
				fontSpinner.setAdapter(fontSpinnerAdapter);
				// Rebinding may reset the selection, so the stored font index is selected again.
				fontSpinner.setSelection(Options.preferencias.getDateTextFont());
			}
		}
	}
}
