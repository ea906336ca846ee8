/*
 * Shows a weather reading as text. Each constructor styles the view from BarService.preferencias
 * and starts one background fetch. The fetch reads a single response line, splits it, and posts it
 * back through the handler to show(), the hook that formats the reading, so subclasses can print
 * only part of it. The fetch runs once per view, when it is built, and the view does not refresh
 * afterwards.
 */
package com.lanbetec.ssb.o;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanbetec.ssb.BarService;
import com.lanbetec.ssb.R;
import com.lanbetec.util.Font;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Weather for the location in the preferences, in the preferred unit, font and colour. The
 * reading is fetched off the UI thread from the weather service at R.string.weather_url, which
 * answers "temperature conditions"; nothing is shown while it can't be had.
 */
public class Weather extends TextView {

	/**
	 * Bound to the looper of the thread that builds the view, so the worker's posted Runnable runs
	 * there, where setText may be called.
	 */
	private Handler handler = new Handler();

	public Weather(Context context) {
		super(context);
		config();
	}

	public Weather(Context context, AttributeSet attrs) {
		super(context, attrs);
		config();
	}

	private void config() {
		setPadding(5, 0, 5, 0);
		setTextColor(BarService.preferencias.getWeatherTextColor());
		setTypeface(Font.switchFont(getContext(), BarService.preferencias.getWeatherTextFont(),
				BarService.preferencias.getWeatherExtFont()));
		// Preferences are read before the thread starts, so the worker uses the values current at
		// construction.
		final boolean celsius = BarService.preferencias.getWeatherUnit();
		final String location = BarService.preferencias.getLocation();
		final String service = getContext().getString(R.string.weather_url);
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(service + "?q=" + URLEncoder.encode(location, "UTF-8")
							+ "&u=" + (celsius ? "c" : "f"));
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					// Only the first line is read, and the split stops at the first space. For
					// example, "21 partly cloudy" gives "21" and "partly cloudy".
					final String[] reading = in.readLine().split(" ", 2);
					in.close();
					handler.post(new Runnable() {
						public void run() {
							// With the unit suffix, "21" becomes "21°C". A line with no space
							// gives an empty conditions string.
							show(reading[0] + (celsius ? "\u00B0C" : "\u00B0F"), reading.length > 1 ? reading[1] : "");
						}
					});
				} catch (Exception e) {
					// After any exception, and after a non-OK status above, the text is left as it
					// was.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Temp overrides this to print the temperature alone.
	 */
	protected void show(String temperature, String conditions) {
		setText(temperature + " " + conditions);
	}
}
