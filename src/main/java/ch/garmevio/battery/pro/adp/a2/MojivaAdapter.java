/*
 * Requests an ad from a remote ad server and shows the returned HTML in a WebView, then reports
 * the outcome to the core listener once. handle() checks the weakly held config, activity,
 * scheduler and config center. It then starts a timeout timer, records the URL-encoded user agent
 * and the screen density, sets a default 320x50 size in pixels, and schedules a MojivaFetchTask.
 * loadAdContent() takes ad HTML and injects a script whose MyJavaScriptInterface callback may
 * replace that default size. notifyResult() clears the listener, so only the first of a fetch
 * result or a timeout reaches the core.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class MojivaAdapter extends ProAdapter {
    /**
     * Holds fourteen %s placeholders, from zone through timeout, so formatting it needs fourteen
     * arguments in exactly this order.
     */
    String adUrlTemplate = "http://ads.mojiva.com/ad?zone=%s"
            + "&ip=%s&ua=%s&udid=%s&macaddress=%s&odin1=%s&androidid=%s"
            + "&key=%s&type=%s&adstype=%s&size_x=%s&size_y=%s&size_required=%s&timeout=%s";
    /**
     * Set in handle to the default WebView user agent, already URL-encoded so it can fill a query
     * slot as is.
     */
    String userAgent;
    WebView webView;
    Activity activity;
    ProConfigInterface configInterface;
    ProConfigCenter configCenter;
    /**
     * Starts as 320x50 converted to pixels in handle; the JavaScript callback may overwrite both,
     * and notifyResult truncates them to int.
     */
    double adWidth;
    double adHeight;
    /**
     * Read in handle before any conversion; the JavaScript callback converts with the same value,
     * so handle must run before content is loaded.
     */
    double density;

    public MojivaAdapter(ProConfigInterface configInterface, Ration ration) {
        super(configInterface, ration);
        L.i("AdsMOGO SDK", "start mojiva api");
    }

    /**
     * Encodes as UTF-8 for use inside a query string; UTF-8 support is required on every Java
     * platform, so the fallback of returning the raw string is only reached in theory.
     */
    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    // Shows the returned ad HTML; the injected script reports the size of the largest image back
    void loadAdContent(String html) {
        // A view is built only once handle has stored an activity; otherwise the HTML is dropped
        // and nothing is shown.
        if (activity != null) {
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // JavaScript must be enabled and this name registered before loading, because the
            // injected script calls window.javaScriptInterface.adsmogoGetImageSize when the page
            // loads.
            webView.addJavascriptInterface(new MyJavaScriptInterface(), "javaScriptInterface");
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            // Prepends a UTF-8 meta tag, a padding and margin reset, and a script that keeps any
            // img wider or taller than the current best. Example: images of 320x50 then 300x250
            // give 320x50 first, then 300x250 because 250 > 50.
            webView.loadDataWithBaseURL(null,
                    "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style><script type='text/javascript'>function getImageSize(){var image_array = document.getElementsByTagName('img');var image_size;var width=0;var height=0;for(i=0;i<image_array.length;i++){if(image_array[i].width>width || image_array[i].height>height){width = image_array[i].width;height = image_array[i].height;}}window.javaScriptInterface.adsmogoGetImageSize(width,height);}window.onload = getImageSize;</script>"
                    + html, "text/html", "UTF-8", null);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setWebViewClient(new MojivaWebViewClient(this, (byte) 0));
        }
    }

    /**
     * Receives the size picked by the page script and stores it in the adapter's adWidth and
     * adHeight.
     */
    public final class MyJavaScriptInterface {

        @JavascriptInterface
        public final void adsmogoGetImageSize(int width, int height) {
            // Sizes under 200 wide or 40 tall are ignored, so the default 320x50 stays; otherwise
            // both are converted with the stored density.
            if (width < 200 || height < 40)
                return;
            adHeight = ProScreenCalc.convertToScreenPixels(height, density);
            adWidth = ProScreenCalc.convertToScreenPixels(width, density);
        }
    }

    /**
     * Stops the timer before anything else, even when the result is then dropped because the
     * activity is gone or the listener was already used. Success passes the fixed value 91 and the
     * current size truncated to int.
     */
    final void notifyResult(boolean success, ViewGroup viewGroup) {
        shoutdownTimer();
        if (activity == null || activity.isFinishing())
            return;
        if (adsMogoCoreListener == null)
            return;
        if (!success)
            adsMogoCoreListener.requestAdFail(viewGroup);
        else
            adsMogoCoreListener.requestAdSuccess(viewGroup, 91,
                    (int) adWidth, (int) adHeight);
        adsMogoCoreListener = null;
    }

    @Override
    public void finish() {

    }

    @Override
    public void requestTimeOut() {
        L.e("AdsMOGO SDK", "mojiva time out");
        // Passes the current webView, which is still null if no content was loaded.
        notifyResult(false, webView);
    }

    @Override
    public void onPageComplete() {
        // Each page completion is counted as a click for this ration through reportClick.
        reportClick();
    }

    final void reportClick() {
        // The core is weakly held; if it has been collected, nothing is counted.
        ProCore core = adsMogoCoreReference.get();
        if (core != null)
            core.countClick(getRation());
    }

    @Override
    public void handle() {
        configInterface = adsMogoConfigInterfaceReference.get();
        if (configInterface == null)
            return;
        WeakReference<Activity> activityReference = configInterface
                .getActivityReference();
        if (activityReference == null)
            return;
        activity = activityReference.get();
        if (activity == null)
            return;
        TaskScheduler scheduler = configInterface.getScheduler();
        if (scheduler == null)
            return;
        configCenter = configInterface.getProConfigCenter();
        if (configCenter == null)
            return;
        // Only ad type 2 is handled; any other type fails at once, before a timer is started.
        if (configCenter.getAdType() != 2) {
            L.e("AdsMOGO SDK", "nonsupport type");
            notifyResult(false, null);
        } else {
            // The timer starts before any work, so a fetch that never returns still ends in
            // requestTimeOut, after TIMEOUT_TIME plus 8000.
            startTimer(TIMEOUT_TIME + 8000);
            // A throwaway WebView is created only to read the default user agent string.
            WebView dummy = new WebView(activity);
            WebSettings ws = dummy.getSettings();
            userAgent = ws.getUserAgentString();
            userAgent = urlEncode(userAgent);
            density = ProScreenCalc.getDensity(activity);
            // Default size, replaced later only if the page reports an image of at least 200x40.
            adHeight = ProScreenCalc.convertToScreenPixels(50, density);
            adWidth = ProScreenCalc.convertToScreenPixels(320, density);
            // a true result means the task could not be scheduled
            if (scheduler.schedule(new MojivaFetchTask(this), 0, TimeUnit.SECONDS)) {
            	notifyResult(false, null);
            }
        }
    }

    @Override
    public Ration click() {
        return null;
    }

    @Override
    public void clearCache() {
        // Only drops the reference; the view's cache is not cleared here.
        if(webView!=null)
            webView = null;
    }
}
