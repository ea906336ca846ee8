/*
 * Builds an options screen whose rows each read and write one setting in the shared
 * Options.preferencias, and turns a picked image into a strip saved as the "bg" file. onCreate
 * must run first: it fills the static context and listValues that the GeneralList adapter reads,
 * and loads the preferences if they are absent. The image rows open a content chooser, and the
 * result reaches this activity's onActivityResult. That method runs an ImageTask, which decodes
 * the image off the UI thread, scales it to screen width by status bar height, and writes a PNG
 * into the working directory. When the task returns "ok", onPostExecute turns on the wallpaper
 * flag that matches the illusory mode.
 */
package com.lanbetec.ssb.options4;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.app.AlertDialog;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.lanbetec.ssb.R;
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

public class OptionsGeneral extends SherlockFragmentActivity {

	/**
	 * Row titles from R.array.optionsGeneral, set in onCreate; the adapter takes its row count and
	 * labels from this array.
	 */
	private static String[] listValues;
	/**
	 * The activity from the latest onCreate, used by the adapter and dialogs as their Context.
	 */
	static Context context;
	private static String DIR = "/Android/data/com.lanbetec.ssb";

	private static final int status_bar_height_default = 40;
	/**
	 * Zero when the platform has no "status_bar_height" dimen resource.
	 */
	private static final int mHeightId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
	/**
	 * Uses the platform's status bar height in pixels when that resource exists and its size is
	 * non-negative, else 40; for example a 72 px bar gives 72, and a missing resource gives 40.
	 */
	protected static final int status_bar_height = (mHeightId != 0 && Resources.getSystem().getDimensionPixelSize(mHeightId) >= 0)? Resources.getSystem().getDimensionPixelSize(mHeightId) : status_bar_height_default;
	
	private AdView adView;
	
	public static class GeneralList extends SherlockListFragment{
		
		public GeneralList(){ }
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			 // The adapter copies the static context in its constructor, so the activity's
			 // onCreate must already have run.
			 setListAdapter(new OptionsListAdapter());
			 
			 // The same "android_id" check skips the ad banner in onCreate; here the list's own
			 // margins are zeroed in that case.
			 if(Options.preferencias.isPremiumUser().equals("android_id")){
			    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
			    mlp.setMargins(0, 0, 0, 0);
			    getView().setLayoutParams(mlp);
			 }
		}
		
		final void getIOWallpaper(){
			// A local request code; onActivityResult does not compare it, so any RESULT_OK reply
			// is handled the same way.
			int REQUEST_GET_PHOTO = 2;
			Intent intent = new Intent();
			intent.setType("image/*");
			// These extras only ask the picker for cropped data; ImageTask uses nothing from the
			// reply but its Uri.
			intent.putExtra("crop", true);
			intent.putExtra("return-data", true);
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GET_PHOTO);
			
		}
		
		class OptionsListAdapter extends BaseAdapter {

			private Context mContext;

			public OptionsListAdapter() {
				mContext = context;
			}

			public int getCount() {
				// Rows past the seventh fall to the default branch of getView, which shows a plain
				// label with no action.
				return listValues.length;
			}

			public Object getItem(int position) {
				// The position itself, boxed as an Integer, stands in for the item.
				return position;
			}

			public long getItemId(int position) {
				return position;
			}
			
			final void openColorPicker(){
				final ColorPickerDialog d = new ColorPickerDialog(context,
						Options.preferencias.getBackgroundColor());

				// The alpha slider is shown only in root mode, so in any other mode the colour is
				// picked without changing transparency.
				if (Options.preferencias.isRootMode())
					d.setAlphaSliderVisible(true);
				else
					d.setAlphaSliderVisible(false);
				// OK stores the dialog's colour; Cancel only dismisses, which leaves the saved
				// colour as it was.
				d.setButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Options.preferencias.setBackgroundColor(d.getColor());
						d.dismiss();

					}
				});
				d.setButton2("Cancel", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						d.dismiss();
					}
				});
				d.show();
			}

			/**
			 * No convertView reuse: each call inflates a fresh row, so listeners from earlier rows
			 * never carry over.
			 */
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckBox ch;
				TextView t;
				View view;

				switch (position) {
				case 0:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.check_list_item, parent, false);
					t = (TextView) view.findViewById(R.id.textView1);
					t.setText(listValues[position]);
					ch = (CheckBox) view.findViewById(R.id.checkBox1);
					// The checkbox state is set before its listener is attached, so this first
					// setChecked does not write the value back to the preferences.
					ch.setChecked(Options.preferencias.isOnBoot());

					ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							Options.preferencias.setOnBoot(isChecked);
						}
					});
					break;
				case 1:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.check_list_item, parent, false);
					t = (TextView) view.findViewById(R.id.textView1);
					t.setText(listValues[position]);

					ch = (CheckBox) view.findViewById(R.id.checkBox1);
					ch.setChecked(Options.preferencias.isNotification());
					ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							Options.preferencias.setNotification(isChecked);
						}
					});
					break;

				case 2:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.check_twolist_item, parent, false);
					t = (TextView) view.findViewById(R.id.textView1);
					t.setText(listValues[position]);

					TextView titletwo = (TextView) view
							.findViewById(R.id.textView2);
					// The second line of this row always shows the illusory mode string.
					titletwo.setText(getString(R.string.illusory_mode));

					ch = (CheckBox) view.findViewById(R.id.checkBox1);
					ch.setChecked(Options.preferencias.isIllusory());
					ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							Options.preferencias.setIllusory(isChecked);
						}
					});

					break;

				case 3:
					view = LayoutInflater.from(mContext).inflate(
							android.R.layout.simple_list_item_1, parent, false);
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Shows the cropping hint, then opens the chooser; rows 3 and 5 do the
							// same.
							Toast.makeText(context, context.getString(R.string.image_crop), Toast.LENGTH_LONG).show();
							getIOWallpaper();
						}
					});
					((TextView) view).setText(listValues[position]);
					break;
					
				case 4:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.check_list_item, parent, false);
					t = (TextView) view.findViewById(R.id.textView1);
					t.setText(listValues[position]);

					ch = (CheckBox) view.findViewById(R.id.checkBox1);
					ch.setChecked(Options.preferencias.isWallpaper());
					ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Unchecking also deletes the saved bg file under
							// Util.getWorkingDir(); a failed delete is only logged, and the
							// restored toast still shows.
							Options.preferencias.setWallpaper(isChecked);
							if(!isChecked){
								try{
									File f = new File(Util.getWorkingDir() + "/Android/data/com.lanbetec.ssb/bg");
									f.delete();
								}catch (Exception e) {
									e.printStackTrace();
								}
								Toast.makeText(context, getString(R.string.options_general_background_restored), Toast.LENGTH_SHORT).show();
							}
						}
					});
					break;
					
				case 5:
					view = LayoutInflater.from(mContext).inflate(
							android.R.layout.simple_list_item_1, parent, false);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Toast.makeText(context, context.getString(R.string.image_crop), Toast.LENGTH_LONG).show();
							getIOWallpaper();
						}
					});
					((TextView) view).setText(listValues[position]);
					break;
					
				case 6:
					view = LayoutInflater.from(mContext).inflate(
							android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);
					view.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setTitle("Mode selection");
							// R.array.pickers supplies the choices; index 0 opens the colour
							// picker dialog, and index 1 opens the HtmlPicker.
							builder.setItems(R.array.pickers,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int item) {
											// item = #index clicked.
											switch (item) {
											case 0:
												openColorPicker();
												break;

											case 1:
												final HtmlPicker hp = new HtmlPicker(
														context,
														Options.preferencias
																.getBackgroundColor());
												// The colour is saved on any dismissal of the
												// HtmlPicker, whatever closed it.
												hp.setOnDismissListener(new DialogInterface.OnDismissListener() {

													public void onDismiss(
															DialogInterface dialog) {
														Options.preferencias
																.setBackgroundColor(hp
																		.getColor());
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
					view = LayoutInflater.from(mContext).inflate(
							android.R.layout.simple_list_item_1, parent, false);
					((TextView) view).setText(listValues[position]);
					break;

				}

				return view;
			}
		}

	}

	/**
	 * The task of the latest pick. onActivityResult starts a fresh one only when this one is not
	 * RUNNING. It returns "ok" after the bitmap is written and recycled, otherwise null.
	 */
	protected AsyncTask<Intent, Object, String> async = new ImageTask();

	/**
	 * Takes the chooser's reply Intent; its Uri is the only input used.
	 */
	protected class ImageTask extends AsyncTask<Intent, Object, String>{
		protected void onPostExecute(String result) {
			// A null result covers each failed step in doInBackground: decoding, opening the file,
			// compressing, flushing or closing.
			if(result == null){
				Toast.makeText(
						OptionsGeneral.this,
						"Result not valid, please try choosing/using a different file manager app or gallery app",
						Toast.LENGTH_LONG).show();
			}else if (result.equals("ok")) {
				Toast.makeText(
						OptionsGeneral.this,
						getString(R.string.options_general_background_saved),
						Toast.LENGTH_SHORT).show();
				// In illusory mode only the illusory wallpaper flag is set; otherwise the normal
				// wallpaper flag is set.
				if(Options.preferencias.isIllusory())
					Options.preferencias.setWallpaperIllusory(true);
				else
					Options.preferencias.setWallpaper(true);
			} else
				Toast.makeText(OptionsGeneral.this, "Image not valid",
						Toast.LENGTH_SHORT).show();
		};
		@Override
		protected String doInBackground(Intent... params) {
			Bitmap bitmapOrg = null;
			DisplayMetrics displaymetrics = null;

			// If the directory cannot be made, the later FileOutputStream fails with
			// FileNotFoundException and the task returns null.
			createDirectory();
			
			try{
                Log.d("TEST", "" + params[0].getData());
                // Both log lines go through getRealPathFromURI, so a query exception here is
                // caught below and ends the task with null.
                Log.d("TEST", "" + getRealPathFromURI(params[0].getData()));
                
                // Before KitKat the image is decoded at full size from the MediaStore file path;
                // from KitKat on it is read through a file descriptor and downsampled by
                // decodeUri.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmapOrg = BitmapFactory.decodeFile(getRealPathFromURI(params[0].getData()), options);
                }else{
                        bitmapOrg = decodeUri(params[0].getData());
                }

        }catch (Exception e) {
        		e.printStackTrace();
                return null;
        }

			// the chosen file could not be decoded
			if (bitmapOrg == null)
				return null;

			displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int screenWidth = displaymetrics.widthPixels;

			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			int newWidth = screenWidth;
			int newHeight = status_bar_height;

			// Width and height are scaled separately, so the aspect ratio is not kept: a 2000x1500
			// image on a 1080 px wide screen with a 72 px status bar gives factors 0.54 and 0.048,
			// which makes a 1080x72 bitmap.
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
					matrix, true);

			// The same fixed "bg" name is used on every save, so each new pick replaces the
			// previous file.
			File file = new File(getWorkingDir() + "/" + "bg");

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				Log.d("SSB", "image file error: " + e.getMessage());
				e.printStackTrace();
				return null;
			}

			try {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (NullPointerException e) {
				Log.d("SSB", "image compress: " + e.getMessage());
				e.printStackTrace();
				return null;
			}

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

			String tt = null;
			try {
				// "ok" is returned only if recycle completes; an exception here leaves tt null,
				// and onPostExecute shows the invalid-result toast.
				bitmap.recycle();
				tt = "ok";
			} catch (Exception e) {
				Log.d("SSB", "" + e.getMessage());
				e.printStackTrace();
			}

			return tt;
		}
	}
	
	private static String getWorkingDir() {
		// The external storage root with DIR appended; all reads and writes of bg in this class go
		// through this path.
		return Environment.getExternalStorageDirectory().toString() + DIR;
	}

	protected static void createDirectory() {
		File file = new File(getWorkingDir());
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Returns null when the query yields no cursor (a file URI), no rows, or no path column (a
	 * document URI).
	 */
	public String getRealPathFromURI(Uri contentUri) throws Exception{
		String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        // Asks only for the DATA column, which holds the file path for MediaStore image Uris.
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if(cursor == null) return null;
        if(cursor.moveToFirst()){;
           int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
           if(column_index >= 0) res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored statically so the fragment's adapter and its dialogs can reach this activity.
		context = this;

		this.setContentView(R.layout.options_list_general);
		this.setTitle("General");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listValues = getResources().getStringArray(R.array.optionsGeneral);

		// init options
		if (Options.preferencias == null) {
			// Loads the preferences only when they are not yet loaded, so Options.preferencias is
			// non-null for every later call.
			Options.prefs2APP(this);
		}
		
		// Ads Google
		if(!Options.preferencias.isPremiumUser().equals("android_id")){
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	        LinearLayout layout = (LinearLayout)findViewById(R.id.adsop);
	        layout.addView(adView);
	        adView.loadAd(new AdRequest());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Every item, including the home Up button, acts as back.
		onBackPressed();	
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The super call lets the base activity pass the result on to its fragments before this
		// activity handles it.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			Toast.makeText(this, getString(R.string.image_saving),Toast.LENGTH_LONG).show();
			// A pick that arrives while a task is RUNNING is dropped, although the saving toast
			// still shows; a finished or pending task is replaced by a new one.
			if(async.getStatus() != AsyncTask.Status.RUNNING)
				(async = new ImageTask()).execute(data);
		}
	}
	
	 public Bitmap decodeUri(Uri selectedImage) {
		 ParcelFileDescriptor parcelFD = null;
         Bitmap b = null;
                 try {
                          parcelFD = getContentResolver().openFileDescriptor(selectedImage, "r");
                          FileDescriptor imageSource = parcelFD.getFileDescriptor();
                  
                          // Decode image size
                          BitmapFactory.Options o = new BitmapFactory.Options();
                          // This first pass reads only the image bounds into outWidth and
                          // outHeight and allocates no pixels.
                          o.inJustDecodeBounds = true;
                          BitmapFactory.decodeFileDescriptor(imageSource, null, o);
                  
                          // the new size we want to scale to
                          final int REQUIRED_SIZE = 1024;
                  
                          // Find the correct scale value. It should be the power of 2.
                          int width_tmp = o.outWidth, height_tmp = o.outHeight;
                           int scale = 1;
                          // The loop halves while either side is still at least 1024; for example
                          // 3000x2000 becomes 1500x1000 (scale 2), then 750x500 (scale 4), and
                          // stops there.
                          while (true) {
                                 if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE) {
                                         break;
                                   }
                                 width_tmp /= 2;
                                 height_tmp /= 2;
                                 scale *= 2;
                          }
                  
                          // decode with inSampleSize
                          BitmapFactory.Options o2 = new BitmapFactory.Options();
                          o2.inSampleSize = scale;
                           // The second pass decodes the pixels at 1/scale of each side.
                           b = BitmapFactory.decodeFileDescriptor(imageSource, null, o2);
                  } catch (FileNotFoundException e) {
                  } catch (IOException e) {
                  } finally{
                          // Any open or decode error leaves b null, which doInBackground turns
                          // into a null result; the descriptor is closed in every case.
                          if(parcelFD != null) try { parcelFD.close(); } catch (IOException e) {}
                  }
                 
                  return b;
         }
}
