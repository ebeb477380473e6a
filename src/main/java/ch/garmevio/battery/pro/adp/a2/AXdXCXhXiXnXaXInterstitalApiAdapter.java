/*
 * Connects an interstitial ad SDK to the ProAdapter flow. handle() resolves the config interface,
 * activity and config center, then configures the static AdManager. For ad type 128 it arms a
 * timeout and starts an AdInterstitial, with this adapter as its listener. The SDK callbacks map
 * to request-result, display, click and close reports. showInterstitialAd() later displays the
 * loaded ad, so it depends on handle() having set configInterface and interstitial.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.ycm.android.ads.api.AdInterstitial;
import ch.garmevio.battery.pro.ycm.android.ads.api.AdInterstitialListener;
import ch.garmevio.battery.pro.ycm.android.ads.common.AdManager;

import java.lang.ref.WeakReference;

public class AXdXCXhXiXnXaXInterstitalApiAdapter extends ProAdapter implements
		AdInterstitialListener {

	/**
	 * Sent when AdManager setup throws; being true, it reports a setup failure as a successful
	 * request.
	 */
	private boolean defaultResult = true;
	/**
	 * Created only for ad type 128; while it is null, finish() skips stopping and
	 * showInterstitialAd() reports a failure.
	 */
	private AdInterstitial interstitial;
	/**
	 * Kept by handle() for showInterstitialAd(), which reads it without checking for null.
	 */
	private ProConfigInterface configInterface;
	private ProConfigCenter configCenter;
	public AXdXCXhXiXnXaXInterstitalApiAdapter(ProConfigInterface configInterface,
			Ration ration) {
		super(configInterface, ration);
		
	}

	@Override
	public void clearCache() {
		super.clearCache();
		L.d("AdsMOGO SDK", "ycmInterstital clearCache");
		this.adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return this.getRation();
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "ycmInterstital finish");
		if (interstitial != null) {
			interstitial.stop();
		}

	}

	@Override
	public void handle() {
		L.i("AdsMOGO SDK", "ycmInterstital api  handle");
		// Any cleared reference or missing config center ends the request silently, with no result
		// sent.
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		if (activity == null) {
			return;
		}
		configCenter = configInterface.getProConfigCenter();
		if (configCenter == null) {
			return;
		}
		 // Static AdManager setup happens on every request; if it throws, defaultResult is sent
		 // and no interstitial is built.
		 try { 
			 AdManager.setAnimation(false);
			 AdManager.setLocationManager((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
			 AdManager.setDebugMode(false);//是否调试模式
			 AdManager.setLogMode(true);//是否日志模式
		 }catch (Exception e) {
			 L.e("AdsMOGO SDK", "adhcina err :" + e);
		    sendInterstitialRequestResult(defaultResult);
		    return;
		 }
		try {
			// Ad type 128 is the only type accepted; anything else fails immediately.
			if (configCenter.getAdType() == 128) {
				// A full timer is preferred, and a plain timer is used if it throws.
				try {
					startFullTimer();
				} catch (Exception e) {
					startTimer();
				}
				// The listener is attached before start(), so callbacks from the request reach
				// this adapter.
				interstitial = new AdInterstitial(activity, this.getRation().key);
				interstitial.setAdInterstitialListener(this);
				interstitial.start();
				
			}  else {
				L.e("AdsMOGO SDK", "nonsupport type");
				sendInterstitialRequestResult(false);
				return;
			}
		} catch (IllegalArgumentException e) {
			sendInterstitialRequestResult(false);
			L.e("AdsMOGO SDK", "ycmInterstital err :" + e);
		}

	}

	@Override
	public void onClickItst() {
		sendInterstitialClickCount();
	}


	@Override
	public void onCloseItst() {
		L.d("AdsMOGO SDK", "ycmInterstital FullScreenAd onCloseItst");
		// Closing is reported with false as the flag.
		sendInterstitialCloseed(false);
	}

	@Override
	public void onDisplayItst() {
		L.d_developer("AdsMOGO SDK", "ycmInterstital onDisplayItst");
		sendInterstitialShowSucceed();
	}

	@Override
	public void onFailedToReceiveItstAd() {
		 L.d("AdsMOGO SDK", "ycmInterstital onFailedToReceiveItstAd");
		 sendInterstitialRequestResult(false);
	}

	@Override
	public void onReceivedItstAd() {
		L.d("AdsMOGO SDK", "ycmInterstital onReceivedItstAd");
		sendInterstitialRequestResult(true);
	}

	@Override
	public void requestTimeOut() {
		// Base timeout handling runs first, then the request is marked failed.
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "ycmInterstital Time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void showInterstitialAd() {
		L.d("AdsMOGO SDK", "ycmInterstital FullScreenAd success");
		
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		// Unlike the video adapter, any finishing activity blocks display, even when an
		// interstitial is loaded.
		if (activity == null||activity.isFinishing()) {
			return;
		}
		// Base display bookkeeping runs before the null check, so it happens even when no
		// interstitial exists and a failure is sent.
		super.showInterstitialAd();
		
		 if(null!=interstitial){
			 interstitial.showItst();
		 }else{
			 sendInterstitialRequestResult(false);
		 }
		
		
	}



}
