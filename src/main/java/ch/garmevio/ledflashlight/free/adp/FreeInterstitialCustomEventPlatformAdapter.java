/*
 * Lets subclasses do the real interstitial work while this class turns their lifecycle reports
 * into the FreeAdapter reporting calls. handle starts the full timer and then asks the subclass to
 * request. showInterstitialAd runs the base show step and then asks the subclass to show.
 * Subclasses report back through the notify methods. A reported show arms a 90-second timer that
 * treats the ad as closed unless a close is reported first. Per-platform ids are read from the
 * ration key, which is parsed as a JSON object.
 */
package ch.garmevio.ledflashlight.free.adp;

import android.app.Activity;

import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.L;

import java.lang.ref.WeakReference;
import java.util.Timer;

import org.json.JSONObject;

public abstract class  FreeInterstitialCustomEventPlatformAdapter extends FreeAdapter {

	/**
	 * Pending close timer, or null when none is armed; replaced on each show success and cleared
	 * by cancelCloseTimer.
	 */
	private Timer timer2 = null;
	
	
	public FreeInterstitialCustomEventPlatformAdapter(FreeConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform start,name:"+ration.name);
	}
	
	/**
	 * Parses the ration key as a JSON object and returns the string stored under id. If the key is
	 * not valid JSON or lacks that field, the error is logged and an empty string is returned, so
	 * callers must treat an empty result as having no id.
	 */
	private String getAppId(String id)
	{
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform getAPPID");
		String appId = "";
		try
		{
			appId = new JSONObject(getRation().key).getString(id);
		}
		catch (Exception e)
		{
			L.e("AdsMOGO SDK", "CustomEventPlatform getAPPID error:"+e.getMessage());
		}
		return appId;
	}
	
	/**
	 * 获取第一个id
	 */
	public String getAPPID_1()
	{
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform getAPPID_1");
		return getAppId("APPID-1");
	}
	
	/**
	 * 获取第二个id
	 */
	public String getAPPID_2()
	{
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform getAPPID_2");
		return getAppId("APPID-2");
	}
	
	/**
	 * 获取广告平台名称
	 */
	protected String getAdsPlatformName()
	{
		String adsName = "";
		if (null != getRation())
			adsName = getRation().name;
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform getAdsPlatformName:"+adsName);
		return adsName;
	}
	
	
	
	/**
	 * 获取Activity
	 */
	protected Activity getCurrActivity()
	{
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform getFreeActivity");
		FreeConfigInterface configInterface = (FreeConfigInterface)adsMogoConfigInterfaceReference.get();
		if (null != configInterface)
		{
			WeakReference activityReference = configInterface.getActivityReference();
			if (null != activityReference)
			{
				Activity activity = (Activity)activityReference.get();
				if (null !=activity)
				{
					return activity;
				}
			}
		}
		return null;
	}
	
	/**
	 * 通知Mogo一次点击结果
	 */
	protected void notifyAdsmogoAdClicked()
	{
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform notifyAdsmogoAdClicked");
		sendInterstitialClickCount();
	}
	
	/**
	 * 通知Mogo 第三方插屏被点掉
	 */
	protected void notifyAdsmogoAdCloseed()
	{
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform notifyAdsmogoAdCloseed");
		// The timeout is cancelled first, so a close reported by the platform is not reported a
		// second time when the 90 seconds run out.
		cancelCloseTimer();
		sendInterstitialCloseed(false);
	}
	
	/**
	 * 通知Mogo 请求插屏成功
	 */
	protected void notifyAdsmogoAdRequestAdSuccess()
	{
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
		sendInterstitialRequestResult(true);
	}
	
	/**
	 * 通知Mogo 请求插屏失败
	 */
	protected void notifyAdsmogoAdRequestAdFail()
	{
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdFail");
		sendInterstitialRequestResult(false);
	}
	
	/**
	 * 通知展示成功
	 */
	protected void notifyAdsmogoAdShowSuccess()
	{
		sendInterstitialShowSucceed();
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform startColseedTimer");
		// Any earlier timer is cancelled before a new one is made, so two show reports in a row
		// still arm only one close timeout.
		cancelCloseTimer();
		timer2 = new Timer();
		// 90000 ms is 90 seconds after the show is reported.
		timer2.schedule(new CloseTimerTask(this), 90000L);
	}

	final void cancelCloseTimer() {
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform shoutdownColseedTimer");
		if (null != timer2) {
			// Nulling the field after cancel makes repeat calls do nothing and lets
			// notifyAdsmogoAdShowSuccess tell whether a timer is armed.
			timer2.cancel();
			timer2 = null;
		}
	}

	/** 关闭计时器到时,按未点击关闭处理 */
	static void closeTimedOut(FreeInterstitialCustomEventPlatformAdapter adapter) {
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform colseedTimeOut");
		// The spent timer is cancelled and dropped, so a later close from the platform finds no
		// timer left to cancel.
		adapter.cancelCloseTimer();
		adapter.sendInterstitialCloseed(false);
	}
	
	/** 清楚缓存通知子类 */
	public abstract  void onFinishClearCache();
	/** 请求广告,子类实现 */
	public abstract  void startRequestInterstitialAd();
	/** 展示广告,子类实现 */
	public abstract  void startShowInterstitialAd();
	
	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
	}

	@Override
	public void handle() {
		// The timer starts before the subclass is asked to request, so the timeout window covers
		// the whole request.
		startFullTimer();
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform startRequestInterstitialAd");
		startRequestInterstitialAd();
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "ad : " + getAdsPlatformName() + " time out");
		// A timeout is reported as a failed request after the base timeout handling has run.
		sendInterstitialRequestResult(false);
	}

	@Override
	public void clearCache() {
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform onFinishClearCache");
		// Base cache clearing runs before subclasses are told it has finished.
		super.clearCache();
		onFinishClearCache();
	}

	/* (non-Javadoc)
	 * @see ch.garmevio.ledflashlight.free.adp.FreeAdapter#showInterstitialAd()
	 */
	@Override
	public void showInterstitialAd() {
		L.d("AdsMOGO SDK", "FreeInterstitialCustomEventPlatform startShowInterstitialAd");
		super.showInterstitialAd();
		// The base show step always runs before the subclass is asked to show.
		startShowInterstitialAd();
	}
	
	
}
