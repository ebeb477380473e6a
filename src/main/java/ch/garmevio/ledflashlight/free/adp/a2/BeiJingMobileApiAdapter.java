/*
 * Adapter for one ad slot that ties together the BeiJingMobile ad pieces: a dispatch URL format,
 * an MD5 parameter signer, a JSON reply parser, a WebView display and click routing. handle()
 * pulls the activity, scheduler and config center from the weakly held config interface and hands
 * a TimeoutTask to the scheduler. showWebView connects the JavaScript callbacks and the WebView
 * client back to this adapter. Every outcome goes through notifyResult, which stops the timer and
 * reports to the core listener. handleClick sends the click trackers once, then routes the click
 * by the parsed click type.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.av.FreeWebView;
import ch.garmevio.ledflashlight.free.controller.FreeCore;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.controller.AdapterRegistry;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.itl.FreeInterstitialCore;
import ch.garmevio.ledflashlight.free.model.obj.BeiJingMobileAd;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.Logger;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeiJingMobileApiAdapter extends FreeAdapter {
	/**
	 * Created by showWebView. It is passed to notifyResult on an image error and dropped by
	 * clearCache.
	 */
	WebView webView;
	BeiJingMobileAd mobileAd = null;
	FreeConfigCenter configCenter;
	Activity activity;

	FreeConfigInterface configInterface;
	/**
	 * Gate for the click trackers. handle() resets it to true, and it is cleared once the first
	 * tracker thread starts, so repeated clicks on one ad report only once.
	 */
	private boolean clickReported = true;

	/**
	 * Seventeen %s placeholders, filled by position, so the arguments must follow the order of the
	 * query keys exactly.
	 */
	public String dispatchUrl = "http://app.4mp.cn/dispatch?key=%s&plat=%s&appid=%s&packagename=%s&uuid=%s&client=%s&operator=%s&adspacetype=%s&ip=%s&"
			+ "os_version=%s&aw=%s&ah=%s&timestamp=%s&sign=%s&density=%s&pw=%s&ph=%s";

	public BeiJingMobileApiAdapter(FreeConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);

	}

	@Override
	public void clearCache() {
		if (webView != null) {
			webView = null;
		}
	}

	@Override
	public Ration click() {

		return null;
	}

	@Override
	public void finish() {
	}

	@Override
	public void handle() {
		Logger.d("AdsMOGO SDK", "BeiJingMobile API");
		configInterface = (FreeConfigInterface) adsMogoConfigInterfaceReference
				.get();
		if (configInterface == null)
			return;
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null)
			return;
		activity = activityReference.get();
		if (activity == null)
			return;
		TaskScheduler scheduler = configInterface.getScheduler();
		if (scheduler == null)
			return;
		configCenter = configInterface.getFreeConfigCenter();
		if (configCenter == null) {
			return;
		}
		clickReported = true;
		// These sizes are later passed to requestAdSuccess only for ad type 2. Type 128 reports
		// success without a size.
		if (configCenter.getAdType() == 2) {
			
			// Banner slots wait 8000 longer than the base TIMEOUT_TIME before the timer fires.
			startTimer(TIMEOUT_TIME + 8000);
			density = FreeScreenCalc.getDensity(activity);

			buttonHeight = FreeScreenCalc.convertToScreenPixels(50, density);
			bannerWidth = FreeScreenCalc.convertToScreenPixels(320, density);
			
		}
		// true means the task could not be scheduled
		if (scheduler.schedule(new TimeoutTask(this), 0, TimeUnit.SECONDS)) {
			notifyResult(false, null);
		}
	}

	/**
	 * Set only for ad type 2 in handle(). Otherwise they keep their default of zero.
	 */
	private double density;
	private double buttonHeight;
	private double bannerWidth;

	/**
	 * Reads only the first entry of data.ad and the first entry of creative.clkinfos. Any missing
	 * key, wrong type or empty array throws JSONException, and the method returns null, so null
	 * means the reply can't be used.
	 */
	static BeiJingMobileAd parseAd(String content) {
		BeiJingMobileAd bjMobileAd = new BeiJingMobileAd();
		try {
			JSONObject txtObj = new JSONObject(content);
			JSONObject dataJsonObject = txtObj.getJSONObject("data");
			JSONArray adArray = dataJsonObject.getJSONArray("ad");
			JSONObject adObj = (JSONObject) adArray.get(0);
			JSONObject creativeObj = adObj.getJSONObject("creative");
			JSONObject displayObj = creativeObj.getJSONObject("displayinfo");
			int adType = displayObj.getInt("type");
			bjMobileAd.setAd_type(adType);
			displayObj = creativeObj.getJSONObject("displayinfo");

			// Unknown display types leave only ad_type set. Types 1 and 4 both carry an image URL,
			// type 2 carries text, icon and colour, and type 3 carries a body string.
			switch (adType) {
			case 1:
				bjMobileAd.setImg(displayObj.getString("img"));
				break;
			case 2:
				String adtext = displayObj.getJSONObject("text").getString(
						"adtext");
				String iconurl = displayObj.getJSONObject("icon").getString(
						"iconurl");
				String backgroundcolor = displayObj
						.getString("backgroundcolor");
				bjMobileAd.setBackgroundcolor(backgroundcolor);
				bjMobileAd.setAdtext(adtext);
				bjMobileAd.setIconurl(iconurl);
				break;
			case 3:
				String body = displayObj.getString("body");
				bjMobileAd.setBody(body);
				break;
			case 4:
				bjMobileAd.setImg(displayObj.getString("img"));
				break;
			}

			// Click tracker URLs from every clicks entry are flattened into one list. Display URLs
			// come from the single display object.
			JSONArray trackers = creativeObj.getJSONObject("trackers")
					.getJSONArray("clicks");
			for (int i = 0; i < trackers.length(); i++) {
				JSONArray urls = ((JSONObject) trackers.get(i))
						.getJSONArray("urls");
				for (int j = 0; j < urls.length(); j++) {
					bjMobileAd.getClick_count().add(urls.getString(j));
				}
			}
			JSONArray urls = creativeObj.getJSONObject("trackers")
					.getJSONObject("display").getJSONArray("urls");
			for (int i = 0; i < urls.length(); i++) {
				bjMobileAd.getDisplay_count().add(urls.getString(i));
			}
			JSONArray click = creativeObj.getJSONArray("clkinfos");
			JSONObject clickObj = (JSONObject) click.get(0);
			int click_type = clickObj.getInt("type");
			bjMobileAd.setClick_type(click_type);
			// Type 3 prefixes the number with tel: so it can be used as a URI. Type 5 stores the
			// number and text separately for the SMS intent in handleClick. Unknown types leave
			// url unset.
			switch (click_type) {
			case 1:
				bjMobileAd.setUrl(clickObj.getString("url"));
				break;
			case 2:
				bjMobileAd.setAppname(clickObj.getString("appname"));
				bjMobileAd.setUrl(clickObj.getString("url"));
				break;
			case 3:
				bjMobileAd.setUrl("tel:" + clickObj.getString("tel"));
				break;
			case 4:
				bjMobileAd.setUrl(clickObj.getString("url"));
				break; // 播放视频
			case 5:
				bjMobileAd.setSms_tel(clickObj.getString("tel"));
				bjMobileAd.setSms_text(clickObj.getString("text"));
				break;
			case 6:
				bjMobileAd.setUrl(clickObj.getString("url"));
				break;
			case 7:
				bjMobileAd.setUrl(clickObj.getString("url"));
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return bjMobileAd;
	}

	/********************************** MD5算法，生成API请求参数中的 sign 参数 *****************************************/
	public static String signParams(HashMap<String, String> params, String key) {

		// The TreeMap sorts the keys, so the signature does not depend on HashMap order. For
		// example, {b=2, a=1} with key k hashes the string a=1b=2k, with no separators between
		// pairs.
		Set<Map.Entry<String, String>> paramSet = new TreeMap<String, String>(params)
				.entrySet();
		StringBuilder paramSb = new StringBuilder();

		for (Map.Entry<String, String> param : paramSet) {
			paramSb.append(param.getKey()).append("=").append(param.getValue());
		}
		paramSb.append(key);

		byte[] signData = null;
		try {
			signData = MessageDigest.getInstance("MD5").digest(
					paramSb.toString().getBytes("UTF-8"));
		} catch (GeneralSecurityException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		paramSb = new StringBuilder();
		// Each byte becomes two lowercase hex digits, with single digits padded by a leading 0
		// (0x0A gives 0a). The 16 MD5 bytes therefore yield a 32-character string.
		for (int i = 0; i < signData.length; i++) {
			String hexString = Integer.toHexString(signData[i] & 0xFF);
			if (hexString.length() == 1) {
				paramSb.append("0");
			}
			paramSb.append(hexString);
		}
		return paramSb.toString();
	}

	/**
	 * The timer is stopped first, and the result is reported only while the activity is alive.
	 * Nulling the listener afterwards makes later calls silent, so only the first result counts. A
	 * success for an ad type other than 2 or 128 still clears the listener without reporting.
	 */
	void notifyResult(boolean state, ViewGroup layout) {
		shoutdownTimer();
		if (this.activity != null && !activity.isFinishing()) {
			if (adsMogoCoreListener != null) {
				if (!state) {
					adsMogoCoreListener.requestAdFail(layout);
				} else if (configCenter.getAdType() == 2) {

					adsMogoCoreListener.requestAdSuccess(layout, 115,
							(int) bannerWidth, (int) buttonHeight);
				} else if (configCenter.getAdType() == 128) {

					adsMogoCoreListener.requestAdSuccess(layout,
							115);
				}
				adsMogoCoreListener = null;
			}
		}
	}

	void showWebView(String html) {
		// The JavaScript interface is registered before the HTML is loaded, so page script can
		// call it as javaScriptInterface. A touch listener is added only for display type 3.
		if (activity != null) {
			webView = new WebView(activity);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.addJavascriptInterface(
					new BeiJingMobileApiAdapter$MyJavaScriptInterface(this),
					"javaScriptInterface");
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			webView.setScrollBarStyle(33554432);
			webView.setWebViewClient(new AdWebViewClient(this, (byte) 0));
			if (mobileAd != null && mobileAd.getAd_type() == 3) {
				webView.setOnTouchListener(new AdTouchListener(this));
			}
		}
	}

	@Override
	public void onPageComplete() {
		// A completed page counts as a click for the current ad type.
		countClick();
	}

	/**
	 * Sends the count to the banner core for ad type 2 or to the interstitial core for type 128.
	 * If the reference is missing or has been cleared, nothing is counted.
	 */
	private void countClick() {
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

	public final void handleClick() {

		// Interstitials are closed before any click handling.
		if (configCenter.getAdType() == 128) {
			closeInterstitialAD();
		}
		if (activity != null) {
			 // The tracker thread starts once per handle(). clickReported stays false until the
			 // next handle() call.
			 if (mobileAd != null
					&& mobileAd.getClick_count().size() > 0
					&& clickReported) {
			 ClickTrackingThread cp = new ClickTrackingThread(this,
			 mobileAd.getClick_count());
			 cp.start();
			 clickReported = false;
			 }

			// Click types 5, 4 and 6 launch SMS, video and audio intents and count the click right
			// away. A failed launch is only logged, and the click is still counted.
			if (mobileAd != null
					&& mobileAd.getClick_type() == 5) {
				countClick();
				try {
					Uri smsToUri = Uri.parse("smsto:" + mobileAd.getSms_tel());
					Intent intent = new Intent(
							android.content.Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", mobileAd.getSms_text());
					activity.startActivity(intent);
				} catch (Exception e) {
					Logger.w("AdsMOGO SDK", "beiJingMoblie API send sms error ",
							e);
				}
			} else if (mobileAd != null
					&& mobileAd.getClick_type() == 4) {
				countClick();
				try {

					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.parse(mobileAd.getUrl());
					intent.setDataAndType(uri, "video/*");
					activity.startActivity(intent);

				} catch (Exception e) {
					Logger.w("AdsMOGO SDK", "beiJingMoblie API video error ",
							e);
				}

			} else if (mobileAd != null
					&& mobileAd.getClick_type() == 6) {
				countClick();
				try {

					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.parse(mobileAd.getUrl());
					intent.setDataAndType(uri, "audio/*");
					activity.startActivity(intent);

				} catch (Exception e) {
					Logger.w("AdsMOGO SDK", "BeiJingMobile API audio error ",
							e);
				}

			} else {
				// The adapter is stored in the registry under its toString() value, and that same
				// key goes into the bundle as sendClickSingleton so the two match. In this path
				// the click is counted only by the fallback below.
				AdapterRegistry.init();
				String counterID = toString();
				try {

					Intent intent = new Intent(activity, FreeWebView.class);
					Bundle bundle = new Bundle();
					bundle.putString("link", mobileAd.getUrl());
					AdapterRegistry.getAdapterMap().put(counterID, this);
					bundle.putString("sendClickSingleton", counterID);
					intent.putExtras(bundle);
					activity.startActivity(intent);

				} catch (Exception e) {
					// On failure the registry entry is removed so the map no longer holds this
					// adapter. The URL then opens through a plain ACTION_VIEW intent, and the
					// click is counted here.
					AdapterRegistry.getAdapterMap().remove(counterID);
					Intent adsMogoIntent = new Intent();
					adsMogoIntent.setAction(android.content.Intent.ACTION_VIEW);
					adsMogoIntent.setData(Uri.parse(mobileAd.getUrl()));
					activity.startActivity(adsMogoIntent);
					countClick();
				}

			}
		}

	}
}
