/*
 * Supplies the two list adapters that a DeployedBar panel uses to show notification rows, one
 * backed by BarService.eventos and one by BarService.eventosEntrantes. Each row gets a background
 * from either a saved screenshot file or the theme, along with the event's text or package name,
 * its time string and the posting app's icon. Tapping a row hands the event to BarService for
 * removal, fires the event's content PendingIntent and broadcasts close_panel locally. Both
 * adapters read the shared static lists on every call, so a list must not change between getCount
 * and the matching getView calls.
 */
package com.lanbetec.ssb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ssb.themes.Backgrounds;
import com.lanbetec.util.BitmapUtils;
import com.lanbetec.util.Util;

/**
 * <p>Listener for existing notifications and incoming notifications</p>
 */
public class DeployedBarView extends DeployedBar {
	
	private Context context;
	private Preferencias preferencias;
	
	public DeployedBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;		
		// This runs after super(context, attrs) and after this class's field initializers, so both
		// adapters already exist when they are handed to the superclass fields below; the adapters
		// read preferencias only later, inside getView.
		preferencias = super.preferencias;
		super.adapter = adapter;
		super.adapterEntrantes = adapterEntrantes;
	}


	/* Adapter to refresh panel notifications list*/
	protected BaseAdapter adapter = new BaseAdapter() {
    	
    	// Every row reports id 0, so ids cannot tell rows apart.
    	public long getItemId(int position) { return 0; }
        public int getCount() { return BarService.eventos.size(); }
		public Evento getItem(int position) { return BarService.eventos.get(position); }		
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final Evento evt = BarService.eventos.get(position);
			
			// A new row is inflated on every call; convertView is not reused.
			final View view = LayoutInflater.from(context).inflate(R.layout.evento, parent, false);
			if(preferencias.isNotificationWallpaper()){
				//First try to load taked screenshot
				String fileBG = Util.getWorkingDir()+"/Android/data/com.lanbetec.ssb/bgn";				
				// A missing or undecodable file yields null, which falls back to the plain
				// notification background color.
				Bitmap background = BitmapFactory.decodeFile(fileBG);
				if(background!=null)
					BitmapUtils.setItemBackground(context, view, background);
				else
					view.setBackgroundColor(preferencias.getNotificationBackgroundColor());
			}else{
				//_notification_popup_background available in Backgrounds				
				Backgrounds backgrounds = BarService.selectBackgroundTheme();
				BitmapDrawable bd = new BitmapDrawable(context.getResources(), BitmapUtils.getBitmap(backgrounds.get_notification_popup_background())); 
				// Texture backgrounds are tiled in both directions; other theme backgrounds are
				// not tiled.
				if(backgrounds.is_notification_popup_texture()){
					bd.setTileModeX(Shader.TileMode.REPEAT);
					bd.setTileModeY(Shader.TileMode.REPEAT);
				}
				BitmapUtils.setItemBackground(view, bd);
			}
			
			final TextView txtNoti = (TextView) view.findViewById(R.id.external_text);
			// An empty text shows the package name instead, so a row without text still names its
			// source.
			if(!evt.getText().equals(""))
				txtNoti.setText(evt.getText());
			else
				txtNoti.setText(evt.getPack());			
			
			final TextView txtCal = (TextView) view.findViewById(R.id.external_time);			
			txtCal.setText(evt.time_string); 
            
            final PackageManager pm = context.getPackageManager();
            final ImageView iv = (ImageView) view.findViewById(R.id.external_icon);
            try {
    			// Loads the icon id from the posting package's own resources; any failure, such as
    			// a package that is no longer installed, is printed, and the icon view is still
    			// made visible.
    			iv.setImageDrawable(pm.getResourcesForApplication(evt.getPack()).getDrawable(evt.getIcon())); 
    		} catch (Exception e) { e.printStackTrace(); }
    		iv.setVisibility(View.VISIBLE);
    		
    		final View.OnClickListener ocl = new View.OnClickListener() {
    			public void onClick(View v) {				
    				// The removal fields must be set before the post, because eventListUpdater
    				// runs later and reads itemToRemove and itemIsOngoing; false is used for
    				// entries of eventos.
    				BarService.itemToRemove = evt;
    				BarService.itemIsOngoing = false;
    				BarService.eventRemover.post(BarService.eventListUpdater);    				
    				// A failed send, for instance on a null or cancelled PendingIntent, is
    				// printed, and the panel is still closed.
    				try { evt.getContent().send(); } catch (Exception e) { e.printStackTrace(); }
    						
    				final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
    				lbm.sendBroadcast(new Intent("com.lanbetec.ssb.close_panel")); 				
    			}
    		};
    		// The same listener is attached to the text, time and icon views rather than to the
    		// whole row.
    		txtNoti.setOnClickListener(ocl);
    		txtCal.setOnClickListener(ocl);
    		iv.setOnClickListener(ocl);			
						
			return view;
		}    	
    };
    
    /* Adapter to refresh the panel of incoming notifications*/
    protected BaseAdapter adapterEntrantes = new BaseAdapter() {
    	public long getItemId(int position) { return 0; }
        public int getCount() { return BarService.eventosEntrantes.size(); }
		public Evento getItem(int position) { return BarService.eventosEntrantes.get(position); }		
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Rows are built the same way as in the other adapter, but over eventosEntrantes.
			final Evento evt = BarService.eventosEntrantes.get(position);
			final View view = LayoutInflater.from(context).inflate(R.layout.evento, parent, false);
			if(preferencias.isNotificationWallpaper()){
				//First try to load taked screenshot
				String fileBG = Util.getWorkingDir()+"/Android/data/com.lanbetec.ssb/bgn";
				Bitmap background = BitmapFactory.decodeFile(fileBG);
				if(background!=null)
					BitmapUtils.setItemBackground(context, view, background);
				else
					view.setBackgroundColor(preferencias.getNotificationBackgroundColor());
			}else{
				//_notification_popup_background available in Backgrounds				
				final Backgrounds backgrounds = BarService.selectBackgroundTheme();
				BitmapDrawable bd = new BitmapDrawable(context.getResources(), BitmapUtils.getBitmap(backgrounds.get_notification_popup_background())); 
				if(backgrounds.is_notification_popup_texture()){
					bd.setTileModeX(Shader.TileMode.REPEAT);
					bd.setTileModeY(Shader.TileMode.REPEAT);
				}
				BitmapUtils.setItemBackground(view, bd);
			}			
			
			final TextView txtNoti = (TextView) view.findViewById(R.id.external_text);
			if(!evt.getText().equals(""))
				txtNoti.setText(evt.getText());
			else
				txtNoti.setText(evt.getPack());			
			
			final TextView txtCal = (TextView) view.findViewById(R.id.external_time);
			txtCal.setText(evt.time_string);	
            
            final PackageManager pm = context.getPackageManager();
            final ImageView iv = (ImageView) view.findViewById(R.id.external_icon);
            try {
    			iv.setImageDrawable(pm.getResourcesForApplication(evt.getPack()).getDrawable(evt.getIcon())); 
    		} catch (Exception e) { e.printStackTrace(); }
    		iv.setVisibility(View.VISIBLE);
    		
    		final View.OnClickListener ocl = new View.OnClickListener() {
    			public void onClick(View v) {
    				BarService.itemToRemove = evt;
    				// This is set to true here, where the other adapter sets false; the queued
    				// updater reads it together with itemToRemove.
    				BarService.itemIsOngoing = true;
    				BarService.eventRemover.post(BarService.eventListUpdater);
    				try { evt.getContent().send(); } catch (Exception e) { e.printStackTrace(); }    						
    				final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
    				lbm.sendBroadcast(new Intent("com.lanbetec.ssb.close_panel"));    				
    			}
    		};
    		txtNoti.setOnClickListener(ocl);
    		txtCal.setOnClickListener(ocl);
    		iv.setOnClickListener(ocl);			
						
			return view;
		}    	
    };
	
}
