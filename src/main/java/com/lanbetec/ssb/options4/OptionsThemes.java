/*
 * Shows a selectable list of status bar themes: the built-in ones named by the string array
 * R.array.optionsThemes, followed by external themes found as folders under the app's themes
 * directory on external storage. The static listValues holds the row labels and is shared by two
 * parties: the activity fills it, and the nested ThemeList fragment's adapter renders it. onCreate
 * adds the built-in names and posts a task that appends the external folder names and refreshes
 * the list. Ticking a row's checkbox stores its position, and for external themes also its folder
 * name, through Options.preferencias. Rendering an external row deserializes its .bin files into
 * BarService's static theme fields through load2APP, so drawing the list replaces those fields.
 */
package com.lanbetec.ssb.options4;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.theme.library.ThemeBackgrounds;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.theme.library.ThemeInputStream;
import com.lanbetec.ssb.theme.library.ThemeToggles;
import com.lanbetec.ssb.themes.Ssb_circle;
import com.lanbetec.ssb.themes.Ssb_cloudy;
import com.lanbetec.ssb.themes.Ssb_ginger_red;
import com.lanbetec.ssb.themes.Ssb_gingerbread;
import com.lanbetec.ssb.themes.Ssb_honeycomb;
import com.lanbetec.ssb.themes.Ssb_icecream;
import com.lanbetec.ssb.themes.Ssb_mblur;
import com.lanbetec.ssb.themes.Ssb_meizu;
import com.lanbetec.ssb.themes.Ssb_miui;
import com.lanbetec.ssb.themes.Ssb_optimus;
import com.lanbetec.ssb.themes.Ssb_touchwiz;
import com.lanbetec.ssb.themes.Ssb_tron;
import com.lanbetec.ssb.themes.Ssb_wp7;
import com.lanbetec.ssb.themes.Ssb_xarc;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.util.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class OptionsThemes extends SherlockFragmentActivity {

    /**
     * Set in onCreate. dirlist uses it to reach the PackageManager and the adapter inflates rows
     * with it, so an activity must have been created before either runs.
     */
    private static Context context;
    /**
     * Row labels by position. The adapter treats indexes 0 to 13 as built-in theme names and any
     * later index as an external theme folder name such as maker.Neon. onDestroy sets it to null,
     * and onCreate or onResume builds it again.
     */
    static ArrayList<String> listValues = new ArrayList<String>();
    /**
     * Relative to the external storage root; getWorkingDir prepends that root.
     */
    private static String PATH = "/Android/data/com.lanbetec.ssb/themes";
    /**
     * Built with the activity, so it posts to the thread that constructed it; load_external_themes
     * queued here runs after onCreate returns rather than inside it.
     */
    private Handler loader = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Stored before the scan or the adapter can run, since both read it.
	context = this;
	Options.prefs2APP(this);
	setContentView(R.layout.options_list_themes);

	setTitle("Themes");
	// Enables the Up button that onOptionsItemSelected turns into Back.
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	// A fresh list is needed only after onDestroy has set it to null; otherwise the built-in names
	// are appended to whatever the list already holds.
	if (listValues == null) {
	    listValues = new ArrayList<String>();
	}
	String[] miniList = getResources().getStringArray(
		R.array.optionsThemes);
	for (String element : miniList) {

	    listValues.add(element);
	}
	// The external scan is deferred; until it runs, the list holds only the built-in rows.
	loader.post(load_external_themes);

    }

    @Override
    protected void onPause() {
	super.onPause();
	// Uses the push-left animation pair as the screen is left; onResume applies the push-right
	// pair.
	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Appends the installed external theme folders to listValues, asks the list's adapter to
     * redraw, and hides the loading layout. It runs on the handler's thread, so the directory
     * listing and the package query both happen there.
     */
    private Runnable load_external_themes = new Runnable() {

	public void run() {
	    // Adds only folders whose names contain a dot and that have a matching installed add-on
	    // package; see dirlist.
	    OptionsThemes.dirlist(OptionsThemes.getWorkingDir());
	    // The list was shown before the external themes were added to it.
	    ((BaseAdapter) ((ListView) findViewById(android.R.id.list)).getAdapter()).notifyDataSetChanged();
	    // Hidden only after the refresh, so the loading layout stays visible for the whole scan.
	    findViewById(R.id.loadLayout).setVisibility(View.GONE);
	}
    };

    /**
     * Adds two action bar items with ids 0 and 1, each carrying an ACTION_VIEW intent for a web
     * page and shown with its text. onMenuItemSelected matches on these ids.
     * FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
	// Create your theme intent
	Intent createIntent = new Intent(Intent.ACTION_VIEW);
	createIntent.setData(Uri
		.parse("http://ssb-site.example/create-your-theme/"));
	createIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	menu.add(0, 0, 0, "Create one").setIntent(createIntent)
		.setIcon(R.drawable.create_theme)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

	// Download more themes intent
	Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
	downloadIntent.setData(Uri.parse("http://ssb-site.example/themes"));
	downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	menu.add(0, 1, 1, "Download more").setIntent(downloadIntent)
		.setIcon(R.drawable.down_theme)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId,
	    com.actionbarsherlock.view.MenuItem item) {
	// Items 0 and 1 start the intent attached in onCreateOptionsMenu. Any other id goes straight
	// to the superclass.
	if (item.getItemId() == 0) {
	    startActivity(item.getIntent());
	} else if (item.getItemId() == 1) {
	    startActivity(item.getIntent());
	}
	return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(
	    com.actionbarsherlock.view.MenuItem item) {
	// Up acts as Back; the other items start their intents.
	if (item.getItemId() == android.R.id.home)
	    onBackPressed();
	// Returns true for every item, marking it handled whether or not it was Up.
	return true;
    }

    @Override
    protected void onResume() {
	super.onResume();
	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	Options.prefs2APP(this);
	// Only when onDestroy has cleared the static list since it was last filled. In that case it
	// rebuilds the built-in names and schedules the external scan again, as onCreate does.
	if (listValues == null) {
	    listValues = new ArrayList<String>();
	    String[] miniList = getResources().getStringArray(
		    R.array.optionsThemes);
	    for (String element : miniList) {

		listValues.add(element);
	    }
	    loader.post(load_external_themes);
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Clearing the static list means the next onCreate starts a new list instead of appending the
	// built-in names again. getCount needs a non-null list, so the adapter must not be asked for
	// rows once this has run.
	listValues = null;
    }

    /**
     * List fragment that renders listValues. Its adapter is created once the hosting activity
     * exists.
     */
    public static class ThemeList extends SherlockListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // When the premium check returns a value equal to Secure.ANDROID_ID, the fragment's root
	    // view loses all four margins. The cast requires the root's layout params to be
	    // MarginLayoutParams.
	    if (Options.preferencias.isPremiumUser().equals(
		    Secure.ANDROID_ID)) {
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView()
			.getLayoutParams();
		mlp.setMargins(0, 0, 0, 0);
		getView().setLayoutParams(mlp);
	    }
	    setListAdapter(new OptionsListAdapter());
	}

	/**
	 * Adapter over the shared listValues: each position maps to one row, and the position itself
	 * serves as both item and id.
	 */
	class OptionsListAdapter extends BaseAdapter {
	    private Context mContext;

	    public OptionsListAdapter() {
		// Taken from the static field, so the activity's onCreate must run before the fragment
		// builds this adapter.
		mContext = OptionsThemes.context;
	    }

	    @Override
	    public int getCount() {
		// Reads the current size on every call, so rows appended by the external scan appear after
		// notifyDataSetChanged.
		return listValues.size();
	    }

	    @Override
	    public Object getItem(int position) {
		// The position is returned boxed as the item; no theme object is exposed here.
		return position;
	    }

	    @Override
	    public long getItemId(int position) {
		return position;
	    }

	    /**
	     * Inflates a new row on every call and ignores convertView. Positions 0 to 13 take their
	     * label from listValues and their preview from the built-in theme that selectIconTheme
	     * returns. Any later position is an external theme read from disk. Ticking a row's
	     * checkbox stores that row's position as the current theme. Nothing here sets the checkbox
	     * from the stored preference.
	     */
	    @Override
	    public View getView(final int position, View convertView,
		    ViewGroup parent) {

		View view;
		Theme bb;
		switch (position) {
		case 0:
		    // BUILT IN THEMES
		    // 0 MEIZU, 1 MIUI, 2 HONEYCOMB, 3 GINGER, 4 OPTIMUS, 5
		    // WINPH, 6 CLOUDY, 7 ICECREAM
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    // A new theme object is built for each row only to read its preview image for the
		    // thumbnail.
		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);
		    ((ImageView) view.findViewById(R.id.imageView3))
			    .setImageResource(R.drawable.bullet_ok);
		    ((ImageView) view.findViewById(R.id.imageView4))
			    .setImageResource(R.drawable.bullet_ok);

		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    // Only a tick stores anything; unticking leaves the saved theme as it was.
				    if (isChecked)
					Options.preferencias.setCurrentTheme(0);
				}
			    });
		    break;

		// Unlike case 0, cases 1 to 13 mark only imageView2 with bullet_ok and leave imageView3
		// and imageView4 as the layout defines them.
		case 1:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);
		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(1);
				}
			    });

		    break;

		case 2:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);

		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(2);
				}
			    });
		    break;

		case 3:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);

		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(3);
				}
			    });
		    break;

		case 4:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);

		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(4);
				}
			    });
		    break;

		case 5:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);
		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(5);
				}
			    });
		    break;

		case 6:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);

		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(6);
				}
			    });
		    break;

		case 7:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);
		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(7);
				}
			    });
		    break;

		case 8:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);
		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(8);
				}
			    });
		    break;

		case 9:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);

		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(9);
				}
			    });
		    break;

		case 10:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);

		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(10);
				}
			    });

		    break;
		case 11:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);

		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(11);
				}
			    });

		    break;
		case 12:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);

		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(12);
				}
			    });

		    break;
		// Last built-in case. It must stay in step with selectIconTheme, whose cases also stop at
		// 13 and fall back to its first theme beyond that.
		case 13:
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);

		    ((TextView) view.findViewById(R.id.textView1))
			    .setText(listValues.get(position));

		    bb = selectIconTheme(position);
		    ((ImageView) view.findViewById(R.id.imageView1))
			    .setImageDrawable(new BitmapDrawable(BitmapUtils
				    .getBitmap(bb.get_theme_preview())));

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);

		    ((CheckBox) view.findViewById(R.id.checkBox1))
			    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked) {
				    if (isChecked)
					Options.preferencias.setCurrentTheme(13);
				}
			    });

		    break;

		// EXTERNAL THEMES
		default:
		    // External theme: the label at this position is a folder name under the working
		    // directory, and up to three serialized files inside it are read.
		    view = LayoutInflater.from(mContext).inflate(
			    R.layout.choice_twolist_item, parent, false);
		    // Type 0 reads icons.bin into BarService.theme. If the file cannot be opened or read,
		    // this row becomes a blank entry that cannot be selected.
		    if (load2APP(BarService.theme,
			    listValues.get(position) + "/icons.bin", 0)) {

			// The folder name splits at its first dot: maker.Neon gives author maker and name
			// Neon, shown as Neon by maker. dirlist adds only names that contain a dot, so for its
			// entries indexOf finds one.
			String author = listValues.get(position).substring(
				0, listValues.get(position).indexOf("."));
			String name = listValues.get(position).substring(
				listValues.get(position).indexOf(".") + 1,
				listValues.get(position).length());

			((TextView) view.findViewById(R.id.textView1))
				.setText(name + " by " + author);

			// The preview comes from the object just deserialized into BarService.theme, not from
			// a built-in class.
			Bitmap bitmap = BitmapUtils
				.getPureBitmap(BarService.theme.theme_preview);
			((ImageView) view.findViewById(R.id.imageView1))
				.setImageBitmap(bitmap);

			((CheckBox) view.findViewById(R.id.checkBox1))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				    @Override
				    public void onCheckedChanged(
					    CompoundButton buttonView,
					    boolean isChecked) {
					if (isChecked) {
					    // Unlike built-in rows, the folder name is saved too, before the row index
					    // is stored as the current theme.
					    Options.preferencias
						    .setExt_dir(listValues
							    .get(position));
					    Options.preferencias
						    .setCurrentTheme(position);
					}
				    }
				});
		    } else {
			// Without a readable icons.bin, the checkbox is hidden and the row is returned with no
			// label, preview or bullets set; backgrounds and toggles are not read.
			view.findViewById(R.id.checkBox1)
				.setVisibility(View.INVISIBLE);
			break;
		    }

		    ((ImageView) view.findViewById(R.id.imageView2))
			    .setImageResource(R.drawable.bullet_ok);

		    // Type 1 reads backgrounds.bin. load2APP can return true and still null the field when
		    // bar_background is missing, which is why the field is also checked for null.
		    if (load2APP(BarService.bgs, listValues.get(position)
			    + "/backgrounds.bin", 1) && BarService.bgs != null) {
			((ImageView) view.findViewById(R.id.imageView3))
				.setImageResource(R.drawable.bullet_ok);
		    } else {
			((ImageView) view.findViewById(R.id.imageView3))
				.setImageResource(R.drawable.bullet_ko);
			// A failed read leaves the previous value in the field; nulling it stops an earlier
			// theme's backgrounds from standing in for this one's.
			BarService.bgs = null;
		    }

		    // Type 2 reads toggles.bin, with the same rule: true from load2APP is not enough if
		    // the object lacked its airplane-off toggle and was discarded.
		    if (load2APP(BarService.tggs, listValues.get(position)
			    + "/toggles.bin", 2) && BarService.tggs != null) {
			((ImageView) view.findViewById(R.id.imageView4))
				.setImageResource(R.drawable.bullet_ok);
		    } else {
			((ImageView) view.findViewById(R.id.imageView4))
				.setImageResource(R.drawable.bullet_ko);
			// As with backgrounds, a value loaded for an earlier row must not outlive a failed
			// read of this theme's toggles.
			BarService.tggs = null;
		    }

		    break;
		}

		return view;
	    }
	}
    }

    /**
     * Maps a built-in position to a new instance of its theme class; the case numbers match the
     * adapter's rows 0 to 13. Any other position, including a negative one, falls back to the same
     * class as position 0, so the result is never null.
     */
    public static Theme selectIconTheme(int position) {
	Theme selection;
	switch (position) {
	case 0:
	    selection = new Ssb_meizu();
	    break;
	case 1:
	    selection = new Ssb_miui();
	    break;
	case 2:
	    selection = new Ssb_honeycomb();
	    break;
	case 3:
	    selection = new Ssb_gingerbread();
	    break;
	case 4:
	    selection = new Ssb_optimus();
	    break;
	case 5:
	    selection = new Ssb_wp7();
	    break;
	case 6:
	    selection = new Ssb_cloudy();
	    break;
	case 7:
	    selection = new Ssb_icecream();
	    break;
	case 8:
	    selection = new Ssb_touchwiz();
	    break;
	case 9:
	    selection = new Ssb_ginger_red();
	    break;
	case 10:
	    selection = new Ssb_circle();
	    break;
	case 11:
	    selection = new Ssb_xarc();
	    break;
	case 12:
	    selection = new Ssb_mblur();
	    break;
	case 13:
	    selection = new Ssb_tron();
	    break;
	default:
	    selection = new Ssb_meizu();
	    break;
	}
	return selection;
    }

    /**
     * Deserializes one object from a file under the working directory into the BarService static
     * field chosen by type: 0 for icons, 1 for backgrounds, 2 for toggles. Returns true if the
     * stream opened and the read and cast succeeded, even when the object is then dropped for
     * lacking a key field. Returns false on any exception, such as a missing file or a wrong
     * class, and leaves the field as it was. Any other type opens the file and reads nothing.
     */
    public static boolean load2APP(Object clazz, String dir, int type) {
	// dir is a path relative to the working directory, for example maker.Neon/icons.bin.
	File bin = new File(getWorkingDir() + "/" + dir);
	// try-with-resources closes the stream on every exit path, including the exception path.
	// ThemeInputStream is an ObjectInputStream, so readObject below goes through it.
	try (ObjectInputStream in = new ThemeInputStream(new FileInputStream(
		bin))) {
	    switch (type) {
	    case 0:
		BarService.theme = (ThemeIcons) in.readObject();
		break;
	    case 1:
		BarService.bgs = (ThemeBackgrounds) in.readObject();
		// A backgrounds object without a bar background is treated as absent. If the object read
		// here is null, this line throws, the exception is caught, and the method returns false.
		if (BarService.bgs.bar_background == null)
		    BarService.bgs = null;
		break;
	    case 2:
		BarService.tggs = (ThemeToggles) in.readObject();
		// A toggles object without the airplane-off image is treated as absent and logged.
		if (BarService.tggs.toggle_airplane_off == null) {
		    Log.d("SSB", "toggles null");
		    BarService.tggs = null;
		}
		break;

	    default:
		break;
	    }

	    // Also reached when the field was just nulled, so callers check the field as well as the
	    // result.
	    return true;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * Appends to listValues each entry of fname whose name contains a dot and for which an
     * installed package named ssb.addon. plus that name exists; for folder maker.Neon that is
     * package ssb.addon.maker.Neon. Entries are added in the order File.list returns them, which
     * is not guaranteed to be sorted. If the directory is missing or cannot be listed, list
     * returns null and nothing is added.
     */
    private static void dirlist(String fname) {
	// get packages
	PackageManager pm = context.getPackageManager();
	// Queried once per scan and then compared against every entry.
	List<ApplicationInfo> packages = pm
		.getInstalledApplications(PackageManager.GET_META_DATA);

	File dir = new File(fname);
	String[] names = dir.list();
	if (names != null) {
	    for (int i = 0; i < names.length; i++) {
		// Reset for each entry and set when any installed package name matches.
		boolean contiene = false;
		if (names[i].contains(".")) {

		    for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals("ssb.addon."
				+ names[i])) {
			    contiene = true;
			}
		    }
		    if (contiene) {
			listValues.add(names[i]);
		    }
		}
	    }
	}
    }

    /**
     * External storage root joined with PATH; every theme file path in this class is built from
     * it.
     */
    private static String getWorkingDir() {
	return Environment.getExternalStorageDirectory().toString() + PATH;
    }
}
