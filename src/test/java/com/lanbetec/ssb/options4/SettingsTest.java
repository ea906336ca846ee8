/*
 * Robolectric tests that drive the settings screens and check three things: what they store in
 * Preferencias, which files they write under Android/data/com.lanbetec.ssb on external storage,
 * and what the running bar then shows. Rows are reached through each screen's android.R.id.list
 * and then clicked or ticked. Dialogs are taken from ShadowDialog, and started screens are read
 * from recorded intents instead of being launched. Picked pictures arrive through the nested
 * Gallery provider. Premium state comes from TestStore, and adsOnlyWithoutPremium builds a second
 * screen after buying to see the change.
 */
package com.lanbetec.ssb.options4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdView;
import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.BarTestBase;
import com.lanbetec.ssb.Preferencias;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.o.Carrier;
import com.lanbetec.ssb.o.NotificationCounter;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.themes.Ssb_gingerbread;
import com.lanbetec.ssb.themes.Ssb_tron;
import com.lanbetec.util.BitmapUtils;
import com.lanbetec.util.component.HtmlPicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Native graphics make compress, decodeFile and getPixel work on real pixel data, which the colour
 * checks rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends BarTestBase {

	private static View row(android.app.Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		return list.getChildAt(position);
	}

	/**
	 * Class name of the next started activity that was recorded. If nothing was started,
	 * getNextStartedActivity gives null and this throws, so call it only where a start is
	 * expected.
	 */
	private static String started(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * A file in the app's data folder on external storage. Its parent folders are created first,
	 * e.g. "fonts/a.ttf" creates the fonts folder, so callers can write at once.
	 */
	private static File dataFile(String name) {
		File file = new File(Environment.getExternalStorageDirectory(), "Android/data/com.lanbetec.ssb/" + name);
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * Assumes the background is a BitmapDrawable; a colour background makes the cast throw
	 * ClassCastException.
	 */
	private static Bitmap background(View v) {
		return ((BitmapDrawable) v.getBackground()).getBitmap();
	}

	/** J20: the general screen's switches and colour pickers reach the prefs. */
	@Test
	public void generalSettingsAreStored() {
		OptionsGeneral general = Robolectric.buildActivity(OptionsGeneral.class).setup().get();
		idle();
		((CheckBox) row(general, 0).findViewById(R.id.checkBox1)).setChecked(false);
		// Each checkbox writes its pref at once, with no idle: row 0 sets onBoot, row 1
		// notification and row 2 illusory.
		assertFalse(prefs().isOnBoot());
		((CheckBox) row(general, 1).findViewById(R.id.checkBox1)).setChecked(false);
		assertFalse(prefs().isNotification());
		((CheckBox) row(general, 2).findViewById(R.id.checkBox1)).setChecked(true);
		assertTrue(prefs().isIllusory());

		// Row 6 opens a list of colour modes, and item 1 opens an HtmlPicker. Dismissing the
		// picker after typing #FF0000 stores red.
		row(general, 6).performClick();
		AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(modes).clickOnItem(1);
		HtmlPicker picker = (HtmlPicker) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		find(picker.getWindow().getDecorView(), EditText.class).setText("#FF0000");
		picker.dismiss();
		idle();
		assertEquals(Color.RED, prefs().getBackgroundColor());
	}

	/** Hands out a picked picture, as a document provider does: its rows hold no file path. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Returns one row that holds only the display name, the URI's last path segment, so a
		 * reader finds no path column.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[] { "_display_name" });
			rows.addRow(new Object[] { uri.getLastPathSegment() });
			return rows;
		}
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		/**
		 * Every URI is reported as PNG, and insert, delete and update change nothing.
		 */
		public String getType(Uri uri) { return "image/png"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Writes a 64 by 64 picture of one colour to picked.png, clicks the row, and answers the
	 * chooser it started with OK and a gallery URI for that file. Each pick reuses the same file
	 * name, so it overwrites the previous picture.
	 */
	private static void pick(android.app.Activity screen, View row, int color) throws Exception {
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		File file = dataFile("picked.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		row.performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(chooser, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery" + file.getPath())));
	}

	/** The colour at the saved image's corner, 0 while there is none. */
	private static int savedColor(String name) {
		// decodeFile gives null for a missing or unreadable file, so no save reads as 0. No opaque
		// colour picked here equals 0.
		Bitmap saved = BitmapFactory.decodeFile(dataFile(name).getPath());
		return saved == null ? 0 : saved.getPixel(0, 0);
	}

	/** J11, J21: a second image picked in the same visit is saved too, for the bar and the panel. */
	@Test
	public void everyPickedImageIsSaved() throws Exception {
		// Registers Gallery under the authority "gallery", which matches the URIs that pick
		// builds.
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		OptionsGeneral general = Robolectric.buildActivity(OptionsGeneral.class).setup().get();
		com.lanbetec.ssb.options4.icons.PanelOptions panel =
				Robolectric.buildActivity(com.lanbetec.ssb.options4.icons.PanelOptions.class).setup().get();
		idle();
		// Two colours in one visit, so the green check can pass only if the second pick is saved
		// over the first.
		for (int color : new int[] { Color.RED, Color.GREEN }) {
			pick(general, row(general, 3), color);
			// The saved file appears only after the result is handled, so each check first waits
			// on its corner colour. Row 3 of the general screen saves "bg", and row 2 of the panel
			// screen saves "bgp".
			await(400, () -> savedColor("bg") == color);
			assertEquals(color, savedColor("bg"));
			pick(panel, row(panel, 2), color);
			await(400, () -> savedColor("bgp") == color);
			assertEquals(color, savedColor("bgp"));
		}
	}

	/** J21: the panel screen's font row stores the font. */
	@Test
	public void panelFontIsStored() {
		com.lanbetec.ssb.options4.icons.PanelOptions panel =
				Robolectric.buildActivity(com.lanbetec.ssb.options4.icons.PanelOptions.class).setup().get();
		idle();
		ListView list = (ListView) panel.findViewById(android.R.id.list);
		// Row 8 is built from the adapter, since getChildAt covers only laid-out rows. The
		// spinner's selected position is stored as the panel font number.
		Spinner font = (Spinner) list.getAdapter().getView(8, null, list).findViewById(R.id.spinner1);
		font.setSelection(3);
		idle();
		assertEquals(3, prefs().getPanelTextFont());
	}

	/**
	 * J21: the fonts folder's fonts are listed once, with those added while away; a saved one is
	 * selected when its row is built, and a chosen one is stored with its folder.
	 */
	@Test
	public void folderFontsAreListedOnceAndStored() throws Exception {
		// An empty a.ttf file in the fonts folder is enough for it to be listed.
		new FileOutputStream(dataFile("fonts/a.ttf")).close();
		Preferencias p = prefs();
		p.setPanelTextFont(9);
		// The static fontlist is cleared so that a list kept from an earlier test does not leave
		// out a.ttf. Font 9 was saved just before.
		ReflectionHelpers.setStaticField(com.lanbetec.ssb.options4.icons.PanelOptions.class, "fontlist", null);
		ActivityController<com.lanbetec.ssb.options4.icons.PanelOptions> screen =
				Robolectric.buildActivity(com.lanbetec.ssb.options4.icons.PanelOptions.class).setup();
		ListView list = (ListView) screen.get().findViewById(android.R.id.list);
		Spinner font = (Spinner) list.getAdapter().getView(8, null, list).findViewById(R.id.spinner1);
		// Laid out by hand so the spinner has a selected view to pass to its listener.
		font.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		font.layout(0, 0, 300, 60);
		// The saved 9 is selected when the row is built. a.ttf is item 9, and the list has 10
		// items until b.ttf arrives.
		assertEquals(9, font.getSelectedItemPosition());
		assertEquals("a.ttf", font.getSelectedItem());
		// The listener is called directly with position 9. The stored path ends in /fonts/a.ttf,
		// so the folder is kept with the name.
		font.getOnItemSelectedListener().onItemSelected(font, font.getSelectedView(), 9, 9);
		assertTrue(prefs().getPanelExtFont().endsWith("/fonts/a.ttf"));

		new FileOutputStream(dataFile("fonts/b.ttf")).close();
		// The first resume picks up b.ttf, making 11 items. The second resume must not add it
		// again; the await whose condition never holds only lets work run before the count is
		// checked.
		screen.pause().resume();
		await(100, () -> font.getCount() > 10);
		assertEquals(11, font.getCount());
		screen.pause().resume();
		await(5, () -> false);
		assertEquals(11, font.getCount());
		screen.destroy();
	}

	/** J21: a crop that brings back no image is not reported as saved. */
	@Test
	public void emptyCropIsNotSaved() {
		com.lanbetec.ssb.options4.icons.Notification notices =
				Robolectric.buildActivity(com.lanbetec.ssb.options4.icons.Notification.class).setup().get();
		ListView list = (ListView) notices.findViewById(android.R.id.list);
		// Row 6 starts a crop for result. An OK answer with an empty intent brings back no image,
		// so the latest toast must not be the saved message.
		list.getAdapter().getView(6, null, list).performClick();
		Intent crop = shadowOf(notices).getNextStartedActivityForResult().intent;
		shadowOf(notices).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent());
		assertNotEquals(app.getString(R.string.options_general_background_saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void htmlPickerKeepsTheColourForTextThatIsNoColour() {
		OptionsGeneral general = Robolectric.buildActivity(OptionsGeneral.class).setup().get();
		// The picker starts at blue. Text that is no colour leaves it at blue, and "00ff00" with
		// no leading # still reads as green.
		HtmlPicker picker = new HtmlPicker(general, Color.BLUE);
		find(picker.getWindow().getDecorView(), EditText.class).setText("not a colour");
		assertEquals(Color.BLUE, picker.getColor());
		find(picker.getWindow().getDecorView(), EditText.class).setText("00ff00");
		assertEquals(Color.GREEN, picker.getColor());
	}

	/** J11: the bar shows the picked image, else the chosen colour. */
	@Test
	public void barBackgroundFromImageOrColour() throws Exception {
		// A 320 by 24 magenta PNG is written as "bg". With the wallpaper flag on and
		// Options.prefs2APP run before start, the bar shows the image, so pixel (5, 5) is magenta.
		Bitmap picked = Bitmap.createBitmap(320, 24, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.MAGENTA);
		FileOutputStream out = new FileOutputStream(dataFile("bg"));
		picked.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Preferencias p = prefs();
		p.setBackgroundColor(Color.BLUE);
		p.setWallpaper(true);
		Options.prefs2APP(app);
		startBar();
		assertEquals(Color.MAGENTA, background(bar()).getPixel(5, 5));

		OptionsGeneral general = Robolectric.buildActivity(OptionsGeneral.class).setup().get();
		idle();
		CheckBox useImage = (CheckBox) row(general, 4).findViewById(R.id.checkBox1);
		useImage.setChecked(false); // deletes the image
		// Ticking the box again finds no image, so the bar falls back to the stored blue as a
		// ColorDrawable.
		useImage.setChecked(true);
		idle();
		assertEquals(Color.BLUE, ((ColorDrawable) bar().getBackground()).getColor());
	}

	/** J12: a premium user's theme choice changes the bar's icons. */
	@Test
	public void themeChoiceChangesTheIcons() {
		// Bought before the options screen is built: without premium, row 2 starts nothing, as
		// themesAreLockedWithoutPremium shows.
		TestStore.buyPremium();
		startBar();
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		row(options, 2).performClick();
		assertEquals(OptionsThemes.class.getName(), started(options));
		OptionsThemes themes = Robolectric.buildActivity(OptionsThemes.class).setup().get();
		idle();
		((CheckBox) row(themes, 3).findViewById(R.id.checkBox1)).setChecked(true);
		// Ticking row 3 selects theme 3. Its notify-more icon becomes the background of the first
		// child of view 777, and sameAs compares the pixels.
		idle();
		assertEquals(3, prefs().getCurrentTheme());
		View icon = ((ViewGroup) bar().findViewById(777)).getChildAt(0);
		assertTrue(background(icon).sameAs(BitmapUtils.getPureBitmap(new Ssb_gingerbread().get_stat_notify_more())));
	}

	@Test
	public void themesAreLockedWithoutPremium() {
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		row(options, 2).performClick();
		assertNull(shadowOf(options).getNextStartedActivity());
	}

	private static void write(File file, Serializable object) throws Exception {
		// Creates the folders, then writes the object with Java serialization.
		file.getParentFile().mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(object);
		out.close();
	}

	/** Any serializable class but a theme's; reading it marks made. */
	static class NotATheme implements Serializable {
		/**
		 * Static so the test can see whether any reader deserialized the file. The test resets it
		 * before writing.
		 */
		static boolean made;

		/**
		 * Java serialization calls this private readObject when an instance is read back, so made
		 * turns true only if the file is deserialized.
		 */
		private void readObject(java.io.ObjectInputStream in) throws Exception {
			made = true;
		}
	}

	/**
	 * A theme folder with icons only: its icons, and the built-in backgrounds and toggles. A file
	 * holding another class is not read into it.
	 */
	@Test
	public void externalThemeFolderGivesTheIcons() throws Exception {
		ThemeIcons icons = new ThemeIcons();
		// icons.bin holds a ThemeIcons whose notify-more icon is taken from Ssb_tron, while
		// toggles.bin holds a NotATheme.
		icons.stat_notify_more = new Ssb_tron().get_stat_notify_more();
		write(dataFile("themes/ssb.neon/icons.bin"), icons);
		NotATheme.made = false;
		write(dataFile("themes/ssb.neon/toggles.bin"), new NotATheme());
		Preferencias p = prefs();
		// Theme 14 with ext_dir "ssb.neon" points the bar at themes/ssb.neon. The icon must match
		// the file's image, and toggles.bin must not be deserialized.
		p.setExt_dir("ssb.neon");
		p.setCurrentTheme(14);
		startBar();
		View icon = ((ViewGroup) bar().findViewById(777)).getChildAt(0);
		assertTrue(background(icon).sameAs(BitmapUtils.getPureBitmap(icons.stat_notify_more)));
		assertFalse(NotATheme.made);
	}

	/** J21: a row of an element's screen reaches the bar. */
	@Test
	public void carrierTextReachesTheBar() {
		Preferencias p = prefs();
		p.setLayout(4);
		startBar();
		OptionsVisibility elements = Robolectric.buildActivity(OptionsVisibility.class).setup().get();
		idle();
		// Rows 4 and 7 open the carrier and weather screens; only the recorded intents are
		// checked.
		row(elements, 4).performClick();
		assertEquals(com.lanbetec.ssb.options4.icons.Carrier.class.getName(), started(elements));
		row(elements, 7).performClick();
		assertEquals(com.lanbetec.ssb.options4.icons.Weather.class.getName(), started(elements));

		android.app.Activity carrier = Robolectric.buildActivity(com.lanbetec.ssb.options4.icons.Carrier.class).setup().get();
		idle();
		// Row 0 opens a text dialog. Its OK button stores "ACME", and after idle the bar's Carrier
		// view shows it.
		row(carrier, 0).performClick();
		AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
		find(text.getWindow().getDecorView(), EditText.class).setText("ACME");
		text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("ACME", ((TextView) find(bar(), Carrier.class)).getText().toString());
	}

	@Test
	public void weatherScreenStoresLocationAndUnit() {
		android.app.Activity weather = Robolectric.buildActivity(com.lanbetec.ssb.options4.icons.Weather.class).setup().get();
		idle();
		// Row 0's dialog stores the location, and unticking row 1 stores false as the weather
		// unit.
		row(weather, 0).performClick();
		AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
		find(text.getWindow().getDecorView(), EditText.class).setText("Oslo, Norway");
		text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		((CheckBox) row(weather, 1).findViewById(R.id.checkBox1)).setChecked(false);
		assertEquals("Oslo, Norway", prefs().getLocation());
		assertFalse(prefs().getWeatherUnit());
	}

	/** J23: the toggle size screen, reached from the elements list, keeps and stores the size. */
	@Test
	public void toggleSizeIsKeptAndStored() {
		Preferencias p = prefs();
		// The stored 1.5 must stay unchanged while the screen is built. Choosing spinner position
		// 2 then stores 1.0.
		p.setToggleSize(1.5f);
		OptionsVisibility elements = Robolectric.buildActivity(OptionsVisibility.class).setup().get();
		idle();
		row(elements, 6).performClick();
		assertEquals(OptionsToggles.class.getName(), started(elements));
		OptionsToggles toggles = Robolectric.buildActivity(OptionsToggles.class).setup().get();
		idle();
		assertEquals(1.5f, prefs().getToggleSize(), 0f);
		((Spinner) row(toggles, 0).findViewById(R.id.spinner1)).setSelection(2);
		idle();
		assertEquals(1.0f, prefs().getToggleSize(), 0f);
		// Row 1 opens the toggles' icon screen.
		row(toggles, 1).performClick();
		assertEquals(com.lanbetec.ssb.options4.icons.Toggles.class.getName(), started(toggles));
	}

	/** J24: the information rows open their dialogs; the last shows the version. */
	@Test
	public void informationRowsOpenTheirDialogs() {
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		// Tab 1 holds the information rows. executePendingTransactions makes its fragment's list
		// exist before the rows are read.
		options.getSupportActionBar().selectTab(options.getSupportActionBar().getTabAt(1));
		options.getSupportFragmentManager().executePendingTransactions();
		idle();
		String[] titles = app.getResources().getStringArray(R.array.optionsInformation);
		// Rows 0, 4 and 5 each open a web-view dialog titled by the same index of
		// optionsInformation. Row 2 shows the welcome dialog, and row 3's proceed button starts an
		// ACTION_VIEW intent.
		for (int position : new int[] { 0, 4, 5 }) {
			row(options, position).performClick();
			assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.webView1));
			assertEquals(titles[position], shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		}
		row(options, 2).performClick();
		assertEquals(app.getString(R.string.welcome), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		row(options, 3).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.proceed).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(options).getNextStartedActivity().getAction());
		// Row 6 shows the version string in its second text view.
		assertEquals(app.getString(R.string.options_version),
				((TextView) row(options, 6).findViewById(R.id.textView2)).getText().toString());
	}

	/** J25: the store answers unpaid, so premium stays locked; a paid answer unlocks it. */
	@Test
	public void buyingPremium() {
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		// Row 4 opens Buy2. The test store answers unpaid, so the not-purchased toast shows, the
		// premium field stays "0" and the screen stays open.
		row(options, 4).performClick();
		assertEquals(Buy2.class.getName(), started(options));
		Buy2 buy = Robolectric.buildActivity(Buy2.class).setup().get();
		TestStore.buyButton(buy).performClick();
		assertEquals(app.getString(R.string.not_purchased), ShadowToast.getTextOfLatestToast());
		assertEquals("0", prefs().isPremiumUser());
		assertFalse(buy.isFinishing());

		TestStore.buyPremium();
		// After buyPremium the premium field holds "android_id" instead of "0".
		assertEquals("android_id", prefs().isPremiumUser());
	}

	/** J26: settings screens carry an ad for non-premium users only. */
	@Test
	public void adsOnlyWithoutPremium() {
		OptionsGeneral general = Robolectric.buildActivity(OptionsGeneral.class).setup().get();
		// A non-premium screen has an AdView as the first child of adsop, while a screen built
		// after buying has no children there.
		assertTrue(((LinearLayout) general.findViewById(R.id.adsop)).getChildAt(0) instanceof AdView);
		TestStore.buyPremium();
		general = Robolectric.buildActivity(OptionsGeneral.class).setup().get();
		assertEquals(0, ((LinearLayout) general.findViewById(R.id.adsop)).getChildCount());
	}
}
