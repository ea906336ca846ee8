/*
 * Stand-in for the app store's in-app billing service (billing is not rebuilt here). Every
 * purchase is answered unpaid.
 */
package com.android.vending.billing;

import android.app.Activity;

public class BillingService {

	public interface PurchaseListener {
		void onPurchaseFinished(String sku, boolean paid);
	}

	public void purchase(Activity activity, String sku, PurchaseListener listener) {
		listener.onPurchaseFinished(sku, false);
	}
}
