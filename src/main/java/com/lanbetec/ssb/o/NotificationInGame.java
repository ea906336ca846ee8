/*
 * Builds a short-lived banner for an Evento: the posting app's icon and text on the left, and a
 * button on the right that fires the event's pending intent. Only the constructor taking an Evento
 * builds content. init assembles the views and a layout animation that slides and fades the banner
 * in, holds it, then slides and fades it out.
 */
package com.lanbetec.ssb.o;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetec.ssb.Evento;
import com.lanbetec.ssb.R;
import com.lanbetec.util.BitmapUtils;

public class NotificationInGame extends LinearLayout {

	/** TIEMPO DE VISUALIZACION NOTIFICACION EN-JUEGO EN MILISEGUNDOS */
	public static int NOTIFICATION_TIME = 4000;
	
	private Context context;
	private Evento evt;
	
	public NotificationInGame(Context context, AttributeSet attrs) {
		super(context);
	}
	
	public NotificationInGame(Context context) {
		super(context);
	}
	
	public NotificationInGame(Context context, Evento evt){
		super(context);
		this.context = context;
		this.evt = evt;
		init();
	}
	
	@SuppressLint("NewApi")
	private void init(){
		AnimationSet set = new AnimationSet(true);
        
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        // Fade-in lasts 2000 ms but the slide only 500 ms, so the banner is in place before it is
        // fully opaque.
        fadeIn.setDuration(2000);
        set.addAnimation(fadeIn);
        
        // Starts one full own height above (relative Y of -1.0) and drops into place.
        Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f);
        slideIn.setDuration(500);
        set.addAnimation(slideIn);
        
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(2000);
        // Both exit animations wait NOTIFICATION_TIME from the start; the slide-out then lifts the
        // banner by its own height.
        fadeOut.setStartOffset(NOTIFICATION_TIME);
        set.addAnimation(fadeOut);
        
        Animation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f);
        slideOut.setDuration(500);
        slideOut.setStartOffset(NOTIFICATION_TIME);
        set.addAnimation(slideOut);
        slideOut.setInterpolator(context, android.R.anim.linear_interpolator);
        
        // A delay of 0 starts the set on every child at the same moment.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.0f);
        setLayoutAnimation(controller);
        
        LinearLayout content = new LinearLayout(context);
        // content wraps its icon and text, while actions fills the remaining width and pushes the
        // button to the right.
        content.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        BitmapUtils.setItemBackground(content, context.getResources().getDrawable(R.drawable.translucent_background));
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(0, 2, 3, 0);
        
        ImageView iv = new ImageView(context);
        
        try{
	        PackageManager pm = context.getPackageManager();
			// The icon id belongs to another package, so it is resolved through that app's
			// Resources. A missing package or id is caught and leaves the icon empty.
			iv.setImageDrawable(pm.getResourcesForApplication(evt.getPack()).getDrawable(evt.getIcon()));
        } catch (Exception e){e.printStackTrace();}
		
		TextView tv = new TextView(context);
		tv.setText(evt.getText());
		tv.setTextColor(Color.WHITE);
		tv.setPadding(3, 0, 0, 0);
        
        LinearLayout actions = new LinearLayout(context);
        actions.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        BitmapUtils.setItemBackground(actions, context.getResources().getDrawable(R.drawable.translucent_background));
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        actions.setPadding(0, 2, 3, 0);
        
        ImageButton ib = new ImageButton(context);
        ib.setImageDrawable(context.getResources().getDrawable(R.drawable.open_ign));
        BitmapUtils.setItemBackground(ib, context.getResources().getDrawable(R.drawable.transparent_background));
        
        ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// send throws CanceledException once the intent is cancelled; it is logged and
					// the click does nothing else.
					evt.getContent().send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}
			}
		});
        
        // Children are added before controller.start() so the layout animation covers both content and
        // actions.
        addView(content);
        addView(actions);
        content.addView(iv);
        content.addView(tv);
        actions.addView(ib);
        controller.start();
	}
}
