/*
 * Shows the clock settings screen: a list whose rows edit the time format, the text font, the text
 * color and the AM/PM color, each read from and written straight to Options.preferencias. The
 * activity holds static state that the nested list fragment and the font adapter read: the
 * context, the row labels, the font names and the font spinner. Font names come from a resource
 * array first, then from file names in the font folder on external storage. Each resume starts
 * LoadExternalFonts, which rescans the folder and resets the spinner's adapter. onDestroy drops
 * the font list, and onCreate builds it again.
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

public class Clock extends SherlockFragmentActivity {
	/**
	 * Set in onCreate and read by the font adapter, the row adapter and every dialog, so none of
	 * them may run before an activity has been created.
	 */
	static Context context;
	private AdView adView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Options.prefs2APP(this);
        setContentView(R.layout.options_list_clock);
        setTitle("Clock");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
		// Row labels for ClockList; their count is the number of rows, and any row past index 3
		// gets the plain default layout.
		listValues = getResources().getStringArray(R.array.optionsClock);
		if (fontlist == null) fontlist = new ArrayList<String>();
		// Resource fonts are added first, so they hold the lowest spinner positions and folder
		// files follow them; the font listener relies on this order when it decides whether a
		// position is a folder file.
		String[] miniList = getResources().getStringArray(R.array.texFonts);
		for (String element : miniList) {
			fontlist.add(element);
		}
		// The folder's fonts too, so a saved folder font is in the list when its row is built.
		dirlist(getWorkingDir());
		
		// The banner is built and loaded only when isPremiumUser() differs from this value; in the
		// matching case ClockList removes the list's margins instead.
		if(!Options.preferencias.isPremiumUser().equals(android.provider.Settings.Secure.ANDROID_ID)) {
    		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
    		LinearLayout layout = (LinearLayout)findViewById(R.id.adsop);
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
		// Every action bar item, the home-as-up arrow included, simply goes back.
		onBackPressed();
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		Options.prefs2APP(this);
		// Runs each time the activity resumes and appends the names dirlist finds that fontlist
		// lacks.
		new LoadExternalFonts().execute();
	}
	
	/**
	 * Shared by dirlist, fontAdapter and the font listener; a spinner position is an index into
	 * this list, and that index is what gets saved as the clock font.
	 */
	static ArrayList<String> fontlist = new ArrayList<String>();
	private static String PATH = "/Android/data/com.lanbetec.ssb/fonts";
	
	/**
	 * Lists the font folder and appends only names that contain a dot, do not start with "._"
	 * and are not listed yet.
	 * A missing or unreadable folder makes list() return null, and then nothing is added.
	 */
	private static void dirlist(String fname) {
		File dir = new File(fname);
		String[] names = dir.list();
		if (names != null) {
			for (int i=0;i<names.length;i++)
				if (names[i].contains(".") && !names[i].startsWith("._") && !fontlist.contains(names[i])) fontlist.add(names[i]);
		}
	}
	/**
	 * Example: with external storage at "/sdcard" this returns
	 * "/sdcard/Android/data/com.lanbetec.ssb/fonts".
	 */
	static String getWorkingDir() {
		return Environment.getExternalStorageDirectory().toString() + PATH;
	}
	
    /**
     * Reads fontlist afresh on each call and keeps no observers, so a new count only shows once
     * the adapter is set on the spinner again, as LoadExternalFonts does.
     */
    private static SpinnerAdapter fontAdapter = new SpinnerAdapter() {	
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {}
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {}
		@Override
		public boolean isEmpty() {
			return false;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public int getViewTypeCount() {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on each call; convertView is not reused.
			TextView v = new TextView(context);
			v.setPadding(5, 10, 5, 10);
			// A position at or past the list's end yields an unlabeled row instead of an
			// exception.
			if (position < fontlist.size()) {
				v.setText(fontlist.get(position));
			}
			return v;
		}
		@Override
		public int getItemViewType(int position) {
			return 0;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public Object getItem(int position) {
			return fontlist.get(position);
		}
		@Override
		public int getCount() {
			// Zero once onDestroy has set the list to null.
			return fontlist != null ? fontlist.size() : 0;
		}
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			TextView v = new TextView(context);
			v.setPadding(5, 10, 5, 10);
			v.setText(fontlist.get(position));
			return v;
		}
	};
	
    private static String[] listValues;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the list makes a pending LoadExternalFonts skip its folder scan, and the next
		// onCreate builds a fresh list.
		fontlist = null;
	}
    
	public static class ClockList extends SherlockListFragment {
        @Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setListAdapter(new OptionsListAdapter());
			if (Options.preferencias.isPremiumUser().equals(android.provider.Settings.Secure.ANDROID_ID)) {
				// The margins are cleared only in the branch where no banner is added, so the list
				// can use the space the ad row would take.
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}
        }
	
        /**
         * Options List ADAPTER, with switch for creating different contents.
         */
        class OptionsListAdapter extends BaseAdapter {
        /**
         * Copied from the static context when the adapter is built, and used for inflating rows.
         */
        private Context mContext = context;

                public OptionsListAdapter() {
				}

                @Override
                public int getCount() {
                        return listValues.length;
                }

                @Override
                public Object getItem(int position) {
                        // The position itself serves as the item and, below, as its id.
                        return position;
                }

                @Override
                public long getItemId(int position) {
                        return position;
                }
                
			/**
			 * The dialog opens on the saved clock text color; OK stores the chosen color and
			 * Cancel leaves the saved value as it was.
			 */
			final void openColorPicker() {
				final ColorPickerDialog d = new ColorPickerDialog(context, Options.preferencias.getClockTextColor());
				d.setAlphaSliderVisible(true);
				d.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Options.preferencias.setClockTextColor(d.getColor());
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

			@Override
                public View getView(final int position, View convertView, ViewGroup parent) {
				View view;
				// The position decides the row kind: 0 time format, 1 font, 2 text color, 3 AM/PM
				// color, and any other position is a plain label.
				switch (position) {
				case 0:
					//Time Format
					view = LayoutInflater.from(mContext).inflate(R.layout.format_spinner_list_item, parent, false);
					Spinner sp = (Spinner) view.findViewById(R.id.spinner1);
					// The saved format is an index into the spinner's entries, and each selection
					// stores its position back as the format.
					sp.setSelection(Options.preferencias.getClockFormat());
					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View v,
								int position, long id) {
							Options.preferencias.setClockFormat(position);	
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}
					});
					break;
				case 1:
					//Text Font
					view = LayoutInflater.from(mContext).inflate(R.layout.font_spinner_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					// Kept in a static field so LoadExternalFonts can reset the adapter and
					// selection once the folder scan finishes.
					fontSpinner = (Spinner) view.findViewById(R.id.spinner1);
					fontSpinner.setAdapter(fontAdapter);
					// The saved font value is a position in fontlist, so the spinner shows the
					// same name only while the list keeps its order.
					fontSpinner.setSelection(Options.preferencias.getClockTextFont());
					fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View v,
								int position, long id) {
							// Example: choosing position 9 stores getWorkingDir() + "/" +
							// fontlist.get(9) as the external font path and 9 as the font;
							// positions up to 8 store only the position.
							if (position > 8)
								Options.preferencias.setClockExtFont(getWorkingDir().concat("/"+fontlist.get(position)));
							Options.preferencias.setClockTextFont(position);
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {}
					});
					break;
				case 2:
					//Text Color
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView)view).setText(listValues[position]);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("Mode selection");
							// Choice 0 opens the slider picker and choice 1 an HtmlPicker; any
							// other choice does nothing.
							builder.setItems(R.array.pickers, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									switch (item) {
									case 0:
										openColorPicker();
										break;
									case 1:
										final HtmlPicker hp = new HtmlPicker(context, Options.preferencias.getClockTextColor());
										hp.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												// The HtmlPicker's color is saved on every
												// dismissal, since no separate cancel path is
												// handled here.
												Options.preferencias.setClockTextColor(hp.getColor());
											}
										});
										break;

									default:
										break;
									}
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						}
					});
					break;
				case 3:
					//AM/PM Color
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView)view).setText(listValues[position]);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final ColorPickerDialog d;
							// Works like openColorPicker, but starts from and saves the AM/PM
							// color.
							d = new ColorPickerDialog(context, Options.preferencias.getClockAMPMColor());
							d.setAlphaSliderVisible(true);
							d.setButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Options.preferencias.setClockAMPMColor(d.getColor());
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
					});
					break;
				default:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView)view).setText(listValues[position]);	
					break;
				}
				return view;
			}
        }
	}

	private static Spinner fontSpinner;
	private class LoadExternalFonts extends AsyncTask<Void, Integer, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			// Returns at once; the folder is read in onPostExecute instead.
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, which alone touches fontlist and the spinner:
			// the folder's new fonts are appended unless onDestroy dropped the list, and the
			// adapter is set again, since it tells no observer of the new count.
			if (fontlist != null) dirlist(getWorkingDir());
			if (fontSpinner != null) {
				fontSpinner.setAdapter(fontAdapter);
				fontSpinner.setSelection(Options.preferencias.getClockTextFont());
			}
		}
	}
}
