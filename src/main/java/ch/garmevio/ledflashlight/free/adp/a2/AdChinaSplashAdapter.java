/*
 * Drives a full-screen splash through AdFullScreen. handle resolves the activity, starts the
 * splash timer, and creates the ad from the ration key with this adapter as listener. When the ad
 * is received, the timer is stopped and the ad shown. Its display reports success with 21, and its
 * finish reports playEnd once. Failure and timeout report ErrorPlayEnd and drop the listener.
 * Clicks are counted through the splash core.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.splash.FreeSplashCore;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.ycm.android.ads.api.AdFsListener;
import ch.garmevio.ledflashlight.free.ycm.android.ads.api.AdFullScreen;

import java.lang.ref.WeakReference;

public class AdChinaSplashAdapter extends FreeAdapter implements AdFsListener {

	private AdFullScreen fullScreenAd;
	private FreeConfigInterface configInterface;
	private FreeConfigCenter configCenter;
	private Activity activity;
	/**
	 * Makes sure playEnd is reported at most once per handle; handle sets it back to true.
	 */
	private boolean playEndPending = true;

	public AdChinaSplashAdapter(FreeConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}


	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		// Stops the ad and drops the listener, so any later ad callback reports nothing.
		if (fullScreenAd != null) {
			fullScreenAd.stop();
		}
		if (adsMogoCoreListener != null)
		{
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void handle() {
		L.d("AdsMOGO SDK", "adchina api splash handle");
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
		startSplashTimer();
		playEndPending = true;
		fullScreenAd = new AdFullScreen(activity, getRation().key);
		fullScreenAd.setAdFsListener(this);
		fullScreenAd.start();

	}

	@Override
	public void onClickFullScreenAd() {
		L.d("AdsMOGO SDK", " adchana splash onClickFullScreenAd");
		// The splash core is held weakly, so a click is not counted once the core is gone.
		FreeSplashCore splashCore = (FreeSplashCore)adsmogosplashCoreReference.get();
		if (null != splashCore)
		{
			splashCore.countClick(getRation());
		}
		
	}
	
	@Override
	public void onDisplayFullScreenAd() {
		L.d_developer("AdsMOGO SDK", "adchinaSplash onDisplayFullScreenAd");
		// Success is reported when the ad is shown, not when it is received. The listener is kept
		// so that playEnd can follow.
		shoutdownTimer();
		if (adsMogoCoreListener != null)
		{
			adsMogoCoreListener.requestAdSuccess(null, 21);
		}
	}

	@Override
	public void onEndFullScreenLandpage() {
	}

	@Override
	public void onFailedToReceiveFullScreenAd() {
		L.e("AdsMOGO SDK", "adchina splash onFailedToReceiveFullScreenAd");
		shoutdownTimer();
		// An exception thrown by the listener is logged, and the listener is cleared in either
		// case.
		try {
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.ErrorPlayEnd();
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK",
					"adchina splash onFailedToReceiveFullScreenAd  "
							+ e.getMessage());
		}
		adsMogoCoreListener = null;
	}

	@Override
	public void onFinishFullScreenAd() {
		// A repeated finish callback does nothing after the first one.
		if (playEndPending) {
			L.d("AdsMOGO SDK", "adchina splash onFinishFullScreenAd");
			if (adsMogoCoreListener != null)
			{
				adsMogoCoreListener.playEnd();
				adsMogoCoreListener = null;
			}
			playEndPending = false;
		}
	}

	@Override
	public void onReceiveFullScreenAd() {
		L.d("AdsMOGO SDK", "adchina splash onReceiveFullScreenAd ");
		// The timer stops when the ad arrives, so the time spent showing it is not treated as a
		// timeout.
		shoutdownTimer();
		if (fullScreenAd != null) {
			fullScreenAd.showFs();
		}
	}

	@Override
	public void onStartFullScreenLandPage() {
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "AdChina splash Time out");
		try {
			// After ErrorPlayEnd the ad listener is detached, so ad callbacks that arrive after
			// the timeout do not report again. Any exception is logged.
			adsMogoCoreListener.ErrorPlayEnd();
			if (fullScreenAd != null) {
				fullScreenAd.setAdFsListener(null);
			}
			 
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "AdChina splash error " + e.getMessage());
		}
		adsMogoCoreListener = null;
	}
}
