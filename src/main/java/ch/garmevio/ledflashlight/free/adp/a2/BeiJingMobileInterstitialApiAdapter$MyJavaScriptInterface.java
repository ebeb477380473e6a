/*
 * Lets script in the ad page report whether the ad image loaded: each callback forwards success or
 * failure to the owning adapter as the interstitial request result, and the error callback also
 * logs it.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.webkit.JavascriptInterface;

import ch.garmevio.ledflashlight.free.util.Logger;

public final class BeiJingMobileInterstitialApiAdapter$MyJavaScriptInterface {

	final BeiJingMobileInterstitialApiAdapter adapter;

	public BeiJingMobileInterstitialApiAdapter$MyJavaScriptInterface(BeiJingMobileInterstitialApiAdapter adapter) {
		this.adapter = adapter;
	}

	@JavascriptInterface
	public final void adsmogoImageOnload() {
		adapter.sendRequestResult(true);
	}

	@JavascriptInterface
	public final void adsmogoImageOnError() {
		Logger.e("AdsMOGO SDK", "image err");
		adapter.sendRequestResult(false);
	}
}
