/*
 * Receives the largest image size from the ad page's script and, when it is large enough, stores
 * it as the adapter's banner size.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.webkit.JavascriptInterface;

import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;

final public class MyJavaScriptInterface {
   final MojivaAdapter adapter;

   public MyJavaScriptInterface(MojivaAdapter adapter) {
      this.adapter = adapter;
   }

   @JavascriptInterface
   final public void adsmogoGetImageSize(final int w, final int h) {
      // Sizes under 200 wide or 40 high keep the default, so a 150x50 image is ignored.
      if (w < 200 || h < 40) {
         return;
      }
      // Writes the adapter's fields directly; this call arrives from the WebView's JavaScript
      // bridge.
      adapter.bannerHeight = FreeScreenCalc.convertToScreenPixels(h, adapter.density);
      adapter.bannerWidth = FreeScreenCalc.convertToScreenPixels(w, adapter.density);
   }
}
