/*
 * Bridges page JavaScript callbacks to the owning adapter. A loaded image is posted to the owner's
 * handler as an ImageLoadedRunnable. An image error is logged and reported straight away as a
 * failed ad with the owner's WebView.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import ch.garmevio.battery.pro.util.L;

public final class AdsameApiAdapter$MyJavaScriptInterface {
	final AdsameApiAdapter owner;

	public AdsameApiAdapter$MyJavaScriptInterface(AdsameApiAdapter adsameApiAdapter) {
		super();
		this.owner = adsameApiAdapter;
	}

	@JavascriptInterface
	public final void imageOnload() {
		Handler handler = this.owner.configInterface.getHandler();

		if (handler != null) {
			// Methods exposed through JavascriptInterface run off the UI thread, so the load event
			// is posted to the handler; with no handler the event is dropped.
			handler.post(new ImageLoadedRunnable(owner, (byte) 0));
		}
	}

	@JavascriptInterface
	public final void imageOnError() {
		L.e("AdsMOGO SDK", "AdSame image err");
		this.owner.notifyAdResult(false, this.owner.webView);
	}
}
