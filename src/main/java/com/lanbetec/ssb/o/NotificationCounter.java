/*
 * Builds a badge that overlays a notification count on the theme's notification icon, each part
 * shown only if its preference is on. The constructors read colour, font and visibility
 * preferences and load the icon into a static bitmap shared by all instances. config then builds
 * the two children, and setNumber later replaces the text.
 */
package com.lanbetec.ssb.o;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.theme.library.ThemeIcons;
import com.lanbetec.ssb.themes.Theme;
import com.lanbetec.util.BitmapUtils;
import com.lanbetec.util.Font;

public class NotificationCounter extends FrameLayout {

	private Context context;
	private TextView text;
	private ImageView icon;
	private static Bitmap image;
	/*CONFIGURACION*/
	private int color, font;
	private String ext;
	private boolean as_text, as_icon;
	
	public NotificationCounter(Context context) {
		super(context);
		setId(777);
		this.context = context;
		color = BarService.preferencias.getNotificationTextColor();
		font = BarService.preferencias.getNotificationTextFont();
		ext = BarService.preferencias.getNotificationExtFont();
		as_icon = BarService.preferencias.isNotificationIconVisible();
		as_text = BarService.preferencias.isNotificationTextVisible();
		getImageFromTheme();
		config();
	}
	
	public NotificationCounter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setId(777);
		this.context = context;
		color = BarService.preferencias.getNotificationTextColor();
		font = BarService.preferencias.getNotificationTextFont();
		ext = BarService.preferencias.getNotificationExtFont();
		as_icon = BarService.preferencias.isNotificationIconVisible();
		as_text = BarService.preferencias.isNotificationTextVisible();
		getImageFromTheme();
		config();
	}
	
	private void getImageFromTheme(){
	    Theme theme = BarService.selectIconTheme();
	    ThemeIcons ti = BarService.theme;
	    if(BarService.preferencias.getCurrentTheme()>13){
		    if(ti!=null) image = BitmapUtils.getBitmap(ti.stat_notify_more);
	    } else {
		    image = BitmapUtils.getBitmap(theme.get_stat_notify_more());
	    }
	}
	
	private void config(){
		// Wrap-content size centred in the parent, so the badge takes the size of its icon or
		// padded text.
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL|Gravity.CENTER));
		
		text = new TextView(context);
		icon = new ImageView(context);
		
		text.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL|Gravity.CENTER));
		
		text.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		// setTextSize with a bare float uses sp units.
		text.setTextSize(10);
		
		if(as_text){
			// Shows 0 until setNumber is called.
			text.setText("0");
			text.setTextColor(color);
			text.setTypeface(Font.switchFont(context,font,ext));
		} else {
			text.setText("");
		}
		
		if(as_icon){
			// Failures are caught so the text child is still added and the count still shows
			// without the icon.
			try {BitmapUtils.setItemBackground(context,icon, image);} catch (Exception e) {e.printStackTrace();}
		} else {
			icon.setImageDrawable(null);
			// With no icon, the badge would be only as wide as the digits, so 10 px of padding on
			// each side widens it.
			text.setPadding(10,0,10,0);
		}
		
		// FrameLayout draws later children on top, so adding the icon first paints the text over
		// it.
		addView(icon);
		addView(text);
	}
	
	public void setNumber(String number) {
		text.setText(number);
	}
}
