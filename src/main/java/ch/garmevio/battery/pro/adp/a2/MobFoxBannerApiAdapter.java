/*
 * Requests a 320 by 50 banner for ad type 2 from an XML ad feed and reports one result to the core
 * listener. handle caches the activity, starts a timeout, reads the default user agent, converts
 * the banner size to pixels and schedules MobFoxRequestTask. parseXml turns the reply into an
 * MXoXbXFXoXx, or null on an error reply or a parse failure, and loadWebView shows its HTML.
 * sendResult stops the timer and delivers success or failure once. Clicks are counted on the
 * banner core through onPageComplete.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.MXoXbXFXoXx;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.TaskScheduler;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MobFoxBannerApiAdapter extends ProAdapter
{

	WebView webView;

	MXoXbXFXoXx response;

	Activity activity;

	ProConfigInterface configInterface;
	ProConfigCenter configCenter;

	/**
	 * Ten %s slots. The two after v= are adjacent, so their values are joined with no separator.
	 */
	String requestUrlFormat = "http://my.mobfox.com/request.php?rt=api&s=%s&u=%s&i=%s&m=%s&c_mraid=%s&o=%s&v=%s%s&adspace.width=%s&adspace.height=%s";

	String userAgent;

	/**
	 * Banner size in pixels at the activity's density, cast to int when success is reported.
	 */
	private double widthPx;

	private double heightPx;

	private double density;

	public MobFoxBannerApiAdapter(ProConfigInterface configInterface, Ration ration)
	{
		super(configInterface, ration);
		L.i("AdsMOGO SDK", "start Mobfox api");
	}

	static void loadWebView(MobFoxBannerApiAdapter adapter, String html)
	{
		// Returns without any result when handle never cached an activity.
		if (adapter.activity == null)
			return;

		L.d("AdsMOGO SDK", "Serving LmMob type: banner");
		adapter.webView = new WebView(adapter.activity);
		adapter.webView.setBackgroundColor(2);
		adapter.webView.getSettings().setJavaScriptEnabled(true);
		adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		adapter.webView.setHorizontalScrollBarEnabled(false);
		adapter.webView.setVerticalScrollBarEnabled(false);
		adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		adapter.webView.setScrollBarStyle(33554432);
		adapter.webView.setWebViewClient(new MobFoxWebViewClient(adapter));
	}

	final void sendResult(boolean result, ViewGroup view)
	{
		shoutdownTimer();

		// Nothing is delivered while the activity is gone or finishing, and in that case the
		// listener stays set.
		if (activity == null || activity.isFinishing())
			return;

		if (adsMogoCoreListener == null)
			return;

		if (!result)
			adsMogoCoreListener.requestAdFail(view);
		else
		{
			adsMogoCoreListener.requestAdSuccess(view, 90,
					(int) widthPx, (int) heightPx);
		}
		// With the listener cleared, any later call returns early, so a late timeout can't follow
		// a success.
		adsMogoCoreListener = null;
	}

	private static String urlEncode(String input)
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
		
		// Only ad type 2 is served, and other types fail at once.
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
			// Throwaway WebView used only for its default user agent.
			WebView webview = new WebView(activity);
			userAgent = urlEncode(webview.getSettings().getUserAgentString());
			density = ProScreenCalc.getDensity(activity);
			heightPx = ProScreenCalc.convertToScreenPixels(50, density);
			widthPx = ProScreenCalc.convertToScreenPixels(320, density);
		}

		// a true result means the request task could not be started
		boolean success = scheduler.schedule(new MobFoxRequestTask(this), 0, TimeUnit.SECONDS);
		if (success)
		{
			sendResult(false, null);
			return;
		}
	}

	public static MXoXbXFXoXx parseXml(String parsesXml)
	{

		MXoXbXFXoXx ad = null;

		try
		{
			L.v("AdsMOGO SDK", "MobFox parsesXml:" + parsesXml);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new ByteArrayInputStream(parsesXml.getBytes()), "UTF-8");
			L.i("AdsMOGO SDK", "PullParseXML start");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				// getName is null for non-tag events. That is harmless because the string literal
				// is on the left of each equals check below.
				String nodeName = parser.getName();
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					{
						// An error element ends parsing and returns null, discarding anything read
						// so far.
						if ("error".equals(nodeName))
						{
							L.e("AdsMOGO SDK", "mobfox err:" + parser.nextText());
							return null;
						}
						else if ("request".equals(nodeName))
						{
							ad = new MXoXbXFXoXx();
							// The first attribute of the request element becomes the type,
							// whatever that attribute is called.
							ad.setType(parser.getAttributeValue(0));
						}
						else if ("htmlString".equals(nodeName))
						{
							// Fields met before a request element are skipped because ad is still
							// null. If no request element appears at all, the method returns null.
							if (ad != null)
								ad.setHtmlString(parser.nextText());
						}
						else if ("clicktype".equals(nodeName))
						{
							if (ad != null)
								ad.setClicktype(parser.nextText());
						}
						else if ("clickurl".equals(nodeName))
						{
							if (ad != null)
								ad.setClickurl(parser.nextText());
						}
					}
					break;
				default:
					break;
				}
				// After nextText the parser sits on the end tag, so this call moves on without
				// reading the element again.
				eventType = parser.next();
			}
			L.i("AdsMOGO SDK", "PullParseXML end");

		}
		catch (Exception e)
		{
			L.e("AdsMOGO SDK", "mobfox pullparsexml err:" + e);
			// a partly parsed ad is not returned
			ad = null;
		}

		return ad;
	}

	@Override
	public void onPageComplete()
	{
		reportClick();
	}

	@Override
	public void requestTimeOut()
	{
		L.e("AdsMOGO SDK", "mobfox time out");
		sendResult(false, webView);
	}

}
