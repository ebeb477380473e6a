/*
 * Runs one interstitial ad request and shows the result in a full-screen dialog. handle checks
 * that the config, activity, scheduler and config center are still there, accepts only ad type
 * 128, starts a timeout, sizes the ad to the screen and schedules LmMobRequestTask2. The static
 * helpers parseResponse and loadWebView take the adapter as an argument, fill its response and
 * webView fields, and report failure through sendInterstitialRequestResult(false).
 * showInterstitialAd puts webView in a ShowFullScreenDialog at three quarters of adWidth by
 * adHeight, and closeInterstitialAD closes that dialog.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.av.ShowFullScreenDialog;
import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.itl.ProInterstitialCore;
import ch.garmevio.battery.pro.model.obj.LXmXMXoXb;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LXmXMXoXbInterstitialAPIAdapter extends ProAdapter
{

	/**
	 * Built by loadWebView, handed to the dialog in showInterstitialAd and dropped by clearCache.
	 */
	WebView webView;
	/**
	 * Replaced on every parse, even one that then fails on its status code.
	 */
	LXmXMXoXb response;
	/**
	 * Set in handle and read again by loadWebView and showInterstitialAd, so both rely on handle
	 * having run first.
	 */
	ProConfigInterface configInterface;
	ProConfigCenter configCenter;
	
	/**
	 * Null until showInterstitialAd runs, which is why closeInterstitialAD checks it.
	 */
	private ShowFullScreenDialog dialog;

	/**
	 * These defaults hold only until handle runs. For ad type 128, handle sets adFormat to 8 and,
	 * when the screen query returns at least two values, replaces the width and height with the
	 * screen's.
	 */
	int adFormat = 2;
	int adWidth = 320;
	int adHeight = 50;
	
	/**
	 * Nine %s slots, filled in order: account id, ad unit, bundle id, uid, minimum price, ad
	 * format, user agent, height, width. Height comes before width.
	 */
	static String requestUrlFormat = "http://adserving.immob.cn/squeryad?accountId=%s&adunit=" +
			"%s&bundleid=%s&uid=%s&minprice=%s&adformat=%s&ua=%s&height=%s&width=%s" + 
			"&returnformat=2&pv=2.2s&page=0";

	public LXmXMXoXbInterstitialAPIAdapter(ProConfigInterface configInterface, Ration ration)
	{
		super(configInterface, ration);
	}

	// URL-encoded "manufacturer/model/android/release" string
	static String getDeviceInfo()
	{
		// The parts are joined before encoding, so each slash becomes %2F and any space becomes a
		// plus sign.
		return urlEncode(new StringBuffer().append(Build.MANUFACTURER + "/").append(Build.MODEL + "/")
				.append("android/").append(Build.VERSION.RELEASE).toString());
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

	static void parseResponse(LXmXMXoXbInterstitialAPIAdapter adapter, String json)
	{
		// Null or empty input fails at once and leaves adapter.response untouched.
		if (TextUtils.isEmpty(json))
		{
			L.w("AdsMOGO SDK", "LmMob request Fail at json is null");
			adapter.sendInterstitialRequestResult(false);
			return;
		}
		
		try
		{
			L.w("AdsMOGO SDK", json);
			JSONObject object = new JSONObject(json);
			adapter.response = new LXmXMXoXb();
			adapter.response.setStatuscode(object.getInt("statuscode"));
			// Any status other than 200 is a failure, and response then holds only the status
			// code.
			if (adapter.response.getStatuscode() != 200)
			{
				L.w("AdsMOGO SDK", "LmMob request Fail at statuscode:" + adapter.response.getStatuscode());
				adapter.sendInterstitialRequestResult(false);
				return;
			}
			
			adapter.response.setType(object.getInt("type"));
			JSONObject campaign = object.getJSONObject("data").getJSONObject("camp1");
			adapter.response.setClickurl(campaign.getString("clickurl"));
			JSONObject beaconObject = campaign.getJSONObject("beacon");
			// Keys are read as beacon1 to beaconN, so a beaconnum of 3 reads beacon1, beacon2 and
			// beacon3, and 0 gives an empty list. A missing key throws and ends in the catch
			// below.
			int beaconCount = beaconObject.getInt("beaconnum");
			Vector<String> beacons = new Vector<>();
			for (int index = 0; index < beaconCount; index++)
			{
				beacons.add(beaconObject.getString("beacon" + (index + 1)));
			}
			adapter.response.setBeacon(beacons);
			
			// Types 2 and 5 take content.imgurl, 3 takes content.txt, and 8 stores content.iconurl
			// in the same imgurl field. Any other type is a failure. A known type reports nothing
			// here and leaves response filled.
			switch (adapter.response.getType())
			{
			case 2:
			case 5:
				adapter.response.setImgurl(campaign.getJSONObject("content").getString("imgurl"));
				break;
			case 3:
				adapter.response.setTxt(campaign.getJSONObject("content").getString("txt"));
				break;
			case 8:
				adapter.response.setImgurl(campaign.getJSONObject("content").getString("iconurl"));
				break;
			default:
				L.w("AdsMOGO SDK", "LmMob type error");
				adapter.sendInterstitialRequestResult(false);
				break;
			}
		}
		catch (Exception e)
		{
			L.w("AdsMOGO SDK", "LmMob analysis json Fail :" + e);
			adapter.sendInterstitialRequestResult(false);
		}
	}

	static void loadWebView(LXmXMXoXbInterstitialAPIAdapter adapter, String html)
	{
		// A WebView needs a live context, so a missing activity reports failure before anything is
		// built.
		WeakReference activityReference = adapter.configInterface.getActivityReference();
		if (activityReference == null)
		{
			adapter.sendInterstitialRequestResult(false);
			return;
		}
		
		Activity activity = (Activity) activityReference.get();
		if (activity == null)
		{
			adapter.sendInterstitialRequestResult(false);
			return;
		}
		
		adapter.webView = new WebView(activity);
		adapter.webView.getSettings().setJavaScriptEnabled(true);
		adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		adapter.webView.setHorizontalScrollBarEnabled(false);
		adapter.webView.setVerticalScrollBarEnabled(false);
		adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		adapter.webView.setScrollBarStyle(33554432);
		adapter.webView.setWebViewClient(new LmMobWebViewClient(adapter));
	}

	final void reportClick()
	{
		// Type 2 counts the click on the banner core and type 128 on the interstitial core, and
		// any other type counts nothing. A cleared reference drops the click.
		if(configCenter.getAdType() == 2)
		{
			if (adsMogoCoreReference != null)
			{
				ProCore core = (ProCore) adsMogoCoreReference.get();
				
				if (core != null)
				{
					core.countClick(getRation());
				}
			}
		}
		else if(configCenter.getAdType() == 128)
		{
			if (adsMogoInterstitialCoreReference != null)
			{
				ProInterstitialCore core = (ProInterstitialCore) adsMogoInterstitialCoreReference.get();
				
				if (core != null)
				{
					core.countClick(getRation());
				}
			}
		}
	}

	@Override
	public void clearCache()
	{
		if (webView != null)
		{
			webView.clearView();
			webView = null;
		}
	}

	@Override
	public Ration click()
	{
		// Clicks are counted through onPageComplete and reportClick, not through this method.
		return null;
	}
	
	@Override
	public void closeInterstitialAD()
	{
		super.closeInterstitialAD();
		L.d("AdsMOGO SDK", "ProItlAdapter closeInterstitialAD");
		
		if(dialog != null)
			dialog.closeDialog();
	}

	@Override
	public void finish()
	{
		L.d("AdsMOGO SDK", "LmMob Finished");
		adsMogoCoreListener = null;
	}

	@Override
	public void handle()
	{
		// Each guard below returns without any failure report when a dependency is gone.
		configInterface = (ProConfigInterface) adsMogoConfigInterfaceReference.get();
		if (configInterface == null)
		{
			return;
		}
		
		WeakReference activityReference = configInterface.getActivityReference();
		if (activityReference == null)
		{
			return;
		}
		
		Activity activity = (Activity) activityReference.get();
		if (activity == null)
		{
			return;
		}
		
		TaskScheduler scheduler = configInterface.getScheduler();
		if (scheduler == null)
		{
			return;
		}
		
		configCenter = configInterface.getProConfigCenter();
        if (configCenter == null)
        {
        	return;
        }
        
        if(configCenter.getAdType() == 128)
		{
			// The timeout is 15000 longer than the base TIMEOUT_TIME, and requestTimeOut turns it
			// into a failure.
			startTimer(TIMEOUT_TIME + 15000);
			
			adFormat = 8;
			
			int[] sceenSize =  ProScreenCalc.getWidthAndHeight(activity);
			
			// The 320 by 50 defaults stay if fewer than two values come back.
			if(sceenSize.length > 1)
			{
				adWidth = sceenSize[0];
				adHeight = sceenSize[1];
			}
			
			// a true result means the request task could not be started
			boolean schedulerSuccess = scheduler.schedule(new LmMobRequestTask2(this, this, getRation()),
					0L, TimeUnit.SECONDS);
			if (schedulerSuccess)
			{
				sendInterstitialRequestResult(false);
			}
		}
		else
		{
			L.e("AdsMOGO SDK","nonsupport type");
			sendInterstitialRequestResult(false);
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
		L.e("AdsMOGO SDK", "LmMbob API time out");
		sendInterstitialRequestResult(false);
	}
	
	@Override
	public void showInterstitialAd()
	{
		WeakReference activityReference = configInterface.getActivityReference();
		if (activityReference == null)
		{
			return;
		}
		
		Activity activity = (Activity) activityReference.get();
		// A finishing activity can't host a dialog, so nothing is shown and no result is reported.
		if (activity == null || activity.isFinishing())
		{
			return;
		}
		
		super.showInterstitialAd();
		
    	dialog = new ShowFullScreenDialog(activity);
    	dialog.setProAdapter(LXmXMXoXbInterstitialAPIAdapter.this);
    	// Integer arithmetic scales both sides to three quarters. A 1080 by 1920 screen gives 810
    	// by 1440, and the 320 by 50 defaults give 240 by 37.
    	dialog.showFullAdDialog(webView, true, adWidth * 3/4, adHeight * 3/4);
		
    	// Success is reported as soon as the dialog is asked to show, without waiting for the
    	// page.
    	sendInterstitialShowSucceed();
	}
}
