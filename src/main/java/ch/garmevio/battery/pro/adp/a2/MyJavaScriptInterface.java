/*
 * Bridges the ad page's img onload and onerror callbacks to the adapter. A load posts an
 * ImageLoadedRunnable to the config interface's handler and is dropped when there is no handler.
 * An error reports failure at once, on the calling thread.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import ch.garmevio.battery.pro.util.Logger;

public final class MyJavaScriptInterface {
    final PublicCustomAdapter adapter;

    public MyJavaScriptInterface(PublicCustomAdapter adSuperapter) {
        adapter = adSuperapter;
    }

    @JavascriptInterface
    public final void adsmogoImageOnload() {
        Handler handler = adapter.configInterface2.getHandler();

        if (handler == null) {
            return;
        }

        handler.post(new ImageLoadedRunnable(adapter));
    }

    @JavascriptInterface
    public final void adsmogoImageOnError() {
        Logger.e("AdsMOGO SDK", "image err");
        adapter.notifyAdResult(false, adapter.webView);
    }
}
