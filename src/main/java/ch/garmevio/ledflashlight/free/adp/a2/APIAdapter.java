/*
 * Requests a banner over HTTP and shows the returned HTML in a WebView, then reports the outcome
 * to the core listener. handle gathers the activity, scheduler and config center and rejects every
 * ad type except 2. It then starts an extended timer, works out the banner size in pixels, reads
 * the WebView user agent and schedules RequestTask2. The static helpers take the adapter as an
 * argument, so tasks running outside the instance can parse, show, open links and report.
 * notifyResult reports only the first outcome. A click is counted with the core each time, but the
 * click event is sent only once.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.av.FreeWebView;
import ch.garmevio.ledflashlight.free.controller.FreeCore;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.controller.AdapterRegistry;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.AdContent;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class APIAdapter extends FreeAdapter {
WebView webView;
	
	/**
	 * Each %s is filled in order, so the arguments passed when formatting must follow the
	 * parameter order in this string.
	 */
	static String adUrlFormat = "http://api.adsmogo.net/ad.mh?appid=%s&width=%s&height=%s&imei=%s&mac=%s&v=%s&imsi=%s&net=%s&mno=%s&manu=%s&device=%s&os=%s&screen_w=%s&screen_h=%s&la=%s&ua=%s&cell=%s&lac=%s&sd=%s&desity=%s&pkg=%s&pn=%s&androidid=%s";
		
	/**
	 * Three positional placeholders, filled in the order type, appid, sessionid.
	 */
	static String eventUrlFormat = "http://api.adsmogo.net/Event.mh?type=%s&appid=%s&sessionid=%s";
	
	Activity activity;
	FreeConfigInterface configInterface;
	FreeConfigCenter configCenter ;
	String version = "1.0.1";
	private double density;
	private double bannerWidth;
	private double bannerHeight;
	
	/**
	 * Set on the first reportClick, so the click event is queued at most once per adapter, even
	 * when both onPageComplete and the openLink fallback report a click.
	 */
	private boolean clickSent = false;
	private static WebView uaWebView;
	
	public APIAdapter(FreeConfigInterface adsMogoConfigInterface, Ration ration) {
		super(adsMogoConfigInterface, ration);
	}
	
	/**
	 * A single-thread scheduler shared by every instance, so event tasks run one at a time in the
	 * order they were submitted.
	 */
	public final static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
	
	/**
	 * Every call counts a click with the core while it is still reachable, but only the first call
	 * queues an EventTask. That first call reads adInfo.id, so adInfo must already be parsed.
	 */
	public final void reportClick() {
		FreeCore adsMogoCore = (FreeCore) adsMogoCoreReference.get();
		if (adsMogoCore != null) {
			adsMogoCore.countClick(getRation());
		}
		if (!clickSent) {
			clickSent = true;
			executor.schedule(new EventTask(this, "2", sessionId, adInfo.id), 0l, TimeUnit.MILLISECONDS);
		}		
	}
	
	AdContent adInfo;
	
	String sessionId;
	
	/**
	 * Returns an empty string when the key is absent or cannot be read as a string; the
	 * JSONException is printed and not rethrown.
	 */
	private static String getJsonString(JSONObject obj, String key) {
		String result = "";
		try {
			if (obj.has(key)) {
				result = obj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns 0 when the key is absent or not numeric, so ad_type and link_type default to 0.
	 */
	static int getJsonInt(JSONObject obj, String key) {
		int result = 0;
		try {
			if (obj.has(key)) {
				result = obj.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 在内置浏览器中打开广告链接,失败时交给系统浏览器并上报点击 */
	static void openLink(APIAdapter adapter, Context context, String link) {
		// The adapter is stored in the registry under its toString key, and that key is passed as
		// the "sendClickSingleton" extra so the in-app browser activity can find this adapter
		// again. If that activity cannot be started, the entry is removed, the link is opened with
		// ACTION_VIEW and the click is reported at once.
		AdapterRegistry.getInstance();
		String key = adapter.toString();
		try {
			AdapterRegistry.getAdapters().put(key, adapter);
			Intent intent = new Intent(context, FreeWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", link);
			bundle.putString("sendClickSingleton", key);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			AdapterRegistry.getAdapters().remove(key);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(link));
			context.startActivity(intent);
			adapter.reportClick();
		}
	}

	/** 解析广告返回的json */
	static void parseAd(APIAdapter adapter, String json) {
		// A null or empty body counts as a failed request.
		if (TextUtils.isEmpty(json)) {
			L.w("AdsMOGO SDK", "API request Fail at json is null");
			adapter.notifyResult(false, null);
		} else {
			try {
				JSONObject obj = new JSONObject(json);
				// Missing fields become "" or 0 instead of failing; only JSON that cannot be
				// parsed reports failure.
				adapter.adInfo = new AdContent();
				adapter.adInfo.setId(getJsonString(obj, "sid"));
				adapter.adInfo.setText(getJsonString(obj, "ad_text"));
				adapter.adInfo.setImg(getJsonString(obj, "ad_img"));
				adapter.adInfo.setLink_Url(getJsonString(obj, "link_url"));
				adapter.adInfo.setApk(getJsonString(obj, "apk"));
				adapter.adInfo.setType(getJsonInt(obj, "ad_type"));
				adapter.adInfo.setLink_Type(getJsonInt(obj, "link_type"));
			} catch (JSONException e) {
				L.w("AdsMOGO SDK", "API analysis json Fail :" + e);
				adapter.notifyResult(false, null);
			}
		}
	}

	static void sendResult(APIAdapter adapter, boolean result, ViewGroup view) {
		adapter.notifyResult(result, view);
	}

	/** 用WebView展示横幅广告的html */
	static void showBanner(APIAdapter adapter, String html) {
		// Uses the activity saved by handle; if there is none, no view is built.
		if (adapter.activity != null) {
			L.d("AdsMOGO SDK", "Serving API type: banner");
			adapter.webView = new WebView(adapter.activity);
			adapter.webView.getSettings().setJavaScriptEnabled(true);
			adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			adapter.webView.setHorizontalScrollBarEnabled(false);
			adapter.webView.setVerticalScrollBarEnabled(false);
			adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			adapter.webView.setScrollBarStyle(33554432);
			adapter.webView.setWebViewClient(new BannerWebViewClient(adapter, (byte) 0));
		}
	}
	
	@Override
	public void clearCache() {
		// The view is cleared and the reference dropped, so a later showBanner starts from a new
		// WebView.
		if (webView != null) {
			webView.clearView();
			webView = null;
		}
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "API Finished");
		// Dropping the listener makes notifyResult ignore any task that finishes after this.
		adsMogoCoreListener = null;
	}

	@Override
	public void handle() {
		configInterface = (FreeConfigInterface) adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference activityReference = configInterface.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}
		
		TaskScheduler scheduler = configInterface.getScheduler();
		if (scheduler == null) {
			return;
		}

		configCenter = configInterface.getFreeConfigCenter();
		if (configCenter == null) {
			return;
		}
		
		// Only ad type 2 is served; every other type fails at once without a request.
		if (configCenter.getAdType() != 2) {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyResult(false, null);
			return;
		}
		// The timeout is TIMEOUT_TIME plus 8000 ms.
		startTimer(8000 + TIMEOUT_TIME);

		density = FreeScreenCalc.getDensity(activity);
		// The size is a 320 by 50 dp banner converted to screen pixels, and the same size is
		// reported on success.
		bannerHeight = FreeScreenCalc
				.convertToScreenPixels(50, density); // 屏幕高宽
		bannerWidth = FreeScreenCalc
				.convertToScreenPixels(320, density);
		
		configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		
		// A throwaway WebView is created only to read the default user agent into the static
		// userAgent, then released.
		uaWebView = new WebView(activity);
		userAgent = activity == null ? "" : uaWebView.getSettings().getUserAgentString();
		
		uaWebView = null;
		
		// When the scheduler returns true, the request is reported as failed right away.
		if (scheduler.schedule(new RequestTask2(this, this, getRation()), 0L, TimeUnit.SECONDS)) {
			notifyResult(false, null);
		}
	}
	
	static String userAgent = "";
	
	/**
	 * Stops the timer first, then reports nothing if the activity is gone or finishing or the
	 * listener was already used. Success passes 66 with the pixel banner size. Clearing the
	 * listener means only the first outcome is ever delivered.
	 */
	private void notifyResult(boolean result, ViewGroup view) {
		shoutdownTimer();
		if (null == activity || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (!result) {
			adsMogoCoreListener.requestAdFail(view);
		} else {
			adsMogoCoreListener.requestAdSuccess(view, 66,
					(int) bannerWidth, (int)bannerHeight);
		}
		adsMogoCoreListener = null;
	}

	@Override
	public void onPageComplete() {
		// A finished page load in the browser counts as a click.
		reportClick();
	}
	
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "API time out");
		notifyResult(false,webView);
	}
}
