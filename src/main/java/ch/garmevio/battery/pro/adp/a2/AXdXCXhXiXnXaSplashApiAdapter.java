/*
 * Splash adapter built around AdFullScreen. handle resolves the config, activity and config
 * center, starts the splash timer, creates the full-screen ad from the ration key, registers
 * itself and starts it. onReceiveFullScreenAd stops the timer and shows the ad, and
 * onDisplayFullScreenAd reports success with 21. onFinishFullScreenAd sends playEnd at most once,
 * while failures and timeouts send ErrorPlayEnd and drop the listener.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.splash.ProSplashCore;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.ycm.android.ads.api.AdFsListener;
import ch.garmevio.battery.pro.ycm.android.ads.api.AdFullScreen;

import java.lang.ref.WeakReference;

public class AXdXCXhXiXnXaSplashApiAdapter extends ProAdapter implements AdFsListener {
	private ProConfigCenter configCenter;
	private ProConfigInterface configInter;
	private AdFullScreen fullScreenAd;
	private Activity curActivity;
	/**
	 * Lets onFinishFullScreenAd send playEnd only once per handle; handle sets it back to true.
	 */
	private boolean canNotify = true;

	public AXdXCXhXiXnXaSplashApiAdapter(ProConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		// Stops the ad and drops the listener, so no later callback reports anything.
		if (fullScreenAd != null) {
			fullScreenAd.stop();
		}
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void handle() {
		L.d("AdsMOGO SDK", "adchina api splash handle");
		configInter = adsMogoConfigInterfaceReference.get();
		if (configInter == null) {
			return;
		}
		WeakReference<Activity> curRef = configInter.getActivityReference();
		if (curRef == null) {
			return;
		}
		curActivity = curRef.get();
		if (curActivity == null) {
			return;
		}
		configCenter = configInter.getProConfigCenter();
		if (configCenter == null) {
			return;
		}
		startSplashTimer();
		// Reset before the new ad starts so its finish callback can notify.
		canNotify = true;
		fullScreenAd = new AdFullScreen(curActivity, getRation().key);
		fullScreenAd.setAdFsListener(this);
		fullScreenAd.start();
	}

	@Override
	public void onClickFullScreenAd() {
		L.d("AdsMOGO SDK",  " adchana splash onClickFullScreenAd");
		// The click is counted only while the splash core is still reachable.
		ProSplashCore splash = adsmogosplashCoreReference.get();
		if (splash != null) {
			splash.countClick(getRation());
		}
	}

	@Override
	public void onDisplayFullScreenAd() {
		L.d_developer("AdsMOGO SDK","adchinaSplash onDisplayFullScreenAd");
		// The listener is kept after success because playEnd must still reach it when the ad
		// finishes.
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.requestAdSuccess(null, 21);
		}
	}

	@Override
	public void onEndFullScreenLandpage() {
	}

	@Override
	public void onFailedToReceiveFullScreenAd() {
		L.e("AdsMOGO SDK",  "adchina splash onFailedToReceiveFullScreenAd");
		shoutdownTimer();
			// Errors thrown by the listener are logged, and the listener is dropped either way.
			try {
				if (adsMogoCoreListener != null) {
					adsMogoCoreListener.ErrorPlayEnd();
				}
			} catch(Exception e) {
				L.e("AdsMOGO SDK", "adchina splash onFailedToReceiveFullScreenAd  " + e.getMessage());
			}
			adsMogoCoreListener = null;
	}

	@Override
	public void onFinishFullScreenAd() {
		if (canNotify) {
			L.d("AdsMOGO SDK",  "adchina splash onFinishFullScreenAd");
			
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.playEnd();
				adsMogoCoreListener = null;
			}
			
			canNotify = false;
		}
	}

	@Override
	public void onReceiveFullScreenAd() {
		L.d("AdsMOGO SDK",  "adchina splash onReceiveFullScreenAd ");
		// The timer is stopped once the ad arrives, before it is shown.
		shoutdownTimer();
		if(fullScreenAd != null) {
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
			// The detach runs after ErrorPlayEnd in the same try, so any exception from that call
			// skips it.
			adsMogoCoreListener.ErrorPlayEnd();
			if (fullScreenAd != null) {
				fullScreenAd.setAdFsListener(null);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK",  "AdChina splash error " + e.getMessage());
		}
		adsMogoCoreListener = null;

	}
}
