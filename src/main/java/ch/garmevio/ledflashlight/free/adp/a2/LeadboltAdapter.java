/*
 * Adapter for banner ads (ad type 2) that fetches ad HTML through a scheduled LeadboltRequestTask
 * and shows it in a web view. handle() caches the activity and measures the banner in pixels. It
 * also reads the default web view user agent and then schedules the task under a timeout.
 * createWebView() builds the view from the returned HTML. notifyResult() reports success or
 * failure once to the core listener, and it is also used on timeout and when scheduling fails.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.controller.FreeCore;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class LeadboltAdapter extends FreeAdapter {

	/**
	 * The URL-encoded default user agent, read from a temporary WebView in handle().
	 */
	String userAgent;
	/**
	 * The banner's 50 by 320 size converted to screen pixels using density. notifyResult()
	 * truncates these to int when it reports success.
	 */
	private double adHeightPx;
	private double adWidthPx;
	private double density;
	WebView webView;
	/**
	 * Captured in handle(). createWebView() and notifyResult() both do nothing while it is null.
	 */
	Activity activity;
	FreeConfigInterface configInterface;
	private FreeConfigCenter configCenter;
	/**
	 * There are eighteen %s slots. The mac and dev_mod keys each appear twice, so a value must be
	 * supplied for every occurrence, in order.
	 */
	String urlTemplate = "http://api.leadbolt.net/api/ad_feed?section_id=%s&secret_key=%s&client_ip=%s&user_agent=%s&width=%s&height=%s&format=%s&scr_w=%s&scr_h=%s&ad_type=%s&pf=%s&mac=%s&mac=%s&dev_mod=%s&dev_con=%s&dev_mnf=%s&dev_mod=%s&ph_imei=%s";

	public LeadboltAdapter(FreeConfigInterface adsMogoLayoutInterface, Ration ration) {
		super(adsMogoLayoutInterface, ration);
		L.i("AdsMOGO SDK", "start Leadbolt api");
	}

	/**
	 * Creates the web view that renders the given ad HTML.
	 */
	static void createWebView(LeadboltAdapter adapter, String html) {
		if (adapter.activity == null) {
			return;
		}
		adapter.webView = new WebView(adapter.activity);
		adapter.webView.setBackgroundColor(2);
		adapter.webView.getSettings().setJavaScriptEnabled(true);
		adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		adapter.webView.setHorizontalScrollBarEnabled(false);
		adapter.webView.setVerticalScrollBarEnabled(false);
		// The prefix declares UTF-8 and zeroes every element's padding and margin, so the ad fills
		// the view without default page spacing.
		adapter.webView.loadDataWithBaseURL(null,
				"<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>"
						+ html, "text/html", "UTF-8", null);
		adapter.webView.setScrollBarStyle(33554432);
		adapter.webView.setWebViewClient(new LeadboltWebViewClient(adapter, (byte) 0));
	}

	/**
	 * Stops the timer first, so a timeout cannot fire after a result has been given. Clearing the
	 * listener at the end means only the first call reaches the core. For example, a timeout that
	 * arrives after a success finds a null listener and returns.
	 */
	final void notifyResult(boolean success, ViewGroup layout) {
		shoutdownTimer();
		if (activity == null || (activity != null && activity.isFinishing())) {
			// the context has been destroyed, or is about to be destroyed
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		if (!success) {
			adsMogoCoreListener.requestAdFail(layout);
		} else {
			adsMogoCoreListener.requestAdSuccess(layout, 89, (int) adWidthPx, (int) adHeightPx);
		}
		adsMogoCoreListener = null;
	}

	static String urlEncode(String str) {
		try {
			str = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}

	/**
	 * Counts a click on this ration with the banner core.
	 */
	final void reportClick() {
		FreeCore adsMogoCore = adsMogoCoreReference.get();
		if (adsMogoCore != null) {
			adsMogoCore.countClick(getRation());
		}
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
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> contextReference = configInterface
				.getActivityReference();
		if (contextReference == null) {
			return;
		}
		activity = contextReference.get();
		if (activity == null) {
			return;
		}
		TaskScheduler scheduledExecutor = configInterface.getScheduler();
		if (scheduledExecutor == null) {
			return;
		}

		configCenter = configInterface.getFreeConfigCenter();

		if (configCenter == null) {
			return;
		}
		// Only ad type 2 is supported. Any other type fails at once, before any timer is started.
		if (configCenter.getAdType() == 2) {

			startTimer(TIMEOUT_TIME
					+ 8000);
			// This local view exists only to read the default user agent. It shadows the field, so
			// the field stays unset until createWebView() runs.
			WebView webView = new WebView(activity);
			WebSettings ws = webView.getSettings();
			userAgent = urlEncode(ws.getUserAgentString());
			density = FreeScreenCalc.getDensity(activity);
			adHeightPx = FreeScreenCalc
					.convertToScreenPixels(50, density);
			adWidthPx = FreeScreenCalc
					.convertToScreenPixels(320, density);
			// a true result means the task was not scheduled
			if(scheduledExecutor.schedule(new LeadboltRequestTask(this),
					0, TimeUnit.SECONDS)){
				// The task was never queued, so nothing else would ever report a result for this
				// request.
				notifyResult(false, null);
			}
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			notifyResult(false, null);
		}
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "Leadbolt time out");
		// Passes the field webView, which is still null if createWebView() never ran.
		notifyResult(false, webView);
	}
}
