package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the legacy Google AdMob SDK's banner view (not served by any registry). There is no
 * ad server here: an empty view whose request is received when the device has a network
 * connection and fails with a network error when it has none, reported on the main thread.
 */
public class AdView extends FrameLayout implements Ad {

	private AdListener listener;
	private Runnable pending;

	/**
	 * The size and unit id are ignored; the SDK's view sizes itself and requests its ad by them.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	/**
	 * The request and any test devices on it are ignored.
	 */
	public void loadAd(AdRequest request) {
		NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final boolean connected = network != null && network.isConnected();
		pending = () -> {
			pending = null;
			if (listener == null) return;
			if (connected) listener.onReceiveAd(this);
			else listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NETWORK_ERROR);
		};
		post(pending);
	}

	public void stopLoading() {
		if (pending != null) removeCallbacks(pending);
		pending = null;
	}
}
