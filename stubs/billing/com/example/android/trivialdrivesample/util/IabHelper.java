/* Stand-in for Google Play's billing helper: a purchase is paid only on RESULT_OK, which a test alone gives. */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private int requestCode;
	private String sku;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Succeeds at once in this stub; the sample helper first binds to the billing service and
		// can report failure.
		listener.onIabSetupFinished(new IabResult(true, "Setup successful"));
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory empty"), new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		this.sku = sku;
		this.requestCode = requestCode;
		purchaseListener = listener;
		act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE"), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null)
			return false;
		// Only resultCode counts here and data is ignored, whereas the sample reads the response
		// code and signed purchase from data.
		boolean paid = resultCode == Activity.RESULT_OK;
		purchaseListener.onIabPurchaseFinished(new IabResult(paid, paid ? "Paid" : "Unpaid"),
				paid ? new Purchase(sku) : null);
		purchaseListener = null;
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(true, "Consumed " + purchase));
	}

	public void flagEndAsync() {
	}

	public void dispose() {
		purchaseListener = null;
	}
}
