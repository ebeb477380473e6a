/*
 * Abstract base for interstitial custom-event adapters that leaves the actual ad work to a
 * subclass. handle starts the full timer and hands the request to startRequestInterstitialAd, and
 * showInterstitialAd runs the superclass step before startShowInterstitialAd. Subclasses report
 * outcomes through the protected notify methods, which forward to the inherited send methods. A
 * successful show arms a 90-second close Timer, and a close notification cancels that timer before
 * sending sendInterstitialCloseed(false).
 */
package ch.garmevio.battery.pro.adp;

import android.app.Activity;

import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.L;

import java.lang.ref.WeakReference;
import java.util.Timer;

import org.json.JSONObject;

public abstract class ProInterstitialCustomEventPlatformAdapter extends ProAdapter {
	/**
	 * Null whenever no close timer is pending; cancelCloseTimer resets it, so each shown ad gets
	 * its own Timer.
	 */
	private Timer closeTimer = null;

	public ProInterstitialCustomEventPlatformAdapter(ProConfigInterface proConfigInterface,Ration ration) {
		super(proConfigInterface,ration);
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform start,name:"+ration.name);
	}

	
	/**
	 * Parses the ration's key as a JSON object and returns the string under key. Any failure, such
	 * as a key that is not JSON or a missing entry, is logged and falls back to an empty string.
	 * For a key of {"APPID-1":"abc"}, getAPPID_1 returns "abc" and getAPPID_2 falls back.
	 */
	private String getConfigValue(String key){
		String ret = "";
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform getAPPID");
		try{
			// The JSON is parsed again on every call; nothing is cached.
			JSONObject config = new JSONObject(getRation().key);
			ret = config.getString(key);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "CustomEventPlatform getAPPID error:" + e.getMessage());
		}
		return ret;
	}
	
	/**
	 * 取消关闭回调 
	 */
	final void cancelCloseTimer() {
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform shoutdownColseedTimer");
		// The null check means a call with no pending timer does nothing, so this can be called
		// freely before arming a new timer.
		if(closeTimer != null) {
			closeTimer.cancel();
			closeTimer =null;
		}
	}

	/**
	 * 关闭超时，通知已关闭
	 */
	private void closeTimeOut() {
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform colseedTimeOut");
		// Cancels first so the Timer thread is stopped before the close is reported.
		cancelCloseTimer();
		sendInterstitialCloseed(false);
	}
	
	@Override
	public void clearCache() {
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform onFinishClearCache");
		// The superclass cleanup runs before the subclass hook.
		super.clearCache();
		onFinishClearCache();
	}
	
	@Override
	public Ration click() {
		return null;
	}

	/**
	 * 清缓存
	 */
	public abstract void onFinishClearCache();

	@Override
	public void finish() {
	}
	public String getAPPID_1(){
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform getAPPID_1");
		return getConfigValue("APPID-1");
	}
	
	public String getAPPID_2(){
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform getAPPID_2");
		return getConfigValue("APPID-2");
	}
	protected String getAdsPlatformName(){
		String ret = "";
		// With no ration the name falls back to an empty string.
		if (getRation() != null) {
			ret = getRation().name;
		}
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform getAdsPlatformName:"+ret);
		return ret;
	}
	
	protected Activity getCurrActivity(){
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform getProActivity");
		Activity activity = null;
		// Both the config and the activity are weakly held and may already be collected, so
		// callers must handle a null Activity.
		ProConfigInterface proConfig = adsMogoConfigInterfaceReference.get();
		if (proConfig != null) {
			WeakReference<Activity> ref = proConfig.getActivityReference();
			if(ref != null){
				activity = ref.get();
			}
		}

		return activity;
	}
	
	@Override
	public void handle() {
		// The full timer is started before the subclass request, so it is already running if the
		// subclass reports back at once.
		startFullTimer();
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform startRequestInterstitialAd");
		startRequestInterstitialAd();
	}

	/**
	 * 开始请求插屏
	 */
	public abstract void startRequestInterstitialAd();

	
	/**
	 * 通知点击
	 */
	protected void notifyAdsmogoAdClicked() {
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform notifyAdsmogoAdClicked");
		sendInterstitialClickCount();
	}

	/**
	 * 通知post回调已经关闭
	 * 
	 */
	protected void notifyAdsmogoAdCloseed() {
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform notifyAdsmogoAdCloseed");
		cancelCloseTimer();
		sendInterstitialCloseed(false);
	}

	/**
	 * 通知拉取广告失败
	 */
	protected void notifyAdsmogoAdRequestAdFail() {
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdFail");
		sendInterstitialRequestResult(false);

	}

	/**
	 * 通知拉取成功
	 */
	protected void notifyAdsmogoAdRequestAdSuccess() {
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
		sendInterstitialRequestResult(true);
	}

	/**
	 * 当成功调用广告显示协议后 要手动执行调用父类的方法，执行相应监听者的回调
	 */
	protected void notifyAdsmogoAdShowSuccess() {
		sendInterstitialShowSucceed();
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform startColseedTimer");
		// Cancelling before replacing keeps at most one close timer live; otherwise the earlier
		// Timer would keep running unreferenced.
		cancelCloseTimer();
		closeTimer = new Timer();
		// 90 * 1000 ms is a 90-second delay.
		closeTimer.schedule(new CloseTimerTask(this), 90 *1000);
		
	}
	
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "ad : " + getAdsPlatformName() + " time out");
		// A timeout is reported to listeners as a failed request.
		sendInterstitialRequestResult(false);
	}
	/**
	 * 开始展示插屏
	 */
	@Override
	public void showInterstitialAd() {
		L.d("AdsMOGO SDK", "ProInterstitialCustomEventPlatform startShowInterstitialAd");
		super.showInterstitialAd();
		startShowInterstitialAd();
	}
	
	/**
	 * 开始展示插屏
	 */
	public abstract void startShowInterstitialAd();

}
