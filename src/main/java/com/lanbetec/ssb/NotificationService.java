/*
 * Mirrors notifications posted by other apps into the static lists of BarService as Evento
 * objects, and drops them again once a window of that app comes to the front. Notification events
 * go through createNotification, which picks a display text, merges the event with earlier entries
 * of the same package and stores the result. Window events remove the matching entries. Both paths
 * then refresh the badge number and icon list held by BarService.status_bar; the lists change even
 * when that view is null, but nothing is redrawn then.
 */
package com.lanbetec.ssb;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.text.SpannableString;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;

public class NotificationService extends AccessibilityService{
	/**
	 * Parallel lists: the name at index i of appNames is the fallback text for the package at
	 * index i of packageNames, so entries must be added in pairs.
	 */
	ArrayList<String> packageNames = new ArrayList<String>();
	ArrayList<String> appNames = new ArrayList<String>();
	public NotificationService()
	{
		// Fallback texts, read only when a notification has no ticker text; the first package that
		// matches wins.
		packageNames.add("com.android.providers.downloads");
		appNames.add("Download");
		packageNames.add("com.htc.android.psclient");
		appNames.add("USB connection");
		packageNames.add("com.android.phone");
		appNames.add("Phone call");
		packageNames.add("com.latedroid.juicedefender");
		appNames.add("Juice Defender");
		packageNames.add("com.soundcloud.android");
		appNames.add("Souncloud");
		packageNames.add("com.keramidas.TitaniumBackup");
		appNames.add("Titanium Backup task");
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED)
		{
			// Notifications from this app's own package and from the system package "android" are
			// never stored.
			if(!event.getPackageName().equals("com.lanbetec.ssb") && !event.getPackageName().equals("android"))
				createNotification(event);
		}
		else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
		{
			try{
				
				// A package coming to the front clears its entries from eventos only; entries held
				// in eventosEntrantes stay.
				for(Evento evento : BarService.eventos)
				{
					if(evento.getPack().equals(event.getPackageName()))
					{
						BarService.eventos.remove(evento);
						if(BarService.status_bar != null)
						{
							if(BarService.status_bar.notification_icon != null && BarService.preferencias.isNotificationTextVisible())
							{
								// The badge counts eventos alone, so ongoing entries never add to
								// it, and it is written only while the preference shows
								// notification text.
								BarService.status_bar.notification_icon.setNumber(""+	BarService.eventos.size());
							}
						}
						if(BarService.status_bar != null)
						{
							if(BarService.status_bar.notification_group != null)
							{
								try{
									BarService.refreshNotifyIcoList();
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	
	private void createNotification(AccessibilityEvent event)
	{
		//si el evento ya esta en la lista borro el viejo, si no pues lo almaceno
		//al terminar llamo al refreshNotiList
		if(event.getParcelableData() ==null)
		{
			return ;
		}
		Evento evt = new Evento((Notification)event.getParcelableData());
		evt.system =0;
		evt.setPack((String)event.getPackageName());

		if(event.getParcelableData() !=null)
		{
			try
			{
				// The cast works for plain String ticker text and gives null when there is none;
				// styled text fails the cast and is converted through SpannableString instead.
				evt.setText((String) ((Notification) event.getParcelableData()).tickerText);
			}
			catch(Exception e)
			{
				evt.setText(SpannableString.valueOf(((Notification) event.getParcelableData()).tickerText).toString());

			}
		}
		else
		{
			try
			{
			evt.setText((String) BarService.context.getPackageManager().getApplicationLabel(BarService.context.getPackageManager().getApplicationInfo(evt.getPack(),0)));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		// Without ticker text the fallback table is tried, then the package name itself, so the
		// text always ends up non-null.
		if(evt.getText() == null)
		{
			for(int i=0; i<packageNames.size(); i++ )
			{
				if(evt.getPack().equals(packageNames.get(i)))
				{
					evt.setText(appNames.get(i));
					break;
				}
			}
			if(evt.getText() == null)
			{
				evt.setText(evt.getPack()); //el pack siempre es algo no debe ser al final null
			}
		}
		//las notificaciones de servicios en primer plano se guardan como eventos fijos, sin borrado
		if((evt.flags & Notification.FLAG_FOREGROUND_SERVICE) !=0)
		{
			// Foreground-service entries are marked ongoing and not clearable, and hasDelete false
			// sends them to eventosEntrantes instead of eventos.
			evt.flags =evt.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			evt.hasDelete = false;
		}
		else
		{
			evt.hasDelete = true;
		}
		//buscando si ya existe la notificacion para actualizar el contador
		Evento toRemove = null;
		// Each earlier entry of the same package in either list adds one to evt.number, and the
		// last match is the one replaced; for example, two older entries raise number by 2.
		for(Evento e : BarService.eventos)
		{
			if(evt.getPack().equals(e.getPack()))
			{
				toRemove =e;
				evt.number++;
			}
		}
		for(Evento e : BarService.eventosEntrantes)
		{
			if(evt.getPack().equals(e.getPack()))
			{
				toRemove =e;
				evt.number++;
			}
		}
		if(toRemove==null)
		{
			// The in-game popup appears only for the first notification of a package, not for
			// later updates from it.
			BarService.showInGameNotification(evt);
		}
		if(evt.hasDelete)
		{
			// The new event replaces the old one in the list chosen by hasDelete; for a package
			// not seen before toRemove is null and the event is simply appended.
			BarService.eventos.remove(toRemove);
			BarService.eventos.add(evt);
		}
		else
		{
			BarService.eventosEntrantes.remove(toRemove);
			BarService.eventosEntrantes.add(evt);
		}
			
		if(BarService.status_bar != null)
		{
			if(BarService.status_bar.notification_icon != null && BarService.preferencias.isNotificationTextVisible())
			{
				BarService.status_bar.notification_icon.setNumber(""+	BarService.eventos.size());
			}
		}
		if(BarService.status_bar != null)
		{
			if(BarService.status_bar.notification_group != null)
			{
				try{
					BarService.refreshNotifyIcoList();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void onInterrupt() {
		
	}
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();

		
	}

}
