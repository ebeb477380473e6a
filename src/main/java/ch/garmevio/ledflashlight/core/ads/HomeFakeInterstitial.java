/*
 * Shows a full-screen overlay with a native ad some time after the LED turns on, loading it from
 * one of two providers behind HomeFakeInterstitialCommon. onSuccessLedOn starts a load when the
 * checks pass and the state is IDLE, then posts a delayed runnable; provider results come back
 * through onAdLoaded, onAdError and onNoFill, and the runnable attaches the view once the state is
 * LOADED. Closing by button or back clears the view and resets the state and mode, while LED-off
 * and pause cancel the timer and tell the provider to close. Every render, failed load or
 * exhausted fallback stores the time under "interstitial_last_time" in the default shared
 * preferences.
 */
package ch.garmevio.ledflashlight.core.ads;

import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.ledflashlight.core.R;
import ch.garmevio.ledflashlight.core.detect.DeviceDetector;

// Interstitial built from native ads (Facebook native, AdMob medium rectangle)
// which are shown in a full-screen container so they look like usual interstitials.
public abstract class HomeFakeInterstitial extends HomeAds
{
	/**
	 * Wait in milliseconds from a successful LED turn-on to the first attempt to show the ad.
	 */
	public static final int INTERSTITIAL_SHOW_DELAY_TIME = 8000;
	/**
	 * Polling interval in milliseconds used while the ad is still LOADING when the first wait runs
	 * out.
	 */
	public static final int INTERSTITIAL_SHOW_IF_LOADED = 200;
	public static final int INTERSTITIAL_SHOW_PERIOD = 0;
	
	private static final int MSECONDS_IN_DAY = 24 * 60 * 60 * 1000;
	
	private Handler handler = new Handler();
	
	/**
	 * Goes to LOADING in loadInterstitial and to LOADED in onAdLoaded, then back to IDLE on close,
	 * on load failure or when rendering produced no view.
	 */
	private LoadingState mLoadingState = LoadingState.IDLE;
	
	private InterstitialMode mInterstitialMode = getInitialInterstitialMode();

	private HomeFakeInterstitialCommon mAdMobInterstitial = new HomeAdMobMediumRectangleAds();
	private HomeFakeInterstitialCommon mFacebookInterstitial = new HomeFacebookNativeAds();

	private ViewGroup mForNativeAd;
	private ViewGroup mNativeAdsContainer;
	private View mNativeAdsCloseButton;
	
	private View mAdView;
	
	private boolean mAdsWasVisibleBeforeConfigChange;
	
	private InterstitialMode getInitialInterstitialMode()
	{
		return GarmevioApp.getAppContext().getAppStore().isChinaStore()
			? InterstitialMode.MODE_ADMOB : InterstitialMode.MODE_FACEBOOK;
	}

	private enum LoadingState
	{
		LOADING
	,	IDLE
	, 	LOADED
	}

	private enum InterstitialMode
	{
		MODE_ADMOB
	, 	MODE_FACEBOOK
	}
	
	/**
	 * On the China store this is always the AdMob provider, whatever the mode says; otherwise the
	 * mode picks the provider.
	 */
	private HomeFakeInterstitialCommon getCurrentInterstitial()
	{
		if ( GarmevioApp.getAppContext().getAppStore().isChinaStore() )
		{
			return mAdMobInterstitial;
		}
		else
		{
			switch(mInterstitialMode)
			{
			case MODE_ADMOB:
				return mAdMobInterstitial;
			case MODE_FACEBOOK:
				return mFacebookInterstitial;
			default:
				return mFacebookInterstitial;
			}
		}
	}
	
	/**
	 * Every lifecycle hook here is guarded by this check, so when it is false the overlay views
	 * are never looked up or touched.
	 */
	private boolean canDisplayInterstitial()
	{
		GarmevioApp app = GarmevioApp.getAppContext();
		return   app.adsEnabled() &&
				! Tools.isTablet()     &&
				! DeviceDetector.hasNoPhysicalLed() &&
				! Tools.isChinaLocale () &&
				GarmevioApp.getAppContext().getAppStore().getStore() != 4;
	}
	
	private boolean isGoodTimeToDisplayInterstitial()
	{
		return isGoodTimeToDisplayInterstitialForApp() && GarmevioApp.isGoodTimeToShowInterstitialSinceFirstRun();
	}

	protected boolean isGoodTimeToDisplayInterstitialForApp()
	{
		// With a period of 0, any elapsed time passes, so only the first-run check in GarmevioApp
		// limits showing.
		return System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(this).getLong( "interstitial_last_time", 0 ) > INTERSTITIAL_SHOW_PERIOD;
	}
	
	@Override
	protected void findViews()
	{
		super.findViews();
		if(canDisplayInterstitial())
		{
			// The container is null on the first call; on later calls the old container's
			// visibility is saved before the references are replaced, and onConfigurationChanged
			// reads it.
			if ( mNativeAdsContainer != null )
			{
				mAdsWasVisibleBeforeConfigChange = mNativeAdsContainer.getVisibility() == View.VISIBLE;
			}

			mForNativeAd = (ViewGroup) findViewById(R.id.mForNativeAd);
			mNativeAdsContainer = (ViewGroup) findViewById(R.id.mNativeAdsContainer);
			mNativeAdsCloseButton = findViewById(R.id.mNativeAdsCloseButton);
		}
	}
	
	@Override
	protected void setListeners()
	{
		super.setListeners();
		if(canDisplayInterstitial())
			mNativeAdsCloseButton.setOnClickListener(mOnCloseListener);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mAdView != null && canDisplayInterstitial())
		{
			// The old view is detached and rebuilt with the new configuration so the provider can
			// lay it out for the changed screen.
			if ( mAdsWasVisibleBeforeConfigChange )
			{
				if (mLoadingState == LoadingState.LOADED)
				{
					AdMediationSingleton.removeFromParent (mAdView);
					mAdView = getCurrentInterstitial().renderAd(this, newConfig);
					renderAdView();
				}
			}
		}
	}
	

	@Override
	public void onBackPressed() {
		// While the overlay is visible, back closes it instead of leaving the activity.
		if(canDisplayInterstitial() && isAdsVisible())
			mOnCloseListener.onClick(null);
		else
			super.onBackPressed();
	}
	
	protected void startInterstitialTimer(long delay)
	{
		handler.postDelayed(mInterstitialDelayRunnable, delay);
	}
	
	private void stopInterstitialTimer()
	{
		handler.removeCallbacks(mInterstitialDelayRunnable);
	}
	
	void setInterstitialLasttimeShown()
	{
		PreferenceManager.getDefaultSharedPreferences(this).edit().putLong ( "interstitial_last_time", System.currentTimeMillis() ).commit();
	}
	
	private void renderAdView()
	{
		// A null view means rendering failed, so the state returns to IDLE and a later LED-on can
		// load again; the time is stored in both cases.
		if(mAdView != null)
		{
			mForNativeAd.addView(mAdView);
			mNativeAdsContainer.setVisibility(View.VISIBLE);
		}
		else
			mLoadingState = LoadingState.IDLE;
		
		setInterstitialLasttimeShown();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(canDisplayInterstitial())
		{
			stopInterstitialTimer();
			getCurrentInterstitial().onClose();
		}
	}
	
	private void loadInterstitial()
	{
		try
		{
			// LOADING is set before loadAd so that a callback arriving during the call can
			// overwrite it; an exception reverts to IDLE.
			mLoadingState = LoadingState.LOADING;
			getCurrentInterstitial().loadAd(this);
		} 
		catch(Exception e)
		{
			mLoadingState = LoadingState.IDLE;
			setInterstitialLasttimeShown();
		}
	}
	
	private boolean isAdsVisible()
	{
		return mNativeAdsContainer.getVisibility() == View.VISIBLE;
	}
	
	@Override
	protected void onSuccessLedOn()
	{
		if(canDisplayInterstitial())
		{
			// A load starts only when idle and nothing is shown, so repeated LED-on events do not
			// start a second load.
			if(isGoodTimeToDisplayInterstitial() && mLoadingState == LoadingState.IDLE && ! isAdsVisible())
				loadInterstitial();
			
			// Also runs when LOADED, so an ad loaded in an earlier LED session but never shown
			// appears 8000 ms after this turn-on.
			if(mLoadingState != LoadingState.IDLE && ! isAdsVisible())
				startInterstitialTimer(HomeFakeInterstitial.INTERSTITIAL_SHOW_DELAY_TIME);
		}
	}
	
	@Override
	protected void onLedOff()
	{
		if(canDisplayInterstitial())
		{
			stopInterstitialTimer();
			getCurrentInterstitial().onClose();
		}
	}
	
	private Runnable mInterstitialDelayRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Views are only touched on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					// Example: still LOADING after 8000 ms means a retry every 200 ms until the
					// state becomes LOADED, which renders, or IDLE, which stops polling.
					if(mLoadingState == LoadingState.LOADED && !isAdsVisible())
					{
						renderAdView();
					} 
					else if ( mLoadingState == LoadingState.LOADING )
					{
						startInterstitialTimer(HomeFakeInterstitial.INTERSTITIAL_SHOW_IF_LOADED);
					}
				}
			});
		}
	};
	
	View.OnClickListener mOnCloseListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			getCurrentInterstitial().onClose();
			
			mForNativeAd.removeAllViews();
			mAdView = null;
			
			mNativeAdsContainer.setVisibility(View.INVISIBLE);
			
			mLoadingState = LoadingState.IDLE;
			
			// The next load starts with the Facebook-mode provider again.
			mInterstitialMode = InterstitialMode.MODE_FACEBOOK;
		}
	};
	
    public interface HomeFakeInterstitialCommon
    {
    	public void loadAd(HomeFakeInterstitial context);
    	public void onClose();
    	/**
    	 * newConfig is null on the first render from onAdLoaded and the new configuration after a
    	 * rotation.
    	 */
    	public View renderAd(HomeFakeInterstitial context, Configuration newConfig);
    }
    
    void onAdError()
    {
    	onNoFill();
    }
    
    void onAdLoaded()
    {
    	// The view is built at once but only attached when the delay runnable fires.
    	mAdView = getCurrentInterstitial().renderAd(this, null);
    	mLoadingState = LoadingState.LOADED;
    }
    
    void onNoFill()
    {
		// The first no-fill in FACEBOOK mode switches to ADMOB and reloads; a second one resets to
		// FACEBOOK and IDLE. On the China store the AdMob provider is tried both times.
		if(mInterstitialMode == InterstitialMode.MODE_FACEBOOK)
		{
			mInterstitialMode = InterstitialMode.MODE_ADMOB;
			loadInterstitial();	
		}
		else
		{
			mAdView = null;
			mLoadingState = LoadingState.IDLE;
			mInterstitialMode = InterstitialMode.MODE_FACEBOOK;
			
			setInterstitialLasttimeShown();
		}
    }

}
