/*
 * Fetches a custom ad from a server, turns it into HTML or saved settings, shows it in a WebView
 * and routes taps, impressions and results back to the SDK core. handle() resolves the activity
 * and config from weak references, starts the timeout timer, works out sizes and starts
 * FetchAdThread. requestCustomAd builds a request URL for the ad network type and adType. renderAd
 * validates the parsed ad and posts its HTML to the handler in a LoadHtmlRunnable. Image
 * callbacks, the timeout and validation failures all end in notifyAdResult, which clears the core
 * listener so a result is delivered only once. Taps reach handleClick or showOverlay, which act on
 * linkType.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ch.garmevio.battery.pro.adp.AdLinkOpener;
import ch.garmevio.battery.pro.av.AdSplashView;
import ch.garmevio.battery.pro.av.AdWebView2;
import ch.garmevio.battery.pro.av.ProWebView;
import ch.garmevio.battery.pro.av.ShowInfoDialog;
import ch.garmevio.battery.pro.controller.AdBrowserCache;
import ch.garmevio.battery.pro.controller.AdClickCache;
import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.controller.service.CountService;
import ch.garmevio.battery.pro.encryption.EtmobBase64;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.itl.ProInterstitialCore;
import ch.garmevio.battery.pro.model.obj.Extra;
import ch.garmevio.battery.pro.model.obj.PublicCustomAd;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.mriad.view.ProRMWebView;
import ch.garmevio.battery.pro.splash.ProSplashCore;
import ch.garmevio.battery.pro.util.GetUserInfo;
import ch.garmevio.battery.pro.util.Logger;
import ch.garmevio.battery.pro.util.ProRequestDomain;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.ProUtil;
import ch.garmevio.battery.pro.util.ProUtilTool;
import ch.garmevio.battery.pro.util.RepeatCheck;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class PublicCustomAdapter extends PublicCustomSuperAdapter {

	/**
	 * The ad being served. renderAd, loadHtmlAd and handleClick read its fields directly, so it
	 * must be set before any of them runs.
	 */
	public PublicCustomAd customAd;
	/**
	 * Resolved in handle() from the config interface's weak reference and null until then.
	 * requestCustomAd sends nothing while it is null.
	 */
	Activity activity;
	/**
	 * Both are set in handle(), configCenter2 from configInterface2.getProConfigCenter(), and
	 * almost every method here reads them without a null check.
	 */
	ProConfigInterface configInterface2;
	ProConfigCenter configCenter2;
	

	/**
	 * Set by the first showOverlay call, so OverlayCountThread starts at most once per adapter.
	 */
	boolean jsCounted = false; // 是否已启动计数线程
	/**
	 * buildImpUrl appends this path unformatted, leaving its nine %s slots for whoever formats the
	 * result.
	 */
	String impUrlFormat = "/pclk/%s/%s/%s/%s?cp=%s&imei=%s&anid=%s&mac=%s&uuid=%s";

	// ///////////////// 视图 ///////////////////
	public WebView webView;
	private String urlFormat = "%s://%s.%s.com";
	/**
	 * JavaScript snippets picked in loadHtmlAd and run one by one by sendHandshakeJs, each
	 * prefixed with "javascript:".
	 */
	private List jsList = null;
	// 广告的尺寸
	double adWidth;
	/**
	 * adWidth and adHeight are in screen pixels. handle() starts them at 320x50 converted by
	 * density, renderAd overwrites them when pw and ph are both nonzero, and notifyAdResult resets
	 * them from the configured size for type 16.
	 */
	double adHeight;

	/**
	 * Display density from handle(). Every dp-to-pixel conversion and the adSize request parameter
	 * depend on it, and it stays 0 until handle() runs.
	 */
	double density;

	/**
	 * Created only by notifyAdResult, for successful type 2 ads with isCc set. showOverlay does
	 * nothing while it is null.
	 */
	RelativeLayout adContainer;
	AdSplashView splashView;

	
	/**
	 * Semi-transparent layer holding the confirm button. showOverlay builds it on first use and
	 * then toggles it, and clearCache drops it.
	 */
	RelativeLayout overlayLayout;
	WebView overlayWebView;
	/**
	 * "2" on a horizontal screen and "1" otherwise. requestCustomAd sets it, and renderAd stores
	 * it under "dr" for type 32, so the request must come first.
	 */
	String screenOrientation;

	/**
	 * Built on first use and reused. The hide animation keeps the listener, with the x and y, of
	 * the call that created it.
	 */
	TranslateAnimation hideAnimation;
	TranslateAnimation showAnimation;
	
	/**
	 * Only forwards to the superclass; all real setup waits for handle().
	 */
	public PublicCustomAdapter(ProConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
		Logger.v("AdsMOGO SDK", "start public custom Api Adapter ");
		
	}

	/**
	 * Starts CountService with the ad's package name, the current time, the app id, cid, device
	 * id, country and ration type. It runs only when customAd.al is 1, and never for ration types
	 * 45 or 9.
	 */
	private void startCountService(int adtype) {
		if (customAd.al != 1) {
			return;
		}
		if (adtype == 45 || adtype == 9) {
			return;
		}
		Logger.d("AdsMOGO SDK","start CountService");
		Intent CountService = new Intent(activity, CountService.class);
		CountService.putExtra("package_name", customAd.pn);
		CountService.putExtra("package_time", System.currentTimeMillis());
		CountService.putExtra("appid", configCenter2.getAppid());
		CountService.putExtra("cid", customAd.cid);
		CountService.putExtra("uuid", GetUserInfo.getDeviceID(activity));
		CountService.putExtra("country", configCenter2.getCountryCode());
		CountService.putExtra("adtype", "1");
		CountService.putExtra("type", getRation().type + "");
		CountService.putExtra("actype", "3");
		CountService.putExtra("secondDomain", ProRequestDomain.getSecondDomain());
		activity.startService(CountService);
	}

	// 切换二次确认按钮浮层的显示与隐藏
	void showOverlay(int x, int y) {
		// adContainer exists only after notifyAdResult has wrapped an isCc type 2 ad, so for all
		// other ads this returns at once.
		if (adContainer == null) {
			return;
		}
		// First call only: picks the download GIF when linkType is 2 and the open-page GIF
		// otherwise, in the 640 variant when getPngSize() is 3 and the 320 variant otherwise. Each
		// is looked up first on the classpath, then in the app assets.
		if (overlayLayout == null || adContainer == null) {
			overlayLayout = null;
			overlayLayout = new RelativeLayout(activity);
			overlayLayout.setBackgroundColor(Color.parseColor("#80000000"));
			overlayLayout.setVisibility(View.GONE);
			overlayWebView = null;
			overlayWebView = new WebView(activity);
			overlayWebView.setBackgroundColor(2);
			InputStream resourceAsStream;
			if (customAd != null && customAd.linkType == 2) {
				if (configCenter2.getPngSize() == 3) {
					resourceAsStream = getClass()
							.getResourceAsStream("/ch/garmevio/battery/pro/assets/tow_click_download_btn_640.gif");
					if (resourceAsStream == null) {
						resourceAsStream = ProUtilTool.openAsset(activity, "tow_click_download_btn_640.gif");
					}
				} else {
					resourceAsStream = getClass()
							.getResourceAsStream("/ch/garmevio/battery/pro/assets/tow_click_download_btn_320.gif");
					if (resourceAsStream == null) {
						resourceAsStream = ProUtilTool.openAsset(activity, "tow_click_download_btn_320.gif");
					}
				}
			} else if (configCenter2.getPngSize() == 3) {
				resourceAsStream = getClass()
						.getResourceAsStream("/ch/garmevio/battery/pro/assets/tow_click_open_webview_btn_640.gif");
				if (resourceAsStream == null) {
					resourceAsStream = ProUtilTool.openAsset(activity, "tow_click_open_webview_btn_640.gif");
				}
			} else {
				resourceAsStream = getClass()
						.getResourceAsStream("/ch/garmevio/battery/pro/assets/tow_click_open_webview_btn_320.gif");
				if (resourceAsStream == null) {
					resourceAsStream = ProUtilTool.openAsset(activity, "tow_click_open_webview_btn_320.gif");
				}
			}
			// Copies the stream byte by byte. If both lookups returned null, read() throws
			// NullPointerException, the catch leaves bs null, and the HTML below is built anyway.
			byte[] bs;
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				while (true) {
					int read = resourceAsStream.read();
					if (read == -1) {
						break;
					}
					stream.write(read);
				}
				stream.flush();
				resourceAsStream.close();
				bs = stream.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				bs = null;
			}
			// The image is embedded as a base64 data URI, so the overlay page needs no file or
			// network access. Its 100x38 CSS size matches the 100x38 dp button below.
			String html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} </style><img width='100' height='38' src=\"data:image/jpeg;base64,"
					+ EtmobBase64.encodeToString(bs, 0) + "\" />";
			overlayWebView.loadDataWithBaseURL(null, html, "text/html", null, null);
			overlayWebView.setFocusable(true);
			// The listener gets the position of the tap that opened the overlay.
			overlayWebView.setOnTouchListener(new OverlayTouchListener(this, x, y));
			// The layer is sized to the ad and centered in adContainer. The button sits vertically
			// centered at the right edge, with a 10 pixel right margin, since setMargins takes
			// pixels.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) adWidth, (int) adHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			adContainer.addView(overlayLayout, params);
			int buttonWidth = ProScreenCalc.convertToScreenPixels(100, density);
			int buttonHeight = ProScreenCalc.convertToScreenPixels(38, density);
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
			buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			buttonParams.setMargins(0, 0, 10, 0);
			overlayLayout.addView(overlayWebView, buttonParams);
		}
		// Toggles the overlay. A visible overlay slides out to the right. A hidden one reports the
		// touch, hides the close button and slides in from just past the right edge. For example,
		// density 2 and a 640 pixel container start it 60 + 640 = 700 pixels to the right.
		if (overlayLayout.getVisibility() == View.VISIBLE) {
			if (hideAnimation == null) {
				hideAnimation = new TranslateAnimation(0.0F,
						ProScreenCalc.convertToScreenPixels(30, density) + adContainer.getWidth(), 0.0F, 0.0F);
				hideAnimation.setDuration(200L);
				hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				hideAnimation.setAnimationListener(new OverlayHideListener(this, x, y));
			}
			overlayWebView.startAnimation(hideAnimation);
		} else {
			if (webView != null) {
				((AdWebView2) webView).tracker.reportTouch(x + "," + y, "", getRation().type + "", "2");
			}
			configInterface2.setCloseButtonVisibility(View.GONE);
			overlayLayout.setVisibility(View.VISIBLE);
			if (showAnimation == null) {
				showAnimation = new TranslateAnimation(ProScreenCalc.convertToScreenPixels(30, density)
						+ adContainer.getWidth(), 0.0F, 0.0F, 0.0F);
				showAnimation.setDuration(200L);
				showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			}
			overlayWebView.startAnimation(showAnimation);
		}
		// Native overlay counting runs once, and only while JS counting is off. jsCounted is set
		// even when start() throws, so there is no retry.
		if (!jsCounted && !configCenter2.getIsJsCount()) {
			try {
				new OverlayCountThread(this, x, y).start();
			} catch (Exception e) {
			}
			jsCounted = true;
		}
	}

	// 组合上第二级域名
	private static String buildCusUrl(String url) {

		// nextDouble() is in [0,1) and the cast truncates, so the index is in [0, size). For
		// example, 3 domains and 0.7 give 2.1, so index 2. An empty list makes get(0) throw.
		double selector = new Random().nextDouble()
				* ProRequestDomain.getThirdDomains().size();

		int index = (int) (selector);

		StringBuilder sb = new StringBuilder();
		// Nothing is inserted between the parts, so the domain values must carry their own dots
		// and url its leading slash.
		sb.append("http://").append("cus.").append(ProRequestDomain.getSecondDomain())
				.append(ProRequestDomain.getThirdDomains().get(index))
				.append(url);

		return sb.toString();
	}

	// 根据广告类型生成HTML并展示，开屏广告则保存广告信息
	void renderAd() {
		if (configCenter2 == null) {
			return;
		}
		// 320x50 is the default HTML size for type 2 images. When pw and ph are both nonzero, the
		// HTML size and adWidth/adHeight switch to the ad's own values.
		int width = 320;
		int height = 50;
		if (customAd.pw != 0 && customAd.ph != 0) {
			width = customAd.pw;
			height = customAd.ph;
			adWidth = ProScreenCalc.convertToScreenPixels(customAd.pw, density);
			adHeight = ProScreenCalc.convertToScreenPixels(customAd.ph, density);
		}
		Logger.d("AdsMOGO SDK", "getHtmlPublicAD pw  " + width);
		Logger.d("AdsMOGO SDK", "getHtmlPublicAD ph  " + height);
		Logger.d("AdsMOGO SDK", "getHtmlPublicAD px320  " + adWidth);
		Logger.d("AdsMOGO SDK", "getHtmlPublicAD px50  " + adHeight);
		// Type 16 sizes its HTML from configCenter2's width and height and wraps it in an anchor.
		// Types 1 and 7 share image markup, 2 draws an icon with text, and 6 uses adText as the
		// page itself. The img handlers call the MyJavaScriptInterface that loadHtmlAd registers
		// as "javaScriptInterface".
		if (configCenter2.getAdType() == 16) {
			String html;
			switch (customAd.type) {
				case 1:
					Logger.d("AdsMOGO SDK", "Serving custom type: image");
					if (TextUtils.isEmpty(customAd.imageLink)) {
						Logger.e("AdsMOGO SDK", "image  imageLink is null");
						notifyAdResult(false, null);
						return;
					}
					html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
							+ String.format("<a href='http://www.abcdefg.com'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img></a>",
							configCenter2.getWidth(), configCenter2.getHeight(), customAd.imageLink);
					break;
				case 2: {
					Logger.d("AdsMOGO SDK", "Serving custom type: icon");
					if (TextUtils.isEmpty(customAd.imageLink)) {
						Logger.e("AdsMOGO SDK", "icon imageLink is null");
						notifyAdResult(false, null);
						return;
					}
					if (TextUtils.isEmpty(customAd.adText)) {
						Logger.e("AdsMOGO SDK", "icon adText is null");
						notifyAdResult(false, null);
						return;
					}
					Extra extra;
					// The config data chain may throw, so any exception fails the ad just as a
					// null extra does.
					try {
						extra = configCenter2.adsMogoConfigDataList.getCurConfigData().getExtra();
					} catch (Exception e) {
						Logger.e("AdsMOGO SDK", "icon extra is null:" + e);
						notifyAdResult(false, null);
						return;
					}
					if (extra == null) {
						Logger.e("AdsMOGO SDK", "icon extra is null");
						notifyAdResult(false, null);
						return;
					}
					String bgColor = extra.bgColor;
					String textColor = extra.textColor;
					// Both colors are required and are stored without "#". For example, bgColor
					// "FFFFFF" becomes "#FFFFFF" in the style.
					if (!TextUtils.isEmpty(textColor) && !TextUtils.isEmpty(bgColor)) {
						html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
								+ String.format("<a href='http://www.abcdefg.com'><div style='width:%spx;height:%spx;background-color:%s'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" style='width:44px;height:44px;float:left;padding-bottom:3; padding-left:3; padding-right:6; padding-top:3;' src='%s'></img> <table width=\"267\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr height=\"50\"><td height=\"50\"align=\"left\" style=\"color:%s\">%s</td></tr></table></div></a>",
								configCenter2.getWidth(), configCenter2.getHeight(),
								"#" + bgColor, customAd.imageLink, "#" + textColor, customAd.adText);
					} else {
						Logger.e("AdsMOGO SDK", "icon fgColor or bgColor is null");
						notifyAdResult(false, null);
						return;
					}
					break;
				}
				case 6:
					Logger.d("AdsMOGO SDK", "Serving custom type: html");
					if (TextUtils.isEmpty(customAd.adText)) {
						Logger.e("AdsMOGO SDK", "html adText is null");
						notifyAdResult(false, null);
						return;
					}
					html = customAd.adText;
					break;
				case 7:
					Logger.d("AdsMOGO SDK", "Serving custom type: gif");
					if (TextUtils.isEmpty(customAd.imageLink)) {
						Logger.e("AdsMOGO SDK", "gif imageLink is null");
						notifyAdResult(false, null);
						return;
					}
					html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
							+ String.format("<a href='http://www.abcdefg.com'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img></a>",
							configCenter2.getWidth(), configCenter2.getHeight(), customAd.imageLink);
					break;
				default:
					Logger.e("AdsMOGO SDK", "Unknown custom type!");
					notifyAdResult(false, null);
					return;
			}
			if (TextUtils.isEmpty("mogoHtml")) {
				Logger.e("AdsMOGO SDK", "mogoHtml is null");
				notifyAdResult(false, null);
			} else {
				// The HTML goes to the handler's thread in a LoadHtmlRunnable. With no handler
				// nothing is shown and nothing is reported, so only the timer started in handle()
				// ends the request.
				Handler handler = configInterface2.getHandler();
				if (handler != null) {
					handler.post(new LoadHtmlRunnable(this, html));
				}
			}
		} else if (configCenter2.getAdType() == 32) {
			// Type 32 builds no HTML. The ad's fields go into preferences named appid + "MOGO" +
			// ration type, the same file downloadImage writes imgstate to, and each value is
			// committed on its own. SplashAdRunnable then runs on a new thread.
			SharedPreferences sharedPreferences = activity.getSharedPreferences(configCenter2.getAppid() + "MOGO"
					+ getRation().type, 0);
			sharedPreferences.edit().putString("adt", customAd.adt).commit();
			sharedPreferences.edit().putString("ade", customAd.ade).commit();
			sharedPreferences.edit().putString("link", customAd.link).commit();
			sharedPreferences.edit().putInt("linkType", customAd.linkType).commit();
			sharedPreferences.edit().putString("cid", customAd.cid).commit();
			sharedPreferences.edit().putString("nid", getRation().nid).commit();
			sharedPreferences.edit().putInt("type", getRation().type).commit();
			sharedPreferences.edit().putString("appName", customAd.appName).commit();
			sharedPreferences.edit().putInt("cw", customAd.cW).commit();
			sharedPreferences.edit().putInt("ch", customAd.cH).commit();
			sharedPreferences.edit().putString("dr", screenOrientation).commit();
			sharedPreferences.edit().putString("country", configCenter2.getCountryCode()).commit();
			sharedPreferences.edit().putString("iurl", customAd.impUrlStrings).commit();
			sharedPreferences.edit().putString("curl", customAd.clickUrlStrings).commit();
			new Thread(new SplashAdRunnable(this)).start();
		} else if (configCenter2.getAdType() == 2) {
			String html;
			switch (customAd.type) {
				case 1:
					Logger.d("AdsMOGO SDK", "Serving custom type: image");
					if (TextUtils.isEmpty(customAd.imageLink)) {
						Logger.e("AdsMOGO SDK", "image  imageLink is null");
						notifyAdResult(false, null);
						return;
					}
					// Type 2 drops the anchor. With getAdSize() 3 the image fills 100% of the
					// view; otherwise it uses width and height from above.
					html = configCenter2.getAdSize() == 3
							? "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
							+ String.format("<img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img>",
							"100%", "100%", customAd.imageLink)
							: "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
							+ String.format("<img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img>",
							width, height, customAd.imageLink);
					break;
				case 2: {
					Logger.d("AdsMOGO SDK", "Serving custom type: icon");
					if (TextUtils.isEmpty(customAd.imageLink)) {
						Logger.e("AdsMOGO SDK", "icon imageLink is null");
						notifyAdResult(false, null);
						return;
					}
					if (TextUtils.isEmpty(customAd.adText)) {
						Logger.e("AdsMOGO SDK", "icon adText is null");
						notifyAdResult(false, null);
						return;
					}
					Extra extra;
					try {
						extra = configCenter2.adsMogoConfigDataList.getCurConfigData().getExtra();
					} catch (Exception e) {
						Logger.e("AdsMOGO SDK", "icon extra is null:" + e);
						notifyAdResult(false, null);
						return;
					}
					if (extra == null) {
						Logger.e("AdsMOGO SDK", "icon extra is null");
						notifyAdResult(false, null);
						return;
					}
					String bgColor = extra.bgColor;
					String textColor = extra.textColor;
					if (!TextUtils.isEmpty(textColor) && !TextUtils.isEmpty(bgColor)) {
						// The type 2 icon layout is fixed at 320x50 CSS pixels whatever the ad
						// size.
						html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
								+ String.format("<div style='width:320px;height:50px;background-color:%s'><img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" style='width:44px;height:44px;float:left;padding-bottom:3; padding-left:3; padding-right:6; padding-top:3;' src='%s'></img> <table width=\"267\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tr height=\"50\"><td height=\"50\"align=\"left\" style=\"color:%s\">%s</td></tr></table></div>",
								"#" + bgColor, customAd.imageLink, "#" + textColor, customAd.adText);
					} else {
						Logger.e("AdsMOGO SDK", "icon fgColor or bgColor is null");
						notifyAdResult(false, null);
						return;
					}
					break;
				}
				case 6:
					Logger.d("AdsMOGO SDK", "Serving custom type: html");
					if (TextUtils.isEmpty(customAd.adText)) {
						Logger.e("AdsMOGO SDK", "html adText is null");
						notifyAdResult(false, null);
						return;
					}
					html = customAd.adText;
					break;
				case 7:
					Logger.d("AdsMOGO SDK", "Serving custom type: gif");
					if (TextUtils.isEmpty(customAd.imageLink)) {
						Logger.e("AdsMOGO SDK", "gif imageLink is null");
						notifyAdResult(false, null);
						return;
					}
					html = configCenter2.getAdSize() == 3
							? "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
							+ String.format("<img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img>",
							"100%", "100%", customAd.imageLink)
							: "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
							+ String.format("<img onerror=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img>",
							width, height, customAd.imageLink);
					break;
				default:
					Logger.e("AdsMOGO SDK", "Unknown custom type!");
					notifyAdResult(false, null);
					return;
			}
			if (TextUtils.isEmpty("mogoHtml")) {
				Logger.e("AdsMOGO SDK", "mogoHtml is null");
				notifyAdResult(false, null);
			} else {
				Handler handler = configInterface2.getHandler();
				if (handler != null) {
					handler.post(new LoadHtmlRunnable(this, html));
				}
			}
		} else {
			// Any adType other than 2, 16 or 32 fails at once.
			Logger.e("AdsMOGO SDK", "nonsupport type");
			notifyAdResult(false, null);
		}
	}

	// 随机选择三级域名，拼出展示上报地址
	String buildImpUrl() {
		// Uses the same random domain choice as buildCusUrl and returns the URL with impUrlFormat
		// still unformatted.
		int index = (int) (new Random().nextDouble() * ProRequestDomain.getThirdDomains().size());
		return "http://imp." + ProRequestDomain.getSecondDomain() + ProRequestDomain.getThirdDomains().get(index)
				+ impUrlFormat;
	}

	/**
	 * Downloads and decodes the image, writes it as PNG to the app data directory under
	 * md5(fileName), then recycles the bitmap and records imgstate. The returned Bitmap is already
	 * recycled, so callers can only test it for null and must read the saved file.
	 */
	public final Bitmap downloadImage(String url, String fileName) {
		Bitmap bitmap = null;
		// 默认是失败的
		int imgState = 1;
		SharedPreferences sp = activity.getSharedPreferences(configCenter2.getAppid() + "MOGO" + getRation().type ,Activity.MODE_PRIVATE);
		try {
			URL pictureUrl = new URL(url);
			HttpURLConnection pictureConn = (HttpURLConnection) pictureUrl.openConnection();
			InputStream inputStream = pictureConn.getInputStream();
			// decodeStream gives null for undecodable data, and compress then throws. The catch
			// records imgstate 1 and returns null.
			bitmap = BitmapFactory.decodeStream(inputStream);
			FileOutputStream stream = null;
			String fileNamePath = "/data/data/" + GetUserInfo.getPackageName(activity) + "/" + ProUtilTool.md5(fileName);
			stream = new FileOutputStream(fileNamePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			stream.close();
			inputStream.close();
			bitmap.recycle();
			pictureConn.disconnect();
			imgState = 0;
			Logger.i("AdsMOGO SDK", "splashAD load img ok");
		} catch (Exception e) {
			// The finally block still writes imgstate before this return takes effect.
			imgState = 1;
			Logger.e("AdsMOGO SDK", "splashAD network resource failed");
			e.printStackTrace();
			return null;
		} finally {
			// 将网络图片下载成功与否的结果存入sp表里
			sp.edit().putInt("imgstate", imgState).commit();
		}
		return bitmap;
	}

	/**
	 * Returns the parsed ad, or null. Failure is notified only for an unsupported type or when
	 * building the parameters fails. An empty body, a missing entity and network errors return
	 * quietly and leave the outcome to the timer.
	 */
	public final PublicCustomAd requestCustomAd(String hostActivity, int adtype) {

		DefaultHttpClient httpClient = null;
		HttpGet httpGet = null;

		// This local shadows the field; the result reaches the field only through the caller.
		PublicCustomAd customAd = null;
		String urlPara = "";
		String sign = "";

		if (activity != null) {

			// The density is turned into a URL-friendly string, e.g. 1.5 becomes "1_5" and 2.0
			// becomes "2_0".
			String adSize = density + "";
			StringBuilder sbSize = new StringBuilder(adSize);
			adSize = sbSize.toString().replaceAll("\\.", "_");

			screenOrientation = ProScreenCalc.getScreenIsHorizontal(activity)?"2":"1";
			String int_type="";
			try {
				String appid = configCenter2.getAppid();
				// adType 2, 16 and 32 map to "1", "10" and "12". Any other type leaves "", which
				// only the last urlCustom branch accepts.
				if (configCenter2.getAdType() == 2) {
					int_type ="1";
				} else if(configCenter2.getAdType() == 16) {
					int_type ="10";
				} else if(configCenter2.getAdType() == 32) {
					int_type ="12";
				}
				String country_code = configCenter2.getCountryCode();
				String uuid = GetUserInfo.getDeviceID(activity);
				// app_version holds the network type from getNetworkType.
				String app_version = GetUserInfo.getNetworkType(activity);
				String city = configCenter2.getCityName();
				String imei = GetUserInfo.getImei(activity);
				String anid = GetUserInfo.getAndroidId(activity);
				String mac = GetUserInfo.getIDByMAC(activity);
				// Colons are stripped, e.g. "aa:bb:cc" becomes "aabbcc". A null result would throw
				// here and fail the ad through the outer catch.
				mac = mac.replace(":", "");
				if (TextUtils.isEmpty(city)) {
					city = "n";
				}
				
				// A country code that is not exactly two characters, such as "usa", is replaced
				// with "cn".
				if (TextUtils.isEmpty(country_code) || country_code.length()!=2) {
					country_code = "cn";
				}
				
				// Ration types 45, 27, 48 and 54 each have their own URL templates. 45, 48 and 54
				// fail on an int_type they do not support, and 27 accepts any. All other types use
				// the urlCustom templates.
				if(adtype == 45){
					if (int_type.equals("12")) {
						urlPara = String.format(ProRequestDomain.urlExchange_splash, appid, country_code, int_type, "2",
								app_version, city, uuid, configCenter2.getAdps(), screenOrientation, imei, anid,
								mac);
					} else if (int_type.equals("1")) {
						// priority and retryCount hold the sizes computed in handle(), 320 and 50
						// unless getAdSize() is 3.
						urlPara = String.format(ProRequestDomain.urlExchange, appid, country_code, int_type, "2",
								app_version, city, priority, retryCount, adSize, uuid, imei, anid,
								mac);
					} else {
						Logger.e("AdsMOGO SDK", "nonsupport type");
						notifyAdResult(false,null);
						return null;
					}
				}else if(adtype == 27){
					urlPara = String.format(ProRequestDomain.urlMogo, appid, country_code, hostActivity, int_type, "2",
							app_version, city, uuid, imei, anid, mac);
					// 请求签名，放在请求头里
					sign = ProUtilTool.convertToHex(appid
							+ int_type + country_code
							+ "2" + app_version + uuid
							+ hostActivity + "YOUR_SIGNING_KEY");
				}else if(adtype == 48){
					if (int_type.equals("10")) {
						urlPara = String.format(ProRequestDomain.urlPremium_defind,  
								appid, country_code, hostActivity, int_type, "2", app_version, city,
								configCenter2.getWidth(), configCenter2.getHeight(), uuid, imei, anid, mac);
					} else if (int_type.equals("12")) {
						urlPara = String.format(ProRequestDomain.urlPremium_splash, appid,
								country_code, hostActivity, int_type, "2", app_version, city,
								configCenter2.getWidth(),configCenter2.getHeight(),uuid,configCenter2.getAdps(),screenOrientation,imei, anid,
								mac);
					} else if (int_type.equals("1")) {
						urlPara = String.format(ProRequestDomain.urlPremium, appid,
								country_code, hostActivity, int_type, "2", app_version, city,
								priority, retryCount, adSize, uuid, imei, anid,
								mac);
					}else{
						Logger.e("AdsMOGO SDK", "nonsupport type");
						notifyAdResult(false,null);
						return null;
					}
				}else if(adtype == 54){
					if (int_type.equals("12")) {
						urlPara = String.format(ProRequestDomain.urlRecommend_splash, appid,
								country_code, hostActivity, int_type, "2", app_version, city,
								uuid, configCenter2.getAdps(), screenOrientation, imei, anid,
								mac);
					} else if (int_type.equals("1")) {
						urlPara = String.format(ProRequestDomain.urlRecommend, appid,
								country_code, hostActivity, int_type, "2", app_version, city,
								priority, retryCount, adSize, uuid, imei, anid,
								mac);
					}else{
						Logger.e("AdsMOGO SDK", "nonsupport type");
						notifyAdResult(false,null);
						return null;
					}
				}else if (int_type.equals("10")) {
					urlPara = String.format(ProRequestDomain.urlCustom_defind,  
							appid, country_code, hostActivity, int_type, 
							configCenter2.getWidth(), configCenter2.getHeight(), uuid, imei, anid, mac);
				} else if (int_type.equals("12")) {
					urlPara = String.format(ProRequestDomain.urlCustom_splash, appid,
							country_code, hostActivity, int_type, 
							configCenter2.getWidth(), configCenter2.getHeight(), uuid,
							configCenter2.getAdps(), screenOrientation, imei, anid,
							mac);
				} else {
					urlPara = String.format(ProRequestDomain.urlCustom, appid,
							country_code, hostActivity, int_type,
							priority, retryCount, adSize, uuid, imei, anid,
							mac);
				}

			} catch (Exception e1) {
				Logger.e("AdsMOGO SDK", "getPublicCustom err:" + e1);
				notifyAdResult(false,null);
				return null;
			}
			// Each buildCusUrl call picks its own random domain.
			httpGet = new HttpGet(buildCusUrl(urlPara));
			Logger.i("AdsMOGO SDK", "getAD Url:" + buildCusUrl(urlPara));
			if(adtype == 27){
				httpGet.setHeader("c" , sign);
			}
			
			HttpEntity entity = null;
			try {
				// TIMEOUT_TIME bounds both the connection and each socket read.
				BasicHttpParams param = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(param, TIMEOUT_TIME);
				HttpConnectionParams.setSoTimeout(param, TIMEOUT_TIME);
				httpClient = new DefaultHttpClient(param);
				HttpResponse response = httpClient.execute(httpGet);
				entity = response.getEntity();
				if (entity != null) {
					String jsonString = EntityUtils.toString(entity,
							"UTF-8");
					if (TextUtils.isEmpty(jsonString)) {
						Logger.e("AdsMOGO SDK",
								"PublicCustom jsonString is null");
						return null;
					}
					customAd = parseCustomAd(jsonString);
				} else {
					Logger.e("AdsMOGO SDK", "PublicCustom entity is null");
				}
			} catch (ClientProtocolException error) {
				Logger.e("AdsMOGO SDK",
						"Caught ClientProtocolException in getAd()", error);
			} catch (IOException error) {
				Logger.e("AdsMOGO SDK", "Caught IOException in getAd()",
						error);
			}
		}
		return customAd;
	}

	// 发送点击计数
	public final void sendCountClick() {
		// Native counting runs only while JS counting is off, for types 2 and 16, and is silently
		// skipped once the core has been collected.
		if (!configCenter2.getIsJsCount()) {

			if (configCenter2.getAdType() == 2 || configCenter2.getAdType() == 16) {
				ProCore adsMogoCore = adsMogoCoreReference.get();
				if (adsMogoCore != null) {
					adsMogoCore.countClick(getRation());
				}
			}
		}
		Logger.v("AdsMOGO SDK", "sendCountClick finish");
	}




	public final void loadHtmlAd(String html) {
		// The ad's own ad_js_list takes priority over the config's mogo_js. The shared isJsCount
		// flag is set to match and is read by sendCountClick, showOverlay and the AdWebView2
		// constructor.
		if (customAd.ad_js_list != null && customAd.ad_js_list.size()>0) {
			Logger.e("AdsMOGO SDK", "使用AD中的js");
			
			jsList = customAd.ad_js_list;
			configCenter2.setIsJsCount(true);
		}else if (configCenter2.getMogo_js()!=null && configCenter2.getMogo_js().size()>0) {
			Logger.e("AdsMOGO SDK", "使用getinfo中的js");
			jsList = configCenter2.getMogo_js();
			configCenter2.setIsJsCount(true);
		} else {
			Logger.e("AdsMOGO SDK", "使用之前逻辑发送统计");
			configCenter2.setIsJsCount(false);
		}
		AdWebView2 adView;
		if (activity != null && !TextUtils.isEmpty(html)) {
			
			//RM格式广告
			if(customAd.isRm && customAd.type ==6 && html.indexOf("mraid.js")>0){
				String rmHtml = html.replace("\"mraid.js\"",
						String.format(urlFormat, "\"http","my","adsmogo") +"/SDK/IOS/rm/mogoRM/android_mogo_bridge.js\"></script><script type=\"application/javascript\" src=\""+
								String.format(urlFormat, "http","my","adsmogo") + "/SDK/IOS/rm/mogoRM/android_mraid.js\"");
				ProRMWebView rmWebView = new ProRMWebView(activity,new RMWebViewListener(this),true);
				webView = rmWebView;
				webView.setOnTouchListener(new RMTouchListener(this));
				webView.loadDataWithBaseURL(null, rmHtml, "text/html", "UTF-8", null);
			}else{
				adView = new AdWebView2(activity,configCenter2.getIsJsCount());
				webView = adView;
				webView.setWebViewClient(new AdWebViewClient(this));
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.addJavascriptInterface(new MyJavaScriptInterface(this), "javaScriptInterface");
				// On API 11 and later, setLayerType is found and called by reflection to pick
				// software layering. Any failure is ignored, and the background is made
				// transparent either way.
				if (Build.VERSION.SDK_INT >= 11){
					try
					{
						Method m = webView.getClass().getMethod("setLayerType",  int.class, Paint.class);
						int i = View.class.getField("LAYER_TYPE_SOFTWARE").getInt(View.class);
						m.invoke(webView, i, null); 
					}
					catch (Exception e)
					{
					}
				    webView.setBackgroundColor(Color.TRANSPARENT);
				}else {
					webView.setBackgroundColor(0); // 设置为透明
				}

				webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
				// Type 2 gets CcTouchListener and marks the ration isCc when the ad is isCc, and
				// NormalTouchListener otherwise. Type 16 gets InterstitialTouchListener, and other
				// types get no touch listener.
				if (configCenter2.getAdType() == 2) {
					if (customAd != null) {
						if (!customAd.isCc) {
							webView.setOnTouchListener(new NormalTouchListener(this));
						}else{
							getRation().isCc = true;
							
							webView.setOnTouchListener(new CcTouchListener(this));
						}
					}
				}else if (configCenter2.getAdType() == 16) {
					webView.setOnTouchListener(new InterstitialTouchListener(this));
				}
				
			}
			
		}
	}

	public final void notifyAdResult(boolean isSuccess, ViewGroup adBaseView) {

		// 开屏广告不走此处
		if (configCenter2.getAdType() != 32) {

			// 只有广告成功了，才进行展示上报
			if ( isSuccess && webView != null) {
				if (webView instanceof AdWebView2) {
					((AdWebView2)webView).tracker.reportShow(adBaseView,"", getRation().type+"");
				}
			}
			
			// The timer stops first, and the listener is nulled after reporting, so a later
			// timeout cannot report a second result.
			shoutdownTimer();
			if (adsMogoCoreListener != null) {
				
				// When RIBAdcount is null the listener is kept, so a later call can still report.
				if(RIBAdcount == null){
					Logger.e("AdsMOGO SDK", "RIBAdcount is null");
				}else{
					String cid = "";
					if(customAd != null && !TextUtils.isEmpty(customAd.cid)){
						cid = customAd.cid  ;
					}
					// Records "cid|type", e.g. cid "a1" with type 45 gives "a1|45", and an empty
					// cid gives "|45".
					RIBAdcount.getNidAndType().put(cid + "|" + getRation().type, cid + "|" + getRation().type );
					if (!isSuccess) {
						adsMogoCoreListener.requestAdFail(adBaseView);
					} else {
						if(configCenter2.getAdType() == 16){
							adWidth = ProScreenCalc.convertToScreenPixels(configCenter2.getWidth(), density);
							adHeight = ProScreenCalc.convertToScreenPixels(configCenter2.getHeight(), density);
							adsMogoCoreListener.requestAdSuccess(adBaseView, getRation().type , (int)(adWidth), (int)(adHeight)); 	
						}else if(configCenter2.getAdType() == 2){
							if (!customAd.isCc) {
								adsMogoCoreListener.requestAdSuccess(adBaseView, getRation().type , (int)(adWidth), (int)(adHeight)); 
							}else{
								// An isCc type 2 ad is wrapped in a new centered container, and
								// that container is what showOverlay later draws over.
								adContainer = new RelativeLayout(activity);

								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) adWidth, (int) adHeight);
								params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
								adContainer.addView(adBaseView,params);
								
								adsMogoCoreListener.requestAdSuccess(adContainer, getRation().type , (int)(adWidth), (int)(adHeight));
							}
						}
					}
					
					// 整个广告生命周期只通知一次
					adsMogoCoreListener = null;
				}
			}
		}
		
	}




	public final void handleClick() {

		// ////////////// JS计数 ///////////////
		if (webView != null && customAd != null && customAd.link != null) {
			if(webView instanceof AdWebView2){
				((AdWebView2)webView).tracker.reportClick(customAd.link,"", configCenter2.getAdType()+"");
			}
		} 
		// handleClick stops here when there is no activity.
		if(activity != null){

			
		}else {
			return;
		}

	
		// These link handlers travel to every opener below: the download service, dialogs and
		// AdLinkOpener.
		List<String> pref = configInterface2.getProConfigCenter().adsMogoConfigDataList.getCurConfigData().getLinkHandlers(); 

		// For ad_res_type 8 with a click URL, link is overwritten for good, so later clicks use it
		// as well.
		if (!TextUtils.isEmpty(customAd.ad_res_clkUrl) && customAd.ad_res_type == 8) {
			customAd.link = customAd.ad_res_clkUrl;
		}
		if ( customAd == null || customAd.link == null ) {
			Logger.w("AdsMOGO SDK", "In onInterceptTouchEvent(), but custom.link is null");
			return;
		}
		// For a download link, launchType 2 asks first when getDownloadIsShowDialog() is set, or
		// else starts the download service, counts and closes. Any other launchType opens
		// ShowInfoDialog instead.
		if (customAd.linkType == 2) { // 下载类
			if (webView != null) {
				if(webView instanceof AdWebView2){
					((AdWebView2)webView).tracker.setClickMode(2);
				}
			}
			if (customAd.launchType == 2 ) {
				if (configInterface2.getDownloadIsShowDialog()) {

						String title ;
						String message;
						String button1String;
						String button2String;
						
						// The dialog is in Chinese when the country code is "cn", ignoring case,
						// and in English otherwise.
						if (configCenter2.getCountryCode().equalsIgnoreCase("cn")){
						    title =  "提示";
					        message = "确定要下载吗?";
					        button1String = "确认";
					        button2String = "取消";
						} else {
						    title = "Message";
						    message = "Are you sure you want to download?";
						    button1String = "OK";
						    button2String = "Cancel";
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(message)
								.setTitle(title)
								.setPositiveButton(button1String, new DownloadConfirmListener(this,pref))
								.setNegativeButton(button2String, new DownloadCancelListener(this));

						builder.create();
						builder.show();
					if (webView != null) {
						if(webView instanceof AdWebView2){
							((AdWebView2)webView).tracker.reportDownload("", getRation().type+"", customAd.appName, customAd.promptInstall+"");
						}
					}
				} else {
					ProUtilTool.startUpdateService(customAd.promptInstall,
							customAd.link, customAd.appName, activity,customAd.cpapkg,customAd.cpaiurl,customAd.cparurl,customAd.cpadurl,pref);
					sendCountClick();
					//发送下载计数
					startCountService(getRation().type);
					onClose();
				}
			
			}else{
				// 信息框类下载
				Configuration configuration = activity.getResources().getConfiguration();
				// isVerticalFlag is true in landscape and stays false for portrait and undefined
				// orientations.
				boolean isVerticalFlag = false;
				if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
					isVerticalFlag = true;
				}else if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
					isVerticalFlag = false;
				}
				 new ShowInfoDialog(activity,customAd.iconLink,customAd.appName,customAd.appDes,customAd.imageUrlList,customAd.link,customAd.promptInstall,
						 customAd.cpapkg,customAd.cpaiurl,customAd.cparurl,customAd.cpadurl,isVerticalFlag,configCenter2.getPngSize(),new InfoDialogListener(this),pref).show();
				 if (webView != null) {
					if(webView instanceof AdWebView2){
						((AdWebView2)webView).tracker.reportDownload("", getRation().type+"", customAd.appName, customAd.promptInstall+"");
					}
				 }
				 startCountService(getRation().type);
			}
			
		} else if (customAd.linkType == 1) {
			if (webView != null) {
				if(webView instanceof AdWebView2){
					((AdWebView2)webView).tracker.setClickMode(1);
				}
			}
			
			// 网页类，在内置浏览器中打开
			
			AdBrowserCache.init();

			// The adapter is stored in both caches under its toString() key, and the same key is
			// passed in the bundle as "sendClickSingleton". On failure only the browser cache
			// entry is removed and the link goes to AdLinkOpener.
			AdClickCache.init();
			String sendClick = this.toString();
			try{
			AdBrowserCache.getAdapterMap().put(sendClick, this);
			AdClickCache.getAdapterMap().put(sendClick, this);
			Intent httpIntent = new Intent(activity, ProWebView.class);
		
			Bundle bundle = new Bundle();

			bundle.putString("link", customAd.link);
			bundle.putString("sendClickSingleton", sendClick);
			httpIntent.putExtras(bundle);
			activity.startActivity(httpIntent);
			sendCountClick();
			}catch (Exception e) {
				AdBrowserCache.getAdapterMap().remove(sendClick);
				if (webView != null) {
					if(webView instanceof AdWebView2){
						((AdWebView2)webView).tracker.setClickMode(2);
					}
				}
				 AdLinkOpener.open(activity,pref,customAd.link);       
				 sendCountClick();
			}
		} else if(customAd.linkType == 7){
			//打开第三方应用
			if (webView != null) {
				if(webView instanceof AdWebView2){
					((AdWebView2)webView).tracker.setClickMode(2);
				}
			}
			// linkType 7 counts the click before launching. A link containing ":\\" opens as a
			// VIEW intent; otherwise launchPackageName is launched. A failure shows a toast.
			sendCountClick();
			try{
				Uri uri = Uri.parse(customAd.link);
				if (customAd.link.contains(":\\")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");    
					intent.setData(uri);    
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}else {
					Intent intent = activity.getPackageManager().getLaunchIntentForPackage(launchPackageName);
					activity.startActivity(intent);
				}
			}catch (Exception e) {
				Logger.w("AdsMOGO SDK", "onclick open activity err:"+e);
				Toast.makeText(activity, "打开应用失败", Toast.LENGTH_SHORT).show();
			}
			
		}
		else {
			if (webView != null) {
				if(webView instanceof AdWebView2){
					((AdWebView2)webView).tracker.setClickMode(2);
				}
			}
			// The remaining types are 3 dial, 4 video, 5 audio, and anything else goes through
			// AdLinkOpener. The click is counted only if starting it did not throw.
			Uri uri = Uri.parse(customAd.link);
			
			try{			
				if(customAd.linkType == 3){
					Intent it = new Intent(Intent.ACTION_DIAL, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(it);
				}else if(customAd.linkType == 4){//打开视频
					 Intent intent = new Intent();
					 intent.setAction(android.content.Intent.ACTION_VIEW);
					 intent.setDataAndType(uri, "video/*");
					 activity.startActivity(intent);
				}else if(customAd.linkType == 5){
					 Intent intent = new Intent();
					 intent.setAction(android.content.Intent.ACTION_VIEW);
					 intent.setDataAndType(uri, "audio/*");
					 activity.startActivity(intent);
					
				}else{
					 AdLinkOpener.open(activity,pref,customAd.link);
				}
				sendCountClick();
			}catch(Exception ex){
				Logger.w("AdsMOGO SDK", "onclick open activity err:"+ex);
			}
			
		}
	}

	@Override
	public final void onLoad() {
		// A loaded page counts the same way as a click, through sendCountClick.
		sendCountClick();
	}

	@Override
	public void handle() {
		// Each missing dependency before the timer starts returns without notifying, so such a
		// request ends with no result at all.
		configInterface2 = adsMogoConfigInterfaceReference.get();
		if (configInterface2 == null) {
			return;
		}

		WeakReference<Activity> weakReference = configInterface2.getActivityReference();
		if (weakReference == null) {
			return;
		}

		activity = weakReference.get();

		if (activity == null) {
			return;
		} else if (activity.isFinishing()) {
			return;
		}
		// 确保scheduler不为null
		if (configInterface2.getScheduler() == null) {
			return;
		}
		configCenter2 = configInterface2.getProConfigCenter();
		
		
		
		if (configCenter2 == null ) {
			return;
		}
		
		// The timeout covers the HTTP timeout plus 8000 ms for rendering and image loading.
		startTimer(TIMEOUT_TIME + 8000);
		
      
		density = ProScreenCalc.getDensity(activity);
		adWidth = ProScreenCalc.convertToScreenPixels(320, density) ;
		adHeight = ProScreenCalc.convertToScreenPixels(50, density);
		
		// With getAdSize() 3, priority becomes the first display dimension in dp and retryCount
		// 15.6% of it. For example, 1080 pixels at density 3 gives 360, and (int)(168.48) = 168,
		// then 168 / 3 = 56.
		if(configCenter2.getAdSize() == 3){
			int[] displays = ProScreenCalc.getWidthAndHeight(activity);
			if(displays.length>1)
			{
				priority =  (int) (displays[0] / density);
				retryCount =   (int) (displays[0] * 0.156) ;
				retryCount =  (int) ( retryCount / density) ;
			}
			else{
				priority =  320;
				retryCount =  50;
			}
		}else{
			priority =  320;
			retryCount =  50;
		}
		
		// Type 32 stops the timer, builds AdSplashView and posts SplashInitRunnable, then still
		// falls through to start the fetch thread.
		if (configCenter2.getAdType() == 32) {
			shoutdownTimer();
			final Handler handler = configInterface2.getHandler();

			if (handler == null) {

				return;
			}
			final ProSplashCore splashCore = adsmogosplashCoreReference.get();
			
			if (splashCore == null || getRation() == null) {
				return;
			}
			splashView = new AdSplashView(configCenter2.getView(),configCenter2.getCustomView(), configCenter2.getAppid()
					+ "MOGO",getRation().type, activity ,adsMogoCoreListener ,splashCore ,RIBAdcount,configInterface2);
		
			handler.post(new SplashInitRunnable(this));

		}
		// i records that the thread could not be started, so failure is reported once after the
		// try.
		int i = 0;
		try {

			// 子线程请求广告
			Thread thread = new Thread(new FetchAdThread(this));
			thread.start();
		} catch (Exception e) {
			i = 1;
			e.printStackTrace();
		}
		
		if (i != 0) {
			notifyAdResult(false,null);
		}
	}

	@Override
	public Ration click() {
		// Always null.
		return null;
	}

	@Override
	public void finish() {
		// Drops both listeners so nothing is reported after finish.
		adsMogoCoreListener = null;
		adsMogoInterstitialCloseedListener = null;
		Logger.e("AdsMOGO SDK","Ad Finished");
	}

	/**
	 * 超时后按请求失败处理
	 */
	@Override
	public void requestTimeOut() {
		Logger.e("AdsMOGO SDK", "html img load time out");
		// webView may still be null here, for example when the ad never got past renderAd.
		notifyAdResult(false,webView);
	}

	// 注入统计js并发送握手js
	public final void sendHandshakeJs(){
		// Runs every stored snippet as a javascript: URL, then sends one handshake script built
		// from the ad's data.
		if(webView != null){
			if(jsList != null && jsList.size() >0){
				for(int i=0;i<jsList.size();i++){
					String url = "javascript:"+ jsList.get(i);
					webView.loadUrl(url);
				}
			}
			// Reports "24,25" when ProUtil.canScanApps allows it and "25" otherwise.
			String connectType = ProUtil.canScanApps(activity) ? "24,25" : "25";
			
			JSONArray impUrl= new JSONArray();
			try{		
				// A null list throws inside the try and leaves an empty array.
				if(customAd != null && customAd.impUrls.size()>0){
					List<String> impUrls = customAd.impUrls;
					for(int i=0;i<impUrls.size();i++){
						impUrl.put(impUrls.get(i));
					}
				}	
			}catch(Exception e){}
			
			JSONArray clickUrl= new JSONArray();
			try{		
				if(customAd != null && customAd.clickUrls.size()>0){
					List<String> clickUrls = customAd.clickUrls;
					for(int i=0;i<clickUrls.size();i++){
						clickUrl.put(clickUrls.get(i));
					}
				}	
			}catch(Exception e){}
			
			
			
			// Sizes are sent as double strings, e.g. "640.0".
			String h = adHeight+"";
			String w = adWidth+ "";
			String ic = "";
			String isClick = "0";
			if(customAd != null && !TextUtils.isEmpty(customAd.cid)){
				ic  =  customAd.cid  ;
			}			
			// isClick becomes "3" only for a download link with launchType 1.
			if(customAd.linkType == 2 && customAd.launchType ==1){
				isClick = "3"; 
			}
			String m = "";
			
				// This ad's "cid|type" key is added only while the map is encoded, then removed.
				// When the shared map is null, a fresh map is used and shared state is not
				// touched.
				HashMap<String, String> nidAndType = RIBAdcount.getNidAndType();							
				if (nidAndType == null) {
					nidAndType   = new HashMap<String,String>();
				}
				
				nidAndType.put(ic + "|" + getRation().type, ic + "|" + getRation().type);
				
				m = ProUtil.encodeNidAndType(nidAndType);		
				
				nidAndType.remove(ic + "|" + getRation().type);
			
			int imgType = 1;
			// imgType 10 is for type 16 and 1 for everything else.
			if(this.configCenter2.getAdType() == 16){
				imgType = 10;
			}else if(this.configCenter2.getAdType() == 2){
				imgType = 1;
			}
			String appid = configCenter2.getAppid();
			String country = configCenter2.getCountryCode();
			String jsStr  = ProUtil.buildHandshakeJs(activity,connectType,imgType,ProUtil.getAnid(),ProUtil.getAnid(),ProUtil.getSdkInfo(), "",m,getRation().type+"",ic ,appid,country,impUrl,clickUrl,w,h,isClick);
			
			Logger.e("AdsMOGO SDK", "握手JS   "+  jsStr);	
			webView.loadUrl(jsStr);
		
		}else{
			Logger.d("AdsMOGO SDK", "记载JS，握手时webview为null");
			
		}
	}

	@Override
	public void clearCache() {
		// Clears and drops the WebView and overlay before the superclass cleanup, so a later
		// showOverlay builds a new layer.
		if(null != webView){
			webView.clearCache(true);
			webView.clearView();
			webView = null;
		}
		if (null != overlayLayout) {
			overlayLayout.setVisibility(View.GONE);
			overlayLayout = null;
		}
		super.clearCache();
	}

	@Override
	public final void onClose() {
		 // Only ads with a package name that are not isExtend are checked, and the result of
		 // isAppRepeated is not used.
		 if (customAd != null) {
			 
			if(!TextUtils.isEmpty(customAd.pn)){
				if(!customAd.isExtend){
					RepeatCheck.isAppRepeated(activity, customAd.pn);
				}
			}
		}
	}

	@Override
	public boolean onClickCloseButton() {
		// Defers to the interstitial core; returns false once it has been collected.
		ProInterstitialCore interstitialCore = adsMogoInterstitialCoreReference.get();
		if (interstitialCore != null) {
			return interstitialCore.onCloseButtonClicked();
		}
		return false;
	}

	@Override
	public void openMogoBrowser() {
		// Browser lifecycle events reach the tracker only when the view is an AdWebView2.
		if (webView != null) {
			if(webView instanceof AdWebView2){
				((AdWebView2)webView).tracker.onBrowserOpen();
			}
		}
		
	}

	@Override
	public void mogoBrowserFinish() {
		if (webView != null) {
			if(webView instanceof AdWebView2){
				((AdWebView2)webView).tracker.onBrowserFinish();
			}
		}
	}


	@Override
	public void mogoBrowserClose() {
		if (webView != null) {
			if(webView instanceof AdWebView2){
				((AdWebView2)webView).tracker.onBrowserClose();
			}
		}
	}

	@Override
	public void mogoBrowserJump() {
		if (webView != null) {
			if(webView instanceof AdWebView2){
				((AdWebView2)webView).tracker.onBrowserJump();
			}
		}
	}


	
}
