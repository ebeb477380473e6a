/*
 * Requests one banner ad from an HTTP ad service. handle checks the config interface, activity,
 * scheduler and config center, sizes a 320x50 slot, reads the publish and code IDs from the ration
 * key and starts the request on a new thread. parseAdJson keeps the image, impression and click
 * URLs from the reply. notifyAdResult cancels the timer and reports success or failure once to the
 * core listener; the timeout path and the JavaScript interface both end in it. Static helpers
 * derive the network and operator codes.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.GetUserInfo;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProScreenCalc;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsameApiAdapter extends ProAdapter
{
	Activity activity;
	double adHeight, adWidth;
	String imageUrl, clickUrl;
	private String impressionUrl;
	private double density;
	ProConfigInterface configInterface;
	ProConfigCenter configCenter;
	/**
	 * Request template with ten %s placeholders, which must be filled in order.
	 */
	String urlFormat = "http://sammix.adsame.com/s?c=%s&w=%s&h=%s&ud=%s&x=%s&y=%s&_jr=%s&_gys=%s&_pt=android&_cs=%s&_jx=%s&z=sammix&op=1";

	public AdsameApiAdapter(ProConfigInterface configInterface, Ration ration)
	{
		super(configInterface, ration);
	}

	// Encodes the connection: 1 wifi, 2 3G, 3 2G, 4 LTE, 5 unknown; other types keep their name
	static String getNetworkType(AdsameApiAdapter adapter, Context context)
	{
		// "connectivity" is the connectivity system service name; with no active network the code
		// is "5".
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
				.getActiveNetworkInfo();
		String typeName;
		if (activeNetworkInfo != null)
		{
			typeName = activeNetworkInfo.getTypeName();
			if (typeName.equalsIgnoreCase("mobile"))
			{
				// Subtype is the platform's mobile network type constant. For example, subtype 13
				// gives "4", subtype 1 gives "3", and an unlisted value such as 0 gives "5".
				switch (activeNetworkInfo.getSubtype())
				{
				case 1:
				case 2:
				case 4:
				case 7:
				case 11:
					typeName = "3";
					break;
				case 3:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
				case 12:
				case 14:
				case 15:
					typeName = "2";
					break;
				case 13:
					typeName = "4";
					break;
				default:
					typeName = "5";
					break;
				}
			}
			else if (typeName.equalsIgnoreCase("wifi"))
			{
				typeName = "1";
			}
		}
		else
		{
			typeName = "5";
		}
		return typeName;
	}

	// Maps the IMSI operator prefix to a carrier code, 4 when unknown
	static int getOperatorType(AdsameApiAdapter adapter, Context context)
	{
		// Stays 4 for an IMSI matching no prefix; 46000 and 46002 both give 3, 46001 gives 2, and
		// 46003 gives 1.
		int operator = 4;
		String imsi = GetUserInfo.getImsi(context);
		if (!imsi.startsWith("46000") && !imsi.startsWith("46002"))
		{
			if (imsi.startsWith("46001"))
			{
				operator = 2;
			}
			else if (imsi.startsWith("46003"))
			{
				operator = 1;
			}
		}
		else
		{
			operator = 3;
		}
		return operator;
	}

	@Override
	public void handle()
	{
		L.i("AdsMOGO SDK", "AdSame API handle");

		// The config interface is held weakly, so each check below returns silently if the host
		// has gone; none of these early returns reports a result.
		configInterface = (ProConfigInterface) adsMogoConfigInterfaceReference.get();
		if (configInterface == null)
			return;

		WeakReference<Activity> weakReferenceLocal = configInterface.getActivityReference();

		if (weakReferenceLocal != null)
		{
			activity = weakReferenceLocal.get();
			if (activity == null)
				return;
			if (configInterface.getScheduler() == null)
				return;

			this.configCenter = configInterface.getProConfigCenter();
			if (configCenter == null)
			{
				return;
			}

			int adType = configCenter.getAdType();

			// Only ad type 2 is served; any other type is logged and returns without notifying the
			// listener.
			if (adType == 2)
			{
				// The timeout is the base adapter's TIMEOUT_TIME plus 8000 ms, and notifyAdResult
				// cancels it.
				startTimer(TIMEOUT_TIME + 8000);
				density = ProScreenCalc.getDensity(activity);

				// 320*50
				adHeight = ProScreenCalc.convertToScreenPixels(50, density);
				adWidth = ProScreenCalc.convertToScreenPixels(320, density);

				try
				{
					// The ration key must be JSON holding PublishID and CID strings; a missing key
					// or bad JSON lands in the catch and reports failure with no view.
					JSONObject keys = new JSONObject(getRation().key);
					String publishId = keys.getString("PublishID");
					String codeId = keys.getString("CID");

					// The network request runs on its own thread, so handle returns at once.
					new Thread(new AdsameRequest(this, publishId, codeId))
							.start();

				} catch (Exception e)
				{
					L.e("AdsMOGO SDK", "AdSame api get key err:" + e);
					notifyAdResult(false, null);
				}

			}
			else
			{
				L.e("AdsMOGO SDK", "nonsupport type");
			}
		}
	}

	WebView webView;

	final void reportClick()
	{
		ProCore core = (ProCore) adsMogoCoreReference.get();
		if (core == null)
		{
			return;
		}

		core.countClick(getRation());
	}

	@Override
	public void onPageComplete()
	{
		reportClick();
	}

	/**
	 * Stops the timer first so a timeout cannot follow a result. If the activity is finishing or
	 * the listener is gone, the result is dropped; otherwise exactly one fail or success goes out,
	 * sized from adWidth and adHeight.
	 */
	final void notifyAdResult(boolean result, ViewGroup view)
	{
		shoutdownTimer();
		if (this.activity == null || activity.isFinishing())
			return;
		if (adsMogoCoreListener == null)
			return;

		if (!result)
		{
			adsMogoCoreListener.requestAdFail(view);
		}
		else
		{
			adsMogoCoreListener.requestAdSuccess(view, getRation().type,
					(int) adWidth, (int) adHeight);
		}
		// Clearing the listener makes later calls, such as a timeout after an image error, do
		// nothing.
		adsMogoCoreListener = null;
	}

	/**
	 * Returns true only when the reply is valid JSON with img, thr and clk; getString throws for a
	 * missing key, so parseSuccess stays false.
	 */
	final boolean parseAdJson(String adJson)
	{
		if (adJson == null)
		{
			L.e("AdsMOGO SDK", "AdSame API parseAdJson json is null");
			return false;
		}

		L.i("AdsMOGO SDK", "adJson:" + adJson);

		boolean parseSuccess = false;
		try
		{
			JSONObject json = new JSONObject(adJson);
			imageUrl = json.getString("img");
			impressionUrl = json.getString("thr");
			clickUrl = json.getString("clk");

			if (null != imageUrl || null != imageUrl || null != clickUrl)
				parseSuccess = true;

		} catch (JSONException e)
		{
			L.e("AdsMOGO SDK", "");
			e.printStackTrace();
		}

		// Runs whether or not parsing succeeded; a non-empty impression URL is handed to
		// RIBAdcount as a one-item list.
		if (RIBAdcount != null && !TextUtils.isEmpty(impressionUrl))
		{
			ArrayList<String> countUrls = new ArrayList<String>();
			countUrls.add(impressionUrl);
			RIBAdcount.setImpList(countUrls);
		}

		return parseSuccess;
	}

	/**
	 * UTF-8 is a charset Java must support, so the raw fallback is not reached in practice.
	 */
	static String encodeUrl(String url)
	{
		try
		{
			return URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e)
		{
			return url;
		}
	}

	// Ad timeout
	@Override
	public void requestTimeOut()
	{
		// The base timeout handling runs first; the failure is then reported with the current
		// WebView, which may still be null.
		super.requestTimeOut();
		notifyAdResult(false, webView);
		L.e("AdsMOGO SDK", "AdSame api time out");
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
}
