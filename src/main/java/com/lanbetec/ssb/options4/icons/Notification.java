/*
 * Builds a settings screen for notification display, with each choice written straight into
 * Options.preferencias. onCreate sets the shared statics: context, listValues (the row labels),
 * fontlist and the screen size. It also adds a banner ad unless isPremiumUser() returns
 * "android_id". NotificationList's adapter reads those statics to build one row per label:
 * checkboxes, a font spinner backed by fontAdapter, two colour pickers, and a row that requests a
 * cropped image, which onActivityResult saves as the PNG file bgn. Each onResume runs
 * LoadExternalFonts, which rescans the fonts folder on the UI thread and resets the spinner.
 * onDestroy drops fontlist and the next onCreate rebuilds it.
 */
package com.lanbetec.ssb.options4.icons;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.Options;
import com.lanbetec.util.Util;
import com.lanbetec.util.component.HtmlPicker;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Notification extends SherlockFragmentActivity 
{
	/**
	 * Pixel size of the display, taken in onCreate; WIDTH sets the crop width and appears in the
	 * recommended-size toast.
	 */
	protected static int WIDTH;
	protected static int HEIGHT;
	/**
	 * The live activity, set in onCreate, used as the Context by the static adapter, the
	 * fragment's adapter and the dialogs they open.
	 */
	static Context context;
	/**
	 * Row labels from R.array.optionsNotification; its length is the number of rows the list
	 * shows.
	 */
	private static String[] listValues;
	/**
	 * Spinner of row 2; stays null until that row is built, and is reassigned each time the row is
	 * rebuilt.
	 */
	private static Spinner fontSpinner;
	public static ArrayList<String> cuentas = new ArrayList<String>();
	/**
	 * Font names in spinner order: resource fonts first, then folder file names; the chosen
	 * position is what gets saved.
	 */
	static ArrayList<String> fontlist = new ArrayList<String>();
	/**
	 * Relative to external storage; getWorkingDir prepends the storage root.
	 */
	private static String PATH = "/Android/data/com.lanbetec.ssb/fonts";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context = this;
		// Preferences load before any row reads them.
		Options.prefs2APP(this);
		setContentView(R.layout.options_list_notification);
		setTitle("Notification");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listValues = getResources().getStringArray(R.array.optionsNotification);

		/**
		 * Cargamos la lista de las fuentes
		 */
		if(fontlist == null) fontlist = new ArrayList<String>();

		// Resource fonts are added ahead of the folder scan, so they hold the lowest positions,
		// which the spinner listener treats as built-in fonts.
		String[] miniList = getResources().getStringArray(R.array.texFonts);
		for (String element : miniList) 
		{
			fontlist.add(element);
		}
		// The folder's fonts too, so a saved folder font is in the list when its row is built.
		dirlist(getWorkingDir());
		
		// The banner goes into the adsop layout only for this case; NotificationList clears its
		// margins in the opposite case.
		if (!Options.preferencias.isPremiumUser().equals("android_id")) 
		{
			// Create the adView
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			LinearLayout layout = (LinearLayout)findViewById(R.id.adsop);
			// Add the adView to it
			layout.addView(adView);
			// Initiate a generic request to load it with an ad
			adView.loadAd(new AdRequest());
		}
		
		// Obtenemos los datos del dispositivo para la resolución
		DisplayMetrics dm = new DisplayMetrics();
		// Metrics are in pixels, so WIDTH is the crop output width in pixels.
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		HEIGHT = dm.heightPixels;
		WIDTH = dm.widthPixels;
	}

	/**
	 * Static so the static adapters, dirlist and the spinner listener can build folder paths
	 * without an instance.
	 */
	static String getWorkingDir()
	{
		// The fonts folder sits under external storage, e.g.
		// /sdcard/Android/data/com.lanbetec.ssb/fonts when external storage is /sdcard.
		return Environment.getExternalStorageDirectory().toString() + PATH;
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Every menu item, including the home-up arrow enabled in onCreate, acts as Back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	/**
	 * Receives the image returned by the crop request from getIOWallpaper; the bitmap arrives in
	 * the "data" extra because that request asked for return-data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick stops here before data is read.
		if (resultCode != RESULT_OK) return;
		// Comprobacion extra
		Util.createDirectory(Util.getWorkingDir()+"/Android/data/com.lanbetec.ssb");
		// Bitmap procedente de la galeria
		Bitmap bitmap = data.getParcelableExtra("data");
		// A crop that brought no image saves nothing.
		if (bitmap == null) { Toast.makeText(this, "Image not valid", Toast.LENGTH_SHORT).show(); return; }
		// Salvamos en formato de imagen
		File file = new File(Util.getWorkingDir()+"/Android/data/com.lanbetec.ssb/bgn");
		// Each step below is caught on its own, so a failing compress or flush still reaches close
		// and recycle; a failed open returns with no toast.
		FileOutputStream out = null;
		try { out = new FileOutputStream(file); } catch (FileNotFoundException e) { e.printStackTrace(); return; }
		try { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); } catch (NullPointerException e) { e.printStackTrace(); }
		try { out.flush(); } catch (IOException e) { e.printStackTrace(); }
		try { out.close(); } catch (IOException e) { e.printStackTrace(); }
		// Frees the pixels; the bitmap is not used after saving.
		try { bitmap.recycle(); } catch (Exception e) { e.printStackTrace(); }
		Toast.makeText(this, getString(R.string.options_general_background_saved), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		// Preferences are reread on every resume before fonts are rescanned.
		Options.prefs2APP(this);
		new LoadExternalFonts().execute();
	}

	/**
	 * Settings list; its rows come from OptionsListAdapter, built once the activity exists.
	 */
	public static class NotificationList extends SherlockListFragment
	{
		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			super.onActivityCreated(savedInstanceState);
			setListAdapter(new OptionsListAdapter());
			if (Options.preferencias.isPremiumUser().equals("android_id")) 
			{ 
				// getView is non-null here because onActivityCreated runs after the fragment's
				// view is created.
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}
		}

		/**
		 * Requests an image cropped to WIDTH by 80 pixels, e.g. 480x80 on a 480-pixel-wide screen;
		 * request code 2 is sent, and the result is handled by the activity's onActivityResult.
		 */
		final void getIOWallpaper()
		{
			final int REQUEST_GET_PHOTO = 2;
			// Obtenemos la imagen del archivo y lo recortamos
			Intent intent = new Intent("android.intent.action.GET_CONTENT",null);
			intent.setType("image/*");
			intent.putExtra("crop", true);
			intent.putExtra("aspectX", WIDTH);
			intent.putExtra("aspectY", 80);
			intent.putExtra("outputX", WIDTH);
			intent.putExtra("outputY", 80);
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true);
			// Iniciamos el activity para retorno
			startActivityForResult(intent, REQUEST_GET_PHOTO);			
		}

		/**
		 * Rows are fixed by position, and each getView call inflates a new view and binds new
		 * listeners, ignoring convertView.
		 */
		class OptionsListAdapter extends BaseAdapter
		{
			private Context mContext;
			public OptionsListAdapter() { mContext = context; }
			@Override
			public int getCount()
			{ return listValues.length; }
			/**
			 * Items are just their positions; the rows read their data from Options.preferencias.
			 */
			@Override
			public Object getItem(int position)
			{ return position; }
			@Override
			public long getItemId(int position)
			{ return position; }
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View view;
				switch (position) {
				// Row 0 binds the notification-text visibility flag.
				case 0:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					CheckBox ch = (CheckBox) view.findViewById(R.id.checkBox1);
					ch.setChecked(Options.preferencias.isNotificationTextVisible());
					ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
						{
							Options.preferencias.setNotificationTextVisible(isChecked);
						}
					});				
					break;
				// Row 1 binds the notification-icon visibility flag.
				case 1:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					CheckBox iconCheck = (CheckBox) view.findViewById(R.id.checkBox1);
					iconCheck.setChecked(Options.preferencias.isNotificationIconVisible());
					iconCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
						{
							Options.preferencias.setNotificationIconVisible(isChecked);
						}
					});				
					break;
				// Row 2 publishes its spinner in fontSpinner so LoadExternalFonts can reset it
				// after a rescan.
				case 2:				
					view = LayoutInflater.from(mContext).inflate(R.layout.font_spinner_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					fontSpinner = (Spinner) view.findViewById(R.id.spinner1);
					fontSpinner.setAdapter(fontAdapter);
					// Restores the saved font position.
					fontSpinner.setSelection(Options.preferencias.getNotificationTextFont());
					fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
						{
							// Positions above 8 are taken as folder files, so the full path is
							// stored as well, e.g. "b.ttf" at position 9 gives
							// getWorkingDir()+"/b.ttf"; lower positions store only the index and
							// leave the stored path as it was.
							if(position>8)
							{
								Options.preferencias.setNotificationExtFont(getWorkingDir().concat("/"+fontlist.get(position)));
							}
							Options.preferencias.setNotificationTextFont(position);
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {}
					});
					break;
				// Row 3 offers two text-colour pickers from R.array.pickers: item 0 opens
				// openColorPicker, item 1 an HtmlPicker.
				case 3:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView)view).setText(listValues[position]);
					view.setOnClickListener(new View.OnClickListener() 
					{						
						@Override
						public void onClick(View v) 
						{
							// Dialogo para elegir el selector de color del texto
							final AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("Mode selection");
							builder.setItems(R.array.pickers, new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int item) 
								{
									switch (item) 
									{
									case 0:
										openColorPicker();
										break;
									case 1:
										// The HtmlPicker's colour is saved whenever it is
										// dismissed, however it closes.
										final HtmlPicker hp = new HtmlPicker(context, Options.preferencias.getNotificationTextColor());
										hp.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) 
											{
												Options.preferencias.setNotificationTextColor(hp.getColor());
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
				// Row 4 binds the popup flag.
				case 4:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					TextView label = ((TextView)view.findViewById(R.id.textView1));
					label.setText(listValues[position]);
					CheckBox popupCheck = (CheckBox) view.findViewById(R.id.checkBox1);
					popupCheck.setChecked(Options.preferencias.isNotificationPopup());
					popupCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
						{
							Options.preferencias.setNotificationPopup(isChecked);
						}
					});				
					break;
				// Row 5: unchecking also deletes the bgn image saved by onActivityResult; checking
				// only sets the flag.
				case 5:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView)view.findViewById(R.id.textView1)).setText(listValues[position]);
					CheckBox wallpaperCheck = (CheckBox) view.findViewById(R.id.checkBox1);
					wallpaperCheck.setChecked(Options.preferencias.isNotificationWallpaper());
					wallpaperCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
						{
							Options.preferencias.setNotificationWallpaper(isChecked);
							if(!isChecked)
							{
								try 
								{
									File f = new File(Util.getWorkingDir()+"/Android/data/com.lanbetec.ssb/bgn");
									f.delete();
								} catch (Exception e) { e.printStackTrace();}
								Toast.makeText(context, getString(R.string.options_general_background_restored), Toast.LENGTH_SHORT).show();
							}
						}
					});				
					break;
				// Row 6 starts the image pick; the toast's WIDTH x 80 matches the crop extras.
				case 6:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					view.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							Toast.makeText(context, "Recommended size: " + WIDTH + "x" + 80, Toast.LENGTH_LONG).show();							
							getIOWallpaper();
						}
					});
					((TextView)view).setText(listValues[position]);
					break;
				// Row 7 sets the background colour with the alpha slider shown; only OK writes it,
				// Cancel leaves the stored colour.
				case 7:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView)view).setText(listValues[position]);
					view.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							final ColorPickerDialog d = new ColorPickerDialog(context, Options.preferencias.getNotificationBackgroundColor());
							
							d.setAlphaSliderVisible(true);
							d.setButton("OK", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									Options.preferencias.setNotificationBackgroundColor(d.getColor());
									d.dismiss();
								}
							});
							d.setButton2("Cancel", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									d.dismiss();
								}
							});
							d.show();
						}
					});				
					break;
				// Positions past 7 get a label with no action.
				default:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView)view).setText(listValues[position]);
					break;
				}
				return view;
			}

			/**
			 * Same dialog as row 7 but for the text colour; OK stores it, Cancel leaves it.
			 */
			final void openColorPicker() 
			{
				final ColorPickerDialog d = new ColorPickerDialog(context, Options.preferencias.getNotificationTextColor());
				d.setAlphaSliderVisible(true);
				d.setButton("OK", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						Options.preferencias.setNotificationTextColor(d.getColor());
						d.dismiss();
					}
				});
				d.setButton2("Cancel", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						d.dismiss();
					}
				});
				d.show();
			}
		}
	}
	
	/**
	 * AsynTask para la carga de las fuentes externas
	 *
	 */
	private class LoadExternalFonts extends AsyncTask<Void, Integer, Object>
	{
		/**
		 * No background work; the rescan runs in onPostExecute on the UI thread.
		 */
		@Override
		protected Object doInBackground(Void... params) {
			return null;
		}		
		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			// On the UI thread, which alone touches the shared static fontlist: the folder's new
			// fonts, unless onDestroy dropped the list.
			if(fontlist != null) dirlist(getWorkingDir());
			// fontSpinner stays null until list row 2 has been built. The adapter tells no observer, so
			// setting it again lets the spinner pick up the names dirlist appended.
			if(fontSpinner != null)
			{
				fontSpinner.setAdapter(fontAdapter);
				fontSpinner.setSelection(Options.preferencias.getNotificationTextFont());
			}
		}
	}

	/**
	 * Appends matching file names after the existing entries, so earlier positions keep their
	 * index; a missing or unreadable folder gives null names and adds nothing.
	 */
	private static void dirlist(final String fname)
	{
		File dir = new File(fname);
		String[] names = dir.list();
		if (names == null) return;
		for (int i = 0; i < names.length; i++)
		{
			// Only names containing a dot are taken; names starting with "._", or listed already,
			// are skipped. For example, "b.ttf" is added, while "._b.ttf" and "fonts" are not.
			if ((names[i].contains(".") && !(names[i].startsWith("._"))) && !fontlist.contains(names[i]))
			{
				fontlist.add(names[i]);
			}
		}
	}

	/**
	 * Drops the shared font list; the next onCreate makes a new one, and fontAdapter counts 0
	 * meanwhile.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fontlist = null;
	}
	
	/**
	 * Static adapter over fontlist; it keeps no observers, so new names appear only when a spinner
	 * is given the adapter again.
	 */
	private static SpinnerAdapter fontAdapter = new SpinnerAdapter() 
	{
		@Override
		public int getCount()
		{ return (fontlist != null)& (fontlist != null) ? fontlist.size(): 0; }
		@Override
		public Object getItem(int position) 
		{ return  fontlist.get(position); }
		// Every id is 0 and hasStableIds is false, so the spinner tracks items by position.
		@Override
		public long getItemId(int position)
		{ return 0; }
		
		@Override
		public int getItemViewType(int position) 
		{ return 0; }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A new padded TextView per call, made with the static context.
			TextView v = new TextView(context);
			v.setPadding(5, 10, 5, 10);
			// A position beyond the list gets a blank view instead of an exception.
			if(position < fontlist.size())
				v.setText(fontlist.get(position));
			return  v;
		}
		@Override
		public int getViewTypeCount() 
		{ return 0; }
		@Override
		public boolean hasStableIds() 
		{ return false; }
		// Reports non-empty even when getCount is 0.
		@Override
		public boolean isEmpty() 
		{ return false; }
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {}

		// Drop-down entries use the same padded TextView as the closed spinner.
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView v = new TextView(context);
			v.setPadding(5, 10, 5, 10);
			v.setText(fontlist.get(position));
			return  v;
		}
	};

	/**
	 * Set only when the banner is added in onCreate; null otherwise.
	 */
	private AdView adView;
}
