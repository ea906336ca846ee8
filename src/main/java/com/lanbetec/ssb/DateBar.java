/*
 * Builds a horizontal row holding a single TextView with today's date, styled and ordered by the
 * date settings read from the static BarService.preferencias. Both constructors read format, font,
 * font extension and color before calling setDate, so BarService.preferencias must already be set
 * when the view is inflated or created. The date is taken once at construction, and nothing shown
 * here updates it afterwards.
 */
package com.lanbetec.ssb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetec.util.Font;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * <p>Widget that displays the current date and selected format</p>
 */
public class DateBar extends LinearLayout{
	
	private Context context;
	private int color;
	private String ext;
	private int font,format;
	private String[] months;
	
	public DateBar(Context context) {
		super(context);
		this.context = context;
		super.setGravity(Gravity.CENTER_VERTICAL);
		months = getResources().getStringArray(R.array.months);
		format = BarService.preferencias.getDateFormat();	
		font = BarService.preferencias.getDateTextFont();
		ext = BarService.preferencias.getDateExtFont();
		color = BarService.preferencias.getDateTextColor();		
		setDate();		
	}
	
	public DateBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		super.setGravity(Gravity.CENTER_VERTICAL);
		months = getResources().getStringArray(R.array.months);
		format = BarService.preferencias.getDateFormat();		
		font = BarService.preferencias.getDateTextFont();
		ext = BarService.preferencias.getDateExtFont();
		color = BarService.preferencias.getDateTextColor();		
		setDate();	
	}
	
	/**
	 * <p>Sets the right format and displays the system date</p>
	 */
	private void setDate(){		
		TextView tv = new TextView(context);
		tv.setTypeface(Font.switchFont(context, font, ext));		
		tv.setTextColor(color);
		tv.setPadding(5, 5, 5, 5);
		Calendar calendario = new GregorianCalendar();
		// Formats 0 to 4 are numeric and add one to the month, because Calendar.MONTH counts from
		// zero; formats 5 to 7 index the months array with the zero-based month directly. For
		// month index 2 and day 5, format 0 gives 5/3/ followed by the year, and format 5 gives 5,
		// then months[2], then the year.
		switch(format){
		case 0:
			tv.setText(calendario.get(Calendar.DAY_OF_MONTH)+"/"+(calendario.get(Calendar.MONTH)+1)+"/"+calendario.get(Calendar.YEAR));
			break;
		case 1:
			tv.setText((calendario.get(Calendar.MONTH)+1)+"/"+calendario.get(Calendar.DAY_OF_MONTH)+"/"+calendario.get(Calendar.YEAR));
			break;
		case 2:
			tv.setText(calendario.get(Calendar.YEAR)+"/"+(calendario.get(Calendar.MONTH)+1)+"/"+calendario.get(Calendar.DAY_OF_MONTH));
			break;
		case 3:
			tv.setText(calendario.get(Calendar.YEAR)+"/"+calendario.get(Calendar.DAY_OF_MONTH)+"/"+(calendario.get(Calendar.MONTH)+1));
			break;
		case 4:
			tv.setText((calendario.get(Calendar.MONTH)+1)+"/"+calendario.get(Calendar.YEAR)+"/"+calendario.get(Calendar.DAY_OF_MONTH));
			break;
		case 5:		
			tv.setText(calendario.get(Calendar.DAY_OF_MONTH) + " " + months[calendario.get(Calendar.MONTH)] + " " + calendario.get(Calendar.YEAR));
			break;
		case 6:			
			tv.setText(months[calendario.get(Calendar.MONTH)] + " " + calendario.get(Calendar.DAY_OF_MONTH) + " " + calendario.get(Calendar.YEAR));
			break;
		case 7:	
			tv.setText(calendario.get(Calendar.YEAR) + " " + calendario.get(Calendar.DAY_OF_MONTH) + " " + months[calendario.get(Calendar.MONTH)]);
			break;
		}	
		
		// Any other format value leaves the TextView empty, but it is still added.
		addView(tv);
	}	
	
}
