/*
 * Requests one banner ad and shows its HTML markup in a WebView. handle() collects the config
 * interface, activity, scheduler and config center through weak references and stops quietly if
 * any is gone. It rejects ad types other than 2, arms a timeout, and records an encoded user agent
 * and a default 320 by 50 banner size. It then schedules a task with no delay. loadAdHtml renders
 * the returned markup, and the page reports its largest image back to MyJavaScriptInterface, which
 * may replace the banner size. notifyAdResult passes on at most one result, because it clears the
 * listener after reporting.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.controller.FreeCore;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class MojivaAdapter extends FreeAdapter {

   String     userAgent;
   WebView    webView;
   double     density;
   Activity   activity;
   double     bannerHeight, bannerWidth;
   /**
    * Template with fourteen positional %s slots, from zone through timeout, so any String.format
    * call on it must pass that many arguments in this order.
    */
   String     adUrlFormat = "http://ads.mojiva.com/ad?zone=%s&ip=%s&ua=%s&udid=%s&macaddress=%s&odin1=%s&androidid=%s&key=%s&type=%s&adstype=%s&size_x=%s&size_y=%s&size_required=%s&timeout=%s";
   FreeConfigInterface     configInterface;
   FreeConfigCenter        configCenter;

   public MojivaAdapter (FreeConfigInterface configInterface, Ration ration) {
      super(configInterface, ration);
      L.i("AdsMOGO SDK", "start mojiva api");
   }

   /**
    * Encodes the text as UTF-8 form data. If the charset is rejected, the exception is swallowed
    * and the input comes back unchanged.
    */
   private static String urlEncode(String string) {
      String encode = string;
      try {
         encode = URLEncoder.encode(string, "utf-8");
      } catch (UnsupportedEncodingException e) {
      }
      return encode;
   }

   // Shows the ad markup in a new WebView; the page reports its largest image size back through the JavaScript interface
   static void loadAdHtml(MojivaAdapter adapter, String html) {
      // Does nothing until handle() has stored a live activity.
      if (adapter.activity != null) {
         adapter.webView = new WebView(adapter.activity);
         adapter.webView.getSettings().setJavaScriptEnabled(true);
         adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
         // The name registered here must match window.javaScriptInterface in the injected script,
         // or the size report never arrives.
         adapter.webView.addJavascriptInterface(new MyJavaScriptInterface(adapter), "javaScriptInterface");
         adapter.webView.setHorizontalScrollBarEnabled(false);
         adapter.webView.setVerticalScrollBarEnabled(false);
         // The prepended script runs on window.onload and walks every img, keeping the size of any
         // image wider or taller than the current best. For example, images 300x50 then 320x40 end
         // at 320x40, because 320 > 300.
         adapter.webView.loadDataWithBaseURL(null,
               "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style><script type='text/javascript'>function getImageSize(){var image_array = document.getElementsByTagName('img');var image_size;var width=0;var height=0;for(i=0;i<image_array.length;i++){if(image_array[i].width>width || image_array[i].height>height){width = image_array[i].width;height = image_array[i].height;}}window.javaScriptInterface.adsmogoGetImageSize(width,height);}window.onload = getImageSize;</script>"
                     + html, "text/html", "UTF-8", null);
         adapter.webView.setScrollBarStyle(33554432);
         adapter.webView.setWebViewClient(new MojivaWebViewClient(adapter, (byte) 0));
      }
   }

   @Override
   public void handle() {
      configInterface = adsMogoConfigInterfaceReference.get();
      if (configInterface == null) {
         return;
      }

      WeakReference<Activity> activityReference = configInterface.getActivityReference();
      if (activityReference == null) {
         return;
      }

      activity = activityReference.get();
      if (activity == null) {
         return;
      }

      TaskScheduler scheduler = configInterface.getScheduler();
      if (scheduler == null) {
         return;
      }

      configCenter = configInterface.getFreeConfigCenter();
      if (configCenter == null) {
         return;
      }


      // Unlike the earlier silent returns, an unsupported type is reported to the listener as a
      // failure.
      if (configCenter.getAdType() != 2) {
         L.e("AdsMOGO SDK", "nonsupport type");
         notifyAdResult(false, null);
         return;
      }

      // The timer is armed before any work, so a stalled request ends in requestTimeOut and a
      // failure report.
      startTimer(TIMEOUT_TIME + 8000);

      // This WebView is created only to read the platform's default user agent, which is then
      // URL-encoded.
      WebSettings webSettings = new WebView(activity).getSettings();
      userAgent = webSettings.getUserAgentString();
      userAgent = urlEncode(userAgent);

      density = FreeScreenCalc.getDensity(activity);
      // Default size is 50 high by 320 wide, converted with the device density. A later image
      // report through the JavaScript interface can overwrite both values.
      bannerHeight = FreeScreenCalc.convertToScreenPixels(50, density);
      bannerWidth = FreeScreenCalc.convertToScreenPixels(320, density);

      // A true result from schedule is reported straight away as a failed ad.
      if (scheduler.schedule(new MojivaTimeoutTask(this), 0L, TimeUnit.SECONDS)) {
         notifyAdResult(false, null);
      }
   }

   /**
    * Stops the timer first. The listener is nulled after one report, so a late timeout or second
    * callback is ignored. Nothing is reported if the activity is finishing. On success, the width
    * and height are truncated to int.
    */
   final void notifyAdResult(boolean success, ViewGroup mojivaLayout) {
      shoutdownTimer();
      if (activity != null && !activity.isFinishing() && adsMogoCoreListener != null) {
         if (!success) {
            adsMogoCoreListener.requestAdFail(mojivaLayout);
         } else {
            adsMogoCoreListener.requestAdSuccess(mojivaLayout, 0x5B , (int) bannerWidth, (int) bannerHeight);
         }
         adsMogoCoreListener = null;
      }
   }

   /**
    * Counts a click for this ration only while the core is still reachable through its weak
    * reference.
    */
   final void reportClick() {
      FreeCore core = adsMogoCoreReference.get();
      if (core != null) {
         core.countClick(getRation());
      }
   }

   @Override
   public void requestTimeOut() {
      L.e("AdsMOGO SDK", "mojiva time out");
      notifyAdResult(false, webView);
   }

   /**
    * Finishing a page load is counted as a click for this ration.
    */
   @Override
   public void onPageComplete() {
      reportClick();
   }

   /**
    * Only drops the reference; the WebView itself is not destroyed here.
    */
   @Override
   public void clearCache() {
      if (webView != null) {
         webView = null;
      }
   }

   @Override
   public void finish() {
   }

   @Override
   public Ration click() {
      return null;
   }
}
