/*
 * Serves ad type 2 by rendering HTML markup in a WebView. handle() gathers the activity, scheduler
 * and config center and arms a timer of TIMEOUT_TIME plus 8000. It then reads the URL-encoded
 * WebView user agent, sizes the ad from 320 by 50 through the screen density, and schedules an
 * AdRequestTask with this adapter and no delay. loadHtml() builds the ad view from markup, and
 * notifyResult() delivers one outcome to the core listener. onPageComplete() counts a click
 * through the core.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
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

public class AXdXfXoXnXiXcAdapter extends ProAdapter {
    ProConfigInterface configInterface;
    Activity activity;
    private ProConfigCenter configCenter;
    /**
     * Starts empty; handle() fills it with the encoded user agent string.
     */
    String userAgent = "";
    private double density;
    private WebView probeView;
    private WebView adView;
    /**
     * Pixel sizes computed in handle() and sent along with a success result.
     */
    private int adHeight;
    private int adWidth;
    
    public AXdXfXoXnXiXcAdapter(ProConfigInterface configInterface,
            Ration ration) {
        super(configInterface, ration);
        L.v("AdsMOGO SDK", ("AdfonicAdapter API start"));
    }

    /**
     * Stops the timer, then reports once: the listener is nulled after use, so a later call, such
     * as a timeout after success, finds it null and returns. Nothing is reported if the activity
     * is gone or finishing.
     */
    final void notifyResult(boolean success, ViewGroup view) {
        shoutdownTimer();
        if (activity == null || activity.isFinishing()
                || adsMogoCoreListener == null) {
            return;
        }
        if (!success) {
            adsMogoCoreListener
                    .requestAdFail(view);
        } else {
            adsMogoCoreListener.requestAdSuccess(view,
                    70, adWidth, adHeight);
        }
        adsMogoCoreListener = null;
    }

    /**
     * Encodes for a URL query, so a space becomes + and / becomes %2F; the raw string is the
     * fallback if UTF-8 is rejected, though Java platforms must support UTF-8.
     */
    private static String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return url;
    }

    final void reportClick() {
        // Counts a click on this adapter's ration only while the core is still reachable.
        ProCore core = adsMogoCoreReference.get();
        if (core != null) {
            core.countClick(getRation());
        }
    }

    @Override
    public void clearCache() {
        // Releases the reference to the WebView built by loadHtml().
        if (adView != null) {
            adView = null;
        }
    }

    @Override
    public Ration click() {
        // Returns null; clicks for this adapter are counted through reportClick().
        return null;
    }

    @Override
    public void finish() {

    }

    public final void loadHtml(String loadData) {
        // Null or empty markup, or a call before handle() has set the activity, leaves adView
        // unchanged.
        if (!TextUtils.isEmpty(loadData) && activity != null) {
            // The prefix declares UTF-8 and zeroes all padding and margins, so the markup renders
            // edge to edge.
            loadData = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />"
                    + "<style type='text/css'>*{padding:0px;margin:0px;}</style>"
                    + loadData;
            adView = new WebView(activity);
            // Color.alpha(0) evaluates to 0, which gives a fully transparent background.
            adView.setBackgroundColor(Color.alpha(0));
            adView.setWebViewClient(new AdWebViewClient(this, (byte) 0));
            adView.getSettings().setJavaScriptEnabled(true);

            // The markup is loaded with a null base URL and UTF-8, matching the charset declared
            // in the prefix.
            adView.loadDataWithBaseURL(null, loadData, "text/html", "UTF-8",
                    null);
            adView.getSettings().setDefaultTextEncodingName("UTF-8");
            adView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        }
    }

    @Override
    public void handle() {
        configInterface = adsMogoConfigInterfaceReference.get();
        if (configInterface == null) {
            return;
        }
        WeakReference<Activity> activityReference = configInterface
                .getActivityReference();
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
        configCenter = configInterface.getProConfigCenter();
        if (configCenter == null) {
            return;
        }
        // Only ad type 2 is handled; any other type is reported as failed through notifyResult.
        if (configCenter.getAdType() != 2) {
            L.e("AdsMOGO SDK", "nonsupport type");
            notifyResult(false, null);
            return;
        }
        // The timeout is 8000 longer than the base TIMEOUT_TIME used by startTimer.
        startTimer(TIMEOUT_TIME + 8000);
        density = ProScreenCalc.getDensity(activity);
        // a throwaway WebView is only created to read the default user agent
        probeView = new WebView(activity);
        // The encoded user agent is kept in userAgent, and the probe is dropped right after.
        userAgent = encodeUrl(probeView.getSettings().getUserAgentString());
        probeView = null;
        // Height and width are 50 and 320, each converted through the screen density.
        adHeight = ProScreenCalc.convertToScreenPixels(50, density);
        adWidth = ProScreenCalc.convertToScreenPixels(320, density);

        // The task runs with zero delay; if schedule() returns true, failure is reported at once.
        if (scheduler.schedule(new AdRequestTask(this, (byte) 0), 0L,
                TimeUnit.SECONDS)) {
            notifyResult(false, null);
        }
    }

    @Override
    public void onPageComplete() {
        // A completed page load is counted as a click.
        reportClick();
    }

    @Override
    public void requestTimeOut() {
        L.e("AdsMOGO SDK", "adfonic time out");
        // Failure is reported with the current adView, which may be null; notifyResult ignores it
        // if a result was already sent.
        notifyResult(false, adView);
    }

}
