/*
 * Lets the user drag element icons from a host row into grid cells and saves the result as three
 * groups. onCreate links a DragController with the DragLayer and grid, then addElements fills the
 * static imagenes list and map table (row i holds element id i and its cell, -1 when loaded) and
 * adds one touchable ImageCell per element to the host zone. A touch-down on a cell starts a move
 * drag. Save reads map, splits placed elements into groups by cell number, serializes them to
 * SharedPreferences and flags which groups are non-empty; onStop empties the static bitmap lists.
 */
package com.lanbetec.util.dragdrop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetec.ssb.Element;
import com.lanbetec.ssb.R;
import com.lanbetec.ssb.options4.Options;
import com.lanbetec.ssb.themes.Ssb_meizu;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.util.BitmapUtils;
import com.lanbetec.util.ObjectSerializer;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class DragActivity extends SherlockActivity implements View.OnLongClickListener, View.OnClickListener, View.OnTouchListener
{
	
	/**
	 * One IdBitmap per element in id order; enableElements pairs index i here with map row i, so
	 * both orders must match.
	 */
	protected static ArrayList<IdBitmap> imagenes = new ArrayList<IdBitmap>();
	/**
	 * Set at the end of loadElements to a shallow copy of imagenes: a new list holding the same
	 * IdBitmap objects.
	 */
	protected static ArrayList<IdBitmap> imagenesSTATIC = new ArrayList<IdBitmap>();
	private static ArrayList<Element> leftList = new ArrayList<Element>();
	private static ArrayList<Element> centerList = new ArrayList<Element>();
	private static ArrayList<Element> rightList = new ArrayList<Element>();
	/**
	 * Set in onCreate before addElements; the static enableElements depends on it and casts it to
	 * Activity and to both listener types.
	 */
	private static Context context;
	
	private DragController mDragController;   // Object that sends out drag-drop events while a view is being moved.
	private DragLayer mDragLayer;            // The ViewGroup that supplies drag-drop events at all positions.
	private boolean mLongClickStartsDrag = false; // If true, it takes a long click to start a drag.

	// AdMob
    private AdView adView;
    
    String[] list;
    

	/**
	 * 15 rows, one per element id 0 to 14: column 0 is the id, column 1 the grid cell, reset to -1
	 * by loadElements.
	 */
	protected static int[][] map = new int[15][2];//tamaño arrays elementos y posicion  	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Must come before addElements, because enableElements finds the host zone through this
        // static context.
        context = this;
        
        setContentView(R.layout.dragdrop); 
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setTitle("MixMyBar\ufffd + Drag&Drop");
		
		list = getResources().getStringArray(R.array.elemToMMB);
        
		
		// Create the image adapter.
        GridView gridView = (GridView) findViewById(R.id.image_grid_view);
        if (gridView == null) 
        {
        	toast("Unable to find GridView");
        }
        else
        {
        	ImageCellAdapter adapter = new ImageCellAdapter (this);
            gridView.setAdapter (adapter);
        }
           
	    // The layer keeps the controller and the controller reports drag events back to the layer
	    // as its listener, so both links are set here.
	    mDragController = new DragController (this);
	    mDragLayer = (DragLayer) findViewById (R.id.drag_layer);
	    mDragLayer.setDragController (mDragController);
	    mDragLayer.setGridView(gridView);
	    mDragController.setDragListener(mDragLayer);
        
	    // ADMOB NO PREMIUM USERS
    	if (!Options.preferencias.isPremiumUser().equals("android_id"))
		{
	        // Create the adView
	    	
	        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID"); 
	        // Lookup the LinearLayout that hosts the ad
	        LinearLayout layout = (LinearLayout)findViewById(R.id.adsop);
	        // Add the adView to it
	        layout.addView(adView);
	        // Initiate a generic request to load it with an ad
	        AdRequest request = new AdRequest();
	        adView.loadAd(request);
		} 
	    
	    // Runs after setContentView, since enableElements looks up the host zone view in the
	    // inflated layout.
	    addElements();
	    
	    
	  }
	
	 
    
	// MENU    
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    // Added without an id, so its item id is 0, which is what onOptionsItemSelected tests; any
    // other item, such as home-up, falls through to onBackPressed.
    MenuItem save = menu.add ("Save");
    save.setIcon (R.drawable.ic_content_save);
    save.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM
    					 | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    
    return true; 
    }
    
    @Override 
    public boolean onOptionsItemSelected (MenuItem item) 
    { 
        if (item.getItemId() == 0) // 0 = Save
        {
        	// The lists are static and reused, so clearing them keeps repeated saves from adding
        	// duplicates.
        	leftList.clear();
    		centerList.clear();
    		rightList.clear();
    		GridView imageHolder = (GridView) ((Activity)context).findViewById(R.id.image_grid_view);
    		
    		
    		for (int i=0;i<imageHolder.getChildCount();i++)
    		{
    			// Map row i (element i) is read; the grid cells keep their own numbers. Positions
    			// 0 to 4 go to group 0, 5 to 9 to group 1, and 10 and above to group 2. For example,
    			// position 7 ends up in centerList. A position of -1 matches no branch, so unplaced
    			// elements are not saved.
    			int cell = map[i][1];
    			
    			if (cell < 5 && cell > -1)
    			{
    				Element e = new Element();
    				e.id = map[i][0];
    				e.enabled = true;
        			e.position = map[i][1];
        			e.group = 0;
        			// The name comes from the elemToMMB string array indexed by element id, so
        			// that array must follow the id order set in loadElements.
        			e.name = list[map[i][0]];
        			if (map[i][1] != -1)
        				leftList.add(e);
    			}
    			else if (cell > 9)
    			{	
    				Element e = new Element();
    				
    				e.id = map[i][0];
    				e.enabled = true;
        			e.position = map[i][1];
        			e.group = 2;
        			e.name = list[map[i][0]];
        			if (map[i][1] != -1)
        				rightList.add(e);
        		}
    			else if (cell > 4 && cell < 10 )
    			{	
    				Element e = new Element();
    				e.id = map[i][0];
    				e.enabled = true;
        			e.position = map[i][1];
        			e.group = 1;
        			e.name = list[map[i][0]];
        			if (map[i][1] != -1)
        				centerList.add(e);
    			}
    		}
    		
    		// A group is enabled only when at least one element was placed in its cell range.
    		Options.preferencias.setEnabled_group0(!leftList.isEmpty());
    		Options.preferencias.setEnabled_group1(!centerList.isEmpty());
    		Options.preferencias.setEnabled_group2(!rightList.isEmpty());
    		
			// SharedPreferences Objects We'll Store As A ArrayLists
			final SharedPreferences prefs = getSharedPreferences("com.lanbetec.ssb", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = prefs.edit();
			final String LEFT_GROUP = "leftArrayList";
			final String CENTER_GROUP = "centerArrayList";
			final String RIGHT_GROUP = "rightArrayList";
			// Objects They Write To Our SharedPreferences
			editor.putString(LEFT_GROUP, ObjectSerializer.serialize(leftList));
			editor.putString(CENTER_GROUP, ObjectSerializer.serialize(centerList));
			editor.putString(RIGHT_GROUP, ObjectSerializer.serialize(rightList));
			// commit writes synchronously before the toast below is shown.
			editor.commit();
			
			Toast.makeText(context, "Saved.", Toast.LENGTH_SHORT).show();
			
			// Marks the custom layout as chosen once it has been saved.
			Options.preferencias.setMix_my_bar(true);
			
        }
        else
        	onBackPressed();
        
        return super.onOptionsItemSelected(item);
    }   
    
    
	@Override
	protected void onStop() {
		// loadElements appends to imagenes, so without this a later onCreate would add a second
		// set of 15 entries and break the index pairing with map.
		imagenes.clear();
		imagenesSTATIC.clear();
		super.onStop();
	}


	private void loadElements() 
	{
		
		// Theme-based icons all come from this one theme; the remaining icons are app drawables.
		Theme theme = new Ssb_meizu();
		
		/*	ORDER DO NOT CHANGE!!!!!!!!!!!! */
		int id = 0;
		
		IdBitmap ibp;
	
		// Each block resets map row id to (id, -1) and appends its bitmap, so id i lands at
		// imagenes index i as long as the list starts empty.
		map[id][0] = id;
		map[id][1] = -1;
		// The battery icon alone goes through getBitmapForBattery instead of getBitmap.
		ibp = new IdBitmap(id, BitmapUtils.getBitmapForBattery(theme.get_stat_sys_battery_100()));
		imagenes.add(ibp);
		
		id=1;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapFactory.decodeResource(getResources(), R.drawable.carrier));
		imagenes.add(ibp);
		
		id=2;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapFactory.decodeResource(getResources(), R.drawable.clock));
		imagenes.add(ibp);
		
		id=3;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapUtils.getBitmap(theme.get_stat_sys_data_connected_3g()));
		imagenes.add(ibp);
		
		id=4;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapUtils.getBitmap(theme.get_stat_sys_signal_4()));
		imagenes.add(ibp);
		
		id=5;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapUtils.getBitmap(theme.get_stat_notify_alarm()));
		imagenes.add(ibp);
		
		id=6;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapUtils.getBitmap(theme.get_stat_sys_data_bluetooth()));
		imagenes.add(ibp);
		
		id=7;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapUtils.getBitmap(theme.get_stat_notify_more()));
		imagenes.add(ibp);
		
		id=8;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapFactory.decodeResource(getResources(), R.drawable.notification));
		imagenes.add(ibp);
		
		id=9;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapFactory.decodeResource(getResources(), R.drawable.percentage));
		imagenes.add(ibp);
		
		id=10;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapUtils.getBitmap(theme.get_stat_sys_ringer_silent()));
		imagenes.add(ibp);
		
		id=11;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapFactory.decodeResource(getResources(), R.drawable.ampm));
		imagenes.add(ibp);
		
		id=12;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapUtils.getBitmap(theme.get_stat_sys_gps_on()));
		imagenes.add(ibp);
		
		id=13;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapUtils.getBitmap(theme.get_stat_sys_headset()));
		imagenes.add(ibp);
		
		id=14;
		
		map[id][0] = id;
		map[id][1] = -1;
		ibp = new IdBitmap(id, BitmapFactory.decodeResource(getResources(), 
									R.drawable.temp) );
		imagenes.add(ibp);
		
			
		// Snapshot taken after all 15 elements are added.
		imagenesSTATIC = (ArrayList<IdBitmap>) imagenes.clone();
	}
	
	
		
	public void addElements() 
	{
		
		// load bitmaps on map and static list
		loadElements ();
		
		// add the element cells to the host zone
		enableElements(false);
		
		
	}


	// fill the host zone with a cell per element, clearing it first when ext is true
	static void enableElements(boolean ext)
	{
		
		// get the host zone
		LinearLayout imageHolder = (LinearLayout)((Activity)context).findViewById(R.id.hostZone);
		// Clearing happens before the null check below, so with ext true the host zone must exist.
		if (ext) imageHolder.removeAllViews();
		
		
		// Create the new cell views
        if (imageHolder == null) 
        {
        }
        else
        {
        
		// Each cell gets its element's source id and bitmap; mCellNumber -1 marks it as outside
		// the grid, and mEmpty false marks it as holding an image.
		for (int i=0; i<imagenes.size(); i++) 
		{
			ImageCell newView = new ImageCell(context);
			// Layout params sizes are in pixels, so each cell is 50 by 50 pixels whatever the
			// screen density.
			newView.setLayoutParams(new ViewGroup.LayoutParams(50,50));
			newView.setSourceID(map[i][0]);
			newView.setImageBitmap(imagenes.get(i).image);
			newView.mEmpty = false;
			newView.mCellNumber = -1;
			
			// The activity itself is the listener, so touches on every cell reach onTouch.
			newView.setOnClickListener((View.OnClickListener)(Activity)context);
			newView.setOnTouchListener((View.OnTouchListener)(Activity)context);
			imageHolder.addView(newView);
		}
            
        }
		
	}
	
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    
    
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Side effect: Selecting a view starts a drag.
        if (mLongClickStartsDrag) {
            // This is the longpress version of startDrag
            return false; 
        } 
        // This is the touch version.
        final int action = ev.getAction();
        // With mLongClickStartsDrag false, every ACTION_DOWN starts a drag and consumes the event;
        // other actions are left to the view.
        return (action == MotionEvent.ACTION_DOWN) ? startDrag(v) : false;
    }

    
    
    
    @Override
    public boolean onLongClick(View v) 
    {
        // Never consumes a long click; drags start from onTouch instead.
        return false;
    }
    

    
    
    

    public boolean startDrag(View v) 
    {
    	// The touched view must implement DragSource, or this cast throws; it is passed as both
    	// source arguments.
    	DragSource dragSource = (DragSource) v;

        mDragController.startDrag (v, dragSource, dragSource, DragController.DRAG_ACTION_MOVE);
        // Always true, so onTouch reports the touch-down as handled.
        return true;       
    }
    
    public void toast(String msg){
    	// The application context is used, so the toast holds no reference to this activity.
    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }


	/**
	 * Cells get this as their click listener but it does nothing; drags come from onTouch.
	 */
	@Override
	public void onClick(View v) {
	}
	
	
    
    
    
}
