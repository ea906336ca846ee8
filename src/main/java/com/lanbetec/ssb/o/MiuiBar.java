/*
 * Draws a thin battery bar across its own width. While charging, a gradient segment sweeps back
 * and forth in an endless loop; otherwise a solid bar shows the battery level's share of the
 * width. Nothing is set up unless the MIUI-style battery preference is on. A battery receiver
 * picks the mode on each broadcast: bar_config sets sizes and colours, animation_config sets step
 * and delay, and animation_start chains four runnables on one handler that animation_stop cancels.
 */
package com.lanbetec.ssb.o;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanbetec.ssb.BarService;
import com.lanbetec.util.BitmapUtils;

public class MiuiBar extends LinearLayout {
	
	public enum Mode {
		DETERMINATE,
		INDETERMINATE
	};
	
	private Context context;
	private static LinearLayout bar;
	/**
	 * limits is this layout itself; its width bounds every bar width and margin.
	 */
	private LinearLayout limits;
	private Handler animation = new Handler();
	private Runnable basic_one, basic_two, basic_three, basic_four;
	private BroadcastReceiver state;
	private int level, LIMITS_WIDTH;
	
	private int ANIMATION_DELAY = 2;
	/**
	 * ANIMATION_SPACING is the pixels added or removed per step, and in determinate mode it is
	 * also the bar's fixed width.
	 */
	private int ANIMATION_SPACING = 10;
	private int BAR_SIZE_W = 0;
	private int BAR_SIZE_H = 100;
	private int BAR_CORNER = 0;
	private int BAR_BACKGROUND= Color.WHITE;
	private int[] COLORS = {Color.BLACK,0};
	private boolean is_active = true;
	
	protected static boolean is_plugged = false;
	protected static boolean is_animating = false;
	
	public MiuiBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setId(888);
		this.context = context;
		is_active = BarService.preferencias.isBatteryMiuiType();
		if(is_active){
			init();
			animation_config(2, 10);
			// Height 2 px, width 0 meaning MATCH_PARENT, no corner, transparent background, colour
			// fading to transparent.
			bar_config(2, 0, 0, 0, new int[]{BarService.preferencias.getBatteryMiuiColor(), 0});
			registerBatteryListener();
		}
	}
	
	public MiuiBar(Context context) {
		super(context);
		this.setId(888);
		this.context = context;
		is_active = BarService.preferencias.isBatteryMiuiType();
		if(is_active){
			init();
			animation_config(2, 10);
			bar_config(2, 0, 0, 0, new int[]{BarService.preferencias.getBatteryMiuiColor(), 0});
			registerBatteryListener();
		}
	}
	
	private void init(){
		limits = this;
		bar = new LinearLayout(context);
		addView(bar);
	}
	
	public void animation_config(int delay, int spacing){
		ANIMATION_DELAY = delay;
		ANIMATION_SPACING = spacing;
	}
	
	
	private void registerBatteryListener(){
		state = new BatteryState();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		try { context.registerReceiver(state,intentFilter); } catch (Exception e){e.printStackTrace();}
	}

	public class BatteryState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Power-connected carries no battery extras; the battery broadcast that follows does.
			if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) return;
			int type = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			// UNKNOWN counts as charging; the 0 default for a missing extra matches neither, so it
			// takes the solid-bar path.
			if(type==BatteryManager.BATTERY_STATUS_CHARGING || type==BatteryManager.BATTERY_STATUS_UNKNOWN){
				is_plugged = true;
				// Charging broadcasts keep arriving during the sweep, and the static flag stops
				// each one from restarting it.
				if (!is_animating){
					animation_stop();
					animation_config(2, 10);
					bar_config(2, 0, 0, 0, new int[]{BarService.preferencias.getBatteryMiuiColor(), 0});
					animation_start(Mode.INDETERMINATE);
					is_animating=true;
				}
    		} else {
    			is_plugged = false;
    			if (is_animating){
	    			animation_stop();
					is_animating = false;
				}
    			// Both colours are equal, so the gradient is a solid fill.
    			bar_config(2, 0, 0, 0, new int[]{BarService.preferencias.getBatteryMiuiColor(),BarService.preferencias.getBatteryMiuiColor()});
    			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
    			// Multiplying first keeps integer division from truncating. For example, level 75
    			// on a 400 px bar gives 300 px. Before layout getWidth() is 0, so the bar stays 0
    			// px wide until a later broadcast.
    			int bar_value = (level * limits.getWidth()) / 100;
    			// animation_start in DETERMINATE mode sets the bar straight to this spacing as its
    			// width, posting no steps.
    			animation_config(0, bar_value);
    			animation_start(Mode.DETERMINATE);
    		}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(is_active && is_animating) {
			animation_stop();
			is_animating = false;
		}
		try { context.unregisterReceiver(state); } catch (Exception e){e.printStackTrace();}
	}
	
	public synchronized void animation_stop(){
		animation.removeCallbacks(basic_one);
		animation.removeCallbacks(basic_two);
		animation.removeCallbacks(basic_three);
		animation.removeCallbacks(basic_four);
		// Collapses the bar to zero width at the current height.
		LayoutParams pgr = new LayoutParams(0, BAR_SIZE_H);
		bar.setLayoutParams(pgr);
	}
	
	public void bar_config(int height, int width, int corner, int background, int[] colors) {
		BAR_SIZE_W = width;
		BAR_SIZE_H = height;
		BAR_CORNER = corner;
		BAR_BACKGROUND = background;
		COLORS = colors;
		LayoutParams pgr;
		switch(BAR_SIZE_W){
			// Width 0 stands for MATCH_PARENT, not a zero-width bar.
			case 0: pgr = new LayoutParams(LayoutParams.MATCH_PARENT, BAR_SIZE_H); break;
			default: pgr = new LayoutParams(BAR_SIZE_W, BAR_SIZE_H);
		}
		limits.setLayoutParams(pgr);
		limits.setBackgroundColor(BAR_BACKGROUND);
		LayoutParams bgr = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		bar.setLayoutParams(bgr);
	}
	
	public synchronized void animation_start(final Mode mode){
		// Fresh runnables are built on every call, so each phase's counters restart from zero,
		// including on the call that ends phase four.
		LIMITS_WIDTH = limits.getWidth();
		
		// Phase one grows the bar rightward from the left edge. With width 400 and spacing 10 it
		// stops at 410 px, the first value past 401.
		basic_one = new Runnable() {
			private int i = 0;
			
			@SuppressLint("NewApi")
			@Override
			public void run() {
	        	i += ANIMATION_SPACING;
	        	
	        	LayoutParams params = new LayoutParams(i, BAR_SIZE_H);
	        	bar.setLayoutParams(params);
	        	if (i < ( LIMITS_WIDTH + 1 )) animation.postDelayed(this, ANIMATION_DELAY);
	        	else {
	        		animation.removeCallbacks(this);
	        		animation.postDelayed(basic_two, ANIMATION_DELAY);
	        	}
			}
        };
        
        // Phase two shrinks the width while adding the same amount to the left margin, so the
        // right edge stays put and the bar drains rightward until i drops below 0.
        basic_two = new Runnable() {
        	private int i = LIMITS_WIDTH;
        	private int margin = 0;
        	
			@SuppressLint("NewApi")
			@Override
			public void run() {
				i -= ANIMATION_SPACING;
	        	margin+= ANIMATION_SPACING;
	        	
	        	LayoutParams params = new LayoutParams(i, BAR_SIZE_H);
	        	params.leftMargin = margin;
	        	bar.setLayoutParams(params);
	        	if (i > -1){
	        		animation.postDelayed(this, ANIMATION_DELAY);
	        	} else {
	        		animation.removeCallbacks(this);
	        		
	    			// Flipped to LEFT_RIGHT so COLORS[0] sits at the left, the leading edge while
	    			// phase three grows leftward.
	    			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,COLORS);
	    			gd.setCornerRadius(BAR_CORNER);
			        BitmapUtils.setItemBackground(bar, gd);
	    			
	        		// Pause of ten step delays, 20 ms with delay 2, before the return sweep.
	        		animation.postDelayed(basic_three, ANIMATION_DELAY*10);
	        	}
			}
        };
        
        basic_three = new Runnable() {
        	private int i = 0;
        	// Phase three starts at the right edge and grows leftward, the margin falling as the
        	// width rises.
        	private int margin = LIMITS_WIDTH - 1;
        	
			@SuppressLint("NewApi")
			@Override
			public void run() {
				i += ANIMATION_SPACING;
	        	margin-= ANIMATION_SPACING;
	        	
	        	LayoutParams params = new LayoutParams(i, BAR_SIZE_H);
	        	params.leftMargin = margin;
	        	bar.setLayoutParams(params);
	        	if (i < ( LIMITS_WIDTH + 1 )) animation.postDelayed(this, ANIMATION_DELAY);
	        	else {
	        		animation.removeCallbacks(this);
	        		animation.postDelayed(basic_four, ANIMATION_DELAY);
	        	}
			}
        };
        
        // Phase four shrinks the bar with a zero left margin, retracting it toward the left edge,
        // then restarts the cycle.
        basic_four = new Runnable() {
        	private int i = LIMITS_WIDTH;
        	
			@SuppressLint("NewApi")
			@Override
			public void run() {
				i -= ANIMATION_SPACING;

	        	LayoutParams params = new LayoutParams(i, BAR_SIZE_H);
	        	bar.setLayoutParams(params);
	        	if (i > -1){
	        		animation.postDelayed(this, ANIMATION_DELAY);
	        	} else {
	        		animation.removeCallbacks(this);
	        		animation_start(mode);
	        	}
			}
        };
        
		bar.setVisibility(View.VISIBLE);
		// RIGHT_LEFT puts COLORS[0] at the right, the leading edge while phase one grows
		// rightward.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,COLORS);
		gd.setCornerRadius(BAR_CORNER);
        BitmapUtils.setItemBackground(bar, gd);
        
        
        
        if(mode==Mode.DETERMINATE){
        	LayoutParams pgr = new LayoutParams(ANIMATION_SPACING, BAR_SIZE_H);
			bar.setLayoutParams(pgr);
        } else {
	        animation.post(basic_one); // Miui type
        }
	}
}
