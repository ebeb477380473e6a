/*
 * Loads and shows a single AdMob interstitial held by one enum instance, with the ad unit id read
 * from the manifest meta-data. A state of IDLE, LOADING or LOADED gates requests: only IDLE starts
 * a new load, a request with show set displays an already LOADED ad, and a failed load returns to
 * IDLE. Showing writes the current time to the default shared preferences, displays the ad and
 * resets to IDLE, so the next request builds a fresh ad. For a pro build from the China store,
 * requests and shows are also reported to analytics.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.AnalyticsManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
  * Singleton class to embed Interstitial Ads
  *
  */
public enum AdInterstitialAds {

	/**
	 * The one instance, so the ad and its state are shared by every caller in the process.
	 */
	INSTANCE;

	/**
	 * Null until the first request, then replaced by each request that starts from IDLE.
	 */
	private InterstitialAd interstitial;

	private enum LoadingState {LOADING, IDLE, LOADED}
	/**
	 * Written by the request methods and by the listener callbacks; IDLE lets the first request
	 * through.
	 */
	private LoadingState state = LoadingState.IDLE;

	/**
	 * A missing meta-data bundle or key raises an Error, while a NameNotFoundException is
	 * swallowed and leaves the empty string as the result.
	 */
	private String getInterstitialId(Context context) {

		String interstitialId = "";

		try {
			Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (bundle != null && bundle.containsKey("ADMOB_MEDIATION_INTERSTITIAL_ID")) {
				interstitialId = bundle.getString("ADMOB_MEDIATION_INTERSTITIAL_ID");
			} else {
				// An Error, not an Exception, so the catch below does not stop it and it reaches
				// the caller.
				throw new Error("Manifest misses ADMOB_MEDIATION_INTERSTITIAL_ID meta-data tag");
			}

		} catch (PackageManager.NameNotFoundException e) {
		}

		return interstitialId;
	}

	/**
	 * The China-store experiment: a pro build that shows ads.
	 */
	private static boolean isExperimentEnabled() {
		return GarmevioApp.isPro() && GarmevioApp.getAppContext().getAppStore().isChinaStore();
	}

	public void loadInterstitial(final Activity activity) {
		// Preloads only; a later showInterstitial or loadAndShowInterstitial with show set
		// displays it.
		requestInterstitial(activity, getInterstitialId(GarmevioApp.getAppContext()), false);
	}

	public void loadAndShowInterstitial(final Activity activity, final boolean show) {
		requestInterstitial(activity, getInterstitialId(GarmevioApp.getAppContext()), show);
	}

	/**
	 * Trace: LOADED with show true shows the ad at once and returns; LOADING with show true
	 * returns doing nothing, and only the show flag of the request that started the load decides
	 * whether it appears.
	 */
	public void requestInterstitial(final Activity activity, final String unitId, final boolean show) {

		// Don't request a new interstitial if one is already loading or loaded
		if (state != LoadingState.IDLE) {
			if( show && state == LoadingState.LOADED ) {
				showInterstitial(activity);
			}
			return;
		}

		// Each new ad is bound to the activity of the request that starts it.
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(unitId);

		AdRequest adRequest = new AdRequest.Builder()
		               .build();

		interstitial.setAdListener(new AdListener() {
			@Override public void onAdLoaded() {
				super.onAdLoaded();
				// The state must be LOADED before showInterstitial, which resets it to IDLE.
				state = LoadingState.LOADED;
				if (show) showInterstitial(activity);
			}
			@Override public void onAdClosed() { super.onAdClosed(); }
			// Back to IDLE so the next request retries; onAdClosed changes no state.
			@Override public void onAdFailedToLoad(int i) { state = LoadingState.IDLE; super.onAdFailedToLoad(i); }
		});

		// Set before loadAd, so calls arriving during the load take the early return above.
		state = LoadingState.LOADING;

        if( isExperimentEnabled() ) {
            AnalyticsManager.sendEvent( "ExperimentChinaPro", "InterstitialWasRequested", GarmevioApp.getAppContext().getPackageName(), null );
        }

		interstitial.loadAd(adRequest);
	}

	public boolean isLoaded(){ return state == LoadingState.LOADED; }
	public boolean isLoading(){ return state == LoadingState.LOADING; }
	/**
	 * Does not check the state itself; the paths above call it only once the state is LOADED.
	 */
	public void showInterstitial( Context context ) {
		if( interstitial != null ) {

			if( isExperimentEnabled() ) {
				AnalyticsManager.sendEvent( "ExperimentChinaPro", "InterstitialWasShown", GarmevioApp.getAppContext().getPackageName(), null );
			}

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences( context ).edit();
			// Records the show time under "interstitial_last_time", which InterstitialAdFragment reads
			// to space out interstitials.
			editor.putLong( GarmevioApp.PREF_INTERSTITIAL_LAST_TIME_SHOWN, System.currentTimeMillis() );
			editor.apply();

			interstitial.show();
		}
		// Runs even when no ad was ever created, so the state is IDLE after every call.
		state = LoadingState.IDLE;
	}
}
