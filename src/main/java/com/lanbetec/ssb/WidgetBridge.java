package com.lanbetec.ssb;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lets the user pick the app widget for the panel. Started from the service with the allocated
 * widget id in the "id" extra; hands the chosen widget's info and host view to BarService.
 */
public class WidgetBridge extends Activity {

	private static final int REQUEST_PICK = 1, REQUEST_CONFIGURE = 2;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getIntExtra("id", AppWidgetManager.INVALID_APPWIDGET_ID);
		Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		startActivityForResult(pick, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			BarService.appWidgethost.deleteAppWidgetId(id);
			finish();
			return;
		}
		AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(id);
		if (requestCode == REQUEST_PICK && info.configure != null) {
			Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			configure.setComponent(info.configure);
			configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			startActivityForResult(configure, REQUEST_CONFIGURE);
			return;
		}
		BarService.appWidgetInfo = info;
		BarService.hostView = BarService.appWidgethost.createView(getApplicationContext(), id, info);
		finish();
	}
}
