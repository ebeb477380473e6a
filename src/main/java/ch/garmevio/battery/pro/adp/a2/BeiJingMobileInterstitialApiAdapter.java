/*
 * Runs one interstitial ad from request to click. handle() checks the config and activity,
 * schedules a RequestTimeoutTask and arms a timer, and stores configInterface and configCenter;
 * later methods read these without reloading them, so handle() must run first. parseAdInfo turns a
 * JSON response into a BeiJingMobileAdInfo, and buildSign makes the MD5 request signature.
 * loadAdWebView puts the ad HTML in a WebView, whose script reports image load success or failure
 * through MyJavaScriptInterface. showInterstitialAd shows that WebView in a full-screen dialog and
 * fires the display trackers. performClick fires the click trackers once, then opens the target
 * based on the click type.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.av.ProWebView;
import ch.garmevio.battery.pro.av.ShowFullScreenDialog;
import ch.garmevio.battery.pro.controller.ClickAdapterCache;
import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.itl.ProInterstitialCore;
import ch.garmevio.battery.pro.model.obj.BeiJingMobileAdInfo;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.TaskScheduler;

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

public class BeiJingMobileInterstitialApiAdapter extends ProAdapter{
	/**
	 * Built in loadAdWebView, handed to the dialog in showInterstitialAd, and dropped by
	 * clearCache.
	 */
	WebView webView;
	ProConfigInterface configInterface;  
	ProConfigCenter configCenter;
	private ShowFullScreenDialog fullScreenDialog;
	
	public BeiJingMobileInterstitialApiAdapter(ProConfigInterface configInterface,
			Ration ration) {
		super(configInterface, ration);

	}

	@Override
	public Ration click() {
		return null;
	}

	/**
	 * Parsed ad for the current request; most reads check it for null before use.
	 */
	BeiJingMobileAdInfo adInfo = null;

	/**
	 * Walks data.ad[0].creative and returns null on any JSONException, including a missing key.
	 * Display types 1 and 4 read img, 3 reads body, and 2 reads text.adtext, icon.iconurl and
	 * backgroundcolor; other types set no content field.
	 */
	static BeiJingMobileAdInfo parseAdInfo(String strData)
	{
		BeiJingMobileAdInfo mobileAdInfo = new BeiJingMobileAdInfo();
		try {
			JSONObject jsonObject = new JSONObject(strData); // 总的JSONObject

			JSONObject dataJSONObject = jsonObject.getJSONObject("data"); //data节点

			JSONArray jsonArray = dataJSONObject.getJSONArray("ad"); //ad节点

			JSONObject jsonCreative = ((JSONObject)jsonArray.get(0)).getJSONObject("creative"); //ad节点的子节点
		
			int adType = jsonCreative.getJSONObject("displayinfo").getInt("type"); //如果这个字段是1，是图片，4是图片。
			mobileAdInfo.setAd_type(adType);
			JSONObject displayinfoObj = jsonCreative.getJSONObject("displayinfo");
			if(adType == 1){
			
				mobileAdInfo.setImg(displayinfoObj.getString("img"));
				
			} else if(adType == 4)
			{
		
				mobileAdInfo.setImg(displayinfoObj.getString("img"));
				
			} else if (adType == 3) {
				mobileAdInfo.setBody(displayinfoObj.getString("body"));
				
			} else if(adType == 2){
				
				String adtext = displayinfoObj.getJSONObject("text").getString("adtext");
				String iconurl = displayinfoObj.getJSONObject("icon").getString("iconurl");
				String backgroundcolor = displayinfoObj.getString("backgroundcolor");
				mobileAdInfo.setBackgroundcolor(backgroundcolor);
				mobileAdInfo.setAdtext(adtext);
				mobileAdInfo.setIconurl(iconurl);

			}
			
			//clicks
			JSONArray click_count = jsonCreative.getJSONObject("trackers").getJSONArray("clicks");
			for (int i = 0; i < click_count.length(); i++) {
				JSONObject click_count_Object = (JSONObject)click_count.get(i);
				JSONArray temp = click_count_Object.getJSONArray("urls");
				for (int j =0; j < temp.length(); j++) {
					mobileAdInfo.getClick_count().add(temp.getString(j));
				}
			}
			//display
			JSONArray display_count = jsonCreative.getJSONObject("trackers").getJSONObject("display").getJSONArray("urls");
			for (int i = 0; i < display_count.length(); i++) {
				mobileAdInfo.getDisplay_count().add(display_count.getString(i));
			}
			// Only the first clkinfos entry is used. Its type decides which fields are read, and
			// performClick later branches on the same value.
			JSONObject clkinfoObj = (JSONObject)jsonCreative.getJSONArray("clkinfos").get(0);
			int clickType = clkinfoObj.getInt("type");
			mobileAdInfo.setClick_type(clickType);	
			if (clickType == 1) {
				mobileAdInfo.setUrl(clkinfoObj.getString("url"));
			} else if(clickType == 2){
				mobileAdInfo.setAppname(clkinfoObj.getString("appname"));
				mobileAdInfo.setUrl(clkinfoObj.getString("url"));			
				
				
			} else if (clickType == 3) {
				// For type 3 the phone number becomes a tel: URI so it can be opened like any
				// other link.
				mobileAdInfo.setUrl( "tel:" + clkinfoObj.getString("tel"));		
				
			} else if (clickType == 4) {
				mobileAdInfo.setUrl(clkinfoObj.getString("url"));
				
			}else if (clickType == 5) {
				mobileAdInfo.setSms_tel(clkinfoObj.getString("tel"));
				mobileAdInfo.setSms_text(clkinfoObj.getString("text"));
				
			}else if (clickType == 6) {
				mobileAdInfo.setUrl(clkinfoObj.getString("url"));
				
			}else if (clickType == 7) {
				mobileAdInfo.setUrl(clkinfoObj.getString("url"));
				
			} 
			
		} catch (JSONException e) {
			e.printStackTrace();
			mobileAdInfo = null;
		}
		return mobileAdInfo;
	}
	
	//参数按键排序后拼接，再加上密钥，计算MD5签名
		public static String buildSign(HashMap<?, ?> params, String secureKey) {
			// The TreeMap sorts keys in natural order, and keys and values are cast to String. So
			// {b=2, a=1} with key "k" becomes "a=1b=2k", with no separator between pairs.
			Map<Object, Object> sortedParams = new TreeMap<Object, Object>(params);
			Set<Map.Entry<Object, Object>> entrys = sortedParams.entrySet();
			StringBuilder basestring = new StringBuilder();
			for (Map.Entry<Object, Object> entry : entrys) {
				basestring.append((String)entry.getKey()).append("=")
						.append((String)entry.getValue());	
			}
		
			basestring.append(secureKey);
			MessageDigest md;
			byte[] oneway = null;
			try {
				md = MessageDigest.getInstance("MD5");
				oneway = md.digest(basestring.toString().getBytes("UTF-8"));
			} catch (GeneralSecurityException ex) {
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			StringBuilder hexString = new StringBuilder();
			// Each byte is masked to 0..255 and padded to two hex digits, so 0x0A becomes "0a"
			// rather than "a". The result is 32 lowercase hex characters.
			for (int i = 0; i < oneway.length; i++) {
				String hex = Integer.toHexString(0xFF & oneway[i]);
				if (hex.length() == 1) {
					hexString.append("0");
				}
				hexString.append(hex);
			}
			
			String scrReturn = hexString.toString();
			return scrReturn;
		}

	public String dispatchUrlFormat = 
			"http://app.4mp.cn/dispatch?key=%s&plat=%s&appid=%s&packagename=%s&uuid=%s&client=%s&operator=%s&adspacetype=%s&ip=%s&os_version=%s&aw=%s&ah=%s&timestamp=%s&sign=%s&density=%s&pw=%s&ph=%s";
	
	
	@Override
	public void handle() {
		L.d("AdsMOGO SDK", "BeiJingMobile API");
		// Each early return below ends handle() without reporting any request result.
		configInterface = (ProConfigInterface) adsMogoConfigInterfaceReference
				.get();
		if(configInterface == null) return;
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		if(activityReference == null || activityReference.get() == null) return;
		TaskScheduler taskScheduler = configInterface.getScheduler();
	    if(taskScheduler == null) return;
	    configCenter = configInterface.getProConfigCenter();
		if(configCenter == null) return;
		// Reset on every request so the click trackers of the new ad fire once.
		clickReportPending = true;

		if (configCenter.getAdType() == 128) {
			// When the ad type is 128, the timer gets 15000 ms more than TIMEOUT_TIME.
			startTimer(TIMEOUT_TIME + 15000);
		}
		// The request runs as a task with zero delay. If schedule returns true, the request is
		// reported as failed at once.
		if (taskScheduler.schedule(new RequestTimeoutTask(this), 0,
				TimeUnit.SECONDS)) {
			sendInterstitialRequestResult(false);
		}

	}

	//创建WebView并加载广告HTML
	void loadAdWebView(String html) {
		// A missing or collected activity is reported as a failed request, so the caller is not
		// left waiting.
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		if(activityReference == null) {
			sendInterstitialRequestResult(false);
			return;
		}
		Activity activity = activityReference.get();
		if(activity == null) {
			sendInterstitialRequestResult(false);
			return;
		}
		webView = new WebView(activity);
		// Script is needed because the ad HTML reports image load through the interface below. The
		// name "javaScriptInterface" must match what the script calls.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.addJavascriptInterface(new MyJavaScriptInterface(this),
				"javaScriptInterface");
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		webView.setScrollBarStyle(33554432);
		webView.setWebViewClient(new AdWebViewClient(this, (byte) 0));
		// Only display type 3 ads, which carry an HTML body, get the touch listener.
		if (adInfo != null && adInfo.getAd_type() == 3) {
			webView.setOnTouchListener(new AdTouchListener(this));
		}
	}
	
		/**
		 * Fixed size passed to the dialog in showInterstitialAd; nothing here changes it.
		 */
		private int displayWidth = 480;
		private int displayHeight = 700;

	
	@Override
	public void finish() {
	}

	@Override
	public void requestTimeOut() {
		// Runs the base timeout handling first, then reports this request as failed.
		super.requestTimeOut();
		sendInterstitialRequestResult(false);
		L.e("AdsMOGO SDK", "BeiJingMobile API time out");
	}

	@Override
	public void showInterstitialAd() {
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		
		if(activityReference != null) {
		Activity activity = activityReference.get();
			// If the activity is gone or finishing, nothing is shown and no show success is sent.
			if(activity != null && !activity.isFinishing()) {
				super.showInterstitialAd();
				fullScreenDialog = new ShowFullScreenDialog(
						activity, false, 0, 1);
				fullScreenDialog.setProAdapter(this);
				fullScreenDialog.showFullAdDialog(webView, true, displayWidth,
						displayHeight, true);
				// Display trackers fire every time the ad is shown, not just the first time.
				if (adInfo != null && adInfo.getDisplay_count().size() > 0) {
					new UrlReportThread(this, adInfo.getDisplay_count()).start();
				}
				sendInterstitialShowSucceed();
			}
		}
	}

	/**
	 * Cleared after the first click report so repeat clicks on the same ad do not report again.
	 */
	private boolean clickReportPending = true;
	
	/**
	 * 处理广告点击：首次点击时上报点击地址，再按点击类型打开目标
	 */
	public final void performClick() {
		 WeakReference<Activity> activityReference = configInterface.getActivityReference();
		 if(activityReference != null) {
			 Activity activity = activityReference.get();
			 if(activity != null) {
				 // With ad type 128 the interstitial closes before the click target opens.
				 if(configCenter.getAdType() ==  128) {
						closeInterstitialAD();
				}
				if (activity != null) {
					if(adInfo != null && adInfo.getClick_count().size() > 0 && clickReportPending) {
						UrlReportThread urlReportThread = new UrlReportThread(this, adInfo.getClick_count());
						urlReportThread.start();
						clickReportPending = false;
					}
					// Types 5, 4 and 6 open SMS, video or audio intents and count the click at
					// once; a failed start is only logged.
					if (adInfo != null && adInfo.getClick_type() == 5) {
						countClick();
						try {
				    		Uri smsToUri = Uri.parse("smsto:" + adInfo.getSms_tel());
							Intent sendIntent = new Intent(
									Intent.ACTION_SENDTO, smsToUri);
							sendIntent.putExtra("sms_body", adInfo.getSms_text());
							activity.startActivity(sendIntent);
						} catch (Exception e) {
								L.w(
										"AdsMOGO SDK",
										"beiJingMoblie API send sms error ", e);
						}

					} else if (adInfo != null && adInfo.getClick_type() == 4) {
						countClick();
						try {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(adInfo.getUrl());
							intent.setDataAndType(content_url, "video/*");
							activity.startActivity(intent);
						} catch (Exception e) {

							L.w(
									"AdsMOGO SDK",
									"beiJingMoblie API video error ", e);
						}

					} else if (adInfo != null && adInfo.getClick_type() == 6) {
						countClick();
						try {
							Intent it = new Intent();
							it.setAction(Intent.ACTION_VIEW);
							Uri data = Uri.parse(adInfo.getUrl());
							it.setDataAndType(data, "audio/*");
							activity.startActivity(it);
						} catch (Exception e) {

							L.w(
									"AdsMOGO SDK",
									"BeiJingMobile API audio error ", e);
						}
					} else {

						// All other click types open ProWebView. The adapter is cached under its
						// toString() key, and that key travels in the bundle as
						// "sendClickSingleton". This path does not count the click here;
						// onPageComplete counts it.
						ClickAdapterCache.init();
						String singleton = this.toString();

						try {
							Intent intent = new Intent(activity,
									ProWebView.class);
							Bundle bundle = new Bundle();
							bundle.putString("link", adInfo.getUrl());
							ClickAdapterCache.getCache().put(singleton, this);
							bundle.putString(
									"sendClickSingleton",
									singleton);
							intent.putExtras(bundle);
							activity.startActivity(intent);

						} catch (Exception e) {

							// If ProWebView cannot start, the cache entry is removed, the URL
							// opens in a browser, and the click is counted here instead.
							ClickAdapterCache.getCache().remove(singleton);
							Intent it = new Intent(); // 启动浏览器
							it.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(adInfo.getUrl());
							it.setData(content_url);
							activity.startActivity(it);
							countClick();
						}
					}
				}
				 
			 }
		 }

	}
	public final class MyJavaScriptInterface {
		final BeiJingMobileInterstitialApiAdapter adapter;
		public MyJavaScriptInterface(BeiJingMobileInterstitialApiAdapter adapter) {
			this.adapter = adapter;
		}
		@android.webkit.JavascriptInterface
		public final void adsmogoImageOnload() {
			// Image load is the success signal for the request, not the end of the HTML load.
			adapter.sendInterstitialRequestResult(true);
		}
		@android.webkit.JavascriptInterface
		public final void adsmogoImageOnError() {
			L.e("AdsMOGO SDK", "image err");
			adapter.sendInterstitialRequestResult(false);
		}
	}

	@Override
	public boolean onClickCloseButton() {
		// Returns false when the interstitial core has been collected; otherwise the core decides.
		boolean mBoolean = false;
       ProInterstitialCore core = (ProInterstitialCore) adsMogoInterstitialCoreReference.get();
       if(core != null) {
    	   mBoolean = core.canCloseOnClick();
       }
		return mBoolean;
	}

	@Override
	public void closeInterstitialAD() {
		super.closeInterstitialAD();
		L.d("AdsMOGO SDK", "BeiJingMobile closeInterstitialAD");
		// The dialog exists only after showInterstitialAd, so closing before the ad is shown skips
		// this step.
		if(fullScreenDialog != null){
			fullScreenDialog.closeDialog();
		}
	}

	@Override
	public void onPageComplete() {
		// Counts clicks that were opened in ProWebView.
		countClick();
	}

	private void countClick() {
		// Ad type 2 counts through ProCore and 128 through the interstitial core; any other type
		// counts nothing.
		if (configCenter.getAdType() == 2) {
			if (adsMogoCoreReference != null) {
				ProCore adsMogoCore = (ProCore) adsMogoCoreReference.get();
				if (adsMogoCore != null) {
					adsMogoCore.countClick(getRation());
				}
			}
			
		} else if (configCenter.getAdType() == 128) {

			if (adsMogoInterstitialCoreReference != null) {
				ProInterstitialCore adsMogoInterstitialCore = (ProInterstitialCore) adsMogoInterstitialCoreReference.get();
				if (adsMogoInterstitialCore != null) {
					adsMogoInterstitialCore
							.countClick(getRation());
				}
			}
		}
	}

	@Override
	public void clearCache() {
		// Drops the reference only; the WebView is not destroyed here.
		if(webView != null){
			webView = null;
		}
	}

}
