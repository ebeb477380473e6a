package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's banner view (not served by any registry): an empty view
 * that loads as AdRequest describes.
 */
public class AdView extends FrameLayout {

	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Ignored, as is the size below; the SDK's view requests and lays out by both.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.load(getContext(), listener);
	}

	public void pause() {
	}

	public void resume() {
	}
}
