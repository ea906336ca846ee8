/*
 * Shows the notification panel settings as a list and writes each change straight to
 * Options.preferencias. The settings are visibility toggles, a wallpaper image and a background
 * colour for both the panel and the bottom bar, a recents tab, the text font and a widget switch.
 * The image rows start a content picker from the list fragment, and the result comes back to this
 * activity's onActivityResult. That method stores the request code and runs ImageTask, which
 * scales the picture, saves it as a PNG and turns the matching wallpaper flag on. Font names live
 * in the static fontlist: built-in names first, then files from the fonts folder. fontAdapter,
 * dirlist, the font row and LoadExternalFonts all share that list.
 */
package com.lanbetec.ssb.options4.icons;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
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
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PanelOptions extends SherlockFragmentActivity {

	/**
	 * Set to this activity in onCreate. The static fragment, its adapter, fontAdapter, the dialogs
	 * and the toasts all use it as their Context.
	 */
	static Context context;
	/**
	 * Index i here is the font number saved by setPanelTextFont. onDestroy sets the list to null
	 * and onCreate builds a new one.
	 */
	static ArrayList<String> fontlist = new ArrayList<String>();
	/**
	 * HEIGHT and WIDTH hold the screen size in pixels, filled in onCreate, and are shown as the
	 * recommended size when a panel image is picked.
	 */
	static int HEIGHT;
	static int WIDTH;
	/**
	 * Row labels from R.array.optionsPanel. Their count is the list's row count, and a row's
	 * position picks its case in getView.
	 */
	private static String[] listValues;
	/**
	 * The spinner of row 8. It stays null until that row has been drawn.
	 */
	private static Spinner fontSpinner;
	private static final int status_bar_height_default = 40;
	private static String DIR = "/Android/data/com.lanbetec.ssb";
	/**
	 * Resource id of the platform's status_bar_height dimension, or 0 if the platform does not
	 * define it.
	 */
	private static final int mHeightId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
	/**
	 * The system status bar height in pixels when its id is found, else 40. ImageTask uses it as
	 * the target height of a bottom bar image.
	 */
	protected static final int status_bar_height = (mHeightId != 0 && Resources.getSystem().getDimensionPixelSize(mHeightId) >= 0) ? Resources.getSystem().getDimensionPixelSize(mHeightId) : status_bar_height_default;
	private static String PATH = "/Android/data/com.lanbetec.ssb/fonts";
	/**
	 * A read-only view of fontlist. Each row, closed or dropped down, is a plain TextView holding
	 * the name at that position.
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
			// A new TextView is built on every call. The padding is 5 px at the sides and 10 px
			// above and below.
			TextView v = new TextView(context);
			v.setPadding(5, 10, 5, 10);
			v.setText((CharSequence) fontlist.get(position));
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
			// fontlist can be null after onDestroy, and the spinner then sees no rows.
			return fontlist != null ? fontlist.size() : 0;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView v = new TextView(context);
			v.setPadding(5, 10, 5, 10);
			v.setText((CharSequence) fontlist.get(position));
			return v;
		}
	};
	/**
	 * Code of the last successful picker result. onActivityResult sets it before starting
	 * ImageTask, and ImageTask reads it to choose the target height, the file name and the flag to
	 * set.
	 */
	private int requestCode;
	private AdView adView;

	/**
	 * List fragment whose row positions map one to one onto the settings handled in
	 * PanelListAdapter.getView.
	 */
	public static class PanelList extends SherlockListFragment {

		public PanelList() {}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setListAdapter(new PanelListAdapter());
			// For premium users the fragment's margins are set to zero.
			if (Options.preferencias.isPremiumUser().equals("android_id")) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}
		}

		class PanelListAdapter extends BaseAdapter {

			/**
			 * Taken from the static context when the adapter is built, so onCreate must have set
			 * it first.
			 */
			private Context mContext = context;

			public PanelListAdapter() {}

			@Override
			public int getCount() {
				// Needs listValues loaded by onCreate, or this would throw on a null array.
				return listValues.length;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Opens a colour dialog with an alpha slider, starting at the stored panel colour. OK
			 * saves the chosen colour and Cancel keeps the old one.
			 */
			final void openColorPicker() {
				final ColorPickerDialog d = new ColorPickerDialog(context, Options.preferencias.getPanelBackgroundColor());
				d.setAlphaSliderVisible(true);
				d.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Options.preferencias.setPanelBackgroundColor(d.getColor());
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

			/**
			 * Same as openColorPicker, but reads and writes the bottom bar background colour.
			 */
			final void openColorPicker2() {
				final ColorPickerDialog d = new ColorPickerDialog(context, Options.preferencias.getBottomBarBackgroundColor());
				d.setAlphaSliderVisible(true);
				d.setButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Options.preferencias.setBottomBarBackgroundColor(d.getColor());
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

			/**
			 * Rows by position: 0 panel visible, 1 panel wallpaper, 2 pick panel image, 3 panel
			 * colour, 4 bottom bar wallpaper, 5 pick bottom bar image, 6 bottom bar colour, 7
			 * recents tab, 8 font, 9 widget. Any other position is a plain label. A new view is
			 * inflated on every call.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				CheckBox ch;
				switch (position) {
				case 0:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView) view.findViewById(R.id.textView1)).setText(listValues[position]);
					ch = (CheckBox) view.findViewById(R.id.checkBox1);
					// The box is checked before its listener is attached, so showing the stored
					// value does not write it back.
					ch.setChecked(Options.preferencias.isPanelVisible());
					ch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setPanelVisible(isChecked);
						}
					});
					break;

				case 1:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView) view.findViewById(R.id.textView1)).setText(listValues[position]);
					ch = (CheckBox) view.findViewById(R.id.checkBox1);
					ch.setChecked(Options.preferencias.isPanelWallpaper());
					ch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setPanelWallpaper(isChecked);
							// Unchecking deletes the saved bgp image under Util.getWorkingDir(). A
							// failed delete is only printed, and the toast is shown either way.
							if (!isChecked) {
								try {
									File f = new File(Util.getWorkingDir() + "/Android/data/com.lanbetec.ssb/bgp");
									f.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Toast.makeText(context, getString(R.string.options_general_background_restored), Toast.LENGTH_SHORT).show();
							}
						}
					});
					break;

				case 2:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Shows the screen size as a hint before the picker opens.
							Toast.makeText(context, "Recommended size: " + WIDTH + "x" + HEIGHT, Toast.LENGTH_LONG).show();
							getIOWallpaper();
						}
					});
					((TextView) view).setText(listValues[position]);
					break;

				case 3:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("Mode selection");
							// Item 0 of R.array.pickers opens the ColorPickerDialog and item 1 the
							// HtmlPicker. Any other item does nothing.
							builder.setItems(R.array.pickers, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									switch (item) {
									case 0:
										openColorPicker();
										break;

									case 1:
										// The colour the HtmlPicker holds when it is dismissed is
										// stored, with no separate OK step.
										final HtmlPicker hp = new HtmlPicker(context, Options.preferencias.getPanelBackgroundColor());
										hp.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												Options.preferencias.setPanelBackgroundColor(hp.getColor());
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

				case 4:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView) view.findViewById(R.id.textView1)).setText(listValues[position]);
					ch = (CheckBox) view.findViewById(R.id.checkBox1);
					ch.setChecked(Options.preferencias.isBottomBarWallpaper());
					ch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setBottomBarWallpaper(isChecked);
							// Unchecking deletes the saved bgbb image, the bottom bar counterpart
							// of bgp.
							if (!isChecked) {
								try {
									File f = new File(Util.getWorkingDir() + "/Android/data/com.lanbetec.ssb/bgbb");
									f.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Toast.makeText(context, getString(R.string.options_general_background_restored), Toast.LENGTH_SHORT).show();
							}
						}
					});
					break;

				case 5:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tells the user about cropping, then opens the bottom bar image
							// picker.
							Toast.makeText(context, context.getString(R.string.image_crop), Toast.LENGTH_LONG).show();
							getIOWallpaper2();
						}
					});
					((TextView) view).setText(listValues[position]);
					break;

				case 6:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);

					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("Mode selection");
							builder.setItems(R.array.pickers, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int item) {
									switch (item) {
									case 0:
										openColorPicker2();
										break;

									case 1:
										// Starts at the stored bottom bar colour and saves
										// whatever colour the picker holds on dismissal.
										final HtmlPicker hp = new HtmlPicker(context, Options.preferencias.getBottomBarBackgroundColor());
										hp.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												Options.preferencias.setBottomBarBackgroundColor(hp.getColor());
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

				case 7:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_list_item, parent, false);
					((TextView) view.findViewById(R.id.textView1)).setText(listValues[position]);
					ch = (CheckBox) view.findViewById(R.id.checkBox1);
					ch.setChecked(Options.preferencias.isPanelRecentsTab());
					ch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setPanelRecentsTab(isChecked);
						}
					});
					break;

				case 8:
					view = LayoutInflater.from(mContext).inflate(R.layout.font_spinner_list_item, parent, false);
					((TextView) view.findViewById(R.id.textView1)).setText(listValues[position]);
					fontSpinner = (Spinner) view.findViewById(R.id.spinner1);
					fontSpinner.setAdapter(fontAdapter);

					// The saved index is restored here; onCreate listed the folder's fonts, so it is
					// within fontlist's size.
					fontSpinner.setSelection(Options.preferencias.getPanelTextFont());
					fontSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							// Positions above 8 are treated as folder files: the fonts folder path
							// plus "/" and the name is saved as the external font. The index is
							// saved in every case.
							if (position > 8) {
								Options.preferencias.setPanelExtFont(getWorkingDir2().concat("/" + fontlist.get(position)));
							}
							Options.preferencias.setPanelTextFont(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {}
					});
					break;

				case 9:
					view = LayoutInflater.from(mContext).inflate(R.layout.check_twolist_item, parent, false);
					((TextView) view.findViewById(R.id.textView1)).setText(listValues[position]);
					((TextView) view.findViewById(R.id.textView2)).setText("Premium option");

					ch = (CheckBox) view.findViewById(R.id.checkBox1);
					ch.setChecked(Options.preferencias.isWidgetVisible());

					// Only premium users get a listener. Other users see the stored value in a box
					// that cannot be clicked, with a grey label.
					if (Options.preferencias.isPremiumUser().equals("android_id")) {
						ch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								Options.preferencias.setWidgetVisible(isChecked);
							}
						});
					} else {
						ch.setClickable(false);
						((TextView) view.findViewById(R.id.textView1)).setTextColor(Color.GRAY);
					}
					break;

				default:
					view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);
					break;
				}
				return view;
			}

			/**
			 * Asks any app that can supply an image, with crop and return-data extras, under
			 * request code 2. ImageTask tells the result apart from code 3 by its arrival code.
			 */
			final void getIOWallpaper() {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				intent.putExtra("crop", true);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 2);
			}

			/**
			 * Same picker as getIOWallpaper but with request code 3, which makes the saved image
			 * the bottom bar's.
			 */
			final void getIOWallpaper2() {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				intent.putExtra("crop", true);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 3);
			}
		}
	}

	/**
	 * The task of the latest pick. An AsyncTask runs only once, so each pick starts a fresh one.
	 */
	protected AsyncTask<Intent, Object, String> async = new ImageTask();

	/**
	 * Decodes the picked image off the UI thread, stretches it to the screen width and a height
	 * chosen by requestCode, and writes it as a PNG. Every failure path returns null, and success
	 * returns "ok". onPostExecute then shows a toast and, on success, sets the matching wallpaper
	 * flag.
	 */
	protected class ImageTask extends AsyncTask<Intent, Object, String> {
		Bitmap bitmapOrg;

		@Override
		protected String doInBackground(Intent... params) {
			// The output folder must exist before the FileOutputStream is opened below.
			createDirectory();
			String s = null;

			try {
				// Below KitKat the content URI is mapped to a file path through MediaStore and
				// decoded at full size. From KitKat on, decodeUri reads it through a file
				// descriptor with subsampling. A missing path or a failed decode leaves bitmapOrg
				// null.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					BitmapFactory.Options bfo = new BitmapFactory.Options();
					bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
					bitmapOrg = BitmapFactory.decodeFile(getRealPathFromURI(params[0].getData()), bfo);
				} else {
					bitmapOrg = decodeUri(params[0].getData());
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			if (bitmapOrg == null) {
				return null;
			}

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int screenWidth = displaymetrics.widthPixels;
			int hheight = 0;
			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			// The width always becomes the screen width, and the height depends on which row
			// asked.
			int newWidth = screenWidth;
			int newHeight = hheight;

			newHeight = 0;
			// request codes 2 and 3 from the list fragment arrive with the fragment index in the upper 16 bits
			if (requestCode == 65538) {
				newHeight = displaymetrics.heightPixels;
			} else if (requestCode == 65539) {
				newHeight = status_bar_height;
			}
			// calculate scale
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// create matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);
			// create the scaled bitmap
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

			FileOutputStream out = null;
			File file = null;
			// bgp holds the panel image and bgbb the bottom bar image, both in getWorkingDir().
			if (requestCode == 65538) {
				file = new File(getWorkingDir() + "/bgp");
			} else if (requestCode == 65539) {
				file = new File(getWorkingDir() + "/bgbb");
			}

			try {
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				Log.d("SSB", "image file error: " + e.getMessage());
				e.printStackTrace();
				return null;
			}

			try {
				// PNG is lossless, so the quality argument 100 does not change the output.
				resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (NullPointerException e) {
				Log.d("SSB", "image compress: " + e.getMessage());
				e.printStackTrace();
				return null;
			}

			// Flush and close fail separately, and either failure makes the whole pick report as
			// invalid.
			try {
				out.flush();
			} catch (IOException e) {
				Log.d("SSB", "image flush: " + e.getMessage());
				e.printStackTrace();
				return null;
			}

			try {
				out.close();
			} catch (IOException e) {
				Log.d("SSB", "image io: " + e.getMessage());
				e.printStackTrace();
				return null;
			}

			try {
				// Frees the scaled bitmap's pixels. "ok" is set only after this succeeds.
				resizedBitmap.recycle();
				s = "ok";
			} catch (Exception e) {
				Log.d("SSB", "" + e.getMessage());
				e.printStackTrace();
			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result advises trying another picker app. "ok" confirms the save and switches
			// the matching wallpaper on, so that row shows checked when it is drawn again.
			if (result == null) {
				Toast.makeText(PanelOptions.this, "Result not valid, please try choosing/using a different file manager app or gallery app", Toast.LENGTH_LONG).show();
			} else if (result.equals("ok")) {
				Toast.makeText(PanelOptions.this, getString(R.string.options_general_background_saved), Toast.LENGTH_SHORT).show();
				if(requestCode == 65538){
					Options.preferencias.setPanelWallpaper(true);
				} else if(requestCode == 65539){
					Options.preferencias.setBottomBarWallpaper(true);
				}
			} else {
				Toast.makeText(PanelOptions.this, "Image not valid", Toast.LENGTH_SHORT).show();
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, because the static adapters and the fragment read it.
		context = this;
		Options.prefs2APP(this);
		setContentView(R.layout.options_list_panel);

		setTitle("Notification panel");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Loaded here; PanelListAdapter.getCount needs these labels.
		listValues = this.getResources().getStringArray(R.array.optionsPanel);

		/* -------------FONTS-------------- */
		if (fontlist == null) {
			fontlist = new ArrayList<String>();
		}

		// Built-in names are added first and with no duplicate check, so their indexes come before
		// any folder font.
		String[] miniList = this.getResources().getStringArray(R.array.texFonts);
		for (String element : miniList) {
			fontlist.add(element);
		}
		// The folder's fonts too, so a saved folder font is in the list when its row is built.
		dirlist(getWorkingDir2());

		// Non-premium users get a banner ad placed in the adsop layout and loaded at once.
		if (!Options.preferencias.isPremiumUser().equals("android_id")) {
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			LinearLayout layout = (LinearLayout) findViewById(R.id.adsop);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}

		// Screen size saved for the recommended-size hint in row 2.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		HEIGHT = dm.heightPixels;
		WIDTH = dm.widthPixels;

	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the home-up arrow, acts as Back.
		onBackPressed();
		return true;
	}

	/**
	 * External storage root followed by DIR. ImageTask writes bgp and bgbb here.
	 */
	static String getWorkingDir() {
		return Environment.getExternalStorageDirectory().toString() + DIR;
	}

	/**
	 * Creates the folder, with any missing parents, only when it is absent.
	 */
	protected static void createDirectory() {
		File file = new File(getWorkingDir());
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Returns the DATA column of the first matching row, or null when the query finds no rows.
	 * getColumnIndexOrThrow throws if that column is missing.
	 */
	public String getRealPathFromURI(Uri contentUri) throws Exception {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor.moveToFirst()) {
			final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick does nothing. On success the code is stored before a new ImageTask
		// starts, since the task reads it.
		if (resultCode == RESULT_OK) {

			this.requestCode = requestCode;
			Toast.makeText(this, getString(R.string.image_saving), Toast.LENGTH_LONG).show();

			try {
				(async = new ImageTask()).execute(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		Options.prefs2APP(this);
		// External fonts are listed again on every resume, and the names fontlist lacks are
		// appended to it.
		new LoadExternalFonts().execute();
	}

	/**
	 * Adds every name in the folder that contains a dot, does not start with "._" and is not
	 * listed yet. A missing or unreadable folder gives a null listing and adds nothing.
	 */
	private static void dirlist(String fname) {
		File f;
		f = new File(fname);
		String[] names = f.list();

		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].contains(".")) {
					if (!names[i].startsWith("._") && !fontlist.contains(names[i])) {
						fontlist.add(names[i]);
					}
				}
			}
		}
	}

	/**
	 * External storage root followed by PATH, the folder scanned for extra font files.
	 */
	private static String getWorkingDir2() {
		return Environment.getExternalStorageDirectory().toString() + PATH;
	}

	/**
	 * Does nothing in the background. All of its work is in onPostExecute, on the UI thread.
	 */
	private class LoadExternalFonts extends AsyncTask<Void, Integer, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// On the UI thread, which alone touches fontlist: the folder's new fonts, unless
			// onDestroy dropped the list.
			if (fontlist != null) dirlist(getWorkingDir2());
			// fontSpinner is only set once row 8 has been drawn. Before that there is no spinner to
			// refresh. fontAdapter tells no observer, so the spinner learns the new count from it set again.
			if (fontSpinner != null) {
				fontSpinner.setAdapter(fontAdapter);
				fontSpinner.setSelection(Options.preferencias.getPanelTextFont());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The built-in names are appended without a duplicate check, so dropping the list here
		// lets the next onCreate start from an empty list instead of adding them twice.
		fontlist = null;
	}

	/**
	 * Reads only the image bounds first, then halves both sides until each is below 1024, doubling
	 * the sample size each time. For example, 4000x3000 becomes 2000x1500 with scale 2 and then
	 * 1000x750 with scale 4, so it decodes at 1000x750. File errors return null.
	 */
	public Bitmap decodeUri(Uri uri) {
		ParcelFileDescriptor parcelFD = null;
		try {
			parcelFD = getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor imageSource = parcelFD.getFileDescriptor();

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(imageSource, null, o);

			final int REQUIRED_SIZE = 1024;

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// inSampleSize is always a power of two here: 1 when both sides are already below
			// 1024.
			o2.inSampleSize = scale;

			Bitmap bitmap = BitmapFactory.decodeFileDescriptor(imageSource, null, o2);
			return bitmap;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (parcelFD != null)
				try {
					// The descriptor is closed on every path. A failure to close is ignored.
					parcelFD.close();
				} catch (IOException e) {
				}
		}
		return null;
	}
}
