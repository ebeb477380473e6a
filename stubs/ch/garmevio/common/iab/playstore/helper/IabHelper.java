/*
 * Answers setup, inventory queries and purchases at once on the caller's thread, unlike the Play
 * billing helper, which answers setup only after binding the billing service and runs inventory
 * queries in the background.
 */
package ch.garmevio.common.iab.playstore.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the in-app billing v3 helper (outside code that no registry serves). There is no
 * billing service here: setup reports billing unavailable and every purchase fails, so the app
 * stays unpaid. Only a test's own call to setOwnedSku makes a product owned and buyable.
 */
public class IabHelper {

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	private static String ownedSku;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests: the product that counts as owned, or null (the default) for none. */
	public static void setOwnedSku(String sku) {
		ownedSku = sku;
	}

	public void enableDebugLogging(boolean enable, String tag) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(ownedSku == null
				? new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing unavailable")
				: new IabResult(RESULT_OK, "Setup done"));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory read"), new Inventory(ownedSku));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (sku.equals(ownedSku)) {
			listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Purchased"), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing unavailable"), null);
		}
	}

	/** No purchase screen is ever started, so no result is the helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
