package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by any registry): the callbacks an ad reports
 * its load result and closing through.
 */
public abstract class AdListener {

	/**
	 * Lacks the SDK's onAdOpened and onAdLeftApplication callbacks.
	 */
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
