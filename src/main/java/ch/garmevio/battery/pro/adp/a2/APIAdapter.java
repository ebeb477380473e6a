/*
 * Banner adapter that fetches ads over HTTP. handle pulls the config, activity, scheduler and
 * config center from weak references and returns silently if any is missing. It rejects ad types
 * other than 2, sizes a 320x50 dp banner in pixels, reads the WebView user agent into a static
 * field and schedules an ApiRequestTask. Results reach the core listener only through
 * notifyRequestResult, which clears the listener so each request is answered once. Each
 * reportClick counts a click, but only the first queues an event report.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.av.ProWebView;
import ch.garmevio.battery.pro.controller.ClickSingleton;
import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.AxPxIxAxD;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class APIAdapter extends ProAdapter {
	/**
	 * Becomes true on the first reportClick and is never reset, so the event report is sent at
	 * most once per adapter.
	 */
	private boolean clickReported = false;
	/**
	 * Takes 23 %s arguments, which must be given in exactly this order.
	 */
	static String adRequestUrlFormat = "http://api.adsmogo.net/ad.mh?appid=%s&width=%s&height=%s&imei=%s&mac=%s&v=%s&imsi=%s&net=%s&mno=%s&manu=%s"
			+ "&device=%s&os=%s&screen_w=%s&screen_h=%s&la=%s&ua=%s&cell=%s&lac=%s&sd=%s&desity=%s&pkg=%s&pn=%s&androidid=%s";
	private static WebView userAgentWebView;
	/**
	 * Static, so it is shared by all instances and overwritten by every handle.
	 */
	static String userAgent = "";
	Activity activity;
	ProConfigCenter configCenter;
	ProConfigInterface configInterface;
	private double bannerWidthPx;
	AxPxIxAxD adData;
	/**
	 * Filled with the event type, app id and session id; reportClick uses type "2".
	 */
	static String eventUrlFormat = "http://api.adsmogo.net/Event.mh?type=%s&appid=%s&sessionid=%s";
	String sessionId;
	WebView webView;
	private double density;
	private double bannerHeightPx;
	
	String version = "1.0.1";

	public APIAdapter(ProConfigInterface proConfigInterface, Ration ration) {
		super(proConfigInterface, ration);
	}

	/**
	 * The timer is shut down before the guard, even when no listener remains. Clearing the
	 * listener afterwards makes later calls, such as a timeout after success, return early.
	 * Success passes 66 with the banner size cast to int.
	 */
	private void notifyRequestResult(boolean isSuccess, ViewGroup adsMogoView) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (!isSuccess) {
			adsMogoCoreListener.requestAdFail(adsMogoView);
		} else {
			adsMogoCoreListener.requestAdSuccess(adsMogoView,
					66, (int) bannerWidthPx, (int) bannerHeightPx);
		}
		adsMogoCoreListener = null;
	}

	/**
	 * A missing key or a value that is not an int gives 0; for {"ad_type":"x"} getInt throws, the
	 * error is printed and 0 is returned.
	 */
	static int getJsonInt(JSONObject json, String key) {
		int ret = 0;
		try {
			if (json.has(key)) {
				ret = json.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * A missing key gives an empty string, and parse errors are only printed.
	 */
	private static String getJsonString(JSONObject json, String key) {
		String ret = "";
		try {
			if (json.has(key)) {
				ret = json.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 打开点击链接，内置浏览器失败时交给系统处理
	 */
	private void openLink(Context context, String link) {
		ClickSingleton.getInstance();
		// The same key goes into the adapter map and into the sendClickSingleton extra, linking
		// the launched activity to this adapter.
		String key = toString();
		try {
			ClickSingleton.getAdapterMap().put(key, this);
			Intent intent = new Intent(context, ProWebView.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", link);
			bundle.putString("sendClickSingleton", key);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} catch (Exception e) {
			// When the in-app browser cannot be started, the map entry is removed, the link goes
			// to the system viewer and the click is reported straight away.
			ClickSingleton.getAdapterMap().remove(key);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(link));
			context.startActivity(intent);
			reportClick();
		}
	}

	/**
	 * Empty or malformed JSON is reported as a failed request; on success only adData is filled,
	 * and no result is reported from here.
	 */
	private void parseAdJson(String json) {
		if (TextUtils.isEmpty(json)) {
			L.w("AdsMOGO SDK", "API request Fail at json is null");
			notifyRequestResult(false, null);
		} else {
			try {
				JSONObject object = new JSONObject(json);
				// adData is replaced only after the text has parsed as a JSON object.
				adData = new AxPxIxAxD();
				adData.setId(getJsonString(object, "sid"));
				adData.setText(getJsonString(object, "ad_text"));
				adData.setImg(getJsonString(object, "ad_img"));
				adData.setLink_Url(getJsonString(object, "link_url"));
				adData.setApk(getJsonString(object, "apk"));
				adData.setType(getJsonInt(object, "ad_type"));
				adData.setLink_Type(getJsonInt(object, "link_type"));
			} catch (JSONException e) {
				L.w("AdsMOGO SDK", "API analysis json Fail :" + e);
				notifyRequestResult(false, null);
			}
		}
	}

	/**
	 * One-thread scheduler shared by every instance, so event reports run one at a time in
	 * submission order.
	 */
	public static final ScheduledExecutorService executor = Executors
			.newScheduledThreadPool(1);

	/**
	 * Does nothing without an activity; otherwise it loads the HTML with a null base URL,
	 * JavaScript enabled and ApiWebViewClient attached.
	 */
	private void createBannerWebView(String html) {
		if (activity != null) {
			L.d("AdsMOGO SDK", "Serving API type: banner");
			webView = new WebView(activity);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			webView.setWebViewClient(new ApiWebViewClient(this));
		}
	}

	/**
	 * Counts a click with the core on every call, if the core is still reachable. adData must
	 * already be set before the first call, because the event task reads its id.
	 */
	public final void reportClick() {
		ProCore proCore = adsMogoCoreReference.get();
		if (proCore != null) {
			proCore.countClick(getRation());
		}
		if (!clickReported) {
			clickReported = true;
			// A delay of 0 runs the task as soon as the executor thread is free.
			executor.schedule(new EventReportTask(this, "2", sessionId, adData.id), 0, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void clearCache() {
		if (webView != null) {
			webView.clearView();
			// Nulling the view makes a repeat call do nothing.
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
		adsMogoCoreListener = null;
	}

	@Override
	public void handle() {
		// Each early return below leaves the listener without any result.
		configInterface = adsMogoConfigInterfaceReference
				.get();
		if (configInterface == null) {
			return;
		}

		WeakReference<Activity> reference = configInterface
				.getActivityReference();
		if (reference == null) {
			return;
		}
		activity = reference.get();
		if (activity == null) {
			return;
		}

		TaskScheduler taskScheduler = configInterface.getScheduler();
		if (taskScheduler == null) {
			return;
		}
		configCenter = configInterface.getProConfigCenter();
		if (configCenter == null) {
			return;
		}
		// Only ad type 2 is served; any other type fails at once.
		if (configCenter.getAdType() != 2) {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyRequestResult(false, null);
			return;
		}
		// Timeout is 8000 ms longer than TIMEOUT_TIME.
		startTimer(TIMEOUT_TIME + 8000);
		density = ProScreenCalc.getDensity(activity);
		bannerHeightPx = ProScreenCalc.convertToScreenPixels(50,density);
		bannerWidthPx = ProScreenCalc.convertToScreenPixels(320, density);

		configCenter.adsMogoConfigDataList.getCurConfigData()
				.getExtra();

		// The WebView exists only to read its user agent and is dropped at once.
		userAgentWebView = new WebView(activity);
		userAgent = activity == null ? "" : userAgentWebView.getSettings()
				.getUserAgentString(); // 获取userAgent
		userAgentWebView = null;
		// A true result from schedule is reported as a failed request.
		boolean retry = taskScheduler.schedule(new ApiRequestTask(this,this,getRation()), 0, TimeUnit.SECONDS);
		if (retry) {
			notifyRequestResult(false, null);
		}
	}

	@Override
	public void onPageComplete() {
		// A completed page counts as a click, subject to the once-only event rule in reportClick.
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "API time out");
		// Passes the current webView, which is null if none was created or it was cleared.
		notifyRequestResult(false, webView);
	}

}
