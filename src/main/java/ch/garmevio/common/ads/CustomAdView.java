/*
 * Extends an ad view so that loading restarts whenever no ad result has arrived for a while. The
 * view registers itself as its own ad listener, and every received or failed ad stores the current
 * time in the default shared preferences. While the view is attached and its window is visible, a
 * timer checks that stored time every 30 seconds on the UI thread and reloads if it is stale.
 * Detaching or hiding the window cancels the timer and stops loading, so the timer and ad loading
 * run only while the view can be seen.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class CustomAdView extends AdView implements AdListener {

    /**
     * Preference key for the time of the last ad result; the listener callbacks write it and
     * checkAdUpdating reads it.
     */
    private static final String AD_RECEIVED_TIME_PROPEERTY = "lastAdReceivedAttemptTime";

    /**
     * Minimum time that passed without receiving ads to trigger reloading
     */
    private static final long AD_RECEIVED_RESTART_TIME_TRIGGER = 75 * 1000; // milliseconds

    /**
     * How often the check runs and if trigger time has passed
     */
    private static final long AD_CHECK_INTERVAL = 30 * 1000; // milliseconds

    /**
     * Null means no timer is running; startAdCheckTimer and cancelAdTimer both use that as their
     * guard, so repeated starts or cancels do nothing extra.
     */
    private Timer mAdCheckTimer;

    public CustomAdView(Activity activity, AdSize size, String id) {
        super(activity, size, id);
        // Registering itself as the listener is what keeps the stored timestamp current, and the
        // periodic check depends on it.
        this.setAdListener(this);
    }

    public CustomAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setAdListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Attaching and a visibility change can both call this, and the null guard keeps a second
        // timer from being created.
        startAdCheckTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        cancelAdTimer();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Both INVISIBLE and GONE fall into the else branch, so any non-visible window stops the
        // checks and the loading.
        if (visibility == View.VISIBLE) {
            // view is visible, so start ad refreshing timer
            startAdCheckTimer();
        } else {
            // view is not visible, so ad refreshing timer must be canceled and
            // ad loading stopped
            cancelAdTimer();
        }
    }

    /**
     * stopLoading runs only when a timer actually existed, so cancelling twice stops loading once.
     */
    private void cancelAdTimer() {
        if (mAdCheckTimer != null) {
            mAdCheckTimer.cancel();
            mAdCheckTimer = null;

            // if timer is stopped, also stop ads being loaded. otherwise they
            // keep on getting loaded in background with no visible instance
            stopLoading();
        }
    }

    /**
     * Builds a new request for every reload; the listed test devices and the emulator receive test
     * ads instead of live ones.
     */
    private static AdRequest generateAdRequest() {
        AdRequest adRequest = new AdRequest();
        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
        adRequest.addTestDevice("7F993C1774529A53EC07B7206C293F78");
        adRequest.addTestDevice("BB80B5A1CA1287305FA68AF8BC32EB94");
        return adRequest;
    }

    /**
     * Gets called from timer every x (30) seconds. Checks when ad was last
     * received and if it was a while ago, restarts ad loading.
     */
    private void checkAdUpdating() {

        long lastAdReceivedTime = PreferenceManager.getDefaultSharedPreferences(
                getContext()).getLong(AD_RECEIVED_TIME_PROPEERTY, 0);
        long curTime = System.currentTimeMillis();

        // A missing timestamp reads as 0, so the first check always reloads; with a result 40 s
        // ago, 40000 > 75000 is false and nothing happens, while at 80 s the ad is reloaded.
        if (curTime - lastAdReceivedTime > AD_RECEIVED_RESTART_TIME_TRIGGER) {
            // Any request still in progress is abandoned before the new one is started.
            stopLoading();
            AdRequest adRequest = generateAdRequest();
            // An exception here writes no timestamp, so the stored time stays stale and the next
            // 30-second tick tries again.
            try {
                loadAd(adRequest);
            } catch (Exception e) {
                // Crashed... Lemme ignore it!
            }
        }
    }

    private void startAdCheckTimer() {
        if (mAdCheckTimer == null) {

            TimerTask checkAdUpdatingTimerTask = new CheckAdUpdatingTimerTask();
            mAdCheckTimer = new Timer();
            // A start delay of 0 runs the first check as soon as the timer starts, which is at
            // attach or when the window becomes visible.
            mAdCheckTimer.scheduleAtFixedRate(checkAdUpdatingTimerTask, 0, // no
                                                                           // initial
                                                                           // delay
                    AD_CHECK_INTERVAL);
        }
    }

    /**
     * Runs on the Timer's own background thread, so it does no view work itself and hands the
     * check to the UI thread.
     */
    private class CheckAdUpdatingTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                // If the root view's context is not an Activity, this tick is skipped without
                // doing anything.
                final View rootView = getRootView();
                if (rootView != null) {
                    final Context ctx = rootView.getContext();
                    if (ctx instanceof Activity) {
                        ((Activity) ctx).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkAdUpdating();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // nothing to do, just ignore for now..
            }
        }
    }

    // implementation of AdListener
    @Override
    public void onReceiveAd(Ad ad) {
        // Save the time of last receiving in shared preferences
        long time = System.currentTimeMillis();
        // commit writes synchronously, so the next timer check already sees the new time.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putLong(AD_RECEIVED_TIME_PROPEERTY, time).commit();
    }

    // implementation of AdListener
    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
        // Save the time of last receiving in shared preferences
        long time = System.currentTimeMillis();
        // A failed load also counts as a result, which postpones the next forced reload by the
        // full 75 seconds.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putLong(AD_RECEIVED_TIME_PROPEERTY, time).commit();
    }

    // implementation of AdListener
    @Override
    public void onDismissScreen(Ad ad) {
    }

    // implementation of AdListener
    @Override
    public void onLeaveApplication(Ad ad) {
    }

    // implementation of AdListener
    @Override
    public void onPresentScreen(Ad ad) {
    }
    
    /**
     * True when the view has a ViewGroup parent, that is, when it has been placed into a layout.
     */
    public boolean adViewIsSettled() {
        ViewParent adViewParent = this.getParent();
        return (adViewParent != null && adViewParent instanceof ViewGroup);
    }
}
