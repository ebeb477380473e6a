/*
 * Runs one interstitial ad request against a server-to-server ad endpoint and then shows the
 * result. handle() reads the display settings from the config extras, captures the activity and
 * the WebView user agent, starts a timeout timer and launches RequestThread on a new thread.
 * buildRequestUrl, postToServer and parseAd turn device data into a signed POST and turn the XML
 * reply into an S2sVideoSettings held in adData. createAdView and showInterstitialAd then build a
 * popup dialog, a rich-media view or a plain AdWebView2 and display it in the matching dialog or
 * activity. handleClick routes taps by landing type. Most steps share adData, webView, isPopup and
 * proConfigCenter, so they must run in that order.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import ch.garmevio.battery.pro.adp.AdLinkOpener;
import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.av.AdWebView2;
import ch.garmevio.battery.pro.av.FloatingVideoView;
import ch.garmevio.battery.pro.av.ProWebView;
import ch.garmevio.battery.pro.av.ShowFullScreenDialog;
import ch.garmevio.battery.pro.av.ShowInfoDialog;
import ch.garmevio.battery.pro.controller.ProNetWorkHelper;
import ch.garmevio.battery.pro.controller.AdClickCache;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.controller.AdBrowserCache;
import ch.garmevio.battery.pro.encryption.MD5;
import ch.garmevio.battery.pro.itl.InterstitialCacheManager;
import ch.garmevio.battery.pro.itl.InterstitialDialogHelper;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.itl.ProInterstitialCore;
import ch.garmevio.battery.pro.model.obj.Extra;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.model.obj.S2sVideoSettings;
import ch.garmevio.battery.pro.mriad.view.ProRMWebView;
import ch.garmevio.battery.pro.util.GetUserInfo;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProRequestDomain;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.ProUtil;
import ch.garmevio.battery.pro.util.ProUtilTool;
import ch.garmevio.battery.pro.util.RepeatCheck;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every outcome of a request goes through sendInterstitialRequestResult. That method tells the
 * core listener once and, on failure, restores the ration fields that parsing may have
 * overwritten.
 */
public class ProItlAdapter extends ProAdapter {

	/**
	 * Stores the ration's nid and type as they were at creation. parseAd can overwrite both on the
	 * shared Ration, and sendInterstitialRequestResult(false) copies these saved values back.
	 */
	public ProItlAdapter(ProConfigInterface adsMogoConfigInterface,
			Ration currentRation) {
		super(adsMogoConfigInterface, currentRation);

		rationNid = currentRation.nid;
		rationType = currentRation.type;

		L.d("AdsMOGO SDK", "start ProItlAdapter");
	}

	/**
	 * Set by handle() from the config's weak activity reference. buildRequestUrl reads device
	 * identifiers through it, so handle() must run first.
	 */
	private Activity activity;

	/**
	 * Created in showInterstitialAd only for non-rich-media ads. closeInterstitialAD and the end
	 * of handleClick close it and first tell an AdWebView2 listener onClose.
	 */
	private ShowFullScreenDialog fullDialog;

	/**
	 * Looked up in handle(). It stays null if that lookup throws. Later it decides, through
	 * getIsJsCount, whether the Java side sends click counts itself.
	 */
	ProConfigCenter proConfigCenter;

	/**
	 * Used only for popup ads, which parseAd marks when it meets an ad_pop tag. createAdView sets
	 * it and showInterstitialAd shows it.
	 */
	InterstitialDialogHelper infoDialog;

	/**
	 * The floating view that shows rich-media (rm == 1) ads. closeInterstitialAD closes it after
	 * telling a ProRMWebView it is leaving full screen.
	 */
	FloatingVideoView dialogHelper;

	private String rationNid = "";
	private int rationType = 0;

	/**
	 * Message handler bound to this adapter; its handling is in AdHandler.
	 */
	public Handler handler = new AdHandler(this);

	/**
	 * Auto-close time handed to ShowFullScreenDialog. It starts as extra.ach, and an ad's own ach
	 * replaces it as ach * 1000 (5 gives 5000). Zero means startThread is never called.
	 */
	private int showDuration = 0;
	/**
	 * Taken from extra.ib in handle() and passed unchanged to ShowFullScreenDialog.
	 */
	private int closeDelay = 1;

	/**
	 * The parsed ad reply. It is null until parseAd's result is stored. createAdView reports
	 * failure when it is still null.
	 */
	S2sVideoSettings adData;
	double density;
	/**
	 * appKey, appId and macAddress are filled as side effects of buildPostParams and
	 * buildRequestUrl, and postToServer reads them to build its signature header.
	 */
	private String appKey;
	private String appId;
	private String macAddress;
	WebView webView;
	private String userAgent = "";
	/**
	 * Starts at -1. createAdView sets it to 0, or to 1 when inline HTML contains the load-action
	 * URL.
	 */
	int adsMogoJs = -1;

	int retryCount = 0;

	/**
	 * Written in buildPostParams from the screen orientation and read by showInterstitialAd to
	 * pick the layout math. It stays false if buildPostParams has not run.
	 */
	private boolean isHorizontal = false;

	/**
	 * Nine %s slots filled by buildRequestUrl: second domain, third domain, fixed id, app id,
	 * ration type, IMEI, Android id, MAC without colons and device id.
	 */
	private String requestUrlFormat = "http://api2.%s%s/ad/%s/%s/%s?imei=%s&anid=%s&mac=%s&uuid=%s";

	/**
	 * Scheme-or-prefix, host label and middle label. createAdView fills it to build script URLs
	 * and a load-action marker.
	 */
	String urlFormat = "%s://%s.%s.com";

	/**
	 * Set to true only by parseAd; no code here resets it. It switches createAdView and
	 * showInterstitialAd to the info-dialog path.
	 */
	boolean isPopup = false;

	/**
	 * Scripts injected by sendHandshake before the handshake call. loadJsFiles fills it, so it
	 * must run before sendHandshake.
	 */
	private List jsList = null;

	/** s2s消除重复逻辑 */
	private S2sResponse parseXml(InputStream is, String pnTag, String optTag) {
		// First pass over the reply, reading only the package name and option tags named by the
		// arguments. An S2sResponse exists only after the MogoADJson root opens, so tags before
		// the root are ignored. Any parse exception, or a reply with no root, gives null.
		S2sResponse ads = null;
		try {
			XmlPullParserFactory pullFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = pullFactory.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("MogoADJson".equals(nodeName)) {
						ads = new S2sResponse(this, (byte) 0);
					} else if (pnTag.equals(nodeName) && ads != null) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the loop's next() moves past that element.
						ads.setPn(parser.nextText());
					} else if (optTag.equals(nodeName) && ads != null) {
						ads.setOpt(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}
			return ads;
		} catch (Exception e) {
			return null;
		}
	}

	/** 将Map转为Json字符串。 */
	private static String toJson(HashMap map) {
		// Serializes the map through org.json. A null map or any exception gives null. Because the
		// map is a HashMap, key order in the output is not fixed; {a=1, b=2} may come out as
		// {"b":"2","a":"1"}.
		if (map == null)
			return null;

		try {
			org.json.JSONObject json = new org.json.JSONObject(map);
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void clearCache() {

		// Drops the WebView reference before the base class clears its state. Later callbacks then
		// fail their webView checks and skip the listener calls.
		if (webView != null)
			webView = null;

		super.clearCache();
	}

	@Override
	public Ration click() {
		// Clicks are handled through handleClick and onAdClick instead, so this always returns
		// null.
		return null;
	}

	@Override
	public void closeInterstitialAD() {
		// The base close runs first. The full-screen path tells an AdWebView2 listener onClose
		// before the dialog goes away.
		super.closeInterstitialAD();
		L.d("AdsMOGO SDK", "ProItlAdapter closeInterstitialAD");
		if (fullDialog != null) {
			if (webView instanceof AdWebView2)
				((AdWebView2) webView).listener.onClose();

			fullDialog.closeDialog();
		}

		if (dialogHelper != null) {
			if (webView != null)
				try {
					// Tells rich media it is leaving full screen. Any error is swallowed so
					// dialogHelper.close() below always runs.
					if (webView instanceof ProRMWebView)
						((ProRMWebView) webView).onCloseFull();
				} catch (Exception e) {
				}

			dialogHelper.close();
		}
	}

	@Override
	public void finish() {
	}

	/**
	 * Sends the form POST with TIMEOUT_TIME as both connect and read timeout. It returns the body
	 * only on HTTP 200. Any other status, or any exception, is logged and gives null.
	 */
	final String postToServer(String url) {
		String sp = null;
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("AuthKey", "mogo_sdk");

		// Must come before the signature lines: buildPostParams is what sets appKey and
		// macAddress. It returns null when no activity is reachable.
		ArrayList<BasicNameValuePair> postParams = buildPostParams();

		String s1 = "330";
		String s2 = appId;
		String s3 = "" + getRation().type;
		String s4 = appKey;
		String s5 = macAddress;
		// MD5 of fixed id + appId + ration type + appKey + MAC, joined with no separators. With
		// appId "A", type 5, key "K" and MAC "M", the input is "330A5KM". appId comes from
		// buildRequestUrl, so that call must happen first for a filled value.
		String signature = MD5.MD5Encode(s1 + s2 + s3 + s4 + s5);
		httpPost.setHeader("Signature", signature);

		try {
			UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(postParams,
					"UTF-8");
			httpPost.setEntity(uefe);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only an exact 200 counts. A 204 or a redirect status leaves sp null.
			if (httpResponse.getStatusLine().getStatusCode() == 200)
				sp = org.apache.http.util.EntityUtils.toString(httpResponse
						.getEntity());
			else
				L.e("AdsMOGO SDK", "S2S StatusCode :" + statusCode);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "httpRequesGetHtml err:" + e);
		}
		return sp;
	}

	/**
	 * Builds the GET-style URL from the activity field set in handle(). Any formatting exception
	 * gives null instead of a partial URL.
	 */
	final String buildRequestUrl() {
		String url = null;
		String imei = GetUserInfo.getImei(activity);
		String p11 = GetUserInfo.getAndroidId(activity);
		// Colons are stripped, so "aa:bb:cc" becomes "aabbcc" in the mac query value.
		String p12 = (GetUserInfo.getIDByMAC(activity)).replace(":", "");
		String p13 = GetUserInfo.getDeviceID(activity);

		// Cached in the field because postToServer's signature reuses it.
		appId = ((ProConfigInterface) adsMogoConfigInterfaceReference.get())
				.getProConfigCenter().getAppid();

		String sId = "330";
		String ty = "" + getRation().type;

		try {
			// pickThirdDomain may pick a domain at random and write it into the ration, so later
			// requests for this ration reuse the same domain.
			url = String.format(requestUrlFormat,
					ProRequestDomain.getSecondDomain(), pickThirdDomain(),
					sId, appId, ty, imei, p11, p12, p13);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getRequestUtl err:" + e);
			url = null;
		}
		return url;
	}

	/**
	 * Parses the "w,h" size from wh. "300,250" gives 300x250. A single value gives 320x50 and an
	 * empty wh gives 320x50. If either number is bad, width stays 320 and height becomes 400,
	 * because imgW is only assigned after both parses succeed.
	 */
	static void showApiAd(ProItlAdapter adapter) {
		int imgW = 320;
		L.i("AdsMOGO SDK", "s2sShowApiAd");
		int imgH;
		if (!TextUtils.isEmpty(adapter.adData.getWh())) {
			String[] ss = adapter.adData.getWh().split(",");
			if (ss.length > 1) {
				try {
					int w = Integer.parseInt(ss[0]);
					imgH = Integer.parseInt(ss[1]);
					imgW = w;
				} catch (Exception e) {
					imgH = 400;
				}
			} else {
				imgH = 50;
			}
		} else {
			imgH = 50;
		}

		// Stores the screen density on the adapter; buildPostParams later sends it as P30.
		adapter.density = ProScreenCalc
				.getDensity((Activity) ((ProConfigInterface) adapter.adsMogoConfigInterfaceReference
						.get()).getActivityReference().get());
		ProScreenCalc.convertToScreenPixels(imgW, adapter.density);
		ProScreenCalc.convertToScreenPixels(imgH, adapter.density);

		// The display work is posted to the config's handler so it runs on that handler's thread.
		// With no handler nothing is shown.
		Handler handler = ((ProConfigInterface) adapter.adsMogoConfigInterfaceReference
				.get()).getHandler();
		if (handler != null)
			handler.post(new ShowApiAdRunnable(adapter, (byte) 0));
	}

	/**
	 * Reports the click with the ad's sid and type to an AdWebView2 listener, then does the actual
	 * navigation. adData must be non-null here.
	 */
	static void onAdClick(ProItlAdapter adapter, String url) {
		if (adapter.webView != null && adapter.webView instanceof AdWebView2)
			((AdWebView2) adapter.webView).listener.onClick(url,
					adapter.adData.getSid(), "" + adapter.adData.getType());

		adapter.handleClick(url);
	}

	/**
	 * Routes a click by landing type. Every path marks the click type on an AdWebView2 listener
	 * and, when the config says JS counting is off, sends the click count from Java. Nothing
	 * happens when the activity, adData or the URL is missing.
	 */
	final void handleClick(String url) {
		Activity activity = null;
		try {
			activity = (Activity) ((ProConfigInterface) adsMogoConfigInterfaceReference
					.get()).getActivityReference().get();
		} catch (Exception e) {
		}

		if (activity != null && adData != null) {

			if (!TextUtils.isEmpty(url)) {

				final Uri uri = Uri.parse(url);

				// Passed to the download service, the info dialog and AdLinkOpener.
				List urlList = ((ProConfigInterface) adsMogoConfigInterfaceReference.get()).getProConfigCenter().adsMogoConfigDataList
						.getCurConfigData().getUrlList();

				// A download-extension ad (one parsed from ad_url2 or ad_html2) uses la_type2
				// instead of la_type.
				int laType = 0;
				if (adData.isDownloadExtension())
					laType = adData.getLa_type2();
				else
					laType = adData.getLa_type();

				// 邮件
				if (laType == 1) {
					try {
						// A failed SENDTO launch is only logged. The click is still marked and
						// counted below.
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						activity.startActivity(intent);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "s2s Can't mailto:" + e);
					}

					if (webView != null && webView instanceof AdWebView2)
						((AdWebView2) webView).listener.setClickType(2);

					if (!proConfigCenter.getIsJsCount())
						sendInterstitialClickCount();
				}
				// 下载
				else if (laType == 2) {
					String lat = adData.getLat();

					// A lat of "0" starts the download service at once. Any other value shows an
					// info dialog first, and counting is then left to InfoDialogCallback.
					if (lat.trim().equals("0")) {// DirectDownload

						ProUtilTool.startUpdateService(
								adData.getPromptInstall(), url,
								adData.getTitle(), activity, adData.getPkg(),
								adData.getIurl(), adData.getRurl(),
								adData.getDurl(), urlList);

						if (webView != null && webView instanceof AdWebView2)
							((AdWebView2) webView).listener.setClickType(2);

						if (!proConfigCenter.getIsJsCount())
							sendInterstitialClickCount();
					} else {// 弹框

						// Only landscape sets horizontal. Portrait and any other orientation value
						// leave it false.
						int orientation = activity.getResources()
								.getConfiguration().orientation;
						boolean bHorizontal = false;
						if (orientation == Configuration.ORIENTATION_LANDSCAPE)
							bHorizontal = true;
						else if (orientation == Configuration.ORIENTATION_PORTRAIT)
							bHorizontal = false;

						if (webView != null && webView instanceof AdWebView2)
							((AdWebView2) webView).listener.setClickType(2);

						ProInterstitialCore tCore = (ProInterstitialCore) adsMogoInterstitialCoreReference
								.get();
						// The interstitial core is handed to the callback so the dialog's result
						// can reach the core.
						ShowInfoDialog showInfoDialog = new ShowInfoDialog(
								activity, adData.getAppIcon(),
								adData.getTitle(), adData.getApp_desc(),
								adData.getAppImage(), url,
								adData.getPromptInstall(), adData.getPkg(),
								adData.getIurl(), adData.getRurl(),
								adData.getDurl(), bHorizontal,
								proConfigCenter.getPngSize(),
								new InfoDialogCallback(this, tCore), urlList);
						showInfoDialog.show();

						// The listener hears about the dialog only after show() has been called.
						if (webView != null && webView instanceof AdWebView2)
							((AdWebView2) webView).listener
									.onShowInfoDialog("", "" + getRation().type,
											adData.getTitle(),
											"" + adData.getPromptInstall());
					}
				}
				// 调内置浏览器
				else if (laType == 3) {

					// Type 1 marks the in-app browser path; every other branch uses 2.
					if (webView != null && webView instanceof AdWebView2)
						((AdWebView2) webView).listener.setClickType(1);

					L.d("AdsMOGO SDK", "s2s La_type : 3");

					// Both caches are initialised and this adapter is registered under its
					// toString() key. ProWebView gets that key through the sendClickSingleton
					// extra to find the adapter again.
					AdBrowserCache.init();

					AdClickCache.init();

					String sendClickKey = toString();
					try {
						AdClickCache.getAdapterMap().put(sendClickKey, this);
						AdBrowserCache.getAdapterMap().put(sendClickKey, this);
						Intent mogoAdViewer = new Intent(activity,
								ProWebView.class);
						Bundle bundle = new Bundle();
						// The four download fields are added only when at least one of them is
						// non-empty.
						if (!TextUtils.isEmpty(adData.getDurl())
								|| !TextUtils.isEmpty(adData.getIurl())
								|| !TextUtils.isEmpty(adData.getRurl())
								|| !TextUtils.isEmpty(adData.getPkg())) {

							bundle.putString("durl", adData.getDurl());
							bundle.putString("iurl", adData.getIurl());
							bundle.putString("rurl", adData.getRurl());
							bundle.putString("pkg", adData.getPkg());

						}

						bundle.putString("mogo_title", adData.getTitle());
						bundle.putInt("promptInstall",
								adData.getPromptInstall());
						bundle.putString("link", url);
						bundle.putString("sendClickSingleton", sendClickKey);
						mogoAdViewer.putExtras(bundle);
						activity.startActivity(mogoAdViewer);

						if (!proConfigCenter.getIsJsCount()) {
							sendInterstitialClickCount();
						}
					} catch (Exception e) {
						// If the browser activity cannot start, the browser-cache entry is removed
						// and the link is opened externally, marked as type 2 instead of 1.
						try {
							AdBrowserCache.getAdapterMap().remove(sendClickKey);
							AdLinkOpener.open(activity, urlList, url);

							if (webView != null && webView instanceof AdWebView2)
								((AdWebView2) webView).listener.setClickType(2);

							if (!proConfigCenter.getIsJsCount())
								sendInterstitialClickCount();
						} catch (Exception e2) {
							L.e("AdsMOGO SDK",
									"s2s startActivity err:" + e2);
						}
					}
				}
				// 打开短信
				else if (laType == 4) {
					try {
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						activity.startActivity(intent);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "s2s Can't sms:" + e);
					}

					if (webView != null && webView instanceof AdWebView2)
						((AdWebView2) webView).listener.setClickType(2);

					if (!proConfigCenter.getIsJsCount())
						sendInterstitialClickCount();
				}
				// 拨打电话
				else if (laType == 5) {
					try {
						// ACTION_DIAL only fills in the dialer. NEW_TASK is added on top of the
						// activity context.
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "s2s Can't call:" + e);
					}

					if (webView != null && webView instanceof AdWebView2)
						((AdWebView2) webView).listener.setClickType(2);

					if (!proConfigCenter.getIsJsCount())
						sendInterstitialClickCount();
				}
				// 打开链接
				else if (laType == 7) {
					try {

						AdLinkOpener.open(activity, urlList, url);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "s2s startActivity err:" + e);
					}

					if (webView != null && webView instanceof AdWebView2)
						((AdWebView2) webView).listener.setClickType(2);

					if (!proConfigCenter.getIsJsCount())
						sendInterstitialClickCount();
				} // 打开音视频或链接
				else if (laType == 10) {
					if (url.toLowerCase().endsWith(".mp3")) {
						try {
							Intent it = new Intent();
							it.setAction(android.content.Intent.ACTION_VIEW);
							it.setDataAndType(uri, "audio/*");
							activity.startActivity(it);
						} catch (Exception e) {
							L.e("AdsMOGO SDK",
									"s2s startActivity err(mp3):" + e);
						}
					} else if (url.toLowerCase().endsWith(".mp4")) {
						try {
							Intent it = new Intent();
							it.setAction(android.content.Intent.ACTION_VIEW);
							it.setDataAndType(uri, "video/*");
							activity.startActivity(it);
						} catch (Exception e) {
							L.e("AdsMOGO SDK",
									"s2s startActivity err(mp4):" + e);
						}
					} else
						AdLinkOpener.open(activity, urlList, url);

					if (webView != null && webView instanceof AdWebView2)
						((AdWebView2) webView).listener.setClickType(2);

					if (!proConfigCenter.getIsJsCount())
						sendInterstitialClickCount();
				}
				// 启动原生Native应用
				else if (laType == 11) {

					// Here the click is marked and counted before the launch, so a failed launch
					// still counts.
					if (webView != null && webView instanceof AdWebView2)
						((AdWebView2) webView).listener.setClickType(2);

					if (!proConfigCenter.getIsJsCount())
						sendInterstitialClickCount();
					try {
						// A URL containing colon-backslash is opened as a VIEW intent. Any other
						// URL launches the ad's package by name.
						if (url.contains(":\\")) {
							Intent it = new Intent();
							it.setAction(android.content.Intent.ACTION_VIEW);
							it.setData(uri);
							activity.startActivity(it);
						} else {
							activity.startActivity(activity
									.getPackageManager()
									.getLaunchIntentForPackage(adData.getPkg()));
						}
					} catch (Exception e) {
						L.w("AdsMOGO SDK", "onclick open activity err:"
								+ e);
						Toast.makeText(activity, "打开应用失败", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					try {
						// Unknown landing types fall back to VIEW, and the count is sent only
						// after the launch succeeds.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(uri);
						activity.startActivity(intent);

						if (!proConfigCenter.getIsJsCount())
							sendInterstitialClickCount();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Whatever branch ran, the full-screen dialog is closed afterwards.
				if (fullDialog != null) {
					if (webView instanceof AdWebView2) {
						((AdWebView2) webView).listener.onClose();
					}

					fullDialog.closeDialog();
				}
			}
		}
	}

	@Override
	public void handle() {

		try {
			// Reads the auto-close time and close delay. If reading the config throws, failure is
			// reported and the request never starts. A null extra only logs and keeps the defaults
			// 0 and 1.
			Extra extra = ((ProConfigInterface) adsMogoConfigInterfaceReference.get())
					.getProConfigCenter().adsMogoConfigDataList
					.getCurConfigData().getExtra();

			if (extra != null) {
				showDuration = extra.ach;
				closeDelay = extra.ib;
			} else {
				L.e("AdsMOGO SDK", " s2sInterstitial extra is null");
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", " s2sInterstitial extra is null:" + e);

			sendInterstitialRequestResult(false);
			return;
		}

		try {
			// Cached for click handling, JS loading and view creation; it is null if the lookup
			// throws.
			proConfigCenter = ((ProConfigInterface) adsMogoConfigInterfaceReference
					.get()).getProConfigCenter();
		} catch (Exception e) {
			proConfigCenter = null;
		}
		WeakReference<Activity> weakReferenceActivity = ((ProConfigInterface) adsMogoConfigInterfaceReference
				.get()).getActivityReference();
		// These returns happen before startTimer and before any result is sent.
		if (weakReferenceActivity == null)
			return;
		activity = weakReferenceActivity.get();
		if (activity == null)
			return;

		density = ProScreenCalc.getDensity((Activity) ((ProConfigInterface) adsMogoConfigInterfaceReference
				.get()).getActivityReference().get());

		// The timeout is 15 seconds longer than TIMEOUT_TIME. When it fires, requestTimeOut
		// reports failure.
		startTimer(TIMEOUT_TIME + 15 * 1000);

		try {
			Context target = (Context) ((ProConfigInterface) adsMogoConfigInterfaceReference
					.get()).getActivityReference().get();
			// A throwaway WebView is created only to read the default user agent, which
			// buildPostParams sends as P11.
			WebView appView = new WebView(target);
			userAgent = appView.getSettings().getUserAgentString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The request runs off the calling thread. If the thread cannot even start, failure is
			// reported at once.
			new Thread(new RequestThread(this, (byte) 0)).start();
		} catch (Exception e) {
			e.printStackTrace();
			sendInterstitialRequestResult(false);
		}
	}

	/**
	 * Reuses the ration's third domain when set. Otherwise it picks one at random and stores it on
	 * the ration. Any exception, such as modulo by zero on an empty list, stores and returns
	 * "com".
	 */
	private String pickThirdDomain() {

		try {
			if (getRation().thirdDomain != null
					&& !getRation().thirdDomain.equals(""))
				return getRation().thirdDomain;
			else {
				// With three domains and nextInt() = -7, abs gives 7 and 7 % 3 = 1 picks the
				// second entry.
				Random r = new Random();
				ArrayList list = ProRequestDomain.getThirdDomains();
				int index = Math.abs(r.nextInt()) % list.size();

				getRation().thirdDomain = (String) list.get(index);
				return getRation().thirdDomain;
			}
		} catch (Exception e) {
			return getRation().thirdDomain = "com";
		}

	}

	/**
	 * Decides how the parsed ad is rendered. A missing ad fails. A popup succeeds only with a
	 * non-blank title. Rich media tries ProRMWebView first. Everything else, including rich media
	 * with nothing to load, gets an AdWebView2.
	 */
	static void createAdView(ProItlAdapter adapter) {
		Activity activity = null;
		try {
			activity = (Activity) ((ProConfigInterface) adapter.adsMogoConfigInterfaceReference
					.get()).getActivityReference().get();
		} catch (Exception e) {
		}
		if (activity == null)
			return;

		// A missing ad is reported at once as a failed request.
		if (adapter.adData == null) {
			adapter.sendInterstitialRequestResult(false);
		} else if (adapter.isPopup) {
			// A popup needs a non-blank title; a blank or all-space title is reported as failure.
			if (adapter.adData.getTitle() != null
					&& !adapter.adData.getTitle().trim().equals("")) {
				adapter.infoDialog = InterstitialDialogHelper.getInstance();
				adapter.infoDialog.setListener(new PopupDialogListener(adapter));
				adapter.sendInterstitialRequestResult(true);
			} else {
				adapter.sendInterstitialRequestResult(false);
			}
		} else {
			// Only rm == 1 tries the rich-media view. If nothing gets loaded, control falls
			// through to the AdWebView2 path below and replaces webView.
			if (adapter.adData.getRm() == 1) {
				adapter.webView = new ProRMWebView(activity,
						new RichMediaListener(adapter), false);
				adapter.webView.setOnTouchListener(new RichMediaTouchListener(
						adapter));
				boolean loaded;
				// Prefers the HTML fetched from ad_url in parseAd and loads it with ad_url as base
				// URL so relative resources resolve. Inline ad_html is loaded with a null base.
				if (!TextUtils.isEmpty(adapter.adData.getAd_url())) {
					String rmHtml = adapter.adData.getRmHtml();
					// 将mraid.js替换为桥接脚本和mraid脚本
					if (rmHtml != null && rmHtml.indexOf("mraid.js") > 0) {
						// The replacement closes the original script tag and opens a second one,
						// so the bridge script loads before the mraid script. The page is loaded
						// only when this replacement happened.
						rmHtml = rmHtml.replace("\"mraid.js\"",
								String.format(adapter.urlFormat, "\"http", "my", "adsmogo")
										+ "/SDK/IOS/rm/mogoRM/android_mogo_bridge.js\"></script><script type=\"application/javascript\" src=\""
										+ String.format(adapter.urlFormat, "http", "my", "adsmogo")
										+ "/SDK/IOS/rm/mogoRM/android_mraid.js\"");
						loaded = true;
					} else {
						loaded = false;
					}
					L.d("AdsMOGO SDK", ">>rmHtml>>" + rmHtml);
					if (loaded)
						adapter.webView.loadDataWithBaseURL(
								adapter.adData.getAd_url(), rmHtml,
								"text/html", "UTF-8", null);
				} else if (!TextUtils.isEmpty(adapter.adData.getAd_html())) {
					String adHtml = adapter.adData.getAd_html();
					if (adHtml.indexOf("mraid.js") > 0) {
						adHtml = adHtml.replace("\"mraid.js\"",
								String.format(adapter.urlFormat, "\"http", "my", "adsmogo")
										+ "/SDK/IOS/rm/mogoRM/android_mogo_bridge.js\"></script><script type=\"application/javascript\" src=\""
										+ String.format(adapter.urlFormat, "http", "my", "adsmogo")
										+ "/SDK/IOS/rm/mogoRM/android_mraid.js\"");
						loaded = true;
					} else {
						loaded = false;
					}
					L.d("AdsMOGO SDK", ">>rmHtml>>" + adHtml);
					if (loaded)
						adapter.webView.loadDataWithBaseURL(null, adHtml,
								"text/html", "UTF-8", null);
				} else {
					loaded = false;
				}

				// A loaded rich-media ad gets a 10-second timer and returns without reporting a
				// result here.
				if (loaded) {
					adapter.startTimer(10000);
					adapter.adsMogoJs = 0;
					return;
				}
			}

			// Plain path. proConfigCenter must be non-null here, since its JS-count flag is passed
			// to the view.
			adapter.webView = new AdWebView2(activity,
					adapter.proConfigCenter.getIsJsCount());
			adapter.webView.setWebViewClient(new AdWebViewClient(adapter,
					(byte) 0));
			adapter.webView.getSettings().setJavaScriptEnabled(true);
			adapter.webView.getSettings().setDefaultTextEncodingName("UTF-8");
			// SCROLLBARS_OUTSIDE_OVERLAY
			adapter.webView.setScrollBarStyle(33554432);
			// A remote ad_url always sets the flag to 0.
			if (!TextUtils.isEmpty(adapter.adData.getAd_url())) {
				adapter.adsMogoJs = 0;
				adapter.webView.loadUrl(adapter.adData.getAd_url());
			} else if (!TextUtils.isEmpty(adapter.adData.getAd_html())) {
				String adHtml = adapter.adData.getAd_html();
				String loadAction = String.format(adapter.urlFormat, "adsmogo",
						"www", "adsmogo") + "?action=load";
				// The flag is 1 only when the HTML contains the load-action URL built from
				// urlFormat, otherwise 0.
				adapter.adsMogoJs = adHtml.indexOf(loadAction) == -1
						|| adHtml.indexOf(loadAction) == -1 ? 0 : 1;
				L.d("AdsMOGO SDK", "s2s adsmogoJs : " + adapter.adsMogoJs);
				adapter.webView.loadDataWithBaseURL(null,
						adapter.adData.getAd_html(), "text/html", "UTF-8",
						null);
			} else {
				// With neither URL nor HTML, failure is reported, but the view and touch listener
				// below are still set up.
				L.e("AdsMOGO SDK", "s2s Ad_url and Ad_html is null");
				adapter.sendInterstitialRequestResult(false);
			}
			adapter.webView.setOnTouchListener(new AdTouchListener(adapter));
		}
	}

	/**
	 * mogoBrowserClose, mogoBrowserFinish and mogoBrowserJump only forward browser events to an
	 * AdWebView2 listener; other view types ignore them.
	 */
	@Override
	public void mogoBrowserClose() {

		if (webView != null && webView instanceof AdWebView2)
			((AdWebView2) webView).listener.onBrowserClose();
	}

	@Override
	public void mogoBrowserFinish() {

		if (webView != null && webView instanceof AdWebView2)
			((AdWebView2) webView).listener.onBrowserFinish();
	}

	@Override
	public void mogoBrowserJump() {

		if (webView != null && webView instanceof AdWebView2)
			((AdWebView2) webView).listener.onBrowserJump();
	}

	@Override
	public void onInterstitialVideoEndSendResult() {
		// The play-end listener fires at most once, because it is cleared right after the call.
		super.onInterstitialVideoEndSendResult();
		if (adsMogoCorePlayEndListener != null) {
			adsMogoCorePlayEndListener.playEnd();
			adsMogoCorePlayEndListener = null;
		}
	}

	@Override
	public boolean onInterstitialVideoSendClick() {

		L.d("AdsMOGO SDK", "onInterstitialVideoSendClick");
		// Routes a video click through handleClick using the video's own click URL. Returns false
		// when there is no such URL, so the caller knows nothing was opened.
		if (adData != null && !TextUtils.isEmpty(adData.getVideoClkUrl())) {
			handleClick(adData.getVideoClkUrl());
			return true;
		}

		return false;
	}

	@Override
	public void onInterstitialVideoSendCloseed() {
		// Forwards a video close as sendInterstitialCloseed(false).
		sendInterstitialCloseed(false);
	}

	@Override
	public void onInterstitialVideoSendResult(boolean success) {
		// A failed video removes this adapter from the interstitial cache under its toString()
		// key. Success counts as a shown interstitial.
		if (!success) {
			InterstitialCacheManager.init();
			String sendCountKey = toString();
			try {
				InterstitialCacheManager.getAdapterMap().remove(sendCountKey);
			} catch (Exception e) {
			}
		} else
			sendInterstitialShowSucceed();
	}

	@Override
	public void openMogoBrowser() {

		if (webView != null && webView instanceof AdWebView2)
			((AdWebView2) webView).listener.onBrowserOpen();
	}

	/**
	 * Parses in two passes. The first reads pn and opt to decide whether an installed app changes
	 * which ad body is used. The second fills S2sVideoSettings from the rewritten text. It also
	 * updates the ration's type and nid and the counting object.
	 */
	public final S2sVideoSettings parseAd(String respText)
			throws IOException, XmlPullParserException {

		S2sVideoSettings settings = null;
		String pn = "";
		String opt = "";
		int parse_type = 0;

		L.v("AdsMOGO SDK", "s2s parseS2sXml:" + respText);

		// respText.getBytes() uses the platform default charset while the parser is told UTF-8.
		S2sResponse ads = parseXml(new ByteArrayInputStream(respText.getBytes()), "pn", "opt");
		if (ads != null) {
			pn = ads.getPn();
			opt = ads.getOpt();
		}
		L.e("AdsMOGO SDK", "pn == " + pn + " opt == " + opt);

		// Both values must be present. The alternative content is considered only when the package
		// pn is installed.
		if (!TextUtils.isEmpty(pn) && !TextUtils.isEmpty(opt)) {
			if (RepeatCheck
					.isAppInstalled(
							(Context) ((ProConfigInterface) adsMogoConfigInterfaceReference
									.get()).getActivityReference().get(), pn)) {
				// Option 0 swaps in the ad2 block as the whole reply. Option 1 switches to the
				// ad_url2 and ad_html2 fields. Any other value leaves the reply as it is.
				int optType = Integer.parseInt(opt);

				switch (optType) {
				case 0:

					// Without an ad2 block option 0 gives up and returns null.
					int index = respText.indexOf("<ad2>");

					if (index != -1) {
						// Takes the text between the first <ad2> and the following </ad2> and
						// wraps it in a new root with status 1.
						String jsonStr = respText.split("<ad2>")[1]
								.split("</ad2>")[0];

						respText = "<?xml version=\"1.0\"?><MogoADJson xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><status>1</status>"
								+ jsonStr + "</MogoADJson>";

						L.d("AdsMOGO SDK", "Remove duplicate  : "
								+ respText);

					} else {
						L.e("AdsMOGO SDK",
								"Remove duplicate : ad2 does not exist");
						return null;
					}

					break;

				// 支持 ad_url2 ad_html2
				case 1:

					// Any one of ad_url2 or ad_html2 is enough to set parse_type 1. With neither
					// present the method returns null.
					if (respText.indexOf("<ad_url2>") != -1
							&& respText.indexOf("<ad_html2>") != -1) {
						// 成功
						L.d("AdsMOGO SDK",
								"Download extensions : ad_url2 and ad_html2 is exist ");
						parse_type = 1;
					} else if (respText.indexOf("<ad_url2>") != -1 && // 只是解析url
							respText.indexOf("<ad_html2>") == -1) {
						L.d("AdsMOGO SDK",
								"Download extensions : ad_url2 is exist ");
						parse_type = 1;
					} else if (respText.indexOf("<ad_html2>") != -1) { // 只是解析html
						L.d("AdsMOGO SDK",
								"Download extensions : ad_html2 is exist ");
						parse_type = 1;
					} else {
						L.e("AdsMOGO SDK",
								"Download extensions : ad_url2 and ad_html2 not exist");
						return null;
					}
					break;
				}
			} else {
				L.e("AdsMOGO SDK", "未安装");
			}
		}

		// Any remaining ad2 block is removed before the second pass. "<a/><ad2><b>1</b></ad2>"
		// first loses its inner text and then its empty tags, leaving "<a/>".
		int index = respText.indexOf("<ad2>");

		if (index != -1) {
			String ad2Tag = respText.split("<ad2>")[1].split("</ad2>")[0];
			respText = respText.replace(ad2Tag, "");
			respText = respText.replace("<ad2></ad2>", "");
		}

		// tag says which list the next <url> belongs to: 0 impressions, 1 clicks, 2 video
		// resource, 3 JS, 4 images. videoTag marks that a <type> is inside ad_res.
		int tag = -1;
		int videoTag = -1;
		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullFactory.newPullParser();
		parser.setInput(new ByteArrayInputStream(respText.getBytes()), "UTF-8");
		int eventType = -1;
		String nodeName = "";
		Ration n = null;
		HashMap pMap = null;

		L.i("AdsMOGO SDK", "PullParseXML start");

		eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			nodeName = parser.getName();
			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("MogoADJson".equals(nodeName))
					settings = new S2sVideoSettings();
				else if ("status".equals(nodeName) && settings != null) {
					settings.setStatus(Integer.parseInt(parser.nextText()));
				} else if ("pit".equals(nodeName) && settings != null) {
					settings.setPromptInstall(Integer.parseInt(parser
							.nextText()));
				} else if ("ad_url".equals(nodeName) && settings != null
						&& parse_type == 0) {
					// ad_url and ad_html are read only when parse_type is 0; ad_url2 and ad_html2
					// are read only when it is 1.
					settings.setAd_url(parser.nextText());
				} else if ("ad_html".equals(nodeName) && settings != null
						&& parse_type == 0) {
					settings.setAd_html(parser.nextText());
				} else if ("ad_pop".equals(nodeName) && settings != null) {
					// The ad_pop tag's text is not read; seeing the tag at all makes the ad a
					// popup.
					isPopup = true;
				} else if ("title".equals(nodeName) && settings != null) {
					settings.setTitle(parser.nextText());
				} else if ("desc".equals(nodeName) && settings != null) {
					settings.setDesc(parser.nextText());
				} else if ("logo_H".equals(nodeName) && settings != null) {
					settings.setLogo_h(parser.nextText());
				} else if ("logo_L".equals(nodeName) && settings != null) {
					settings.setLogo_l(parser.nextText());
				} else if ("confirm".equals(nodeName) && settings != null) {
					settings.setConfirm(parser.nextText());
				} else if ("cancel".equals(nodeName) && settings != null) {
					settings.setCancel(parser.nextText());
				} else if ("clk".equals(nodeName) && settings != null) {
					settings.setClk(parser.nextText());
				} else if ("clktype".equals(nodeName) && settings != null) {
					settings.setClktype(parser.nextText());
				}
				// 下载扩展
				else if ("ad_url2".equals(nodeName) && settings != null
						&& parse_type == 1) {
					// The alternative fields land in the same ad_url and ad_html slots, flagged as
					// a download extension so handleClick uses la_type2.
					settings.setAd_url(parser.nextText());
					settings.setDownloadExtension(true);
				} else if ("ad_html2".equals(nodeName) && settings != null
						&& parse_type == 1) {
					settings.setAd_html(parser.nextText());
					settings.setDownloadExtension(true);
				} else if ("la_type".equals(nodeName) && settings != null) {
					settings.setLa_type(Integer.parseInt(parser.nextText()));
				} else if ("la_type2".equals(nodeName) && settings != null) {
					settings.setLa_type2(Integer.parseInt(parser.nextText()));
				} else if ("wh".equals(nodeName) && settings != null) {
					settings.setWh(parser.nextText());
				} else if ("rm".equals(nodeName) && settings != null) {
					settings.setRm(Integer.parseInt(parser.nextText()));
				} else if ("sid".equals(nodeName) && settings != null) {
					settings.setSid(parser.nextText());
				} else if ("adid".equals(nodeName) && settings != null) {
					settings.setAdid(parser.nextText());
				} else if ("adsize".equals(nodeName) && settings != null) {
					settings.setAdSize(Integer.parseInt(parser.nextText()));
				} else if ("name".equals(nodeName) && settings != null) {
					settings.setTitle(parser.nextText());
				} else if ("ach".equals(nodeName) && settings != null) {
					settings.setAch(Integer.parseInt(parser.nextText()));
				} else if ("imp_url".equals(nodeName) && settings != null) {
					tag = 0;
				} else if ("clk_url".equals(nodeName) && settings != null) {
					tag = 1;
				} else if ("jsurl".equals(nodeName) && settings != null) {
					tag = 3;
				} else if ("durl".equals(nodeName) && settings != null) {
					settings.setDurl(parser.nextText());
				} else if ("iurl".equals(nodeName) && settings != null) {
					settings.setIurl(parser.nextText());
				} else if ("rurl".equals(nodeName) && settings != null) {
					settings.setRurl(parser.nextText());
				} else if ("pkg".equals(nodeName) && settings != null) {
					settings.setPkg(parser.nextText());
				} else if ("ad_res".equals(nodeName) && settings != null) {
					tag = 2;
					videoTag = 2;
				} else if ("type".equals(nodeName) && settings != null) {
					// Inside ad_res a <type> is the video type. Elsewhere it becomes the ad type
					// and is also written into the shared ration, which is why the constructor
					// saved the original.
					if (videoTag == 2)
						settings.setVideoType(Integer.parseInt(parser
								.nextText()));
					else {
						settings.setType(Integer.parseInt(parser.nextText()));
						getRation().type = settings.getType();
					}
				} else if ("closable".equals(nodeName) && settings != null) {
					settings.setVideoClosable(Integer.parseInt(parser
							.nextText()));
				} else if ("clkUrl".equals(nodeName) && settings != null) {
					settings.setVideoClkUrl(parser.nextText());
				} else if ("ext".equals(nodeName) && settings != null) {
					settings.setVideoExt(parser.nextText());
				} else if ("url".equals(nodeName) && settings != null) {

					// Each <url> goes to the list chosen by the last marker tag. With tag 0, two
					// <url> children become a two-item impression list. For any other tag value
					// the URL is dropped.
					switch (tag) {
					case 0:// url是展示链接
						if (settings.getImp_url() == null) {
							ArrayList<String> imp_url = new ArrayList<String>();
							imp_url.add(parser.nextText());
							settings.setImp_url(imp_url);
						} else
							settings.getImp_url().add(parser.nextText());
						break;
					case 1:// url是点击链接
						if (settings.getClk_url() == null) {
							ArrayList<String> clk_url = new ArrayList<String>();
							clk_url.add(parser.nextText());
							settings.setClk_url(clk_url);
						} else
							settings.getClk_url().add(parser.nextText());
						break;
					case 2:// url是视频下载资源
						settings.setVideoUrl(parser.nextText());
						break;
					case 3:
						if (settings.getMogo_adjs_url() == null) {
							ArrayList<String> ojs = new ArrayList<String>();
							ojs.add(parser.nextText());
							settings.setMogo_adjs_url(ojs);
						} else
							settings.getMogo_adjs_url().add(parser.nextText());
						break;

					case 4:
						if (settings.getAppImage() == null) {
							List<String> img = new ArrayList<String>();
							img.add(parser.nextText());
							settings.setAppImage(img);
						} else
							settings.getAppImage().add(parser.nextText());
						break;

					default:
						break;
					}

				} else if ("ssid".equals(nodeName) && settings != null) {
					settings.setSsid(parser.nextText());
				} else if ("networks".equals(nodeName) && settings != null) {
					settings.setNetworks(new ArrayList<Ration>());
				} else if ("nw".equals(nodeName) && settings != null) {
					n = new Ration();

					String attrv = parser.getAttributeValue(0);
					// The first attribute minus 2000 becomes the network type, so "2005" gives 5.
					// A fresh map then collects the network's child tags.
					int type = Integer.parseInt(attrv) - 2000;
					n.type = type;
					pMap = new HashMap();

				} else if ("lat".equals(nodeName) && settings != null) {
					settings.setLat(parser.nextText());
				} else if ("package".equals(nodeName) && settings != null) {
					settings.setPn(parser.nextText());
				} else if ("icon".equals(nodeName) && settings != null) {
					settings.setAppIcon(parser.nextText());
				} else if ("des".equals(nodeName) && settings != null) {
					settings.setApp_desc(parser.nextText());
				} else if ("images".equals(nodeName) && settings != null) {
					settings.setAppImage(new ArrayList<String>());
					tag = 4;
				} else {
					// While a network is open, every tag not matched above is stored by name with
					// its text.
					if (pMap != null) {
						if (settings != null) {
							pMap.put(nodeName, parser.nextText());
						}
					}
				}

				break;
			// nextText leaves the parser on each child's end tag and the loop then calls next(),
			// so those end tags never reach this case. The first END_TAG seen after <nw> is
			// normally its own closing tag. That resets videoTag and closes the collected network.
			case XmlPullParser.END_TAG:
				videoTag = -1;
				if (pMap != null) {
					String p = "";
					// Several children become a JSON object. A single child becomes its plain
					// text, so <k>abc</k> gives key "abc". An empty result adds nothing.
					if (pMap.size() > 1) {
						p = toJson(pMap);
					} else {
						for (Object key : pMap.keySet()) {
							p = (String) pMap.get(key);
							break;
						}
					}
					if (!TextUtils.isEmpty(p)) {
						if (n != null) {
							n.key = p;
							ArrayList<Ration> arrayList = settings
									.getNetworks();
							if (arrayList != null)
								arrayList.add(n);
						}
					}
					// Clearing and nulling the map closes the current network, so later unknown
					// tags are not collected until the next <nw>.
					pMap.clear();
					pMap = null;
				}
				break;
			case XmlPullParser.TEXT:
				break;
			}
			eventType = parser.next();
		}

		L.i("AdsMOGO SDK", "PullParseXML end");

		try {
			// For rich media with a remote URL, the page is fetched here on the calling thread and
			// kept as rmHtml for createAdView. A failed fetch is only logged.
			if (settings.getRm() == 1
					&& !TextUtils.isEmpty(settings.getAd_url())) {
				ProNetWorkHelper tHelper = new ProNetWorkHelper();
				settings.setRmHtml(tHelper.getContentByGetType(settings
						.getAd_url()));
				L.e("AdsMOGO SDK", "adurl to rehtml");
			}
		} catch (Exception e) {
			e.printStackTrace();
			L.e("AdsMOGO SDK", "adurl to rehtml err:" + e);
		}

		try {

			if (settings != null) {
				// For the two listed ad types, the reply's adid replaces the ration's nid.
				if (!TextUtils.isEmpty(settings.getAdid()))
					if (settings.getType() == 1027
							|| settings.getType() == 2027)
						getRation().nid = settings.getAdid();

				// The counting object receives the click list, the impression list, sid, key and
				// type. sendInterstitialRequestResult(false) clears them again.
				if (settings.getClk_url() != null)
					RIBInterstitialCount.setClickList(settings.getClk_url());
				if (settings.getImp_url() != null)
					RIBInterstitialCount.setImpList(settings.getImp_url());
				RIBInterstitialCount.setS2sSid(settings.getSid());
			}
			RIBInterstitialCount.setS2sKey(getRation().key);
			RIBInterstitialCount.setS2sType("" + getRation().type);
		} catch (Exception e) {
			e.printStackTrace();
			L.e("AdsMOGO SDK", "s2sEntity adid e:" + e);
		}

		return settings;
	}

	/**
	 * UTF-8 form encoding, so "Pixel 7" becomes "Pixel+7". If the charset is unsupported, the text
	 * is returned unencoded.
	 */
	private static String urlEncode(String keyword) {
		try {
			return URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return keyword;
		}
	}

	/**
	 * Builds the form fields. It returns null when no activity is reachable. It also stores
	 * appKey, macAddress and isHorizontal for later steps.
	 */
	private ArrayList<BasicNameValuePair> buildPostParams() {
		ArrayList<BasicNameValuePair> postParams = null;
		Activity activity = null;
		try {
			activity = (Activity) ((ProConfigInterface) adsMogoConfigInterfaceReference
					.get()).getActivityReference().get();
		} catch (Exception e) {
		}
		if (activity == null)
			return null;
		appKey = getRation().key;
		String p1 = appKey;
		String p2 = "0";
		String p3 = "0";
		String p4 = "2";
		String p5 = GetUserInfo.getApplicationName(activity);
		String p11 = userAgent;
		macAddress = GetUserInfo.getIDByMAC(activity);
		String p12 = macAddress;
		String p13 = GetUserInfo.getImei(activity);
		String p14 = GetUserInfo.getImsi(activity);
		String p16 = GetUserInfo.getS2sNetworkType(activity);

		L.d("AdsMOGO SDK", "s2s p16:" + p16);

		// P17 is the first five characters of the IMSI.
		String p17 = GetUserInfo.getImsi(activity).substring(0, 5);

		String p18 = Build.MODEL;
		p18 = urlEncode(p18);
		String p19 = "Android_" + Build.VERSION.RELEASE;

		// 屏幕宽高
		String p21 = "";
		String p20 = "";

		// result[1] goes to P20 and result[0] to P21.
		int[] result = ProScreenCalc.getWidthAndHeight(activity);
		if (result.length > 1) {
			p20 = "" + (result[1]);
			p21 = "" + (result[0]);
		}

		// 经纬度

		String latitudeAndlongitude = ((ProConfigInterface) adsMogoConfigInterfaceReference
				.get()).getProConfigCenter().getLatitudeAndlongitude();
		String p22 = "";

		// The two parts of the stored "a,b" pair are sent swapped, as "b,a". Anything without a
		// comma sends an empty P22.
		if (!TextUtils.isEmpty(latitudeAndlongitude)
				&& latitudeAndlongitude.split(",").length > 1)
			p22 = latitudeAndlongitude.split(",")[1] + ","
					+ latitudeAndlongitude.split(",")[0];

		L.i("AdsMOGO SDK", "p22---->ll:" + latitudeAndlongitude + "p22:"
				+ p22);
		String p23 = "";
		// Test mode sends P23 "0", and normal mode sends "1".
		if (getRation().testmodel == true)
			p23 = "0";
		else
			p23 = "1";

		String p24 = GetUserInfo.getLanguage();
		L.d("AdsMOGO SDK", "s2s p24:" + p24);

		String p25 = GetUserInfo.getAndroidId(activity);
		String p26 = Build.MANUFACTURER;
		p26 = urlEncode(p26);
		String p27 = "1";
		if (GetUserInfo.IsCanUseSdCard() == true)
			p27 = "1";
		else
			p27 = "0";
		String p28 = GetUserInfo.getLac(activity);
		String p29 = GetUserInfo.getCell(activity);
		String p30 = "" + density;
		String p31 = GetUserInfo.getPackageName(activity);
		// Kept in the field because showInterstitialAd lays out the full-screen dialog from it;
		// P32 is "2" in landscape and "1" otherwise.
		isHorizontal = ProScreenCalc.getScreenIsHorizontal(activity);
		String p32 = "1";
		if (isHorizontal)
			p32 = "2";
		else
			p32 = "1";
		String p33 = "128";
		String p35 = ProUtil.p35;

		String p37 = "1";
		if (GetUserInfo.isTabletDevice(activity)) {
			p37 = "2";
		} else
			p37 = "1";

		L.d("AdsMOGO SDK", "s2s P37:" + p37);

		// The fields are added in a fixed order from P01 to P37.
		postParams = new ArrayList<BasicNameValuePair>();
		postParams.add(new BasicNameValuePair("P01", p1));
		postParams.add(new BasicNameValuePair("P02", p2));
		postParams.add(new BasicNameValuePair("P03", p3));
		postParams.add(new BasicNameValuePair("P04", p4));
		postParams.add(new BasicNameValuePair("P05", p5));
		postParams.add(new BasicNameValuePair("P11", p11));
		postParams.add(new BasicNameValuePair("P12", p12));
		postParams.add(new BasicNameValuePair("P13", p13));
		postParams.add(new BasicNameValuePair("P14", p14));
		postParams.add(new BasicNameValuePair("P16", p16));
		postParams.add(new BasicNameValuePair("P17", p17));
		postParams.add(new BasicNameValuePair("P18", p18));
		if (!TextUtils.isEmpty(p19))
			postParams.add(new BasicNameValuePair("P19", p19));
		if (!TextUtils.isEmpty(p19))
			postParams.add(new BasicNameValuePair("P20", p20));
		if (!TextUtils.isEmpty(p19))
			postParams.add(new BasicNameValuePair("P21", p21));
		postParams.add(new BasicNameValuePair("P22", p22));
		postParams.add(new BasicNameValuePair("P23", p23));
		postParams.add(new BasicNameValuePair("P24", p24));
		postParams.add(new BasicNameValuePair("P25", p25));
		postParams.add(new BasicNameValuePair("P26", p26));
		postParams.add(new BasicNameValuePair("P27", p27));
		postParams.add(new BasicNameValuePair("P28", p28));
		postParams.add(new BasicNameValuePair("P29", p29));
		postParams.add(new BasicNameValuePair("P30", p30));
		postParams.add(new BasicNameValuePair("P31", p31));
		postParams.add(new BasicNameValuePair("P32", p32));
		postParams.add(new BasicNameValuePair("P33", p33));
		postParams.add(new BasicNameValuePair("P35", p35));
		postParams.add(new BasicNameValuePair("P37", p37));

		return postParams;
	}

	@Override
	public void requestTimeOut() {
		// Called when the timer from handle() or createAdView fires; it reports failure the same
		// way a failed parse does.
		L.e("AdsMOGO SDK", "s2s time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public void sendAdapterCancel() {

		// sendAdapterCancel and sendAdapterIswait forward to an AdWebView2 listener; the wait
		// state also goes to the base class first.
		if (webView != null && webView instanceof AdWebView2)
			((AdWebView2) webView).listener.onCancel();
	}

	@Override
	public void sendAdapterIswait(boolean iswait) {
		super.sendAdapterIswait(iswait);
		if (webView != null && webView instanceof AdWebView2)
			((AdWebView2) webView).listener.onWait(iswait);
	}

	@Override
	protected void sendInterstitialClickCount() {
		super.sendInterstitialClickCount();
	}

	@Override
	protected void sendInterstitialRequestResult(boolean success) {
		// Records the outcome and stops the timer first, so a later timeout does not report again
		// through the timer.
		setRequestSucceed(success);
		shoutdownTimer();

		// On failure the ration gets back the nid and type it had when this adapter was built.
		if (!success) {
			getRation().nid = rationNid;
			getRation().type = rationType;
		}

		// On success an AdWebView2 listener gets the loaded view with the ad's sid and type. This
		// path needs adData.
		if (success && webView != null && webView instanceof AdWebView2)
			((AdWebView2) webView).listener.onLoadSuccess(webView, adData.getSid(), ""
					+ adData.getType());

		// Without a counting object the method stops here, and the core listener is not told.
		if (RIBInterstitialCount == null) {
			L.e("AdsMOGO SDK", "RIBInterstitialCount is null");
			return;
		}
		// Records this ration under "nid_type", so nid "n1" with type 5 is stored as "n1_5".
		HashMap nidAndType = RIBInterstitialCount.getNidAndType();
		nidAndType.put(getRation().nid + "_" + getRation().type, getRation().nid
				+ "_" + getRation().type);

		// The core listener hears at most one result, because it is nulled afterwards. Failure
		// also clears the counting data set by parseAd. Success starts the stale-data timer.
		if (adsMogoCoreListener != null) {
			if (!success) {
				RIBInterstitialCount.setImpList(null);
				RIBInterstitialCount.setS2sSid(null);
				RIBInterstitialCount.setClickList(null);
				RIBInterstitialCount.setS2sKey(null);
				RIBInterstitialCount.setS2sType(null);

				adsMogoCoreListener.requestAdFail(null);
			} else {
				adsMogoCoreListener.requestAdSuccess(null, getRation().type);
				startStaleDatedTimer();
			}

			adsMogoCoreListener = null;
		} else if (adData != null
				&& adData.getVideoType() == 8) {
			// With no listener left, a type-8 video ad reports itself closed instead.
			sendInterstitialCloseed(false);
		}

	}

	@Override
	protected void sendInterstitialShowSucceed() {
		// Popup ads skip the listener because they have no AdWebView2.
		if (!isPopup && (webView instanceof AdWebView2))
			((AdWebView2) webView).listener.onShowSucceed();
		super.sendInterstitialShowSucceed();
	}

	/**
	 * Gets the tracking scripts for this ad. Each URL's script is cached in private
	 * SharedPreferences keyed by the URL and fetched with a 5-second timeout on a miss. The result
	 * sets jsList and the config's JS-count flag, which handleClick reads.
	 */
	public final void loadJsFiles() {
		Activity activity = null;
		try {
			activity = (Activity) ((ProConfigInterface) adsMogoConfigInterfaceReference
					.get()).getActivityReference().get();
		} catch (Exception e) {
		}
		if (activity == null)
			return;

		// adData must be non-null here; a missing script list only logs and falls back below.
		List<String> tList = adData.getMogo_adjs_url();
		List<String> fList = new ArrayList<String>();

		SharedPreferences pref = activity.getSharedPreferences("adomogojs",
				Context.MODE_PRIVATE);

		if (tList != null && tList.size() > 0) {
			for (int i = 0; i < tList.size(); i++) {
				String url = tList.get(i);
				L.e("AdsMOGO SDK", "s2s Interstitial ad js url ==  " + url);

				String content = "";

				// An empty cached value counts as a miss. A failed fetch stores an empty string,
				// so the next call fetches again.
				if (TextUtils.isEmpty(pref.getString(url, ""))) {
					L.e("AdsMOGO SDK", "s2s Interstitial ad js  从网络获取并缓存");
					ProNetWorkHelper helper = new ProNetWorkHelper(5000);
					content = helper.getContentByGetType(url);
					// commit() writes synchronously before the next URL is handled.
					pref.edit().putString(url, content).commit();
				} else {
					L.e("AdsMOGO SDK", "s2s Interstitial ad js 缓存中读取");
					content = pref.getString(url, "");
				}

				// All or nothing: one empty script throws away everything gathered so far and
				// stops the loop.
				if (TextUtils.isEmpty(content)) {
					L.e("AdsMOGO SDK", "s2s Interstitial ad js 存在异常");
					fList = new ArrayList<String>();
					break;
				} else {
					fList.add(content);
				}
			}
		} else {
			L.e("AdsMOGO SDK", "s2s Interstitial js url 没有返回");
		}

		// The ad's own scripts take priority. Next come the config's scripts. With neither, JS
		// counting is turned off and Java sends click counts itself.
		if (fList.size() > 0) {
			L.e("AdsMOGO SDK", "使用AD中的js");

			jsList = fList;

			proConfigCenter.setIsJsCount(true);
		} else {

			try {
				if (proConfigCenter.getMogo_js() != null
						&& proConfigCenter.getMogo_js().size() > 0) {
					L.e("AdsMOGO SDK", "使用getinfo中的js");
					jsList = proConfigCenter.getMogo_js();
					proConfigCenter.setIsJsCount(true);

				} else {
					L.e("AdsMOGO SDK", "之前逻辑发送统计");
					proConfigCenter.setIsJsCount(false);
				}
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "之前逻辑发送统计");
				proConfigCenter.setIsJsCount(false);
			}

		}

	}

	/**
	 * Injects every script from jsList in order as javascript: URLs, then the handshake call.
	 * jsList must already be set by loadJsFiles. Nothing is injected when webView is null.
	 */
	public final void sendHandshake() {
		if (webView == null) {
			L.d("AdsMOGO SDK", "记载JS，握手时webview为null");
			return;
		}

		for (int i = 0; i < jsList.size(); i++) {
			String mJs = "javascript:" + jsList.get(i);

			webView.loadUrl(mJs);
		}

		// The id list shrinks to "25" when the service check is false.
		String tUuid = "24,25";

		boolean hasInService = ProUtil
				.hasService((Activity) ((ProConfigInterface) adsMogoConfigInterfaceReference
						.get()).getActivityReference().get());

		if (!hasInService)
			tUuid = "25";

		// The impression and click URLs are copied into JSON arrays for the handshake; missing
		// lists give empty arrays.
		JSONArray jArray = new JSONArray();
		if (adData != null && adData.getImp_url() != null
				&& adData.getImp_url().size() > 0) {

			ArrayList<String> tList = adData.getImp_url();

			for (int i = 0; i < tList.size(); i++)
				jArray.put(tList.get(i));
		}

		JSONArray jArray2 = new JSONArray();
		if (adData != null && adData.getClk_url() != null
				&& adData.getClk_url().size() > 0) {

			ArrayList<String> tList = adData.getClk_url();

			for (int i = 0; i < tList.size(); i++)
				jArray2.put(tList.get(i));
		}

		String width = "";
		String height = "";

		// "300,250" gives width "300" and height "250". A single value leaves both empty. An empty
		// wh gives 320 and 400. With no adData both stay empty.
		if (adData != null) {
			if (!TextUtils.isEmpty(adData.getWh())) {
				String[] ss = adData.getWh().split(",");
				if (ss.length > 1) {
					try {
						width = ss[0];
						height = ss[1];
					} catch (Exception e) {
						width = "320";
						height = "400";
					}
				}
			} else {
				width = "320";
				height = "400";
			}
		}

		// The three templates keep {0} to {9} placeholders for buildHandshakeJs. Only the host
		// part is filled here.
		String surl = "http://ins.";
		String url1 = surl + ProRequestDomain.getSecondDomain()
				+ ProRequestDomain.getThirdDomain()
				+ "/ins/req/{0}/{1}/{2}/{3}/{4}/{5}?mac={6}&imei={7}&androidid={8}{9}";
		String url2 = surl + ProRequestDomain.getSecondDomain()
				+ ProRequestDomain.getThirdDomain()
				+ "/ins/imp/{0}/{1}/{2}/{3}/{4}/{5}?mac={6}&imei={7}&androidid={8}{9}";
		String url3 = surl + ProRequestDomain.getSecondDomain()
				+ ProRequestDomain.getThirdDomain()
				+ "/ins/clk/{0}/{1}/{2}/{3}/{4}/{5}?mac={6}&imei={7}&androidid={8}{9}";

		// The current ration is added as "nid|type", the map is serialized, and the entry is
		// removed again. This separator differs from the "_" used in
		// sendInterstitialRequestResult.
		HashMap nidAndType = RIBInterstitialCount.getNidAndType();
		if (nidAndType == null)
			nidAndType = new HashMap();

		nidAndType.put(getRation().nid + "|" + getRation().type, getRation().nid
				+ "|" + getRation().type);

		String s = ProUtil.nidAndTypeToString(nidAndType);
		nidAndType.remove(getRation().nid + "|" + getRation().type);

		String fullClickUrlFormat = String.format(
				"http://api2.%s%s/clk/{0}/{1}/{2}/{3}",
				ProRequestDomain.getSecondDomain(),
				ProRequestDomain.getThirdDomain());

		String handshake = ProUtil.buildHandshakeJs((Context) ((ProConfigInterface) adsMogoConfigInterfaceReference
				.get()).getActivityReference().get(), tUuid, 6, url1, url2,
				url3, fullClickUrlFormat, s, "" + getRation().type,
				getRation().nid, ((ProConfigInterface) adsMogoConfigInterfaceReference
						.get()).getProConfigCenter().getAppid(),
				((ProConfigInterface) adsMogoConfigInterfaceReference.get())
						.getProConfigCenter().getCountryCode(), jArray,
				jArray2, width, height, "0");

		L.e("AdsMOGO SDK", "握手JS   " + handshake);

		// Loaded last, so the injected scripts are already in place when the handshake runs.
		webView.loadUrl(handshake);
	}

	/**
	 * Shows the prepared ad in one of four ways: popup info dialog, a ProWebView activity for
	 * type-8 video, a floating view for rich media, or a sized full-screen dialog. Every path
	 * except the popup reports the show as succeeded when it completes.
	 */
	@Override
	public void showInterstitialAd() {

		Activity activity = null;
		try {
			activity = (Activity) ((ProConfigInterface) adsMogoConfigInterfaceReference
					.get()).getActivityReference().get();
		} catch (Exception e) {
		}

		// The finishing check is repeated after super.showInterstitialAd(), because the activity
		// may have started finishing while the base class ran.
		if (activity == null || activity.isFinishing())
			return;

		super.showInterstitialAd();

		if (activity.isFinishing())
			return;

		if (isPopup) {
			infoDialog.show(activity, adData.getTitle(), adData.getLogo_h(),
					adData.getLogo_l(), adData.getDesc(), adData.getConfirm(),
					adData.getCancel());
		} else if (adData.getVideoType() == 8) {

			// The video activity finds this adapter again through the cache key passed as
			// adsMogoInterstitialSendCount, and gets the whole parsed ad as a serialized extra.
			InterstitialCacheManager.init();
			String key = toString();
			try {
				InterstitialCacheManager.getAdapterMap().put(key, this);

				Intent intent = new Intent(activity, ProWebView.class);
				Bundle b = new Bundle();
				b.putInt("promptInstall", adData.getPromptInstall());
				b.putSerializable("s2s", adData);
				b.putBoolean("isItl", true);
				b.putString("adsMogoInterstitialSendCount", key);
				intent.putExtras(b);
				activity.startActivity(intent);
			} catch (Exception e) {
				// If the activity cannot start, the key is removed and the request is reported as
				// failed.
				InterstitialCacheManager.getAdapterMap().remove(key);
				Log.e("AdsMOGO SDK",
						"You havn't register ProWebView at AndroidManifest");
				sendInterstitialRequestResult(false);
			}
		} else {
			// The view-based paths need both a built view and parsed data.
			if (webView == null || adData == null)
				return;

			// Rich media hides the close button when the view uses a custom close. A non-zero ach
			// replaces showDuration with ach seconds in milliseconds.
			if (adData.getRm() == 1) {
				boolean isShowClose = true;
				try {
					isShowClose = !((ProRMWebView) webView)
							.getUseCustomClose();
				} catch (Exception e) {
				}

				if (webView != null)
					try {
						if (webView instanceof ProRMWebView)
							((ProRMWebView) webView).onShowFull();
					} catch (Exception e) {
					}

				// 添加定时器
				if (adData.getAch() != 0)
					showDuration = adData.getAch() * 1000;

				dialogHelper = new FloatingVideoView(activity);
				dialogHelper.setAdapter(this);
				dialogHelper.setWebView(webView, isShowClose);
				dialogHelper.show();
				sendInterstitialShowSucceed();

			} else {

				// Screen size and a numeric "w,h" are both required. Any gap reports failure
				// instead of showing.
				int[] sps = ProScreenCalc.getWidthAndHeight(activity);

				if (sps == null || sps.length < 2)
					sendInterstitialRequestResult(false);
				else {

					String imgWAndH = adData.getWh();

					String[] _size = TextUtils.isEmpty(imgWAndH) ? null : imgWAndH.split(",");

					if (_size == null || _size.length < 2)
						sendInterstitialRequestResult(false);
					else {
						boolean isFullScreen = false;

						int s0 = 0;
						int s1 = 0;

						try {
							s0 = Integer.parseInt(_size[0]);
							s1 = Integer.parseInt(_size[1]);
						} catch (Exception e) {
							L.e("AdsMOGO SDK", "get imgWAndH err:" + e);
							sendInterstitialRequestResult(false);
							return;
						}

						float imgW = s0;

						float imgH = s1;

						// adSize 5 selects the scaled full-screen layout; any other size uses the
						// fixed ad size.
						if (adData.getAdSize() == 5)
							isFullScreen = true;
						else
							isFullScreen = false;

						// 添加定时器
						if (adData.getAch() != 0)
							showDuration = adData.getAch() * 1000;

						// The dialog gets the auto-close time and close delay. Its auto-close
						// thread starts only when showDuration is non-zero.
						fullDialog = new ShowFullScreenDialog(activity,
								isFullScreen, showDuration, closeDelay);
						fullDialog.setProAdapter(this);
						boolean isShowCloseBtn = true;
						if (adData.getRm() == 1) { // 即rich_media = 1
							try {
								isShowCloseBtn = !((ProRMWebView) webView)
										.getUseCustomClose();
							} catch (Exception e) {
							}
						}
						if (isFullScreen) {
							if (isHorizontal) {

								// In landscape sps[1] pairs with the image width and sps[0] with
								// the height. The larger ratio is applied to both sides, and one
								// offset is half of one side's overflow.
								double wi = sps[1] / imgW;
								double hi = sps[0] / imgH;
								double far = 0;

								if (wi >= hi)
									far = wi;
								else
									far = hi;

								int ww = (int) (imgW * far);
								int hh = (int) (imgH * far);

								int www = ww - sps[1];
								int hhh = hh - sps[0];

								int xx = 0;
								int yy = 0;
								if (www > hhh)
									yy = hhh / 2;
								else if (hhh > www)
									xx = www / 2;

								fullDialog.showFullAdDialog(webView,
										isShowCloseBtn, ww, hh, xx, yy);

								if (showDuration != 0)
									fullDialog.startThread();
							} else {
								// Portrait cover scaling with screen [720,1280] and a 320x480 ad:
								// ratios 2.25 and 2.67, so the factor is 2.67. That gives 853x1280
								// and an overflow of 133 and 0, so xx = 66 and yy = 0.
								double wi = sps[0] / imgW;
								double hi = sps[1] / imgH;
								double far = 0;

								if (wi >= hi)
									far = wi;
								else
									far = hi;

								int ww = (int) (imgW * far);
								int hh = (int) (imgH * far);

								int www = ww - sps[0];
								int hhh = hh - sps[1];

								int xx = 0;
								int yy = 0;
								if (www > hhh)
									xx = www / 2;
								else if (hhh > www)
									yy = hhh / 2;

								fullDialog.showFullAdDialog(webView,
										isShowCloseBtn, ww, hh, xx, yy);
								if (showDuration != 0)
									fullDialog.startThread();
							}
						} else {
							// Without full screen the ad keeps its own size. In landscape it is
							// passed as (imgH, imgW) and in portrait as (imgW, imgH).
							if (isHorizontal) {
								fullDialog.showFullAdDialog(webView,
										isShowCloseBtn, (int) imgH,
										(int) imgW, true);
								if (showDuration != 0)
									fullDialog.startThread();
							} else {
								int wi = (int) imgW;
								int hi = (int) imgH;
								fullDialog.showFullAdDialog(webView,
										isShowCloseBtn, wi, hi, true);
								if (showDuration != 0)
									fullDialog.startThread();
							}
						}
						// Reached after any of the dialog layouts, so every shown dialog is
						// reported as succeeded.
						sendInterstitialShowSucceed();
					}
				}
			}
		}
	}

}
