package ch.garmevio.ledflashlight.core.ads;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.common.ads.AdInterstitialAds;
import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.ads.AdRefreshTimer;
import ch.garmevio.common.application.BaseApplication;
import ch.garmevio.common.billing.ProUpgrade;
import ch.garmevio.common.tools.Logger;
import ch.garmevio.common.tools.Tracker;
import ch.garmevio.ledflashlight.pro.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base fragment for ad-bearing screens; subclasses decide via isAdsEnabled() and canShowAd()
 * whether interstitials may run and be shown.
 */
public abstract class SMTBaseAdsFragment extends Fragment
{
	protected ViewGroup adMediationContainer;
	private View closeButton;
	private View bannerContainer;

	private Timer interstitialTimer;
	private InterstitialListener interstitialListener;
	private AdRefreshTimer adRefreshTimer;
	/**
	 * Never set to true here, so adRefreshTimer stays null and every start/stop guarded by this
	 * flag is skipped.
	 */
	private boolean adRefreshEnabled = false;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The refresh timer exists only when ads are on and refresh is enabled, matching the
		// guards in onResume and onPause.
		if (BaseApplication.getInstance().hasAds() && adRefreshEnabled) {
			// Create ad refresh timer
			adRefreshTimer = new AdRefreshTimer(90000,
				new AdRefreshTimer.Listener() {
					public void onRefresh () {
						// The timer fires off the UI thread, so the refresh is posted to the
						// activity's UI thread.
						getActivity().runOnUiThread(new Runnable() {
							public void run () {
								AdMediationSingleton.INSTANCE.refreshAds();
							}
						});
					}
				}
			);
		}

		return v;
	}

	/**
	 * Must run before onResume when ads are on: onResume and onPause use bannerContainer and
	 * adMediationContainer directly.
	 */
	public void initAdViews(ViewGroup inflatedView)
	{
		// If ads enabled
		if (BaseApplication.getInstance().hasAds()) {
			adMediationContainer = (ViewGroup) inflatedView.findViewById(R.id.mForAdMediation);
			closeButton = inflatedView.findViewById(R.id.mAdClose);
			bannerContainer = inflatedView.findViewById(R.id.mForAdBanner);

			// Color.TRANSPARENT is 0, so subtracting 0x80000000 yields 0x80000000 as an int, a
			// half-transparent black background.
			bannerContainer.setBackgroundColor(Color.TRANSPARENT - 0x80000000);

			if (closeButton != null) {
				if (BaseApplication.getInstance().getAppInfo().isAdCloseHidden()) {
					// Hide close button
					closeButton.setVisibility(View.INVISIBLE);
				} else {
					// Setup close button listener
					closeButton.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick (View v) {
							ProUpgrade.processBuyPro(v);
							Tracker.trackEvent("CustomEvent", "CloseClicked");
						}
					});
				}
			}

			AdMediationSingleton.INSTANCE.attachContainer(adMediationContainer);
		}
	}

	/**
	 * Checks the ad setup and activates banner, ad refresh and interstitials
	 */
	@Override
	public void onResume ()
	{
		super.onResume();

		if (BaseApplication.getInstance().hasAds()) {
			// Throws if initAdViews has not found the mediation container, instead of failing
			// later inside resume().
			checkAdMediation();

			// Hides the lingering close button only when not configured as hidden; click offers
			// the pro upgrade.
			if (adRefreshEnabled) adRefreshTimer.start();

			// Activate banner and ads
			bannerContainer.setVisibility(View.VISIBLE);
			AdMediationSingleton.INSTANCE.resume(adMediationContainer);

			// If we can show interstitial
			if (canShowInterstitial()) {
				AdInterstitialAds.INSTANCE.startCaching(getActivity());
				// Each resume restarts the default 8 second interstitial countdown; onPause
				// cancels it.
				scheduleDefaultInterstitial();
			}
		}
	}

	@Override
	public void onPause ()
	{
		super.onPause();

		if (BaseApplication.getInstance().hasAds()) {
			if (adRefreshEnabled) adRefreshTimer.stop();

			// Cancel interstitial timer
			cancelInterstitialTimer();

			// Deactivate banner and ads
			bannerContainer.setVisibility(View.INVISIBLE);
			AdMediationSingleton.INSTANCE.pause(adMediationContainer);
		}
	}

	/** Show interstitials only if at least 24h passed since the last one */
	public boolean isInterstitialDue ()
	{
		if (BaseApplication.isInterstitialEnabled()) {
			// Read preferences
			SharedPreferences timePrefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
			long lastInterstitialTime = timePrefs.getLong("interstitial_last_time", 0);
			// 24 hours is 86,400,000 ms; with no stored time the default 0 makes the first check
			// always due.
			return System.currentTimeMillis() - lastInterstitialTime > 1000*60*60*24;
		} else {
			return false;
		}
	}

	public void showInterstitialIfDue ()
	{
		if (BaseApplication.getInstance().hasAds() && isInterstitialDue()) {
			AdInterstitialAds.INSTANCE.startCaching(getActivity());
			scheduleDefaultInterstitial();
		}
	}

	/**
	 * A delay of 0 bypasses the timer and requests the interstitial straight away.
	 */
	public void showInterstitialImmediately ()
	{
		// Show interstitial immediately
		scheduleInterstitial(0);
	}

	/**
	 * Schedules interstitial using default delay
	 */
	protected void scheduleDefaultInterstitial ()
	{
		// Get delay in ms
		long delay = 8 * 1000;
		scheduleInterstitial(delay);
	}

	/**
	 * Schedules interstitial after delay and posts listener InterstitialListener.onInterstitialReady()
	 */
	protected void scheduleInterstitial (long delay)
	{
		Logger.log(3, "Ads", "Starting interstitial timer ...");

		// Cancel interstitial timer
		if (interstitialTimer != null) {
			// Only one pending interstitial timer is kept; a new schedule replaces the old one.
			interstitialTimer.cancel();
		}

		if (delay > 0) {
			// Start caching
			AdInterstitialAds.INSTANCE.startCaching(getActivity());

			// Start timer
			interstitialTimer = new Timer();
			// A java.util.Timer runs the task on its own background thread, hence the UI-thread
			// hop in InterstitialTask.
			interstitialTimer.schedule(new InterstitialTask(), delay);
		} else {
			// Show interstitial immediately
			AdInterstitialAds.INSTANCE.requestInterstitial(getActivity(), true);
		}
	}

	private class InterstitialTask extends TimerTask
	{
		@Override
		public void run ()
		{
			// The fragment may be detached by the time the timer fires; then nothing happens.
			Activity act = getActivity();
			if (act != null) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run ()
					{
						// Clears the reference first so a reschedule below starts from a clean
						// state.
						interstitialTimer = null;

						if (AdInterstitialAds.INSTANCE.isLoaded()) {
							// Interstitial is cached and ready to be shown

							// If interstitials should be shown
							if (canShowAd()) {
								// Fire listener
								if (interstitialListener != null) {
									interstitialListener.onInterstitialReady();
								}

								// Show interstitial
								AdInterstitialAds.INSTANCE.show(getActivity());
							}
						} else if (AdInterstitialAds.INSTANCE.isLoading()) {
							// Interstitial is not ready but is in progress of being received

							// Schedule another interstitial
							scheduleDefaultInterstitial();
						}
					}
				});
			}
		}
	};

	protected abstract boolean isAdsEnabled ();

	private boolean canShowInterstitial ()
	{
		return isAdsEnabled() && BaseApplication.isInterstitialEnabled();
	}

	public abstract boolean canShowAd ();

	private void cancelInterstitialTimer ()
	{
		Logger.log(3, "Ads", "Cancelling interstitial timer...");

		if (interstitialTimer != null) {
			interstitialTimer.cancel();
		}
		interstitialTimer = null;
	}

	/**
	 * Throws RuntimeException if ad mediation container is null
	 */
	public void checkAdMediation()
	{
		if (adMediationContainer == null) {
			throw new RuntimeException("mAdMediation should not be null. You should call setForAdMediationViewGroup() in onCreate() of the activity");
		}
	}

	/** If we want to know when the interstitial is ready */
	public void setInterstitialListener (InterstitialListener interstitialListener)
	{
		// Store listener
		if (BaseApplication.getInstance().hasAds()) {
			this.interstitialListener = interstitialListener;
		}
	}

	public static interface InterstitialListener
	{
		void onInterstitialReady ();
	}
}
