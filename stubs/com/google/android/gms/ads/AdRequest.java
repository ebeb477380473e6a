package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK (not served by any registry). There is no ad server here:
 * a request "loads" whenever the device has a network connection and fails with a network error
 * when it has none, reporting on the main thread as the SDK does.
 */
public class AdRequest {

	/**
	 * The SDK exposes this code publicly; here it is private.
	 */
	private static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	static void load(Context context, final AdListener listener) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		final boolean connected = network != null && network.isConnected();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener == null) return;
			if (connected) listener.onAdLoaded();
			else listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
		});
	}

	public static class Builder {

		/**
		 * The id is dropped; the SDK's builder records it as a test device.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
