/*
 * Provides the compat variant of the DeployedBar adapters, listing BarService.eventos and
 * BarService.eventosEntrantes with the evento_compat row layout. Rows are built as in
 * DeployedBarView, but each row has two actions: its close button cancels the event's content
 * PendingIntent instead of sending it, and a tap anywhere else on the row sends it and closes the
 * panel. Both actions first record the event in BarService.itemToRemove and itemIsOngoing and then
 * queue BarService.eventListUpdater on eventRemover, so the static fields must be written before
 * the post.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ssb.themes.Backgrounds;
import com.lanbetec.util.BitmapUtils;
import com.lanbetec.util.Util;

/**
 * <p>Listener for existing notifications and incoming notifications</p>
 */
public class DeployedBarViewCompat extends DeployedBar {
	
	private Context context;
	private Preferencias preferencias;
	
	public DeployedBarViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;		
		// Field initializers have already run by this point, so the two adapters below are
		// non-null when passed to the superclass; preferencias is copied from the superclass and
		// read later by getView.
		preferencias = super.preferencias;
		super.adapter = adapter;
		super.adapterEntrantes = adapterEntrantes;
	}
    
    /* Adapter to refresh panel notifications list*/
	protected BaseAdapter adapter = new BaseAdapter() {		
    	// Every row has id 0, and getCount and getItem read the static eventos list directly on
    	// each call.
    	public long getItemId(int position) { return 0; }		
        public int getCount() { return BarService.eventos.size(); }		
		public Evento getItem(int position) { return BarService.eventos.get(position); }		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final Evento evt = BarService.eventos.get(position);	
			
			// A row is inflated afresh on every call and convertView is ignored; the compat layout
			// must contain an xclose ImageButton as well as the text, time and icon views.
			final View view = LayoutInflater.from(context).inflate(R.layout.evento_compat, parent, false);
			if(preferencias.isNotificationWallpaper()){
				//First try to load taked screenshot
				String fileBG = Util.getWorkingDir()+"/Android/data/com.lanbetec.ssb/bgn";
				// A null decode, from a missing or unreadable file, falls back to the configured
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
				// Only texture backgrounds are tiled, repeating along both axes.
				if(backgrounds.is_notification_popup_texture()){
					bd.setTileModeX(Shader.TileMode.REPEAT);
					bd.setTileModeY(Shader.TileMode.REPEAT);
				}
				BitmapUtils.setItemBackground(view, bd);
			}
			
			//The text will be shown only if the notification has a real data string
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
    			// Resolves the icon id inside the posting package's resources; failures are
    			// printed, and the icon view is made visible regardless.
    			iv.setImageDrawable(pm.getResourcesForApplication(evt.getPack()).getDrawable(evt.getIcon())); 
    		} catch (Exception e) { e.printStackTrace(); }
    		iv.setVisibility(View.VISIBLE);
    		
    		final ImageButton ib = (ImageButton) view.findViewById(R.id.xclose);
    		// The close button queues removal of this eventos entry with itemIsOngoing false,
    		// cancels the content PendingIntent and refreshes the icon list; it sends no
    		// close_panel broadcast, so the panel stays open.
    		ib.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {    		
    			BarService.itemToRemove = evt;
    			BarService.itemIsOngoing = false;
    			BarService.eventRemover.post(BarService.eventListUpdater);
    			// Each step has its own try, so a failed cancel still lets the icon list refresh.
    			try { evt.getContent().cancel(); } catch (Exception e) { e.printStackTrace(); }
    			try { BarService.refreshNotifyIcoList(); } catch (Exception e) { e.printStackTrace(); }
    			} 
    		});
    		
    		// A tap elsewhere on the row queues the same removal, then sends the content
    		// PendingIntent and asks the panel to close.
    		view.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
    			BarService.itemToRemove = evt;
				BarService.itemIsOngoing = false;
				BarService.eventRemover.post(BarService.eventListUpdater);
				try { evt.getContent().send(); } catch (Exception e) { e.printStackTrace(); }				
				final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
				lbm.sendBroadcast(new Intent("com.lanbetec.ssb.close_panel"));
				} 
			});			
						
			return view;
		}    	
    };
    
    /* Adapter to refresh the panel of incoming notifications*/
    protected BaseAdapter adapterEntrantes = new BaseAdapter() {
    	public long getItemId(int position) { return 0; }
        public int getCount() { return BarService.eventosEntrantes.size(); }
		public Evento getItem(int position) { return BarService.eventosEntrantes.get(position); }		
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Builds rows for eventosEntrantes the same way as the first adapter; only
			// itemIsOngoing differs, being true in both click handlers.
			final Evento evt = BarService.eventosEntrantes.get(position);
			final View view = LayoutInflater.from(context).inflate(R.layout.evento_compat, parent, false);
			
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
				Backgrounds backgrounds = BarService.selectBackgroundTheme();
				BitmapDrawable bd = new BitmapDrawable(context.getResources(), BitmapUtils.getBitmap(backgrounds.get_notification_popup_background())); 
				if(backgrounds.is_notification_popup_texture()){
					bd.setTileModeX(Shader.TileMode.REPEAT);
					bd.setTileModeY(Shader.TileMode.REPEAT);
				}
				BitmapUtils.setItemBackground(view, bd);	
			}			
			
			//The text will be shown only if the notification has a real data string
			final TextView txtNoti = (TextView) view.findViewById(R.id.external_text);
			// An empty text falls back to the package name, so the row still identifies its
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
    			iv.setImageDrawable(pm.getResourcesForApplication(evt.getPack()).getDrawable(evt.getIcon())); 
    		} catch (Exception e) { e.printStackTrace(); }
    		iv.setVisibility(View.VISIBLE);
    		
    		// This cancels rather than sends and keeps the panel open, and like the first adapter
    		// it shields the refresh from a failed cancel.
    		final ImageButton ib = (ImageButton) view.findViewById(R.id.xclose);
    		ib.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
    			BarService.itemToRemove = evt;
    			BarService.itemIsOngoing = true;
    			BarService.eventRemover.post(BarService.eventListUpdater);
    			try { evt.getContent().cancel(); } catch (Exception e) { e.printStackTrace(); }
    			try { BarService.refreshNotifyIcoList(); } catch (Exception e) { e.printStackTrace(); }
            }});
    		
    		view.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
    			BarService.itemToRemove = evt;
    			BarService.itemIsOngoing = true;
    			BarService.eventRemover.post(BarService.eventListUpdater);
    			
    			// A send failure is printed, and the close_panel broadcast still goes out.
    			try { evt.getContent().send(); } catch (Exception e) { e.printStackTrace(); }				
				final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);				
				lbm.sendBroadcast(new Intent("com.lanbetec.ssb.close_panel"));
            }});
						
			return view;
		}    	
    };
	
}
