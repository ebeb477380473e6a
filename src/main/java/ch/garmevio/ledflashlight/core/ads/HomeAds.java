/*
 * Adds an ad banner area to the home activity on top of BaseHome. findViews looks up the banner
 * container and its gift and close buttons, and the lifecycle callbacks pass the mediation view
 * inside that container to the shared AdMediationSingleton while toggling the banner's visibility.
 * Every step is guarded by adsEnabled, so with ads off the fields stay null and are never touched.
 */
package ch.garmevio.ledflashlight.core.ads;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.common.activities.SMTBaseAdsActivity;
import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.ledflashlight.core.BaseHome;
import ch.garmevio.ledflashlight.core.R;

public abstract class HomeAds extends BaseHome {

	/**
	 * Advertisement banners
	 */
	private ViewGroup mForAdBanner;
	private View mGiftButton, mCloseButton;

	private void setButtonsListeners() {

		// The buttons are made INVISIBLE, which keeps their layout space, for stores where this
		// returns true; AppStore gives true for China and TStore.
		boolean areGiftAndCloseAdButtonsDisabled = GarmevioApp.getAppContext().getAppStore().areGiftAndCloseAdButtonsDisabled();

		// findViewById returns null when the layout lacks the view, so each button is handled only
		// if it was found.
		if (mGiftButton != null){
			if (areGiftAndCloseAdButtonsDisabled)
				mGiftButton.setVisibility(View.INVISIBLE);
			else
				//buy-pro link from buy-gift button
				mGiftButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						// Both buttons lead to the buy-pro flow and differ only in the analytics
						// event they send.
						SMTBaseAdsActivity.processBuyPro(clickedView);
						AnalyticsManager.sendEvent("CustomEvent", "GiftClicked");
					}
				});
		}

		if (mCloseButton != null){
			if (areGiftAndCloseAdButtonsDisabled)
				mCloseButton.setVisibility(View.INVISIBLE);
			else
				//link to remove ads from the close-ad button
				mCloseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						SMTBaseAdsActivity.processBuyPro(clickedView);
						AnalyticsManager.sendEvent("CustomEvent", "CloseClicked");
					}
				});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (GarmevioApp.getAppContext().adsEnabled()) {
			// Requires mForAdBanner to be set by findViews before this point, or the lookup below
			// throws.
			setButtonsListeners();

			AdMediationSingleton.INSTANCE.onCreate((ViewGroup) mForAdBanner.findViewById(R.id.mForAdMediation));
			mForAdBanner.setBackgroundColor(getResources().getColor(R.color.ad_block_bg));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void findViews() {
		super.findViews();

		if (GarmevioApp.getAppContext().adsEnabled()) {
			mForAdBanner = (ViewGroup) findViewById(R.id.mForAdBanner);
			mCloseButton = findViewById(R.id.mAdClose);
			mGiftButton = findViewById(R.id.mAdGift);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (GarmevioApp.getAppContext().adsEnabled()) {
			setButtonsListeners();

			AdMediationSingleton.INSTANCE.onConfigurationChanged((ViewGroup) mForAdBanner.findViewById(R.id.mForAdMediation));
			mForAdBanner.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (GarmevioApp.getAppContext().adsEnabled()) {
			// The banner is shown on resume and hidden on pause, in step with the singleton's own
			// resume and pause calls.
			mForAdBanner.setVisibility(View.VISIBLE);
			AdMediationSingleton.INSTANCE.onResume((ViewGroup) mForAdBanner.findViewById(R.id.mForAdMediation));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (GarmevioApp.getAppContext().adsEnabled()) {
			// INVISIBLE rather than GONE keeps the banner's space, so the layout does not shift
			// while paused.
			mForAdBanner.setVisibility(View.INVISIBLE);
			AdMediationSingleton.INSTANCE.onPause((ViewGroup) mForAdBanner.findViewById(R.id.mForAdMediation));
		}
	}

	@Override
	protected int setGUIMode(int mode) {
		// The base class decides the effective mode first, and the banner is coloured from that
		// returned value, not the requested one.
		int mode2 = super.setGUIMode(mode);

		if (GarmevioApp.getAppContext().adsEnabled()) {
			// mode 1 is the dark GUI mode
			mForAdBanner.setBackgroundColor(getResources().getColor(mode2 == 1 ? R.color.dark_mode_fill : R.color.ad_block_bg));
		}

		return mode2;
	}

}
