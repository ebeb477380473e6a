/*
 * Requests a banner ad through an API key held in the ration. handle() collects the config
 * interface, activity, scheduler and config center through weak references and returns quietly if
 * any is missing or the ad type is not 2. It stores a user agent and a 320 by 50 size scaled by
 * density. It then arms a timeout and starts the key request on a new thread. notifyAdResult
 * reports once, then clears the listener.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.ledflashlight.free.controller.FreeCore;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RenrenApiAdapter extends RenrenSuperAdapter {

    float bannerWidth, bannerHeight;
    WebView webView;

    public RenrenApiAdapter(FreeConfigInterface adsMogoConfigInterface, Ration ration) {
        super(adsMogoConfigInterface, ration);
    }

    final void reportClick() {
        FreeCore core = (FreeCore) adsMogoCoreReference.get();
        if (core != null) {
            core.countClick(getRation());
        }
    }

    @Override
    public void handle() {
        L.i("AdsMOGO SDK", "renren banner API handle");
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

        // Unlike a key error, an unsupported type returns without telling the listener.
        if (configCenter.getAdType() != 2) {
            L.e("AdsMOGO SDK", "nonsupport type");
            return;
        }

        // getUserAgent comes from RenrenSuperAdapter and stores its result in the inherited field.
        userAgent = getUserAgent(activity);

        density = FreeScreenCalc.getDensity(activity);
        bannerWidth = FreeScreenCalc.convertToScreenPixels(320, density);
        bannerHeight = FreeScreenCalc.convertToScreenPixels(50, density);
        
        try {
            // The ration key must be a JSON object with the keys "publisher ID" and "adzoneid". A
            // parse error is reported as failure right away; the timer started just before it is
            // stopped by notifyAdResult.
            startTimer(TIMEOUT_TIME + 8000);
            JSONObject jo = new JSONObject(getRation().key);
            String publisherId = jo.getString("publisher ID");
            String adZondId = jo.getString("adzoneid");
            new Thread(new RenrenKeyRequestTask(this, publisherId, adZondId)).start();
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "renren api get key err:"+e);
            notifyAdResult(false, null);
        }
    }

    /**
     * Stops the timer, then reports once if the activity is alive. On success it passes the ration
     * type and makes the WebView visible. The listener is nulled, so later calls do nothing.
     */
    private void notifyAdResult(boolean success, ViewGroup renrenAdlayout) {
        shoutdownTimer();
        if (activity != null && !activity.isFinishing() && adsMogoCoreListener != null) {
            if (!success) {
                adsMogoCoreListener.requestAdFail(renrenAdlayout);
            } else {
                adsMogoCoreListener.requestAdSuccess(renrenAdlayout, getRation().type);
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
            adsMogoCoreListener = null;
        }
    }

    @Override
    public void requestTimeOut() {
        L.e("AdsMOGO SDK", "renren API time out");
        notifyAdResult(false, webView);
    }

    @Override
    public void onPageComplete() {
        reportClick();
    }

    /**
     * Clears the WebView cache, including disk files, and drops the reference before the
     * superclass clears its own state.
     */
    @Override
    public void clearCache() {
        if (webView != null) {
            webView.clearCache(true);
            webView = null;
        }
        super.clearCache();
    }
    
    @Override
    public void finish() {
    }

    @Override
    public Ration click() {
        return null;
    }
}
