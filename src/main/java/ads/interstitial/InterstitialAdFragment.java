/*
 * Fragment base that drives interstitial ads from its lifecycle and a java.util.Timer. On resume,
 * when ads are enabled and the subclass allows it, it asks AdInterstitialAds to load and show an
 * ad and arms a timer, which is cancelled on pause. When the timer fires, ShowTask moves to the UI
 * thread and either shows a loaded ad that the subclass reports ready or re-arms itself while the
 * ad is still loading. At most one timer is held, because each start cancels the previous one.
 */
package ads.interstitial;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import ads.AdsConfig;
import ch.garmevio.common.ads.AdInterstitialAds;
import ch.garmevio.common.app.GarmevioApp;
import logging.AdLog;

public abstract class InterstitialAdFragment extends Fragment {

    /**
     * One hour: shouldShowInterstitial requires strictly more than this since the stored
     * last-shown time.
     */
    public static final long SHOW_INTERVAL_MS = TimeUnit.HOURS.toMillis(1);
    /**
     * Eight seconds, used both between checks while an ad is still loading and as the delay after
     * each show request.
     */
    public static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(8);

    /**
     * The single pending timer, or null when none is armed; it is reset to null when its task runs
     * on the UI thread.
     */
    private Timer timer;
    private InterstitialListener listener;

    public interface InterstitialListener {
        void onInterstitialReady();
    }

    /**
     * Both the subclass switch and the app's first-run rule must pass; only onResume uses this,
     * while showIfNeeded uses shouldShowInterstitial.
     */
    private boolean canShowInterstitial() {
        return isAdEnabled() && GarmevioApp.isGoodTimeToShowInterstitialSinceFirstRun();
    }

    private void cancelTimer() {
        AdLog.log(Log.DEBUG, "Ads", "Cancelling interstitial timer...");
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!GarmevioApp.getAppContext().adsEnabled()) {
            return;
        }
        getAdsConfig();
        cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!GarmevioApp.getAppContext().adsEnabled()) {
            return;
        }
        getAdsConfig();
        // After this load-and-show, scheduleNextTimer goes through startTimer with a positive
        // delay, which issues a second load-and-show request before scheduling the check.
        if (canShowInterstitial()) {
            AdInterstitialAds.INSTANCE.loadAndShowInterstitial(getActivity(), false);
            scheduleNextTimer();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getAdsConfig();
    }

    protected abstract AdsConfig getAdsConfig();

    public abstract boolean isReadyToShow();

    /**
     * Unlike onResume, this ignores isAdEnabled and relies on the time checks in
     * shouldShowInterstitial.
     */
    public void showIfNeeded() {
        if (!GarmevioApp.getAppContext().adsEnabled()) {
            return;
        }
        if (shouldShowInterstitial()) {
            AdInterstitialAds.INSTANCE.loadAndShowInterstitial(getActivity(), false);
            scheduleNextTimer();
        }
    }

    public boolean shouldShowInterstitial() {
        if (!GarmevioApp.isGoodTimeToShowInterstitialSinceFirstRun()) {
            return false;
        }
        // Example: last shown at 0 and now 3,600,001 ms gives true, while exactly 3,600,000 gives
        // false; with no stored time the default 0 makes the difference the whole current epoch
        // time, so it is true.
        return System.currentTimeMillis()
                - PreferenceManager.getDefaultSharedPreferences(GarmevioApp.getAppContext())
                .getLong(GarmevioApp.PREF_INTERSTITIAL_LAST_TIME_SHOWN, 0L) > SHOW_INTERVAL_MS;
    }

    public void prepareAdContainer(ViewGroup container) {
        if (!GarmevioApp.getAppContext().adsEnabled()) {
            return;
        }
    }

    protected abstract boolean isAdEnabled();

    /**
     * When ads are disabled the listener is not stored, so ShowTask never calls it.
     */
    public void setListener(InterstitialListener listener) {
        if (!GarmevioApp.getAppContext().adsEnabled()) {
            return;
        }
        this.listener = listener;
    }

    public void scheduleImmediate() {
        startTimer(0L);
    }

    protected void scheduleNextTimer() {
        startTimer(RETRY_DELAY_MS);
    }

    /**
     * Any pending timer is cancelled first. A positive delay, such as 8000 ms, requests
     * load-and-show with false and schedules a ShowTask after that delay. Zero or a negative delay
     * only requests load-and-show with true and schedules nothing.
     */
    protected void startTimer(long delayMillis) {
        AdLog.log(Log.DEBUG, "Ads", "Starting interstitial timer ...");
        if (timer != null) {
            timer.cancel();
        }
        if (delayMillis > 0L) {
            AdInterstitialAds.INSTANCE.loadAndShowInterstitial(getActivity(), false);
            Timer newTimer = new Timer();
            timer = newTimer;
            newTimer.schedule(new ShowTask(), delayMillis);
        } else {
            AdInterstitialAds.INSTANCE.loadAndShowInterstitial(getActivity(), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        getAdsConfig();
        super.onDestroy();
    }

    /**
     * One-shot task: if the ad is neither loaded nor loading when it runs, polling stops and
     * nothing is rescheduled.
     */
    private class ShowTask extends TimerTask {
        @Override
        public void run() {
            // The task runs on the Timer thread; if getActivity() gives null, nothing runs and no
            // retry is scheduled.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(this::runOnMain);
            }
        }

        private void runOnMain() {
            timer = null;
            AdInterstitialAds manager = AdInterstitialAds.INSTANCE;
            // A loaded ad that isReadyToShow rejects is left in place, and no further check is
            // scheduled.
            if (manager.isLoaded()) {
                if (isReadyToShow()) {
                    // The listener is told before the ad is shown, not after it is dismissed.
                    if (listener != null) {
                        listener.onInterstitialReady();
                    }
                    manager.showInterstitial(getActivity());
                }
            } else if (manager.isLoading()) {
                // The ad is still on its way: look again after the next delay.
                scheduleNextTimer();
            }
        }
    }

}
