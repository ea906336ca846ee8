/*
 * Drives a paid premium purchase in a Robolectric test: it swaps Buy2's static billing service for
 * one that reports any purchase as paid, builds and sets up a Buy2 activity, clicks its first
 * button, and then restores the earlier service.
 */
package com.lanbetec.ssb.options4;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.vending.billing.BillingService;

import org.robolectric.Robolectric;

/**
 * For tests only: buys premium through Buy2 with a billing service that answers paid.
 */
public class TestStore {

	public static void buyPremium() {
		BillingService store = Buy2.billing;
		Buy2.billing = new BillingService() {
			@Override
			public void purchase(Activity activity, String sku, PurchaseListener listener) {
				listener.onPurchaseFinished(sku, true);
			}
		};
		try {
			buyButton(Robolectric.buildActivity(Buy2.class).setup().get()).performClick();
		} finally {
			// Restoring in finally keeps the always-paid service from leaking into later tests
			// when setup or the click throws.
			Buy2.billing = store;
		}
	}

	static Button buyButton(Activity buy) {
		ViewGroup content = (ViewGroup) ((ViewGroup) buy.findViewById(android.R.id.content)).getChildAt(0);
		// Only direct children of the layout's root view are searched, so a Button nested deeper
		// is missed and null comes back.
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof Button) return (Button) child;
		}
		return null;
	}
}
