/*
 * Adds three ad features to an activity, each active only while the app reports ads as enabled: a
 * mediation banner, a delayed interstitial and an optional idle timer. Subclasses must call
 * setForAdMediationViewGroup during onCreate, or onResume throws. On resume, when the subclass and
 * the first-run rule both allow it, an interstitial is prepared and checked 8 seconds later. It is
 * shown if loaded, the wait is re-armed if still loading, and onPause cancels the wait. When the
 * subclass enables it, an idle timer reports 90 seconds without interaction to the mediation
 * singleton, and each interaction restarts it.
 */
package ch.garmevio.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.common.ads.AdInterstitialAds;
import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.ads.IdleTimer;
import ch.garmevio.common.ads.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SMTBaseAdsActivity extends SMTBaseActivity {

    private static final int MSECONDS_IN_DAY = 1000 * 60 * 60 * 24; // 86400000

    public static final int INTERSTITIAL_SHOW_PERIOD = MSECONDS_IN_DAY;
    /**
     * Milliseconds between starting the interstitial timer and checking whether the ad can be
     * shown.
     */
    public static final int INTERSTITIAL_SHOW_DELAY_TIME = 8000;

    // Idle time before inactivity is reported
    private static final int INACTIVITY_TIME = 1000 * 90; // 90 s

    /**
     * Read once in onCreate. mIdleTimer exists only if this flag and adsEnabled were both true at
     * that point.
     */
    private boolean mEnableAdsIdleTimer = false;
    private IdleTimer mIdleTimer;

    private Timer mInterstitialDelayTimer;

    protected ViewGroup mForAdMediation;
    protected ViewGroup mForAdBanner;
    private View mGiftButton;
    private View mCloseButton;

    /**
     * The subclass's veto. isGoodTimeToDisplayInterstitial ANDs it with the first-run rule.
     */
    protected abstract boolean isGoodTimeToDisplayInterstitialForApp();

    /**
     * Defaults to false. Override it to return true to get inactivity reporting.
     */
    protected boolean isAdIdleTimerEnabled() {
        return false;
    }

    public interface ShowingInterstitialsListener {
        public void onShowingInterstitial();
    }

    private ShowingInterstitialsListener mShowingInterstitialsListener;

    /**
     * Ignored when ads are disabled, so the listener field keeps its previous value.
     */
    public void setShowingInterstitialsListener(ShowingInterstitialsListener showingInterstitialsListener) {
        if (GarmevioApp.getAppContext().adsEnabled())
            mShowingInterstitialsListener = showingInterstitialsListener;
    }

    private class InterstitialDelayTimerTask extends TimerTask {
        public InterstitialDelayTimerTask() {
        }

        @Override
        public void run() {
            // TimerTask runs on the Timer's background thread, so the check and show are posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared first so that a re-arm below can store its fresh timer.
                    mInterstitialDelayTimer = null;
                    if (AdInterstitialAds.INSTANCE.isLoaded()) {
                        // The listener is notified before show is called.
                        if (mShowingInterstitialsListener != null)
                            mShowingInterstitialsListener.onShowingInterstitial();
                        AdInterstitialAds.INSTANCE.show();
                    } else if (AdInterstitialAds.INSTANCE.isLoading()) {
                        startInterstitialTimer();
                    }
                }
            });
        }
    }

    /**
     * Cancelling first keeps at most one pending check. prepareInterstetial runs on every start,
     * including each re-arm while loading.
     */
    protected void startInterstitialTimer() {
        if (mInterstitialDelayTimer != null)
            mInterstitialDelayTimer.cancel();
        AdInterstitialAds.INSTANCE.prepareInterstetial(this);
        mInterstitialDelayTimer = new Timer();
        // One-shot schedule with no repeat period.
        mInterstitialDelayTimer.schedule(new InterstitialDelayTimerTask(), INTERSTITIAL_SHOW_DELAY_TIME);
    }

    private boolean isGoodTimeToDisplayInterstitial() {
        return isGoodTimeToDisplayInterstitialForApp()
                &&
                GarmevioApp.isGoodTimeToShowInterstitialSinceFirstRun();
    }

    /**
     * Works when no timer is pending, and the field ends up null either way.
     */
    protected void stopInterstitialTimer() {
        if (mInterstitialDelayTimer != null)
            mInterstitialDelayTimer.cancel();
        mInterstitialDelayTimer = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEnableAdsIdleTimer = isAdIdleTimerEnabled();

        if (GarmevioApp.getAppContext().adsEnabled() && mEnableAdsIdleTimer) {
            // Created only here. Every later use is guarded by mEnableAdsIdleTimer together with
            // adsEnabled.
            mIdleTimer = new IdleTimer(INACTIVITY_TIME, new IdleTimer.IdleListener() {
                @Override
                public void onInactivityDetected() {
                    // The inactivity callback is moved to the UI thread before reaching the
                    // mediation singleton.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AdMediationSingleton.INSTANCE.onInactivity();
                        }
                    });
                }
            });
        }
    }

    /**
     * Static so it can serve any click. The view's context must be an Activity whose application
     * is a GarmevioApp, or the casts throw ClassCastException. With in-app billing it opens the
     * billing activity, otherwise the link AppLinks returns for this app and 2.
     */
    public static void processBuyPro(View view) {
        Activity a = (Activity) view.getContext();
        GarmevioApp app = (GarmevioApp) a.getApplication();
        if (app.isIabSupported()) {
            a.startActivity(new Intent(a, app.getBillingActivity()));
        } else {
            String link = AppLinks.getAppLink(GarmevioApp.getAppContext().getThisApp(), 2);
            AppLinks.openAppLink(view.getContext(), link);
        }
    }

    /**
     * Does nothing when ads are disabled. Both ad containers are looked up inside the parameter,
     * but the gift and close buttons are looked up in the activity's whole content view, so it
     * must already be set.
     */
    protected void setForAdMediationViewGroup(ViewGroup forAdBanner) {
        if (GarmevioApp.getAppContext().adsEnabled()) {

            mGiftButton = findViewById(R.id.mAdGift);
            mCloseButton = findViewById(R.id.mAdClose);

            mForAdMediation = (ViewGroup) forAdBanner.findViewById(R.id.mForAdMediation);
            mForAdBanner = (ViewGroup) forAdBanner.findViewById(R.id.mForAdBanner);

            AdMediationSingleton.INSTANCE.onCreate(mForAdMediation);

            // When the store disables them, the buttons become INVISIBLE and keep their layout
            // space. Otherwise both start the pro purchase and log different analytics events.
            boolean areGiftAndCloseAdButtonsDisabled = GarmevioApp.getAppContext().getAppStore().areGiftAndCloseAdButtonsDisabled();
            if (mGiftButton != null) {
                if (areGiftAndCloseAdButtonsDisabled) {
                    mGiftButton.setVisibility(View.INVISIBLE);
                } else {
                    mGiftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processBuyPro(v);
                            AnalyticsManager.sendEvent("CustomEvent", "GiftClicked");
                        }
                    });
                }
            }
            if (mCloseButton != null) {
                if (areGiftAndCloseAdButtonsDisabled) {
                    mCloseButton.setVisibility(View.INVISIBLE);
                } else {
                    mCloseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processBuyPro(v);
                            AnalyticsManager.sendEvent("CustomEvent", "CloseClicked");
                        }
                    });
                }

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (GarmevioApp.getAppContext().adsEnabled()) {
            // Throws a RuntimeException when setForAdMediationViewGroup has not stored the
            // mediation container.
            throwExceptionIfForAdMediationWasNotSet();

            if (mEnableAdsIdleTimer)
                mIdleTimer.restartIdleTimer();
            mForAdBanner.setVisibility(View.VISIBLE);
            AdMediationSingleton.INSTANCE.onResume(mForAdMediation);

            // The interstitial wait starts only when both the subclass check and GarmevioApp's
            // first-run check pass.
            if (isGoodTimeToDisplayInterstitial()) {
                AdInterstitialAds.INSTANCE.prepareInterstetial(this);
                startInterstitialTimer();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (GarmevioApp.getAppContext().adsEnabled()) {
            if (mEnableAdsIdleTimer)
                mIdleTimer.stopIdleTimer();
            mForAdBanner.setVisibility(View.VISIBLE);
            // Cancelling here means a pending interstitial check never runs while paused, and the
            // next onResume may start a new one.
            stopInterstitialTimer();
            AdMediationSingleton.INSTANCE.onPause(mForAdMediation);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (GarmevioApp.getAppContext().adsEnabled() && mEnableAdsIdleTimer) {
            // Each interaction restarts the 90-second countdown and tells the mediation singleton.
            mIdleTimer.restartIdleTimer();
            AdMediationSingleton.INSTANCE.onUserInteraction();
        }
    }

    public void throwExceptionIfForAdMediationWasNotSet() {
        if (mForAdMediation == null)
            throw new RuntimeException("mAdMediation should not be null. " +
                    "You should call setForAdMediationViewGroup() in onCreate() of the activity");
    }

    /**
     * Null until setForAdMediationViewGroup runs with ads enabled.
     */
    public ViewGroup getForAdMediationViewGroup() {
        return mForAdMediation;
    }


}
