/*
 * Receives image-load results from script running in the adapter's WebView. A successful load
 * posts an ImageLoadedTask on the config interface's handler, while an error reports failure with
 * the adapter's WebView.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import ch.garmevio.ledflashlight.free.util.Logger;

/** JavaScript callbacks from the ad WebView. */
public final class BeiJingMobileApiAdapter$MyJavaScriptInterface {
	final BeiJingMobileApiAdapter adapter;

	public BeiJingMobileApiAdapter$MyJavaScriptInterface(BeiJingMobileApiAdapter adapter) {
		this.adapter = adapter;
	}

	@JavascriptInterface
	public final void adsmogoImageOnload() {

		// If the config interface has no handler, the success callback is dropped and no result is
		// reported.
		Handler handler = adapter.configInterface.getHandler();
		if (handler != null) {
			handler.post(new ImageLoadedTask(adapter));
		}
	}

	@JavascriptInterface
	public final void adsmogoImageOnError() {
		Logger.e("AdsMOGO SDK", "image err");
		adapter.notifyResult(false, adapter.webView);
	}

}
