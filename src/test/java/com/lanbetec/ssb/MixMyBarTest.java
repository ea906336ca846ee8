/*
 * Robolectric tests that work the Mix My Bar editors: the list screen, the drag-and-drop grid and
 * the advanced screen. Each test then reads back two things: the element lists serialized into the
 * "com.lanbetec.ssb" shared preferences, and the children of the running bar's group views. Each
 * test acts on a screen through rows, spinners or dispatched touches, lets queued work run with
 * idle or await, and only then asserts. Group lookups read the static bar view in BarService, so
 * each test starts the bar before it reads a group.
 */
package com.lanbetec.ssb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.lanbetec.ssb.o.BatteryLife;
import com.lanbetec.ssb.o.Clock;
import com.lanbetec.ssb.o.Temp;
import com.lanbetec.ssb.options4.OptionsAdvanced;
import com.lanbetec.ssb.options4.OptionsMixMyBar;
import com.lanbetec.util.ObjectSerializer;
import com.lanbetec.util.dragdrop.DragActivity;
import com.lanbetec.util.dragdrop.ImageCell;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import weather.WeatherService;

public class MixMyBarTest extends BarTestBase {

	/**
	 * Returns the laid-out row at this position of the screen's android.R.id.list.
	 * ListView.getChildAt gives null for a position outside the rows laid out so far.
	 */
	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		return list.getChildAt(position);
	}

	/**
	 * Finds a container inside the running bar by id. The cast assumes the id names a ViewGroup,
	 * and an id the bar does not hold gives null.
	 */
	private static ViewGroup group(int id) {
		return (ViewGroup) BarService.status_bar.findViewById(id);
	}

	/**
	 * Turns the string stored under key in the private "com.lanbetec.ssb" preferences back into
	 * elements. The cast is unchecked, so a value of another type only fails when one of its
	 * entries is used as an Element.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<Element> stored(String key) throws Exception {
		return (ArrayList<Element>) ObjectSerializer.deserialize(
				app.getSharedPreferences("com.lanbetec.ssb", 0).getString(key, null));
	}

	/** J8: the save reaches the running bar, each group in the order the editor shows. */
	@Test
	public void mixMyBarBuildsTheBarFromTheGroups() throws Exception {
		// Set before startBar, so the bar is built with Mix My Bar already on.
		prefs().setMix_my_bar(true);
		startBar();
		OptionsMixMyBar mmb = Robolectric.buildActivity(OptionsMixMyBar.class).setup().get();
		idle();
		((CheckBox) row(mmb, 0).findViewById(R.id.checkBox1)).setChecked(true);
		// Row 0 is the group whose checkbox was just ticked. Each drop-down view of its spinner
		// carries one element's own checkbox and its up and down buttons.
		Spinner left = (Spinner) row(mmb, 0).findViewById(R.id.spinner1);
		for (int element : new int[] { 0, 1, 2 }) // battery, carrier, clock
			((CheckBox) left.getAdapter().getDropDownView(element, null, left).findViewById(R.id.checkBox1)).setChecked(true);
		// Each drop-down view is fetched afresh by position, so an index names a slot at that
		// moment, not a fixed element. The trace assumes down swaps with the next slot: B,C,K
		// becomes C,B,K, then C,K,B, then K,C,B, then C,K,B. That gives clock at 1 and battery at
		// 2, as asserted below.
		for (int index : new int[] { 0, 1, 0, 0 }) // battery down twice, carrier down, clock down
			left.getAdapter().getDropDownView(index, null, left).findViewById(R.id.down).performClick();
		// The listener is called directly, with no real drag of the seek bar. The first call is
		// the edit step and the second the save, so both come before anything is stored.
		SeekBar mode = (SeekBar) mmb.findViewById(R.id.seekBar1);
		shadowOf(mode).getOnSeekBarChangeListener().onStopTrackingTouch(mode); // edit
		shadowOf(mode).getOnSeekBarChangeListener().onStopTrackingTouch(mode); // save
		// The save counts as finished once the editing layout leaves the visible state; only then
		// is the stored list read.
		await(100, () -> mmb.findViewById(R.id.linearLayout1).getVisibility() != View.VISIBLE);
		// countEnabled counts enabled flags, so this check does not depend on whether unticked
		// elements are stored as well.
		assertEquals(3, countEnabled(stored("leftArrayList")));

		// The bar's left group holds the three views in the edited order, while the center group
		// stays empty because nothing was placed there.
		ViewGroup leftGroup = group(R.id.leftGroup);
		assertEquals(3, leftGroup.getChildCount());
		assertTrue(leftGroup.getChildAt(1) instanceof Clock);
		assertTrue(leftGroup.getChildAt(2) instanceof BatteryLife);
		assertEquals(0, group(R.id.centerGroup).getChildCount());
	}

	/**
	 * Sends one touch at a view's centre in window coordinates, through the decor view, so the
	 * drag layer handles it as a real touch. For example, a 40 by 40 view at (100, 20) is touched
	 * at (120, 40). An unlaid view has size 0, and the touch then lands on its top-left corner.
	 */
	private static void touch(Activity activity, int action, View at) {
		int[] loc = new int[2];
		at.getLocationInWindow(loc);
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
				loc[0] + at.getWidth() / 2f, loc[1] + at.getHeight() / 2f, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(e);
	}

	/** J9: an element dragged onto a cell is saved in that cell's group and turns Mix My Bar on. */
	@Test
	public void dragAndDropPlacesElementsInGroups() throws Exception {
		startBar();
		// visible() attaches the window so cells get real positions for touch. The controller is
		// kept so the finally block can take the screen down.
		ActivityController<DragActivity> editor = Robolectric.buildActivity(DragActivity.class).setup().visible();
		Activity drag = editor.get();
		idle();
		ViewGroup host = (ViewGroup) drag.findViewById(R.id.hostZone);
		ViewGroup grid = (ViewGroup) drag.findViewById(R.id.image_grid_view);
		// The drag below relies on these indexes. Host cell 2 holds the clock, whose stored id is
		// 2, and grid cell 7 is an empty slot of the center group.
		assertEquals(15, host.getChildCount());
		assertEquals(15, grid.getChildCount());
		try {
			View clock = host.getChildAt(2), cell = grid.getChildAt(7);
			// Down, move and up, in this order, make one drag from the clock's host cell to grid
			// cell 7. Afterwards the two cells have traded emptiness.
			touch(drag, MotionEvent.ACTION_DOWN, clock);
			touch(drag, MotionEvent.ACTION_MOVE, cell);
			touch(drag, MotionEvent.ACTION_UP, cell);
			assertFalse(((ImageCell) cell).mEmpty);
			assertTrue(((ImageCell) clock).mEmpty);

			// Grid cell 7 lies in the center group, so the clock is saved there and the left list
			// stays empty.
			shadowOf(drag).clickMenuItem(0); // Save
			idle();
			ArrayList<Element> center = stored("centerArrayList");
			assertEquals(1, center.size());
			assertEquals(2, center.get(0).id);
			assertTrue(stored("leftArrayList").isEmpty());
			assertTrue(prefs().isMix_my_bar());
			assertTrue(group(R.id.centerGroup).getChildAt(0) instanceof Clock);
		} finally {
			// Runs even when an assertion fails, so the visible editor is paused and stopped
			// before the next test.
			editor.pause().stop();
		}
	}

	@Test
	public void dropsFollowTheGroupBoundsAndSkipFullCells() throws Exception {
		startBar();
		ActivityController<DragActivity> editor = Robolectric.buildActivity(DragActivity.class).setup().visible();
		Activity drag = editor.get();
		idle();
		ViewGroup host = (ViewGroup) drag.findViewById(R.id.hostZone);
		ViewGroup grid = (ViewGroup) drag.findViewById(R.id.image_grid_view);
		try {
			// Each pair is a host cell and a grid cell. The stored lists show that grid 4 belongs
			// to the left group and grid 10 to the right.
			int[][] moves = { { 0, 4 }, { 5, 10 }, { 1, 10 } }; // battery, alarm, then the carrier onto the alarm
			for (int[] move : moves) {
				touch(drag, MotionEvent.ACTION_DOWN, host.getChildAt(move[0]));
				touch(drag, MotionEvent.ACTION_MOVE, grid.getChildAt(move[1]));
				touch(drag, MotionEvent.ACTION_UP, grid.getChildAt(move[1]));
			}
			// The carrier's host cell is still full, so the drop onto the already filled cell 10
			// was refused and the carrier stayed where it was.
			assertFalse(((ImageCell) host.getChildAt(1)).mEmpty);
			shadowOf(drag).clickMenuItem(0);
			idle();
			// Left holds the battery (id 0) and right only the alarm (id 5). The refused carrier
			// is saved nowhere.
			assertEquals(0, stored("leftArrayList").get(0).id);
			assertEquals(1, stored("rightArrayList").size());
			assertEquals(5, stored("rightArrayList").get(0).id);
			assertTrue(stored("centerArrayList").isEmpty());

			// after a save the grid cells keep their numbers: the clock onto empty cell 3
			touch(drag, MotionEvent.ACTION_DOWN, host.getChildAt(2));
			// The clock comes at index 1 of the left list, after the battery at cell 4, even
			// though cell 3 comes before cell 4. Its position field keeps the grid number 3.
			touch(drag, MotionEvent.ACTION_MOVE, grid.getChildAt(3));
			touch(drag, MotionEvent.ACTION_UP, grid.getChildAt(3));
			shadowOf(drag).clickMenuItem(0);
			idle();
			assertEquals(2, stored("leftArrayList").get(1).id);
			assertEquals(3, stored("leftArrayList").get(1).position);
		} finally {
			editor.pause().stop();
		}
	}

	/** J22: the advanced screen's layout and Mix My Bar rows reach the bar. */
	@Test
	public void advancedLayoutAndMixMyBarRows() {
		startBar();
		OptionsAdvanced advanced = Robolectric.buildActivity(OptionsAdvanced.class).setup().get();
		idle();
		((Spinner) row(advanced, 0).findViewById(R.id.spinner1)).setSelection(3);
		// Row 0's spinner writes the layout number straight into the prefs, and the running bar is
		// rebuilt with that layout.
		idle();
		assertEquals(3, prefs().getLayout());
		// t_invert puts the notifications on the right
		ViewGroup right = (ViewGroup) BarService.status_bar.findViewById(777).getParent();
		assertEquals(right.getParent(), ((ViewGroup) BarService.status_bar.getChildAt(0)).getChildAt(0));
		assertEquals(1, ((ViewGroup) right.getParent()).indexOfChild(right));

		((CheckBox) row(advanced, 1).findViewById(R.id.checkBox1)).setChecked(true);
		// Ticking row 1 turns Mix My Bar on, and the running bar then holds a left group.
		idle();
		assertTrue(prefs().isMix_my_bar());
		assertNotNull(BarService.status_bar.findViewById(R.id.leftGroup));
		// Row 2's button opens the drag-and-drop editor. The intent is read from Robolectric's
		// record instead of being launched.
		row(advanced, 2).findViewById(R.id.button1).performClick();
		assertEquals(DragActivity.class.getName(), shadowOf(advanced).getNextStartedActivity().getComponent().getClassName());
	}

	/** J7: the temperature element shows the weather service's reading in the chosen unit. */
	@Test
	public void temperatureElementShowsTheReading() throws Exception {
		// The weather service holds one reading for "Valencia, Spain" and is started on port 8765.
		// The finally block stops it whatever the outcome.
		WeatherService weather = new WeatherService();
		weather.store("Valencia, Spain", "20", "Rain");
		weather.start(8765);
		try {
			// Id 14 is the temperature element, as the Temp cast below requires. It is serialized
			// into the right list before the bar starts, so the bar finds it when it builds its
			// groups.
			Element temp = new Element();
			temp.id = 14;
			temp.enabled = true;
			ArrayList<Element> right = new ArrayList<Element>();
			right.add(temp);
			app.getSharedPreferences("com.lanbetec.ssb", 0).edit().putString("rightArrayList", ObjectSerializer.serialize(right)).commit();
			Preferencias p = prefs();
			// A false unit gives Fahrenheit, as the expected text shows: 20 °C becomes 20 × 9 / 5
			// + 32 = 68, shown as "68°F".
			p.setEnabled_group2(true);
			p.setWeatherUnit(false);
			p.setMix_my_bar(true);
			startBar();
			Temp shown = (Temp) group(R.id.rightGroup).getChildAt(0);
			// awaitText lets the fetched reading reach the view before the text is compared.
			awaitText(shown);
			assertEquals("68\u00B0F", shown.getText().toString());
		} finally {
			weather.stop();
		}
	}

	/**
	 * Counts the entries whose enabled flag is set. An empty list gives 0.
	 */
	private static int countEnabled(ArrayList<Element> list) {
		int n = 0;
		for (Element e : list) if (e.enabled) n++;
		return n;
	}
}
