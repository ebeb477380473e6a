/*
 * Connects a video ad SDK to the ProAdapter flow. handle() resolves the config interface, activity
 * and config center, then configures the static AdManager. For ad type 8 it arms a timeout and
 * starts an AdVideo, with this adapter as its listener. The SDK callbacks become sendInterstitial*
 * reports for request result, show, click and close. startVideo() later plays the loaded video and
 * finish() stops it, so handle() must run first to set the configInterface and video fields they
 * read.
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
import ch.garmevio.battery.pro.ycm.android.ads.api.AdVideo;
import ch.garmevio.battery.pro.ycm.android.ads.api.AdVideoListener;
import ch.garmevio.battery.pro.ycm.android.ads.common.AdManager;

import java.lang.ref.WeakReference;

public class AXdXCXhXiXnXaVideoApiAdapter extends ProAdapter implements
		AdVideoListener {

	/**
	 * Reported when AdManager setup throws; because it is true, a setup failure is sent as a
	 * successful request.
	 */
	private boolean defaultResult = true;
	/**
	 * Set only by handle() for ad type 8; while it is null, finish() and startVideo() do nothing
	 * with it.
	 */
	private AdVideo video;
	/**
	 * Cached by handle() so that startVideo() can reach the activity later without the weak
	 * reference in the base class.
	 */
	private ProConfigInterface configInterface;
	private ProConfigCenter configCenter;
	public AXdXCXhXiXnXaVideoApiAdapter(ProConfigInterface configInterface,
			Ration ration) {
		super(configInterface, ration);
		
	}

	@Override
	public void clearCache() {
		super.clearCache();
		L.d("AdsMOGO SDK", "AdChina clearCache");
		this.adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return this.getRation();
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "AdChina api video finish");
		if (video != null) {
			video.stop();
		}

	}

	@Override
	public void handle() {
		L.i("AdsMOGO SDK", "adchina api video handle");
		// Each prerequisite comes through a reference that may be cleared; if any is missing,
		// handle() ends quietly and reports no result.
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
		 // AdManager is configured statically before every request; if any setter throws,
		 // defaultResult is reported and no video is created.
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
			if (configCenter.getAdType() == 8) {
				// startFullTimer() is tried first and startTimer() is the fallback if it throws,
				// so a timeout is armed before the SDK request starts.
				try {
					startFullTimer();
				} catch (Exception e) {
					startTimer();
				}
				// The listener is attached before start(), so callbacks from the request reach
				// this adapter.
				video = new AdVideo(activity, this.getRation().key);
				video.setAdVideoListener(this);
				video.start();
				
			}  else {
				L.e("AdsMOGO SDK", "nonsupport type");
				sendInterstitialRequestResult(false);
				return;
			}
		} catch (IllegalArgumentException e) {
			sendInterstitialRequestResult(false);
			L.e("AdsMOGO SDK", "adchina err :" + e);
		}

	}

	@Override
	public void onClickVideo() {
		L.d("AdsMOGO SDK", "AdChina video onClickVideo");
		sendInterstitialClickCount();
	}

	@Override
	public void onFailedToPlayVideoAd() {
		L.d("AdsMOGO SDK", "AdChina onFailedToPlayVideoAd");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void onFailedToReceiveVideoAd() {
		L.d("AdsMOGO SDK", "AdChina onFailedToReceiveVideoAd");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void onFinishVideo() {
		L.d("AdsMOGO SDK", "AdChina video finished");
		// Video completion is reported as a close, with false as the flag.
		sendInterstitialCloseed(false);
	}

	@Override
	public void onPlayVideoAd() {
		L.i("AdsMOGO SDK", "adchina onPlayVideoAd");
		sendInterstitialShowSucceed();
	}

	@Override
	public void onReceiveVideoAd() {
		L.d("AdsMOGO SDK", "AdChina VideoScreenAd onReceiveVideoAd");
		sendInterstitialRequestResult(true);
	}

	@Override
	public void requestTimeOut() {
		// The base timeout handling runs first, then the request is reported as failed.
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "AdChina Time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void showInterstitialAd() {
		
	}
	@Override
	public void startVideo() {
		L.d("AdsMOGO SDK", "AdChina Video startVideo");
		
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		// A finishing activity aborts only when no video exists; with a loaded video, playback
		// proceeds even while the activity is finishing.
		if (activity == null||  (activity.isFinishing()&&video==null)) {
			return;
		}
		if (video == null) {
			return;
		}
		// Base bookkeeping runs only after every check has passed, just before the video is shown.
		super.startVideo();
		video.showVideo();
		
	}

}
