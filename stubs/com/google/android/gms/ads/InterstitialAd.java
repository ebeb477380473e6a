package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's full-screen ad (not served by any registry): it loads
 * as AdRequest describes and, once shown, closes at once.
 */
public class InterstitialAd {

	private final Context context;
	private AdListener listener;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.load(context, listener);
	}

	public void show() {
		// Reports closing even when nothing loaded; the SDK then shows nothing and reports no
		// close.
		if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onAdClosed);
	}
}
