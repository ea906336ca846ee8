/*
 * Shows a one-button purchase screen. The click asks the shared BillingService for the "premium"
 * item, and its listener decides the outcome. A paid result writes the premium mark into
 * Options.preferencias, broadcasts com.lanbetec.ssb.config_changed and closes the screen. An
 * unpaid one only shows a toast and leaves the screen open.
 */
package com.lanbetec.ssb.options4;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.vending.billing.BillingService;
import com.lanbetec.ssb.R;

/**
 * Buys premium through the store's billing service. Only a paid purchase stores the premium mark
 * (Settings.Secure.ANDROID_ID) that the premium checks compare with, and announces it.
 */
public class Buy2 extends SherlockActivity {

	/**
	 * Static, so every instance of this screen shares one billing service.
	 */
	static BillingService billing = new BillingService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen may open before anything has loaded the preferences. Loading them here keeps
		// the setPremiumUser call below from meeting a null field.
		if (Options.preferencias == null) Options.prefs2APP(this);
		setTitle(R.string.buy);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(16, 16, 16, 16);
		TextView text = new TextView(this);
		text.setText(R.string.buy_text);
		layout.addView(text);
		Button buy = new Button(this);
		buy.setText(R.string.buy);
		buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				billing.purchase(Buy2.this, "premium", new BillingService.PurchaseListener() {
					public void onPurchaseFinished(String sku, boolean paid) {
						if (paid) {
							// The stored mark is the constant Settings.Secure.ANDROID_ID, the same
							// value the settings screens compare isPremiumUser() with before
							// adding ads.
							Options.preferencias.setPremiumUser(Settings.Secure.ANDROID_ID);
							sendBroadcast(new Intent("com.lanbetec.ssb.config_changed"));
							finish();
						} else {
							Toast.makeText(Buy2.this, R.string.not_purchased, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		layout.addView(buy);
		setContentView(layout);
	}
}
