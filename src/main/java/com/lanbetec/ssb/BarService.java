/*
 * Runs as a long-lived Android service that draws a replacement status bar as system-overlay
 * windows and keeps it in step with preferences, orientation and notification events. onCreate
 * loads Preferencias, registers the hide/show and config-changed receivers, records the display
 * size and calls createStatusBar. That method builds the bar, an optional drop-down panel with two
 * swipe-dismissable lists, a companion overlay and a 1-pixel helper window whose height decides
 * when the bar hides. Most state is static, so the runnables, dismiss callbacks and
 * refreshNotifyIcoList share the two event lists and the current views, and they need
 * createStatusBar to have run first.
 */
package com.lanbetec.ssb;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanbetec.ssb.o.NotificationCounter;
import com.lanbetec.ssb.o.NotificationGroup;
import com.lanbetec.ssb.o.NotificationInGame;
import com.lanbetec.ssb.options4.Options;
import com.lanbetec.ssb.theme.library.ThemeBackgrounds;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.theme.library.ThemeInputStream;
import com.lanbetec.ssb.theme.library.ThemeToggles;
import com.lanbetec.ssb.themes.Backgrounds;
import com.lanbetec.ssb.themes.Bbg_meizu;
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
import com.lanbetec.ssb.themes.Tgg_bbb;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.ssb.themes.Toggles;
import com.lanbetec.util.BitmapUtils;
import com.lanbetec.util.Cola;
import com.lanbetec.util.FullScreenForRoot;
import com.lanbetec.util.Util;
import com.lanbetec.util.list.SwipeDismissListViewTouchListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/** 
 * Constructs the Status Bar   
 */ 
public final class BarService extends Service {

	/**
	 * Static copy of the service, set first thing in onCreate; the static runnables and helpers
	 * use it to reach resources, the package manager and activities.
	 */
	protected static Context context;
	
	/**
	 * Shared by every add, update and remove of the overlay windows; created lazily in
	 * createStatusBar.
	 */
	protected static WindowManager window_manager;
	private LayoutInflater layout_inflater;
	
	/**
	 * Fallback height in pixels, used when the system gives no usable status bar dimension.
	 */
	private static final int status_bar_height_default = 40;
	/**
	 * Resource id of the platform's status_bar_height dimension, or 0 when the platform does not
	 * define it.
	 */
	private static final int mHeightId = Resources.getSystem().getIdentifier("status_bar_height",
            			             "dimen", "android");
	        
	/**
	 * Bar height in pixels: the system value when the id exists and its size is not negative,
	 * otherwise 40. For example, an id of 0 gives 40, and a system size of 75 gives 75. Every
	 * window layout below uses it.
	 */
	protected static final int status_bar_height = mHeightId == 0 ? status_bar_height_default :
	    			             Resources.getSystem().getDimensionPixelSize(mHeightId) < 0 ? 
	    			             status_bar_height_default : 
	    			             Resources.getSystem().getDimensionPixelSize(mHeightId);

	protected static boolean isHiRes = false;
	
	/**
	 * Current bar view; null between destroyToRestart/destroyStatusBar and the next
	 * createStatusBar, and the static code dereferences it without checks.
	 */
	protected static StatusBar status_bar;

	/**
	 * Screen density in dpi from the display metrics, as opposed to DENSITY, which comes from the
	 * saved preferences.
	 */
	public static int density;
	/**
	 * Second overlay window placed with the same parameters as the bar and given the same
	 * background; it survives destroyToRestart, so createStatusBar reuses it instead of inflating
	 * a new one.
	 */
	protected static View mVoidHack;

    protected static boolean IS_EXPANDED = false;
	public static boolean NOTIFY_PANEL_OPEN = false;
    public static boolean IS_VISIBLE = true;
    
    public static int DENSITY = 0;
	
    /**
     * Drop-down panel holding the notification lists; only created when the panel preference is
     * on, and refreshNotifyIcoList dereferences it.
     */
    static DeployedBar mDeployedView;
    
	/**
	 * Top-anchored, full-width window of bar height that takes neither touches nor focus and stays
	 * visible on the lock screen; the bar and mVoidHack both use it, and mostrarBarra restores it
	 * after ocultarBarra shrank them.
	 */
	protected static final LayoutParams mParamsOverlay = new LayoutParams(LayoutParams.MATCH_PARENT, 
					status_bar_height, LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
		            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | 
		            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | 
		            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | 
		            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
		            PixelFormat.TRANSPARENT);
	static {
		mParamsOverlay.gravity = Gravity.TOP | Gravity.LEFT;
	}
	  
    /**
     * Same size and position as mParamsOverlay but without FLAG_NOT_TOUCHABLE, so the panel window
     * receives touches while still never taking focus.
     */
    protected static final LayoutParams mParamsDeployed = new LayoutParams(
		            LayoutParams.MATCH_PARENT, 
		            status_bar_height, LayoutParams.TYPE_SYSTEM_ERROR, LayoutParams.FLAG_LAYOUT_IN_SCREEN | 
		            LayoutParams.FLAG_NOT_FOCUSABLE, 
		            PixelFormat.TRANSPARENT);
    static {
        mParamsDeployed.gravity = Gravity.TOP | Gravity.LEFT;
    }
	
	public static Preferencias preferencias;
	
    /**
     * Normal (dismissable) notification events, shown first in the bar and in the external list.
     */
    protected static ArrayList<Evento> eventos = new ArrayList<Evento>();
    /**
     * Ongoing events, shown after the normal ones and in the ongoing list.
     */
    protected static ArrayList<Evento> eventosEntrantes = new ArrayList<Evento>();
    protected static ListView eventListD, eventListD2; 
    
    protected static AppWidgetHostView hostView = null;
	protected static AppWidgetProviderInfo appWidgetInfo = null;
	protected static AppWidgetHost appWidgethost = null;
	
    /**
     * Created when the class loads, so it is bound to the looper of that thread.
     */
    protected static Handler eventRemover = new Handler();
    
    /**
     * Event that eventListUpdater removes; reset to null after each run.
     */
    protected static Evento itemToRemove = null;
    
    /** Whether the item will be dismissed is in the ongoing list */
    protected static boolean itemIsOngoing = false;
    
	/** removes the dismmised event from the list */
    protected static final Runnable eventListUpdater = new Runnable() {
        // Removes itemToRemove from the list chosen by itemIsOngoing, then updates the counter,
        // rebuilds the bar icons and redraws the panel and both lists. Both fields must be set
        // before this is posted.
        public void run() {
            try {
                if (itemIsOngoing) 
                	BarService.eventosEntrantes.remove(itemToRemove);
                else 
                    BarService.eventos.remove(itemToRemove);
            } catch (Exception e) {
                // A failed removal is only logged; the finally block still refreshes the counter
                // and icons.
                e.printStackTrace();
            }finally{
                if (status_bar.notification_icon != null && preferencias.isNotificationTextVisible()) {
                    // Here the counter shows the size of eventos alone.
                    status_bar.notification_icon.setNumber(BarService.eventos.size() +"");
                    status_bar.notification_icon.invalidate();
                }
        
                try {
                    // Failures while rebuilding icons, such as a missing panel view, are ignored
                    // so the list redraw below still runs.
                    refreshNotifyIcoList();
                } catch (Exception e) {}
            }
            
            mDeployedView.findViewById(R.id.noticesPanel).invalidate();
            eventListD.invalidateViews();
            eventListD2.invalidateViews();
            
            // Cleared last so the next dismissal starts without a stale target.
            itemToRemove = null;
        }
    };
    
    /** Runnable to clear icons and list */
	protected static final Runnable eventListClear = new Runnable() {
		// Empties both event lists and brings every view that shows them back to an empty state;
		// each step has its own try so one failure does not stop the rest.
		public void run() {
			try {
			    eventos.clear();
	            eventosEntrantes.clear();
			} catch (Exception e) {
			    e.printStackTrace();
			}
			try {
				if (status_bar.notification_icon != null && preferencias.isNotificationTextVisible()) {
					// After the clear both sizes are 0, so the counter shows "0".
					status_bar.notification_icon.setNumber(String.valueOf(eventos.size() + 
					        eventosEntrantes.size()));
					status_bar.notification_icon.invalidate();
				}
			} catch (Exception e) {
			    e.printStackTrace();
			}

            try {
                // With no events this removes all icons and hides both section headers in the
                // panel.
                refreshNotifyIcoList();
            } catch (Exception e) { e.printStackTrace(); }
            
			// The panel and its lists exist only when the panel preference is on, so they are
			// redrawn only if it was created.
			if (mDeployedView != null) {
			    mDeployedView.findViewById(R.id.noticesPanel).invalidate();
				eventListD.invalidateViews();
				eventListD2.invalidateViews();
			}
			
			// Removes any icon views that refreshNotifyIcoList may still have added.
			if (status_bar.notification_group != null)
				status_bar.notification_group.removeAllViews();
		}
	};
	
	/**
	 * Receiver to hide or show the bar
	 */
	BroadcastReceiver hideShow = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receives the broadcasts sent by the helper window's layout listener in
            // createStatusBar; registered with LocalBroadcastManager, so only broadcasts from
            // inside this process reach it.
            if (intent.getAction().equals("com.lanbetec.ssb.hide")) {
                ocultarBarra();
            } else if (intent.getAction().equals("com.lanbetec.ssb.show")) {
                mostrarBarra();
            }
        }
    };
    
    
    /**
     * Receiver to detect changes in Config pane
     */
	BroadcastReceiver changesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered with the system in onCreate; each config_changed broadcast tears down and
            // rebuilds the bar through refreshStatusBar.
            if (intent.getAction().equals("com.lanbetec.ssb.config_changed")) {
                refreshStatusBar();
            }
        }
    };

    /**
    * deletes all elements to restart statusBar
    */
    private void destroyToRestart() {
        // Removes the panel, bar and helper windows but keeps mVoidHack, which createStatusBar
        // reuses. The helper must go because createStatusBar always adds a new one.
        if (mDeployedView != null) {
            window_manager.removeView(mDeployedView);
            mDeployedView = null;
        }
        if (status_bar != null) {
            window_manager.removeView(status_bar);
            status_bar = null;
        }
        if (helperWnd != null) {
            window_manager.removeView(helperWnd);
            helperWnd = null;
        }
    }
	
    
    /**
     * Removes every view of the bar from the window manager.
     */
	private void destroyStatusBar() {
		// Unlike destroyToRestart this also removes mVoidHack; onDestroy calls it when the service
		// ends. Each view is nulled after removal so a second call does nothing.
		if (mDeployedView != null) {
		    window_manager.removeView(mDeployedView);
		    mDeployedView = null;
		}
		
		if (status_bar != null) {
			window_manager.removeView(status_bar);
			status_bar = null;
		}
		if (mVoidHack != null) {
		    window_manager.removeView(mVoidHack);
		    mVoidHack = null;
		}
		if (helperWnd != null) {
		    window_manager.removeView(helperWnd);
		    helperWnd = null;
        }
	}

	/**
	 * Display size in pixels captured once in onCreate; the helper listener compares its height
	 * with these.
	 */
	private int widthS;
	private int heightS;
    private View helperWnd;
    /**
     * Starts at 0 until the first onConfigurationChanged, so until then the default branches
     * (portrait sizes) are used.
     */
    private int nCurrentOrientation;
    
    /**
     * Creates the statusbar and insert in WindowManager
     */
	private void createStatusBar() {
	    // Lazily fetched so repeated calls from refreshStatusBar reuse the same services.
	    if (window_manager == null)
            window_manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        
        if (layout_inflater == null)
            layout_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Helper window: 1 pixel wide, full height at the top right edge. Its height shows how
        // much vertical room the system leaves for apps, and that decides whether the bar shows.
        LayoutParams p = new LayoutParams();
        p.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
        p.gravity = Gravity.RIGHT | Gravity.TOP;
        p.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        p.width = 1;
        p.height = LayoutParams.MATCH_PARENT;
        p.format = PixelFormat.TRANSPARENT;

        helperWnd = new View(this);
        window_manager.addView(helperWnd, p);
        ViewTreeObserver vto = helperWnd.getViewTreeObserver();
        // Runs on each layout of the helper. If its height equals the full display height captured
        // in onCreate, the hide broadcast is sent, otherwise show. In landscape the stored width
        // is compared because the sizes were captured in the other orientation. Example: heightS
        // 1280, helper 1280 tall sends hide; helper 1230 tall sends show.
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int h = 0;
                try{
                    h = helperWnd.getHeight();
                }catch(Exception e){
                    // If reading the height fails, no broadcast is sent.
                    return;
                }
                
                LocalBroadcastManager lbm;
                switch(nCurrentOrientation){
                    case Configuration.ORIENTATION_PORTRAIT:
                    default:
                        if (heightS == h) {
                            lbm = LocalBroadcastManager.getInstance(context);
                            lbm.sendBroadcast(new Intent("com.lanbetec.ssb.hide"));
                        }else{
                            lbm = LocalBroadcastManager.getInstance(context);
                            lbm.sendBroadcast(new Intent("com.lanbetec.ssb.show"));
                        }
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        if (widthS == h) {
                            lbm = LocalBroadcastManager.getInstance(context);
                            lbm.sendBroadcast(new Intent("com.lanbetec.ssb.hide"));
                        }else{
                            lbm = LocalBroadcastManager.getInstance(context);
                            lbm.sendBroadcast(new Intent("com.lanbetec.ssb.show"));
                        }
                        break;
                }
            }
            
        });
                
		// Everything below runs only when no bar exists, so a second call without destroyToRestart
		// only adds another helper window.
		if (status_bar == null) {
		    
		    // Theme indexes above 13 are external themes; loading them first fills bgs, which the
		    // panel and bar background code below reads.
		    if (preferencias.getCurrentTheme() > 13)
		        load_external_theme();
		    
		    // A mixed bar is assembled in code, otherwise one of seven XML layouts is picked by
		    // index, and unknown indexes fall back to the classic layout.
		    if (preferencias.isMix_my_bar()) {
		        status_bar = new StatusBar(context);
		        status_bar.statusBarBuilder();
		    }else{
    	        switch (preferencias.getLayout()) {
                    case 0:
                        status_bar = (StatusBar) layout_inflater.inflate(R.layout.t_normal, null);
                        break;
                    case 1:
                        status_bar = (StatusBar) layout_inflater.inflate(R.layout.t_classic, null);
                        break;
                    case 2:
                        status_bar = (StatusBar) layout_inflater.inflate(R.layout.t_centered_clock, null);
                        break;
                    case 3:
                        status_bar = (StatusBar) layout_inflater.inflate(R.layout.t_invert, null);
                        break;
                    case 4:
                        status_bar = (StatusBar) layout_inflater.inflate(R.layout.t_normal_carrier, null);
                        break;
                    case 5:
                        status_bar = (StatusBar) layout_inflater.inflate(R.layout.t_classic_carrier, null);
                        break;
                    case 6:
                        status_bar = (StatusBar) layout_inflater.inflate(R.layout.t_centered_carrier, null);
                        break;
                    default:
                        status_bar = (StatusBar) layout_inflater.inflate(R.layout.t_classic, null);
                        break;
                }
		    }

			// Added before the bar itself, so it sits below the bar in the window stack.
			if (mVoidHack == null) {
				mVoidHack = layout_inflater.inflate(R.layout.mvoid, null);
				window_manager.addView(mVoidHack, mParamsOverlay);
			}
			
		    if (preferencias.isPanelVisible()) {
		        // Always the built-in background set; used wherever an external theme gives no
		        // image.
		        Backgrounds backgrounds = selectBackgroundTheme();

                // ListView
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    	            // From ICS on, the panel's two lists support swipe to dismiss; older versions
    	            // get a compat panel with plain lists.
    	            mDeployedView = (DeployedBarView) layout_inflater.inflate(R.layout.dropdown, null);
    		        
    		        eventListD = (ListView) mDeployedView.findViewById(R.id.external_list);
    		        eventListD.setAdapter(mDeployedView.adapter);
    		        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
    		                eventListD,
    		                new SwipeDismissListViewTouchListener.OnDismissCallback() {
                    			@Override
                    			public void onDismiss(ListView listView,
                    					int[] reverseSortedPositions) {
                    				// Positions arrive highest first, so each removal leaves the
                    				// smaller indexes still valid; for example [3, 1] removes
                    				// index 3 and then index 1 without shifting the second target.
                    				// Positions outside the list are skipped.
                    				for (int position : reverseSortedPositions) {
                    					if (!BarService.eventos.isEmpty() && 
                    							position < BarService.eventos.size()) {
                    						BarService.eventos.remove(position);
                    					}
                    				}
                    				mDeployedView.adapter.notifyDataSetChanged();
                    				// Icons are dropped here and rebuilt by refreshNotifyIcoList
                    				// after the counter shows the sum of both lists.
                    				if (status_bar.notification_group != null)
                    					status_bar.notification_group.removeAllViews();

                                    if (status_bar.notification_icon != null 
                                        && preferencias.isNotificationTextVisible()) {
                                        status_bar.notification_icon.setNumber("" + 
                                        (BarService.eventos.size() + 
                                        BarService.eventosEntrantes.size()));
                                    }
                                    
                                    try {
                                        refreshNotifyIcoList();
                                    } catch (Exception e) {}
                    			}
                    		}
    		        );
    		        eventListD.setOnTouchListener(touchListener);
    		        eventListD.setOnScrollListener(touchListener.makeScrollListener());
    		        
    		        eventListD2 = (ListView) mDeployedView.findViewById(R.id.ongoing_list);
    		        eventListD2.setAdapter(mDeployedView.adapterEntrantes);
    		        SwipeDismissListViewTouchListener touchListener2 = new SwipeDismissListViewTouchListener(
    		                eventListD2,
    		                new SwipeDismissListViewTouchListener.OnDismissCallback() {
                    			@Override
                    			public void onDismiss(ListView listView,
                    			        int[] reverseSortedPositions) {
                    				// Same reverse-order removal as the external list, applied to
                    				// the ongoing events.
                    				for (int position : reverseSortedPositions) {
                    					if (!BarService.eventosEntrantes.isEmpty() && 
                    							position < BarService.eventosEntrantes.size()) {
                    						BarService.eventosEntrantes.remove(position);
                    					}
                    				}
                    				mDeployedView.adapterEntrantes.notifyDataSetChanged();
                    				if (status_bar.notification_group != null)
                    					status_bar.notification_group.removeAllViews();

                                    if (status_bar.notification_icon != null && 
                                            preferencias.isNotificationTextVisible()) {
                                        status_bar.notification_icon.setNumber("" + 
                                            (BarService.eventos.size() + 
                                            BarService.eventosEntrantes.size()));
                                    }
                                    
                                    try {
                                        refreshNotifyIcoList();
                                    } catch (Exception e) {}
                    			}
                    		}
                    );
    		        eventListD2.setOnTouchListener(touchListener2);
                    eventListD2.setOnScrollListener(touchListener2.makeScrollListener());
		        }else{ // Versions before ICS
		            mDeployedView = (DeployedBarViewCompat) 
		            		layout_inflater.inflate(R.layout.dropdown_compat, null);
		            
		            eventListD = (ListView) mDeployedView.findViewById(R.id.external_list);
		            eventListD.setAdapter(mDeployedView.adapter);
		            
		            eventListD2 = (ListView) mDeployedView.findViewById(R.id.ongoing_list);
                    eventListD2.setAdapter(mDeployedView.adapterEntrantes);
		        } 

                // background Panel
		        if (preferencias.isPanelWallpaper()) {
                    // A user-chosen panel image decoded at a sampled size; in landscape the target
                    // width and height are swapped. When decoding gives null, the panel content
                    // gets the panel colour preference instead.
                    String fileBG = Util.getWorkingDir() + 
                    		"/Android/data/com.lanbetec.ssb/bgp";
                    Bitmap background = null;
                    try {
                        switch (this.nCurrentOrientation) {
                            case Configuration.ORIENTATION_PORTRAIT:
                                background = BitmapUtils.decodeSampledBitmapFromResource(fileBG, 
                                		Options.D_W, Options.D_H);
                                break;
                            case Configuration.ORIENTATION_LANDSCAPE:
                                background = BitmapUtils.decodeSampledBitmapFromResource(fileBG, 
                                		Options.D_H, Options.D_W);
                                break;
                            default:
                                background = BitmapUtils.decodeSampledBitmapFromResource(fileBG, 
                                		Options.D_W, Options.D_H);
                                break;
                        }
                        if (background != null) {
                            mDeployedView.findViewById(R.id.bg_lin)
                            .setBackground(new BitmapDrawable(context.getResources(), background));
                        }else{
                            mDeployedView.findViewById(R.id.panelContent)
                            	.setBackgroundColor(preferencias.getPanelBackgroundColor());
                        }
                    } catch (Exception e) { 
                        e.printStackTrace();
                    }
		        } else {
    		        // Without a user image, an external theme may supply a panel background; every
    		        // other case uses black.
    		        if (preferencias.getCurrentTheme() > 13) {
                        if (bgs.notification_panel_background != null) {
                            Bitmap background = 
                            	BitmapUtils.getPureBitmap(bgs.notification_panel_background);
    
                            mDeployedView.findViewById(R.id.panelContent)
                            	.setBackground(new BitmapDrawable(context.getResources(), background));
                        }else{
                            mDeployedView.findViewById(R.id.panelContent)
                            	.setBackgroundColor(Color.BLACK);
                        }
                    }else{
    			        mDeployedView.findViewById(R.id.panelContent)
    			        	.setBackgroundColor(Color.BLACK);
    			    }
		        }
		        mDeployedView.findViewById(R.id.panelContent).invalidate();
		        
		        // background Bottom Bar
		        if(preferencias.isBottomBarWallpaper()) {
		            Bitmap background;
                    String fileBG = Util.getWorkingDir() + 
                    		"/Android/data/com.lanbetec.ssb/bgbb";
                    // Decoded at full size, unlike the panel image; a null result falls back to
                    // the bottom bar colour preference.
                    background = BitmapFactory.decodeFile(fileBG);
                    if (background != null) {
                        mDeployedView.findViewById(R.id.panelHandle)
                        	.setBackground(new BitmapDrawable(context.getResources(), background));
                    } else {
                    	mDeployedView.findViewById(R.id.panelHandle)
                    		.setBackgroundColor(preferencias.getBottomBarBackgroundColor());
                    }
                } else {
    		        // An external theme's bottom bar image wins; otherwise the built-in
    		        // Backgrounds image is used.
    		        if (preferencias.getCurrentTheme() > 13) {
                        if (bgs.bottom_bar_background != null) {
                            Bitmap background = 
                            	BitmapUtils.getPureBitmap(bgs.bottom_bar_background);
                            mDeployedView.findViewById(R.id.panelHandle)
                            	.setBackground(new BitmapDrawable(context.getResources(), background));
                        }else{
                        	mDeployedView.findViewById(R.id.panelHandle)
                        		.setBackground(new BitmapDrawable(context.getResources(), 
                        				BitmapUtils.getBitmap(backgrounds.get_bottom_bar_background())));
                        }
                    } else {
                    	mDeployedView.findViewById(R.id.panelHandle)
                    		.setBackground(new BitmapDrawable(context.getResources(), 
                    				BitmapUtils.getBitmap(backgrounds.get_bottom_bar_background())));
                    }
                }
                mDeployedView.findViewById(R.id.panelHandle).invalidate();
	            
	            // The panel window is added before the bar, so the bar sits above it.
	            window_manager.addView(mDeployedView, mParamsDeployed);
	        }
		    
            // Needs the bar and mVoidHack to exist, so it runs after both are created.
            setCustomBG();

			// Children fade in over 2000 ms and slide down from one own height above over 500 ms;
			// with a delay of 0 every child starts at the same time.
			AnimationSet set = new AnimationSet(true);
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(2000);
			set.addAnimation(animation);

			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
			        0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
					Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 
					0.0f);
			animation.setDuration(500);
			set.addAnimation(animation);

			animation.setInterpolator(context,
					android.R.anim.linear_interpolator);
			LayoutAnimationController controller = new LayoutAnimationController(
					set, 0.0f);
			status_bar.setLayoutAnimation(controller);
					
			// The counter and icon group are looked up by fixed view ids 777 and 666, and may be
			// null when the layout lacks them; the code that uses them checks for null.
			status_bar.notification_icon = 
					(NotificationCounter) status_bar.findViewById(777);
			status_bar.notification_group = 
					(NotificationGroup) status_bar.findViewById(666);
			window_manager.addView(status_bar, mParamsOverlay);
			
			// Started after the bar is added to the window manager.
			controller.start();
		}
	}

    /**
     * Sets one background on both the bar and mVoidHack so they look alike. A user image comes
     * first (falling back to the colour preference when it cannot be decoded), then an external
     * theme's bar image, then the built-in one.
     */
    private void setCustomBG() {
        if (preferencias.isWallpaper()) {
            Bitmap background = null;
            String fileBG = Util.getWorkingDir() + "/Android/data/com.lanbetec.ssb/bg";
            try {
                background = BitmapFactory.decodeFile(fileBG);
                // A null decode result still reaches here; the colour fallback below replaces it.
                status_bar.setBackground(new BitmapDrawable(context.getResources(), background));
                mVoidHack.setBackground(new BitmapDrawable(context.getResources(), background));
            } catch (Exception e) {
                Log.d("TEST", "Image too large");
                e.printStackTrace();
            }
            
            if (background == null) {
                status_bar.setBackgroundColor(preferencias.getBackgroundColor());
                mVoidHack.setBackgroundColor(preferencias.getBackgroundColor());
            }
        } else if (preferencias.getCurrentTheme() > 13) {
            if (bgs.bar_background != null) {
                Bitmap background = BitmapUtils.getPureBitmap(bgs.bar_background);
                BitmapDrawable bd = new BitmapDrawable(context.getResources(), background);
                status_bar.setBackground(bd);
                mVoidHack.setBackground(bd);
            }else{
                Backgrounds backgrounds = selectBackgroundTheme();
                BitmapDrawable bd = new BitmapDrawable(context.getResources(), 
                		BitmapUtils.getBitmap(backgrounds.get_bar_background()));
                status_bar.setBackground(bd);
                mVoidHack.setBackground(bd);
            }
        } else {
            Backgrounds backgrounds = selectBackgroundTheme();
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), 
            		BitmapUtils.getBitmap(backgrounds.get_bar_background()));
            status_bar.setBackground(bd);
            mVoidHack.setBackground(bd);
        }
        
        // The illusory background is applied last, so it replaces whatever was chosen above.
        if (preferencias.isIllusory()) {
            illusoryBG();
        }
        
        status_bar.invalidate();
        mVoidHack.invalidate();
    }

    /**
     * Builds the bar background from the system wallpaper, with the user's bar image drawn over it
     * using the same matrix when the matching preference is on. The result goes to both the bar
     * and mVoidHack.
     */
    private void illusoryBG() {
        Bitmap wallpaperIllusory = null;
        if (preferencias.isWallpaperIllusory()) {
            String fileBG = Util.getWorkingDir() + 
            		"/Android/data/com.lanbetec.ssb/bg";
            try {
                wallpaperIllusory = BitmapFactory.decodeFile(fileBG);
            } catch (Exception e) { e.printStackTrace(); }
        }
        
        // In landscape the bitmap is 14 pixels shorter than the bar, and the wallpaper is shifted
        // up by half its width plus the bar height plus 18. Example: width 1440, bar 50 gives a
        // shift of -(720 + 50) - 18 = -788 and a height of 36.
        if (this.nCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            Drawable d = WallpaperManager.getInstance(context).getDrawable();
            Bitmap target = Bitmap.createBitmap(d.getIntrinsicWidth(), 
            		(status_bar_height - 14), Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            Matrix matrix = new Matrix();
            matrix.preTranslate(0, -((d.getIntrinsicWidth() / 2) + status_bar_height) - 18);
            canvas.drawBitmap(((BitmapDrawable) d).getBitmap(), matrix, new Paint());
            if (preferencias.isWallpaperIllusory() && wallpaperIllusory != null) {
                canvas.drawBitmap(wallpaperIllusory, matrix, new Paint());
            }
            
            status_bar.setBackground(new BitmapDrawable(context.getResources(), target));
            mVoidHack.setBackground(new BitmapDrawable(context.getResources(), target));
        }else{
            Drawable d = WallpaperManager.getInstance(context).getDrawable();
            // In portrait the top strip of the wallpaper, one bar high, is copied without any
            // shift.
            Bitmap target = Bitmap.createBitmap(d.getIntrinsicWidth(), status_bar_height, Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            Matrix matrix = new Matrix();
            canvas.drawBitmap(((BitmapDrawable) d).getBitmap(), matrix, new Paint());
            if (preferencias.isWallpaperIllusory() && wallpaperIllusory != null) {
                canvas.drawBitmap(wallpaperIllusory, matrix, new Paint());
            }
            
            status_bar.setBackground(new BitmapDrawable(context.getResources(), target));
            mVoidHack.setBackground(new BitmapDrawable(context.getResources(), target));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before anything else, since the static members and createStatusBar read it.
        context = this;
        
        preferencias = new Preferencias(this);
        preferencias.load(); 
        
        // DENSITY holds the saved preference value, while density holds the device's real dpi.
        DENSITY = preferencias.getDensity();
        density = getResources().getDisplayMetrics().densityDpi;
        
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        IntentFilter hsFilter = new IntentFilter();
        hsFilter.addAction("com.lanbetec.ssb.hide");
        hsFilter.addAction("com.lanbetec.ssb.show");
        lbm.registerReceiver(hideShow, hsFilter);
        
        IntentFilter configFilter = new IntentFilter("com.lanbetec.ssb.config_changed");
        // Registered with the system rather than LocalBroadcastManager, so the config pane can
        // reach it with a normal broadcast.
        registerReceiver(changesReceiver, configFilter);
        
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        Point p = new Point();
        // Captured before createStatusBar so the helper window's listener has sizes to compare
        // against.
        display.getSize(p);
        heightS = p.y;
        widthS = p.x;
        createStatusBar();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown errors are swallowed, so the receivers are still unregistered and the
        // preferences still saved.
        try {
            destroyStatusBar();
            if (preferencias.isRootMode()) {
                FullScreenForRoot.exitRootMode();
            }
        } catch (Exception e) {}
        unregisterReceiver(changesReceiver);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.unregisterReceiver(hideShow);
        // Stops the companion notification service together with this one.
        stopService(new Intent(this, NotificationService.class));
        if (preferencias.isNotification()) stopForeground(true);
        preferencias.save();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Id of the foreground notification; stopForeground in onDestroy removes it.
     */
    private final int ID = 4365;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only when the preference is on does the service go foreground with an ongoing
        // notification that opens Options.
        if (preferencias.isNotification()) {
            int icon = R.drawable.icon;
            CharSequence tickerText = "Super Status Bar started";
            long when = System.currentTimeMillis();
            Notification n = new Notification(icon, tickerText, when);
            n.flags = n.flags | 
            		Notification.FLAG_FOREGROUND_SERVICE | 
            		Notification.FLAG_ONGOING_EVENT | 
            		Notification.FLAG_NO_CLEAR;
            
            CharSequence contentTitle = "Super Status Bar";
            CharSequence contentText = "Don't close this";
            
            Intent notificationIntent = new Intent(this, Options.class);
            PendingIntent contentIntent = 
            		PendingIntent.getActivity(this, 0, notificationIntent, 0);
            
            n.setLatestEventInfo(this, contentTitle, contentText, 
            		contentIntent);
            startForeground(ID, n);
        }
        // Asks the system to restart the service if it is killed.
        return START_STICKY; 
    }
    
	/**
	 * Full rebuild: removes the windows except mVoidHack, rereads preferences and creates the bar
	 * again, which reuses the kept mVoidHack.
	 */
	protected void refreshStatusBar() {
		destroyToRestart();
		preferencias.load();
		selectBackgroundTheme();
		selectIconTheme();
		selectToggleTheme();
		createStatusBar();
	}
	
	/**
	 * Hides by setting each window to GONE and shrinking it to 0 by 0, so it also stops taking
	 * screen space and touches.
	 */
	public void ocultarBarra() {
	    IS_VISIBLE = false;
        LayoutParams mParams = new LayoutParams(0, 0, LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | 
        		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        if (status_bar!=null) {
            status_bar.setVisibility(View.GONE);
            window_manager.updateViewLayout(status_bar, mParams);
        }
        if (mDeployedView != null) {
            mDeployedView.setVisibility(View.GONE);
            window_manager.updateViewLayout(mDeployedView, mParams);
        }

        if (mVoidHack != null) {
            mVoidHack.setVisibility(View.GONE);
            window_manager.updateViewLayout(mVoidHack, mParams);
        }
	}

	/**
	 * Restores the stored layout parameters; the background is recomputed first because
	 * orientation or wallpaper may have changed while hidden.
	 */
	public void mostrarBarra() {
	    IS_VISIBLE = true;
	    setCustomBG();
	    if (status_bar != null) {
	        status_bar.setVisibility(View.VISIBLE);
			window_manager.updateViewLayout(status_bar, mParamsOverlay);
		}
        if (mVoidHack != null) {
            mVoidHack.setVisibility(View.VISIBLE);
            window_manager.updateViewLayout(mVoidHack, mParamsOverlay);
        }
        if (mDeployedView != null) {
            mDeployedView.setVisibility(View.VISIBLE);
            window_manager.updateViewLayout(mDeployedView, mParamsDeployed);
        }
	}

	/**
	 * Rebuilds up to five bar icons, normal events first, then ongoing ones. Example: 3 normal and
	 * 4 ongoing give 5 icons, eventos 0 to 2, then eventosEntrantes 0 and 1. Throws when the panel
	 * or bar is null, which callers catch.
	 */
	protected static void refreshNotifyIcoList() throws Exception {
		int nextOngoing = 0;
		int shown;
		
		if (status_bar.notification_group != null) 
		    status_bar.notification_group.removeAllViewsInLayout();
		
		PackageManager pm = context.getPackageManager();
		
		int normal = eventos.size();
        int ongoing = eventosEntrantes.size();
        
        // at most five icons are shown in the bar
		if ((normal + ongoing) > 5) 
			shown = 5;
		else 
			shown = normal + ongoing;
		
		for (int j = 0; j < shown; j++) {
			Evento evt = null;
			
			if (j < normal) 
				evt = eventos.get(j);
			else { 
				// nextOngoing restarts at 0 for each rebuild, so ongoing icons always start from
				// the first ongoing event.
				evt = eventosEntrantes.get(nextOngoing); 
				nextOngoing++;
			}
			
			ImageView iconN = (ImageView) 
					LayoutInflater.from(context).
					inflate(R.layout.notify_icon, 
							null, 
							false);
			try {
				// The icon is loaded from the posting package's own resources; any failure shows
				// this app's icon instead, so the slot still appears.
				iconN.setImageDrawable(pm.
				        getResourcesForApplication(evt.getPack()).
				        getDrawable(evt.getIcon()));
				status_bar.notification_group.addView(iconN);
			} catch (Exception e) {
				e.printStackTrace();
				iconN.setImageDrawable(context.getResources().getDrawable(R.drawable.icon));
				status_bar.notification_group.addView(iconN);
			}
		}
		
		// Each section header in the panel is hidden when its list is empty.
		View v = mDeployedView.findViewById(R.id.notices_normal);
		if (v != null) {
			if (normal < 1)
				v.setVisibility(View.GONE);
			else
				v.setVisibility(View.VISIBLE);
		}
		
		v = mDeployedView.findViewById(R.id.notices_ongoing);
		if (v != null) {
			if (ongoing < 1)
				v.setVisibility(View.GONE);
			else 
				v.setVisibility(View.VISIBLE);
		}
		
		if (status_bar.notification_group != null) 
		    status_bar.notification_group.invalidate();
	}
	
	/**
	 * Always returns the built-in set, whatever the preferences say.
	 */
	public static Backgrounds selectBackgroundTheme() {
        return new Bbg_meizu();
	}
	
	public static Toggles selectToggleTheme() {
        return new Tgg_bbb();
    }
	
	/**
	 * Maps the theme index 0 to 13 to a built-in icon set; any other index, including the external
	 * themes above 13, gets the default set.
	 */
	public static Theme selectIconTheme() {
        Theme selection;
        switch (preferencias.getCurrentTheme()) {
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
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored for the helper listener and for background decoding; the illusory background is
        // redrawn because its crop depends on orientation.
        this.nCurrentOrientation = newConfig.orientation;
        if (preferencias.isIllusory()) {
            illusoryBG();
        }
    }
	
	/**
	 * Opens WidgetBridge with the widget id in the "id" extra; FLAG_ACTIVITY_NEW_TASK is required
	 * when starting an activity from a service context.
	 */
	protected static void startWidgetBridge(int id) {
        Intent i = new Intent(context, WidgetBridge.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("id", id);
        context.startActivity(i);
	}

    public static void showInGameNotification(Evento evt) {
        // A popup shows only when the bar exists but is not on screen (for example hidden by
        // ocultarBarra), the panel is closed and popups are enabled.
        if (status_bar != null && !status_bar.isShown() && PANEL_STATE.equals("closed")
        		&& preferencias.isNotificationPopup()) {
            NotificationInGame nig = new NotificationInGame(context, evt);
            // Queued before being added; each popup schedules one ign_out, which removes the
            // oldest one, so popups leave in the order they came.
            nigs.encolar(nig);
            window_manager.addView(nig, nig_params);
            // Removed 2000 ms after the popup's own display time.
            ign.postDelayed(ign_out, NotificationInGame.NOTIFICATION_TIME + 2000);
        }
    }
    
    /**
     * Same window settings as the panel but a separate object, so popups can be added while the
     * panel window uses mParamsDeployed.
     */
    private static final LayoutParams nig_params = 
    		new LayoutParams(LayoutParams.MATCH_PARENT, 
    				status_bar_height, LayoutParams.TYPE_SYSTEM_ERROR, 
    				LayoutParams.FLAG_LAYOUT_IN_SCREEN | 
    				LayoutParams.FLAG_NOT_FOCUSABLE, 
    				PixelFormat.TRANSPARENT);
    static {
         nig_params.gravity = Gravity.TOP|Gravity.LEFT;
    }
    
    /**
     * Compared by equals against "closed" in showInGameNotification.
     */
    protected static String PANEL_STATE = "closed";
    private static volatile Handler ign = new Handler();
    private static Runnable ign_out = new Runnable() {
        
        @Override
        public void run() {
            try {
                NotificationInGame nig = nigs.desencolar();
                // Shrunk to 0 by 0 before removeViewImmediate takes the window away; errors, such
                // as an empty queue, are only logged.
                nig.removeAllViewsInLayout();
                window_manager.updateViewLayout(nig, new LayoutParams(0,0, LayoutParams.TYPE_SYSTEM_ERROR, LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT));
                window_manager.removeViewImmediate(nig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private static Cola<NotificationInGame> nigs = new Cola<NotificationInGame>();
    
    public static ThemeIcons theme = null;
    public static ThemeBackgrounds bgs = null;
    public static ThemeToggles tggs = null;
    
    /**
     * Reads the icons, backgrounds and toggles of the external theme from three serialized files
     * in the theme's folder. A failed icons read leaves theme as it was.
     */
    private void load_external_theme() {
        File bin = new File(getWorkingDir() + "/" + preferencias.getExt_dir() + "/icons.bin");
        try (ObjectInputStream in = new ThemeInputStream(new FileInputStream(bin))) {
            theme = (ThemeIcons) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // A missing file leaves every field empty, so the built-in backgrounds and toggles are used.
        bgs = new ThemeBackgrounds();
        bin = new File(getWorkingDir() + "/" + preferencias.getExt_dir() + "/backgrounds.bin");
        try (ObjectInputStream in = new ThemeInputStream(new FileInputStream(bin))) {
            bgs = (ThemeBackgrounds) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        tggs = new ThemeToggles();
        bin = new File(getWorkingDir() + "/" + preferencias.getExt_dir() + "/toggles.bin");
        try (ObjectInputStream in = new ThemeInputStream(new FileInputStream(bin))) {
            tggs = (ThemeToggles) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static String getWorkingDir() {
        // Theme folder under external storage; the background image paths above use
        // Util.getWorkingDir instead.
        return Environment.getExternalStorageDirectory().toString()+"/Android/data/com.lanbetec.ssb/themes";
    }
}
