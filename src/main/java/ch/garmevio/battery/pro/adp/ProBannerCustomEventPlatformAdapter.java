/*
 * Base for banner adapters driven by a custom event platform. handle starts the full timeout and
 * then the subclass's banner request. The subclass hands its view to addAdView and reports through
 * the notify methods. Every outcome goes through sendRequestResult, which stops the timer and
 * reports to the core listener once, and only while the Activity is alive.
 */
package ch.garmevio.battery.pro.adp;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class ProBannerCustomEventPlatformAdapter extends ProAdapter {

	/**
	 * Set only by addAdView; a success report is sent only after it is set.
	 */
	private ViewGroup adView;

	public ProBannerCustomEventPlatformAdapter(
			final ProConfigInterface adsMogoConfigInterface, final Ration r) {
		super(adsMogoConfigInterface, r);
		adView = null;
		L.d("AdsMOGO SDK", "ProBannerCustomEventPlatform start"+",name:"+r.name);
	}

	public abstract void onFinishClearCache();

	public abstract void startRequestBannerAd();

	/**
	 * Walks config, then activity reference, then Activity. At the first null it reports failure
	 * and returns null, so callers must check the result.
	 */
	protected Activity getProActivity(){
		L.d("AdsMOGO SDK", "ProBannerCustomEventPlatform getProActivity");
		Activity proActivity = null;
		ProConfigInterface adsMogoConfigInterface = (ProConfigInterface)adsMogoConfigInterfaceReference.get();
		if(adsMogoConfigInterface == null){
			sendRequestResult(false);
			return proActivity;
		}
		WeakReference activityReference = adsMogoConfigInterface.getActivityReference();
		if(activityReference == null){
			sendRequestResult(false);
			return proActivity;
		}
		proActivity = (Activity)activityReference.get();
		if(proActivity == null){
			sendRequestResult(false);
			return proActivity;
		}
		return proActivity;
	}

	@Override
	public void handle() {
		startFullTimer();
		L.d("AdsMOGO SDK", "ProBannerCustomEventPlatform startRequestBannerAd");
		startRequestBannerAd();
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
	}

	/**
	 * Does nothing while adView is null, so a success reported before addAdView is dropped.
	 */
	protected void notifyAdsmogoAdRequestAdSuccess(){
		L.d("AdsMOGO SDK", "ProBannerCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
		if (adView != null){
			sendRequestResult(true);
		}
	}

	protected void notifyAdsmogoAdRequestAdFail(){
		L.d("AdsMOGO SDK", "ProBannerCustomEventPlatform notifyAdsmogoAdRequestAdFail");
		sendRequestResult(false);
	}

	/**
	 * The report is skipped when the Activity is gone or finishing, or when the listener was
	 * already used, and in that case the listener is kept. Otherwise the listener is cleared after
	 * one call.
	 */
	private void sendRequestResult(boolean s) {
		shoutdownTimer();
		ProConfigInterface adsMogoConfigInterface = (ProConfigInterface)adsMogoConfigInterfaceReference.get();
		WeakReference activityReference = adsMogoConfigInterface == null ? null : adsMogoConfigInterface.getActivityReference();
		Activity proActivity = activityReference == null ? null : (Activity)activityReference.get();
		if (proActivity != null && !proActivity.isFinishing()
				&& adsMogoCoreListener != null) {
			if (!s) {
				adsMogoCoreListener.requestAdFail(adView);
			} else {
				adsMogoCoreListener.requestAdSuccess(adView, getRation().type);
			}
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void requestTimeOut(){
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "ad : " + getAdsPlatformName() + " time out");
		sendRequestResult(false);
	}

	/**
	 * Each -2 is WRAP_CONTENT, and addRule(13, -1) sets CENTER_IN_PARENT to true. Without a config
	 * object the request fails.
	 */
	public void addAdView(final ViewGroup v) {
		L.d("AdsMOGO SDK", "ProBannerCustomEventPlatform adView:" + v);
		adView = v;
		RelativeLayout.LayoutParams relatviveLayoutParams = new RelativeLayout.LayoutParams(
				-2, -2);
		relatviveLayoutParams.addRule(13, -1);
		ProConfigInterface adsMogoConfigInterface = (ProConfigInterface)adsMogoConfigInterfaceReference.get();
		if(adsMogoConfigInterface == null){
			sendRequestResult(false);
		}else {
			adsMogoConfigInterface.addMogoView(adView, relatviveLayoutParams);
		}
	}

	@Override
	public void clearCache() {
		L.d("AdsMOGO SDK", "ProBannerCustomEventPlatform onFinishClearCache");
		super.clearCache();
		onFinishClearCache();
	}

	/**
	 * Returns an empty string when there is no ration.
	 */
	protected String getAdsPlatformName(){
		String name = "";
		if(getRation() != null){
			name = getRation().name;
		}
		L.d("AdsMOGO SDK", "ProBannerCustomEventPlatform getAdsPlatformName:"+name);
		return name;
	}

	/**
	 * Parses ration.key as a JSON object. Example: key {"APPID-1":"abc"} gives "abc" for APPID-1,
	 * while the missing APPID-2 throws, is logged, and yields the empty default.
	 */
	private String getJsonValue(String keyStr) {
		L.d("AdsMOGO SDK", "ProBannerCustomEventPlatform getAPPID");
		String jsonValue = "";
		try {
			JSONObject json = new JSONObject(getRation().key);
			jsonValue = json.getString(keyStr);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "CustomEventPlatform getAPPID error:"
					+ e.getMessage());
		}
		return jsonValue;
	}
	
	public String getAPPID_1() {
		L.d("AdsMOGO SDK", "ProBannerCustomEventPlatform getAPPID_1");
		return getJsonValue("APPID-1");
	}

	public String getAPPID_2() {
		L.d("AdsMOGO SDK", "ProBannerCustomEventPlatform getAPPID_2");
		return getJsonValue("APPID-2");
	}
}
