/*
 * Lets the user choose and order the elements of a bar's three groups (left, center and right) and
 * switch each group on or off. onCreate fills the three static lists, either from serialized
 * strings in the "com.lanbetec.ssb" preferences or, when none is stored, from R.array.elemToMMB
 * with every element disabled. MixMyBarList shows one row per label. Its first three rows each
 * pair a group checkbox, which writes to Options.preferencias, with a spinner whose drop-down rows
 * toggle and reorder that group's elements in place. The seek bar toggles edit mode, and leaving
 * it runs SavingTask, which stamps group and position, writes the lists back and broadcasts the
 * change.
 */
package com.lanbetec.ssb.options4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.Element;
import com.lanbetec.ssb.R;
import com.lanbetec.util.ObjectSerializer;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class OptionsMixMyBar extends SherlockFragmentActivity {

	/**
	 * Row labels from R.array.optionsMMB; its length is the fragment's row count, and rows past
	 * index 2 are plain text.
	 */
	private static String listValues[];
	/**
	 * Set in onCreate and read by OptionsListAdapter's constructor, so the activity must be
	 * created before the fragment builds its adapter.
	 */
	private static Context context;
	/**
	 * Static, so they outlive one activity instance and are shared by the activity, every
	 * SpAdapter and SavingTask; an element's index in its list is its display order.
	 */
	private static ArrayList<Element> leftList = new ArrayList<Element>(), centerList = new ArrayList<Element>(), rightList = new ArrayList<Element>();
	/**
	 * Assigned only by OptionsListAdapter.getView for rows 0, 1 and 2, then used by enableEditMode
	 * and SpObserver.
	 */
	protected static Spinner leftSpinner, centerSpinner, rightSpinner;

	protected static CheckBox leftCheck, centerCheck, rightCheck;
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		Options.prefs2APP(this);
		
		this.setContentView(R.layout.options_list_mmb);
		
		this.setTitle("MixMyBar\uFFFD");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		listValues = this.getResources().getStringArray(R.array.optionsMMB);
	
		// Names for freshly built elements; one Element per entry goes into each list that has no
		// saved copy.
		String list[] = this.getResources().getStringArray(R.array.elemToMMB);
		
		SharedPreferences savedInstance = getSharedPreferences("com.lanbetec.ssb", MODE_PRIVATE);
		
		// The static list may still hold a previous instance's elements, so it is cleared before
		// rebuilding, or the defaults would be appended twice. With three names this gives ids and
		// positions 0, 1 and 2, all disabled.
		if ( savedInstance.getString("leftArrayList", null) == null ){
			leftList.clear();
			for (int i = 0; i < list.length; i++) {
				Element e = new Element();
				e.id = i;
				e.enabled = false;
				e.position = i;
				e.name = list[i];
				leftList.add(e);
			}
		}else{
			// The default argument is never used here, since the key was just found non-null. If
			// deserializing throws, the trace is printed and leftList keeps whatever it held
			// before.
			try {
				leftList = (ArrayList<Element>)ObjectSerializer.deserialize(savedInstance.getString("leftArrayList", ObjectSerializer.serialize(new ArrayList<Element>())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Same rebuild-or-restore steps as the left list, under key "centerArrayList".
		if ( savedInstance.getString("centerArrayList", null) == null ){
			centerList.clear();
			for (int i = 0; i < list.length; i++) {
				Element e = new Element();
				e.id = i;
				e.enabled = false;
				e.position = i;
				e.name = list[i];
				centerList.add(e);
			}
		}else{
			try {
				centerList = (ArrayList<Element>)ObjectSerializer.deserialize(savedInstance.getString("centerArrayList", ObjectSerializer.serialize(new ArrayList<Element>())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Same again for the right list, under key "rightArrayList".
		if ( savedInstance.getString("rightArrayList", null) == null ){
			rightList.clear();
			for (int i = 0; i < list.length; i++) {
				Element e = new Element();
				e.id = i;
				e.enabled = false;
				e.position = i;
				e.name = list[i];
				rightList.add(e);
			}
		}else{
			try {
				rightList = (ArrayList<Element>)ObjectSerializer.deserialize(savedInstance.getString("rightArrayList", ObjectSerializer.serialize(new ArrayList<Element>())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Create a banner ad for non-premium users and load a request.
		     
		if ( !Options.preferencias.isPremiumUser().equals(Settings.Secure.ANDROID_ID)  ) {
			// The banner is created only when isPremiumUser() does not equal
			// Settings.Secure.ANDROID_ID, and it is added to the R.id.adsop layout.
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			LinearLayout layout = (LinearLayout)findViewById(R.id.adsop);
			layout.addView(adView);
			adView.loadAd(new AdRequest());
		}
		
		// The seek bar works as a switch between edit mode and saving.
		SeekBar sk = (SeekBar)this.findViewById(R.id.seekBar1);
		sk.setOnSeekBarChangeListener( new OnSeekBarChangeListener() {
			// Only where a touch is released matters, not how far the bar was dragged. From false,
			// the first release snaps to 100 and enables editing; the next release snaps to 0 and
			// saves.
			private boolean state = false;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
	            if ( this.state ){
	            	seekBar.setProgress(0);
	            	disableEditMode();
	            }else{
	            	seekBar.setProgress(100);
	            	enableEditMode();
	            }
	            this.state = !this.state;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			// Left empty, so intermediate progress values trigger nothing.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	
	
    /**
     * Requires the list adapter to have built rows 0 to 2 first, because the six fields it touches
     * are set only there.
     */
    protected void enableEditMode() {
    	leftSpinner.setClickable(true);
    	centerSpinner.setClickable(true);
    	rightSpinner.setClickable(true); 
    	leftCheck.setClickable(true);
        centerCheck.setClickable(true);
        rightCheck.setClickable(true);
	}
    /**
     * Leaving edit mode saves and announces the lists. The spinners and checkboxes stay clickable.
     */
    protected void disableEditMode() {
    	// A new task is made on every call, because an AsyncTask instance can be executed only
    	// once.
    	new SavingTask().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Every menu item, including the home-as-up arrow, acts as Back.
	    onBackPressed();
	    return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		Options.prefs2APP(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Group on/off choices live in Options.preferencias, so they are saved here even if edit
		// mode is never left; element lists are written only by SavingTask.
		Options.preferencias.save();
	}
	
	/**
	 * Shows the R.id.linearLayout1 view on the UI thread, does the writes off it, then hides the
	 * view again.
	 */
	private class SavingTask extends AsyncTask<Void, Integer, Object>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Void... params) {
			Options.preferencias.save();
			
			// Stamps group 0, 1 or 2 and the shown order on every element of each list before
			// writing. All three lists are indexed by the size of leftList, so they must be at least
			// that long.
			for (int i = 0; i < leftList.size(); i++) {
				Element left = leftList.get(i);
				Element center = centerList.get(i);
				Element right = rightList.get(i);
				left.group = 0;
				center.group = 1;
				right.group = 2;
				left.position = center.position = right.position = i;
			}
			
			// Same file and keys that onCreate reads, so the next launch restores this order.
			SharedPreferences savedInstance = getSharedPreferences("com.lanbetec.ssb", MODE_PRIVATE);
			SharedPreferences.Editor editor = savedInstance.edit();
			try {
				editor.putString("leftArrayList", ObjectSerializer.serialize(leftList));
				editor.putString("centerArrayList", ObjectSerializer.serialize(centerList));
				editor.putString("rightArrayList", ObjectSerializer.serialize(rightList));
			} catch (Exception e) { e.printStackTrace(); }
			// commit writes synchronously on this background thread, so the broadcast is sent only
			// after the new lists are stored.
			editor.commit();
			sendBroadcast(new Intent("com.lanbetec.ssb.config_changed"));
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			findViewById(R.id.linearLayout1).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hosted list whose first three rows edit the activity's static lists and group flags.
	 */
	public static class MixMyBarList extends SherlockListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setListAdapter(new OptionsListAdapter());
			
			// The list view's margins are reset to zero only when isPremiumUser() equals
			// Settings.Secure.ANDROID_ID.
			if ( Options.preferencias.isPremiumUser().equals(Settings.Secure.ANDROID_ID) ) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
				getView().setLayoutParams(mlp);
			}
		}
		
		
		/**
		 * convertView is ignored, so each call inflates a fresh row and, for rows 0 to 2,
		 * reassigns the static checkbox and spinner fields to the newest views.
		 */
		class OptionsListAdapter extends BaseAdapter{
			private Context mContext;
			
			public OptionsListAdapter() { 
				mContext = context;
			}
			
			public int getCount() { return listValues.length; }

			public Object getItem(int position) { return position; }

			public long getItemId(int position) { return position; }

			public View getView(int position, View convertView, ViewGroup parent) {
				SpinnerAdapter adapter;
				View v;
				switch (position) {
				case 0:
					v = LayoutInflater.from(mContext).inflate( R.layout.spinner_list_check_item, parent, false);
					((TextView)v.findViewById(R.id.textView1)).setText(listValues[position]);
					leftCheck = (CheckBox)v.findViewById(R.id.checkBox1);
					// Starts from the stored group flag and writes every toggle straight back to
					// Options.preferencias.
					leftCheck.setChecked(Options.preferencias.isEnabled_group0());
					leftCheck.setOnCheckedChangeListener( new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setEnabled_group0(isChecked);
						}
					});
					leftSpinner = ((Spinner)v.findViewById(R.id.spinner1));
					// The row position doubles as the group number (0 for left) that SpAdapter
					// stamps on elements that are checked.
					adapter = new SpAdapter(mContext, R.layout.list_item_2button, position, leftList);
					// Registered so that the up and down buttons have an observer to notify after
					// a swap.
					adapter.registerDataSetObserver(new SpObserver());
					leftSpinner.setAdapter(adapter);
					return v;
				case 1:
					v = LayoutInflater.from(mContext).inflate( R.layout.spinner_list_check_item, parent, false);
					((TextView)v.findViewById(R.id.textView1)).setText(listValues[position]);
					centerCheck = (CheckBox)v.findViewById(R.id.checkBox1);
					centerCheck.setChecked(Options.preferencias.isEnabled_group1());
					centerCheck.setOnCheckedChangeListener( new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setEnabled_group1(isChecked);
						}
					});
					centerSpinner = ((Spinner)v.findViewById(R.id.spinner1));
					adapter = new SpAdapter(mContext, R.layout.list_item_2button, position, centerList);
					adapter.registerDataSetObserver(new SpObserver());
					centerSpinner.setAdapter(adapter);
					return v;
				case 2:
					v = LayoutInflater.from(mContext).inflate( R.layout.spinner_list_check_item, parent, false);
					((TextView)v.findViewById(R.id.textView1)).setText(listValues[position]);
					rightCheck = (CheckBox)v.findViewById(R.id.checkBox1);
					rightCheck.setChecked(Options.preferencias.isEnabled_group2());
					rightCheck.setOnCheckedChangeListener( new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							Options.preferencias.setEnabled_group2(isChecked);
						}
					});
					rightSpinner = ((Spinner)v.findViewById(R.id.spinner1));
					adapter = new SpAdapter(mContext, R.layout.list_item_2button, position, rightList);
					adapter.registerDataSetObserver(new SpObserver());
					rightSpinner.setAdapter(adapter);
					return v;
				default:
					// Rows past index 2 show only their label and have no action.
					v = LayoutInflater.from(mContext).inflate( android.R.layout.simple_list_item_1, parent, false);
					((TextView)v).setText(listValues[position]);
					return v;
				}
			}
		}
		
		
		/**
		 * Adapts one group's list. The closed spinner shows a blank view, while each drop-down row
		 * carries the element's name, an enable checkbox and up and down buttons that edit the
		 * shared list directly.
		 */
		class SpAdapter implements SpinnerAdapter{
			private Context context;
			private int layout;
			int group;
			/**
			 * Holds only the most recent registration; unregisterDataSetObserver does nothing.
			 */
			DataSetObserver observer;
			
			ArrayList<Element> lista;
			
			public SpAdapter(Context context, int listItem, int group, ArrayList<Element> list) {
				this.context = context;
				layout = listItem;
				this.group = group;
				this.lista = list;
			}
			
			@Override
			public int getCount() { return lista.size(); }

			@Override
			public Object getItem(int position) { 
				return lista.get(position);
			}

			@Override
			public long getItemId(int position) { return 0; }
			@Override
			public int getItemViewType(int position) { return 0; }

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The closed spinner's face is always this blank view, whatever is selected.
				return LayoutInflater.from(context).inflate( android.R.layout.expandable_list_content, null);
			}

			@Override
			public int getViewTypeCount() { return 0; }

			@Override
			public boolean hasStableIds() { return false; }

			@Override
			public boolean isEmpty() { return leftList.size() <= 0; }

			@Override
			public void registerDataSetObserver(DataSetObserver obs) {
				observer = obs;
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {}

			@Override
			public View getDropDownView(final int position, View convertView, ViewGroup list) {
				// Rows are inflated fresh on each call and never reuse convertView.
				RelativeLayout rl = (RelativeLayout)LayoutInflater.from(context).inflate( layout, null);
				// position is fixed when the row is inflated. After a swap, the row has to be
				// rebuilt for position to match the element's new index.
				final Element e = lista.get(position);
				((TextView)rl.findViewById(R.id.textView1)).setText(e.name);
				CheckBox ch = (CheckBox)rl.findViewById(R.id.checkBox1);
				ch.setChecked(e.enabled);
				// Checking sets the element's group to this adapter's group; unchecking clears
				// enabled but leaves group unchanged.
				ch.setOnCheckedChangeListener( new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						e.enabled = isChecked;
						if ( isChecked )
							e.group = group;
					}
				});
				
				Button up = (Button)rl.findViewById(R.id.up);
				up.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Index 0 cannot move up. The save stamps every element's position with
						// its index, so the bar follows the order shown here.
						if ( position > 0 ){
							Collections.swap(lista, position, (position - 1) );
							// Notifies the stored observer so the spinners are redrawn.
							observer.onChanged();
						}
					}
				});
				Button down = (Button)rl.findViewById(R.id.down);
				down.setOnClickListener( new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The last index cannot move down; with five elements, position 4 fails 4
						// < 4 and nothing is swapped.
						if ( position < lista.size() - 1 ){
							Collections.swap(lista, position, (position + 1) );
							observer.onChanged();
						}
					}
				});
				return rl;
			}
		}
		
		/**
		 * Redraws all three spinners on any change, whichever group changed.
		 */
		private class SpObserver extends DataSetObserver {
			@Override
	        public void onChanged() {
	            super.onChanged();
	            leftSpinner.invalidate();
	            centerSpinner.invalidate();
	            rightSpinner.invalidate();
	        }
		}
	}
}
