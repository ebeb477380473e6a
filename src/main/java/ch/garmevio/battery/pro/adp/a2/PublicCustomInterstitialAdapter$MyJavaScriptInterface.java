/*
 * Receives image load and error callbacks from page script and passes them to the adapter: a load
 * posts an ImageLoadHandlerTask to the adapter's handler, and an error reports a failed
 * interstitial request.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import ch.garmevio.battery.pro.util.L;

public final class PublicCustomInterstitialAdapter$MyJavaScriptInterface {
    final PublicCustomInterstitialAdapter adapter;

    public PublicCustomInterstitialAdapter$MyJavaScriptInterface(PublicCustomInterstitialAdapter cus) {
        this.adapter = cus;
    }
    
	@JavascriptInterface  
    public final void adsmogoImageOnload() {
		Handler handler=adapter.configInterface3.getHandler();
		// With no handler, the load callback is dropped.
		if(handler!=null){
			handler.post(new ImageLoadHandlerTask(adapter));
		}
    }
    
	@JavascriptInterface  
    public final void adsmogoImageOnError() {
        L.e("AdsMOGO SDK", "image err");
        adapter.sendInterstitialRequestResult(false);
    }
}
