package com.lanbetec.ssb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.lanbetec.ssb.options4.Options;
import com.lanbetec.util.Panel;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import weather.WeatherService;

/**
 * The app's host here (the README's start command): runs the weather stand-in on this machine,
 * launches the launcher activity Options, starts the service it asks for, opens the panel, and
 * writes a PNG of each window under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void run() throws Exception {
		WeatherService weather = new WeatherService();
		weather.store("Valencia, Spain", "21", "Clear");
		weather.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.weather_url)).getPort());
		try {
			// The device's battery, as Android keeps it in a sticky broadcast.
			RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra(BatteryManager.EXTRA_LEVEL, 75).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
			Options options = Robolectric.buildActivity(Options.class).setup().get();
			Intent service = shadowOf(options).getNextStartedService();
			Robolectric.buildService(BarService.class, service).create().startCommand(0, 1);
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			}
			// This host has no system status bar, so the service's helper window spans the whole
			// display, as under a full-screen app, and the bar hides itself. A device shows the bar
			// again when its system bar is back; here the host says so.
			LocalBroadcastManager.getInstance(options).sendBroadcast(new Intent("com.lanbetec.ssb.show"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			File dir = new File("target/screens");
			dir.mkdirs();
			save(options.getWindow().getDecorView(), new File(dir, "options.png"));
			save(BarService.status_bar, new File(dir, "bar.png"));
			((Panel) BarService.mDeployedView.findViewById(R.id.topPanel)).setOpen(true);
			shadowOf(Looper.getMainLooper()).idle();
			save(BarService.mDeployedView, new File(dir, "panel.png"));
			System.out.println("Screens written to " + dir.getAbsolutePath());
		} finally {
			weather.stop();
		}
	}

	private static void save(View view, File file) throws Exception {
		View root = view.getRootView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		// The first frame starts the window's fade-in; the host has no frame clock to run it, so
		// the second frame is drawn with it finished.
		root.draw(new Canvas(bitmap));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) ((ViewGroup) root).getChildAt(i).clearAnimation();
		bitmap.eraseColor(0);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
