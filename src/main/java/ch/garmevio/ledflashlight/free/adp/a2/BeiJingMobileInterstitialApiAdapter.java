/*
 * Fetches, renders, shows and handles clicks for an interstitial ad from a dispatch service.
 * handle() checks that the config interface, activity, scheduler and config center are all
 * present, arms a timer for ad type 128, and queues a DispatchTask bound to this adapter. parseAd
 * turns a JSON reply into the BeiJingMobileAd form that the ad field holds. createWebView renders
 * ad HTML with a script bridge that reports the request result. showInterstitialAd puts that
 * WebView in a full-screen dialog and fires display trackers, and handleClick fires click trackers
 * and then opens an SMS, a media file or a link. handle() sets configInterface and configCenter,
 * which every later call reads, so it must run first.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.av.FreeWebView;
import ch.garmevio.ledflashlight.free.av.ShowFullScreenDialog;
import ch.garmevio.ledflashlight.free.controller.FreeCore;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.controller.AdapterRegistry;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.itl.FreeInterstitialCore;
import ch.garmevio.ledflashlight.free.model.obj.BeiJingMobileAd;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.Logger;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeiJingMobileInterstitialApiAdapter extends FreeAdapter {
	/**
	 * Holds seventeen %s placeholders, so String.format needs seventeen arguments in exactly this
	 * order, from key through ph.
	 */
	public String dispatchUrlFormat = "http://app.4mp.cn/dispatch?key=%s&plat=%s&appid=%s&"
			+ "packagename=%s&uuid=%s&client=%s&" + "operator=%s&adspacetype=%s" + "&ip=%s&os_version=%s&aw=%s&ah=%s&timestamp=%s&"+
			"sign=%s&density=%s&pw=%s&ph=%s";
	/**
	 * Stays null until a parsed ad is stored; the show path and most click branches test it before
	 * use.
	 */
	BeiJingMobileAd ad = null;
	/**
	 * Passed unchanged to the full-screen dialog as the size to show the WebView at.
	 */
	private int adWidth = 480, adHeight = 700;
	/**
	 * Lets click trackers fire once per request: handle() sets it to true, and handleClick clears
	 * it after the first send.
	 */
	private boolean trackPending = true;
	private ShowFullScreenDialog fullScreenDialog ;
	/**
	 * Built by createWebView and handed to the dialog by showInterstitialAd.
	 */
	WebView webView;
	FreeConfigCenter configCenter;
	FreeConfigInterface configInterface;

	public BeiJingMobileInterstitialApiAdapter(FreeConfigInterface configInterface,
			Ration ration) {
		super(configInterface, ration);
	}

	/**
	 * Reads only the first entry of data.ad and of creative.clkinfos. Any missing key or wrong
	 * JSON type throws JSONException, which turns the whole result into null rather than a partly
	 * filled ad. Example: displayinfo type 1 with clkinfos type 3 and tel 123 gives img set, click
	 * type 3 and url tel:123.
	 */
	static BeiJingMobileAd parseAd(String jsonStr) {
		BeiJingMobileAd beijingad = null;
		int i;
		try {
			beijingad = new BeiJingMobileAd();
			JSONObject obj = new JSONObject(jsonStr);
			JSONObject data = obj.getJSONObject("data");
			JSONObject ad = (JSONObject) data.getJSONArray("ad").get(0);
			JSONObject creative = ad.getJSONObject("creative");
			int adType = creative.getJSONObject("displayinfo").getInt("type");
			beijingad.setAd_type(adType);

			JSONObject displayinfo = creative.getJSONObject("displayinfo");
			// Display types outside 1 to 4 record only the type and leave every content field
			// unset.
			switch (adType) {
			case 1: // 画像广告
				beijingad.setImg(displayinfo.getString("img"));
				break;
			case 2: // 文字广告
				String adtext = displayinfo.getJSONObject("text").getString("adtext"),
						iconurl=displayinfo.getJSONObject("icon").getString("iconurl");
				beijingad.setBackgroundcolor(displayinfo.getString("backgroundcolor"));
				beijingad.setAdtext(adtext);
				beijingad.setIconurl(iconurl);
				break;
			case 3: // HTML web广告 webview显示
				beijingad.setBody(displayinfo.getString("body"));
				break;
			case 4:
				beijingad.setImg(displayinfo.getString("img"));
				break;
			}

			// Flattens every urls array under every clicks entry into one click-tracker list,
			// keeping their order.
			JSONArray clicksUrl = creative.getJSONObject("trackers")
					.getJSONArray("clicks");
			JSONArray tempUrl;
			for (i = 0; i < clicksUrl.length(); i++) {
				tempUrl = ((JSONObject) clicksUrl.get(i)).getJSONArray("urls");
				for (int j = 0; j < tempUrl.length(); j++) {
					beijingad.getClick_count().add(tempUrl.getString(j));
				}
			}
			// Unlike clicks, display is a single object, so its one urls array is copied directly.
			JSONArray displayUrl = creative.getJSONObject("trackers")
					.getJSONObject("display").getJSONArray("urls");

			for (i = 0; i < displayUrl.length(); i++) {
				beijingad.getDisplay_count().add(displayUrl.getString(i));
			}
			JSONObject clkinfos = (JSONObject) creative.getJSONArray("clkinfos")
					.get(0);
			int clicktype = clkinfos.getInt("type");
			beijingad.setClick_type(clicktype);
			// Types 1, 4, 6 and 7 read only url. Type 2 also reads appname, type 3 builds a tel:
			// URI, and type 5 stores a number and text instead of any url.
			switch (clicktype) {
			case 1:
				beijingad.setUrl(clkinfos.getString("url"));
				break;
			case 2:
				beijingad.setAppname(clkinfos.getString("appname"));
				beijingad.setUrl(clkinfos.getString("url"));
				break;
			case 3: // 拨打指定电话
				beijingad.setUrl("tel:" + clkinfos.getString("tel"));
				break;
			case 4:
				beijingad.setUrl(clkinfos.getString("url"));
				break;
			case 5: // 发送指定短信
				beijingad.setSms_tel(clkinfos.getString("tel"));
				beijingad.setSms_text(clkinfos.getString("text"));
				break;
			case 6: // 打开音频文件
				beijingad.setUrl(clkinfos.getString("url"));
				break;
			case 7:
				beijingad.setUrl(clkinfos.getString("url"));
			break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			beijingad = null;
		}
		return beijingad;
	}

	/**
	 * Copies the pairs into a TreeMap so they are signed in key order, not HashMap order. Joins
	 * them as key=value with nothing between pairs, appends the secret, and returns the MD5 digest
	 * as 32 lowercase hex characters. Example: {b=2, a=1} with secret s hashes the string a=1b=2s.
	 */
	public static String signParams(HashMap<String, String> params,
			String secret) {
		TreeMap<String, String> treeMap = new TreeMap<String, String>(params);
		Set<Map.Entry<String, String>> set = treeMap.entrySet();

		StringBuilder stringBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = set.iterator();
		Map.Entry<String, String> entry;

		while (iterator.hasNext()) {
			entry = iterator.next();
			stringBuilder.append(entry.getKey()).append("=")
					.append(entry.getValue());
		}
		stringBuilder.append(secret);

		byte[] byteArr = null;
		try {
			byteArr = MessageDigest.getInstance("MD5").digest(
					stringBuilder.toString().getBytes("UTF-8"));
		} catch (GeneralSecurityException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		String tmpStr = null;

		for (int i = 0; i < byteArr.length; i++) {
			// Masking with 0xff keeps negative bytes from sign-extending, and the zero pad keeps
			// two digits per byte, so byte 0x0a gives 0a rather than a.
			tmpStr = Integer.toHexString(0xff & byteArr[i]);
			if (tmpStr.length() == 1) {
				sb.append("0");
			}
			sb.append(tmpStr);
		}
		return sb.toString();
	}

	// Lets the helper classes of this package report the request result
	void sendRequestResult(boolean success) {
		sendInterstitialRequestResult(success);
	}

	// Builds the WebView that renders the ad HTML
	void createWebView(String html) {
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null) {
			sendInterstitialRequestResult(false);
			return;
		}
		Activity activity = activityReference.get();
		if (activity == null) {
			sendInterstitialRequestResult(false);
			return;
		}
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.addJavascriptInterface(
				new BeiJingMobileInterstitialApiAdapter$MyJavaScriptInterface(this),
				"javaScriptInterface");
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new AdWebViewClient(this, (byte) 0));
		// Only display type 3 gets the touch listener; other types rely on the web view client
		// alone.
		if (ad != null && ad.getAd_type() == 3) {
			webView.setOnTouchListener(new AdTouchListener(this));
		}
	}

	@Override
	public void finish() {
	}

	@Override
	public void handle() {
		Logger.d("AdsMOGO SDK", "BeiJingMobile API");
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null || activityReference.get() == null) {
			return;
		}

		TaskScheduler scheduler = configInterface.getScheduler();
		if (scheduler == null) {
			return;
		}
		configCenter = configInterface.getFreeConfigCenter();
		
		if(configCenter==null)return;
		// Reset for each request so the new ad's click trackers can fire on its first click.
		this.trackPending = true;
		// The timeout is extended by 15000 over TIMEOUT_TIME, and only for ad type 128; other
		// types start no timer here.
		if(configCenter.getAdType()==128)this
		.startTimer(TIMEOUT_TIME+15000);
		if (!scheduler.schedule(new DispatchTask(this), 0L, TimeUnit.SECONDS))
			return;
		sendInterstitialRequestResult(false);
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		sendInterstitialRequestResult(false);
		Logger.e("AdsMOGO SDK", "BeiJingMobile API time out");
	}

	@Override
	public void clearCache() {
		// Only drops this adapter's reference to the WebView.
		if (webView != null) {
			webView = null;
		}
	}

	@Override
	public void showInterstitialAd() {
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		if (activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		
		super.showInterstitialAd();
		fullScreenDialog = new ShowFullScreenDialog(activity, false, 0, 1);
		fullScreenDialog.setFreeAdapter(this);
		fullScreenDialog.showFullAdDialog(webView, true, adWidth, adHeight,true);

		if (ad != null && ad.getDisplay_count().size() > 0) {
			TrackingUrlSender sender = new TrackingUrlSender(this,
					ad.getDisplay_count());
			sender.start();
		}
		this.sendInterstitialShowSucceed();
	}

	@Override
	public void closeInterstitialAD() {
		super.closeInterstitialAD();
		Logger.d("AdsMOGO SDK", "BeiJingMobile closeInterstitialAD");
		// The dialog exists only once showInterstitialAd has run, so a close before any show skips
		// it.
		if(fullScreenDialog!=null)fullScreenDialog.closeDialog();
	}
	
	@Override
	public boolean onClickCloseButton() {
		FreeInterstitialCore core = adsMogoInterstitialCoreReference
		.get();
		if (core != null)return core.handleCloseButtonClick();
		return false;
	}
	
	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}

	/**
	 * Counts the click on FreeCore for ad type 2 or on FreeInterstitialCore for ad type 128; any
	 * other type counts nothing. It needs configCenter, which handle() sets.
	 */
	private void reportClick() {
		if (configCenter.getAdType() == 2) {
			if (adsMogoCoreReference != null) {
				FreeCore core = adsMogoCoreReference.get();
				if (core != null) {
					core.countClick(getRation());
				}
			}
		} else if (configCenter.getAdType() == 128) {
			if (adsMogoInterstitialCoreReference != null) {
				FreeInterstitialCore core = adsMogoInterstitialCoreReference
						.get();
				if (core != null) {
					core.countClick(getRation());
				}
			}
		}
	}

	/**
	 * Closes the dialog first for ad type 128. It then dispatches on click type: 5 composes an
	 * SMS, 4 opens video, 6 opens audio, and every other type opens url in FreeWebView. Failures
	 * to start the SMS or media activity are logged and swallowed.
	 */
	public final void handleClick() {
		WeakReference<Activity> activityReference = this.configInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		Activity activity = activityReference.get();

		if (activity == null) {
			return;
		}
		
		if (this.configCenter.getAdType() == 128) {
			this.closeInterstitialAD();
		}
		if (activity == null)
			return;

		// trackPending makes repeated clicks on one ad send its click trackers only once.
		if (ad != null && ad.getClick_count().size() > 0 && trackPending) {
			TrackingUrlSender sender = new TrackingUrlSender(this,
					ad.getClick_count());
			sender.start();
			trackPending = false;
		}
		if (ad != null && ad.getClick_type() == 5) // 发送指定内容的短信
		{
			// The click is counted before the SMS activity starts, so it counts even when no app
			// can handle the intent.
			reportClick();
			try {
				Uri uri = Uri.parse("smsto:" + ad.getSms_tel());
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", ad.getSms_text());
				activity.startActivity(it);
			} catch (Exception e) // ActivityNotFoundException等
			{
				Logger.w("AdsMOGO SDK","beiJingMoblie API send sms error ", e);
			}
		}
		else if (ad != null && ad.getClick_type() == 4) // 打开视频文件
		{
			reportClick();
			try {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(ad.getUrl()), "video/*");
				activity.startActivity(i);
			} catch (Exception e) // ActivityNotFoundException等
			{
				Logger.w("AdsMOGO SDK","beiJingMoblie API video error ", e);
			}
		} else if (ad != null && ad.getClick_type() == 6) // 打开音频文件
		{
			reportClick();
			try {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(ad.getUrl()), "audio/*");
				activity.startActivity(i);
			} catch (Exception e) // ActivityNotFoundException等
			{
				Logger.w("AdsMOGO SDK","BeiJingMobile API audio error ", e);
			}
		}
		else {
			// The adapter is stored in a shared registry under its toString() value, and that key
			// travels in the bundle as sendClickSingleton so the opened page can find this
			// adapter.
			AdapterRegistry.init();
			String appToken = toString();
			try { // 应用内打开
				Intent intent = new Intent(activity, FreeWebView.class);
				Bundle bundle = new Bundle();
				bundle.putString("link", ad.getUrl());

				AdapterRegistry.getAdapters().put(appToken, this);
				bundle.putString("sendClickSingleton", appToken);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} catch (Exception e) {
				// If the in-app page cannot start, the registry entry is removed, the url opens
				// through a plain VIEW intent, and the click is counted right away.
				AdapterRegistry.getAdapters().remove(appToken);
				// 默认浏览器打开
				Intent it = new Intent();
				it.setAction("android.intent.action.VIEW");
				it.setData(Uri.parse(ad.getUrl()));
				activity.startActivity(it);
				reportClick();
			}

		}
	}
}
