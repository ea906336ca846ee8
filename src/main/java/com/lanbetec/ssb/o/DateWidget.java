/*
 * Shows today's date as text in one of eight layouts chosen by preference. The month is either
 * numeric or a name from the months string array. The date is computed once at construction and
 * nothing here refreshes it, so the view shows the day it was built.
 */
package com.lanbetec.ssb.o;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.R;
import com.lanbetec.util.Font;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateWidget extends TextView {
	
	private Context context;
	private int format, color, font;
	private String ext;
	/**
	 * Indexed directly by Calendar.MONTH, so entry 0 is used for the first month and the array
	 * needs at least twelve entries.
	 */
	private String[] months;
	
	public DateWidget(Context context) {
		super(context);
		this.context = context;
		months = getResources().getStringArray(R.array.months);
		format = BarService.preferencias.getDateFormat();
		font = BarService.preferencias.getDateTextFont();
		ext = BarService.preferencias.getDateExtFont();
		color = BarService.preferencias.getDateTextColor();
		setDate();
	}

	public DateWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		months =  getResources().getStringArray(R.array.months);	
		format = BarService.preferencias.getDateFormat();
		font = BarService.preferencias.getDateTextFont();
		ext = BarService.preferencias.getDateExtFont();
		color = BarService.preferencias.getDateTextColor();
		setDate();
		ext = null;
	}
	
	/**
	 * Typeface, colour and padding are applied before the switch. A format outside 0 to 7 still
	 * gets the styling but leaves the text unset.
	 */
	private void setDate() {
		setTypeface(Font.switchFont(context, font, ext));
		setTextColor(color);
		setPadding(5, 5, 5, 0);
		Calendar calendario = new GregorianCalendar();
		switch(format) {
		case 0:	
			// Calendar.MONTH is zero-based, so the +1 turns index 2 into 3 for the third month.
			// Day and month are not padded, so the fifth day of that month starts "5/3/".
			setText(calendario.get(Calendar.DAY_OF_MONTH)+"/"+(calendario.get(Calendar.MONTH)+1)+"/"+calendario.get(Calendar.YEAR));
			break;
		case 1:
			setText((calendario.get(Calendar.MONTH)+1)+"/"+calendario.get(Calendar.DAY_OF_MONTH)+"/"+calendario.get(Calendar.YEAR));	
			break;
		case 2:
			setText(calendario.get(Calendar.YEAR)+"/"+(calendario.get(Calendar.MONTH)+1)+"/"+calendario.get(Calendar.DAY_OF_MONTH));
			break;
		case 3:
			setText(calendario.get(Calendar.YEAR)+"/"+calendario.get(Calendar.DAY_OF_MONTH)+"/"+(calendario.get(Calendar.MONTH)+1));
			break;
		case 4:
			setText((calendario.get(Calendar.MONTH)+1)+"/"+calendario.get(Calendar.YEAR)+"/"+calendario.get(Calendar.DAY_OF_MONTH));
			break;
		case 5:
			// The named-month forms use the zero-based index without the +1, so index 2 picks
			// months[2].
			setText(calendario.get(Calendar.DAY_OF_MONTH) + " " + months[calendario.get(Calendar.MONTH)] + " " + calendario.get(Calendar.YEAR));
			break;
		case 6:
			setText(months[calendario.get(Calendar.MONTH)] + " " + calendario.get(Calendar.DAY_OF_MONTH) + " " + calendario.get(Calendar.YEAR));
			break;
		case 7:
			setText(calendario.get(Calendar.YEAR) + " " + calendario.get(Calendar.DAY_OF_MONTH) + " " + months[calendario.get(Calendar.MONTH)]);
			break;	
		}
	}

}
