/*
 * Holds what the notification panels show for one notification: a formatted time, an icon resource
 * id, a package, a text, and the content and delete PendingIntents. The constructor copies fields
 * from a Notification, while package and text stay null until they are set through their setters.
 */
package com.lanbetec.ssb;

import android.app.Notification;
import android.app.PendingIntent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

/**
 * <p>Auxiliary class to store the data of the system notifications</p>
 */
public class Evento implements Comparator<Evento>{
	private int icon;
	protected String time_string;
	private String pack,text;
	protected int number,flags;
	private PendingIntent content; 
	protected PendingIntent delete;
	protected int system;	
	protected boolean hasDelete = true;
	
	public Evento(final Notification parcel){
		Calendar cal = Calendar.getInstance();
		
		// A null Notification builds a bare event stamped with the current time and no icon,
		// intents or counts.
		if(parcel!=null){
			//Notification with time
			cal.setTimeInMillis(parcel.when);
			Date date = cal.getTime();
			// Formatted with DateFormat's default short date and time style for the current
			// locale.
			time_string = SimpleDateFormat.getInstance().format(date);
			//For some external apps with constant notifications
			//instead of showing the time showed current time
			if(time_string.equals("01/01/70 00:00")){
				cal.setTimeInMillis((new Date()).getTime());
				time_string = SimpleDateFormat.getInstance().format(cal.getTime());
			}
			this.setIcon(parcel.icon);
			this.number = parcel.number;
			this.flags = parcel.flags;
			this.setContent(parcel.contentIntent);
			this.delete = parcel.deleteIntent;
		//Notification without time (notification button onclick)
		}else{
			cal.setTimeInMillis((new Date()).getTime());
			time_string = SimpleDateFormat.getInstance().format(cal.getTime());
		}
	} 
	
	@Override
	public int compare(Evento one, Evento two) {
		
		return 0;
	}
	
	@Override
	public boolean equals(Object o){
		// Two events are equal when their package names match, whatever their text or time, so
		// list lookups treat all events from one package as the same event.
		Evento external = (Evento)o;		
		return (this.getPack().equals(external.getPack()));
	}
	
	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}


	public String getPack() {
		return pack;
	}


	public void setPack(String pack) {
		this.pack = pack;
	}


	public int getIcon() {
		return icon;
	}


	public void setIcon(int icon) {
		this.icon = icon;
	}


	public PendingIntent getContent() {
		return content;
	}


	public void setContent(PendingIntent content) {
		this.content = content;
	}



}
