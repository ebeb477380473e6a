/*
 * Requests a 320 by 50 banner for ad type 2 and reports one result to the core listener. handle
 * caches the activity, rejects other types and starts a timeout. It then reads the default WebView
 * user agent, converts the banner size to pixels by screen density and schedules
 * LeadboltRequestTask. loadWebView builds the WebView from the returned HTML. sendResult stops the
 * timer and hands the view and pixel size to adsMogoCoreListener once.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class LeadboltAdapter extends ProAdapter
{

	WebView webView;

	ProConfigInterface configInterface;

	/**
	 * Cached by handle. loadWebView and sendResult do nothing while it is null.
	 */
	Activity activity;

	/**
	 * Eighteen %s slots in order. mac and dev_mod each appear twice, so each occurrence needs its
	 * own argument.
	 */
	String requestUrlFormat = "http://api.leadbolt.net/api/ad_feed?section_id=%s&secret_key=%s&client_ip=%s&user_agent=%s&width=%s&height=%s&format=%s&scr_w=%s&scr_h=%s&ad_type=%s&pf=%s&mac=%s&mac=%s&dev_mod=%s&dev_con=%s&dev_mnf=%s&dev_mod=%s&ph_imei=%s";

	private ProConfigCenter configCenter;

	/**
	 * Pixel size of the 320 by 50 banner at the activity's density, set in handle and reported on
	 * success.
	 */
	private double widthPx;
	private double heightPx;
	private double density;
	String userAgent;

	public LeadboltAdapter(ProConfigInterface configInterface, Ration ration)
	{
		super(configInterface, ration);
		L.i("AdsMOGO SDK", "start Leadbolt api");
	}

	static void loadWebView(LeadboltAdapter adapter, String html)
	{
		if (adapter.activity == null)
			return;

		adapter.webView = new WebView(adapter.activity);
		adapter.webView.setBackgroundColor(2);
		adapter.webView.getSettings().setJavaScriptEnabled(true);
		adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		adapter.webView.setHorizontalScrollBarEnabled(false);
		adapter.webView.setVerticalScrollBarEnabled(false);
		// The meta tag and the zero padding and margin style are prepended, so the markup is read
		// as UTF-8 and sits flush in the view.
		adapter.webView.loadDataWithBaseURL(null,
				"<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>"
				+ html, "text/html", "UTF-8", null);
		adapter.webView.setScrollBarStyle(33554432);
		adapter.webView.setWebViewClient(new LeadboltWebViewClient(adapter));
	}

	final void sendResult(boolean result, ViewGroup view)
	{
		// The timer is stopped first, so even a result that is then ignored ends the timeout.
		shoutdownTimer();
		if (activity == null || activity.isFinishing())
			return;

		if (adsMogoCoreListener == null)
			return;

		if (!result)
			adsMogoCoreListener.requestAdFail(view);
		else
		{
			adsMogoCoreListener.requestAdSuccess(view, 89,
					(int) widthPx, (int) heightPx);
		}
		// Clearing the listener after one call drops later results, such as a timeout after a
		// success.
		adsMogoCoreListener = null;
	}

	static String urlEncode(String input)
	{
		try
		{
			return URLEncoder.encode(input, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return input;
		}
	}

	final void reportClick()
	{
		ProCore core;

		// Only the banner core counts clicks here, because handle accepts ad type 2 only.
		core = (ProCore) adsMogoCoreReference.get();
		if (core != null)
			core.countClick(getRation());
	}

	@Override
	public void clearCache()
	{
		if (webView != null)
		{
			webView = null;
		}
	}

	@Override
	public Ration click()
	{
		return null;
	}

	@Override
	public void finish()
	{
	}

	@Override
	public void handle()
	{
		configInterface = (ProConfigInterface) adsMogoConfigInterfaceReference.get();
		if (configInterface == null)
			return;
		WeakReference activityReference = configInterface.getActivityReference();
		if (activityReference == null)
			return;
		activity = (Activity) activityReference.get();
		if (activity == null)
			return;
		TaskScheduler scheduler = configInterface.getScheduler();
		if (scheduler == null)
			return;
		configCenter = configInterface.getProConfigCenter();
        if (configCenter == null)
            return;
		
		if (configCenter.getAdType() == 2)
		{
			startTimer(TIMEOUT_TIME + 8000);
		}
		else
		{
			L.e("AdsMOGO SDK","nonsupport type");
			sendResult(false, null);
			return;
		}

		{
			// This WebView exists only to read the platform's default user agent string.
			WebView webview = new WebView(activity);
			userAgent = urlEncode(webview.getSettings().getUserAgentString());
			density = ProScreenCalc.getDensity(activity);
			heightPx = ProScreenCalc.convertToScreenPixels(50, density);
			widthPx = ProScreenCalc.convertToScreenPixels(320, density);
		}

		// a true result means the request task could not be started
		boolean success = scheduler.schedule(new LeadboltRequestTask(this), 0, TimeUnit.SECONDS);
		if (success)
		{
			sendResult(false, null);
			return;
		}

	}

	@Override
	public void onPageComplete()
	{
		reportClick();
	}

	@Override
	public void requestTimeOut()
	{
		L.e("AdsMOGO SDK", "Leadbolt time out");
		// The failure is sent with webView, which is still null if no page was built.
		sendResult(false, webView);
	}

}
