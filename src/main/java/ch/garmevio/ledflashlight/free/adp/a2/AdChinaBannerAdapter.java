/*
 * Wraps the third-party AdView banner for the core. handle resolves the activity and config,
 * applies the global AdManager settings, and then, for ad type 2 only, builds the view. It sizes
 * the view by the configured ad size, adds it centered to the host layout and starts it with this
 * adapter as listener. The listener callbacks and the timeout all go through notifyRequestResult,
 * which stops the timer and reports at most once. click returns the ration so the caller can count
 * it.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.ycm.android.ads.api.AdBannerListener;
import ch.garmevio.ledflashlight.free.ycm.android.ads.api.AdView;
import ch.garmevio.ledflashlight.free.ycm.android.ads.common.AdManager;

import java.lang.ref.WeakReference;

public class AdChinaBannerAdapter extends FreeAdapter implements AdBannerListener {

	private AdView adView;
	private Activity activity;
	private FreeConfigInterface configInterface;
	private FreeConfigCenter configCenter;
	private boolean pendingResult = true;

	public AdChinaBannerAdapter(FreeConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}
	
	/**
	 * Stops the timer, then does nothing if the activity is gone or finishing or the listener was
	 * already used. Failure also clears the interstitial closed listener. Success reports 21. The
	 * listener is nulled, so a later callback or timeout cannot report again.
	 */
	private void notifyRequestResult(boolean result,ViewGroup view)
	{
		shoutdownTimer();
		if (null == activity || activity.isFinishing() || adsMogoCoreListener == null)
		{
			return;
		}
		if (!result)
		{
			if (null != adsMogoInterstitialCloseedListener)
			{
				adsMogoInterstitialCloseedListener = null;
			}
			adsMogoCoreListener.requestAdFail(view);
		}
		else
		{
			adsMogoCoreListener.requestAdSuccess(view, 21);
		}
		
		adsMogoCoreListener = null;
	}

	@Override
	public void clearCache() {
		super.clearCache();
		L.d("AdsMOGO SDK", "ycm banner clearCache");
		if (adView != null) {
			adView.removeAllViews();
			adView = null;
		}
		// Clearing the listener stops any late banner callback from reporting after the cache is
		// cleared.
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
        L.d("AdsMOGO SDK", "ycm banner finish");
	}

	@Override
	public void handle() {
		L.i("AdsMOGO SDK", "ycm banner api handle");
		configInterface = (FreeConfigInterface) adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference activityReference = configInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		configCenter = configInterface.getFreeConfigCenter();
		if (configCenter == null) {
			return;
		}

		// These AdManager settings are static and shared by every AdView. If applying them throws,
		// failure is reported before any view exists.
		try {

			AdManager.setAnimation(false);

			LocationManager locationManager = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);
			AdManager.setLocationManager(locationManager);

			AdManager.setDebugMode(false);
			AdManager.setLogMode(true);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adhcina err :" + e);
			notifyRequestResult(false,null);
			return;
		}

		try {
			if (configCenter.getAdType() == 2) {
				// The timer starts only after the ad type is accepted, just before the view is
				// created.
				startTimer();
				adView = new AdView(activity, getRation().key,true,false) ;

				double density = FreeScreenCalc.getDensity(activity);
				RelativeLayout.LayoutParams rLp = null;
				// Size 0 gives a fixed 320 by 50 dp box. Sizes 1 and 2 need the host to allow
				// other sizes, or they fail and report the view just created. Size 3 uses
				// wrap_content without that check.
				if (configCenter.getAdSize() == 0) {
					int width = FreeScreenCalc.convertToScreenPixels(320,
							density);
					int height = FreeScreenCalc.convertToScreenPixels(50,
							density);
					rLp = new RelativeLayout.LayoutParams(width, height);
				} else if (configCenter.getAdSize() == 1) {
					if (!configInterface.getIsOtherSizes())
					{
						notifyRequestResult(false,adView);
						return;
					}
					AdManager.setRelateScreenRotate(activity, true);
					rLp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				} else if (configCenter.getAdSize() == 2) {
					if (!configInterface.getIsOtherSizes())
					{
						notifyRequestResult(false,adView);
						return;
					}
					AdManager.setRelateScreenRotate(activity, true);
					rLp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				} else if (configCenter.getAdSize() == 3) {
					AdManager.setRelateScreenRotate(activity, true);
					rLp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				}
				rLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				// The view is added to the host layout before start, so it is already attached
				// when an ad arrives.
				configInterface.addMogoView(adView, rLp);
				pendingResult = true;
				adView.setAdRefreshTime(-1);
				adView.setAdBannerListener(this);
				adView.start();
			} else {
				L.e("AdsMOGO SDK", "nonsupport type");
				notifyRequestResult(false,null);
				return;
			}

		} catch (IllegalArgumentException e) {
			// Only IllegalArgumentException is turned into a failed request here.
			notifyRequestResult(false,adView);
			L.e("AdsMOGO SDK", "ycm banner err :" + e);
			return;
		}
	}

	@Override
	public void onClickBanner(AdView view) {
	}

	@Override
	public void onFailedToReceiveAd(AdView view) {
		L.d("AdsMOGO SDK", "ycm banner onFailedToReceiveAd");
		notifyRequestResult(false,adView);
		view.destroyDrawingCache();
	}

	@Override
	public void onReceiveAd(AdView view) {
		L.d_developer("AdsMOGO SDK", "ycm banner BannerAd success");
		// Success is reported only while the activity saved by handle is not finishing.
		if (!activity.isFinishing())
		{
			notifyRequestResult(true, view);
		}
	}



	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "ycm banner Time out");
		// A timeout fails the request after the base timeout handling has run.
		notifyRequestResult(false,adView);
	}
}
