/*
 * Loads an AdMob medium-rectangle banner for the home screen's fake interstitial and reports the
 * result back to it. loadAd creates and requests the view, and the listener routes callbacks to
 * onAdLoaded, onNoFill or onAdError. renderAd returns that same view, so loadAd must run first.
 */
package ch.garmevio.ledflashlight.core.ads;

import android.content.res.Configuration;
import android.view.View;

import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.app.GarmevioApp;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

class HomeAdMobMediumRectangleAds implements HomeFakeInterstitial.HomeFakeInterstitialCommon {

	private AdView mAdView;

	private String getAdUnitID() {
		// China-store builds use a separate ad unit id.
		if (GarmevioApp.getAppContext().getAppStore().isChinaStore()){
			//Chinese ad ID
			return "YOUR_CHINA_AD_UNIT_ID";
		} else{
			return "YOUR_AD_UNIT_ID";
		}
	}

	@Override
	public void loadAd(final HomeFakeInterstitial home) {

		mAdView = new AdView(home);
		mAdView.setAdUnitId(getAdUnitID());
		mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				home.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {				
				// Only a no-fill response is singled out; every other error code goes to the
				// general error callback.
				if (errorcode == AdRequest.ERROR_CODE_NO_FILL)
					home.onNoFill();
				else
					home.onAdError();
			}
		});
		mAdView.loadAd(AdMediationSingleton.generateAdRequest());

	}

	@Override
	public View renderAd(HomeFakeInterstitial home, Configuration newConfig) {
		return mAdView;
	}

	@Override
	public void onClose() {//nothing to do
	}

}
