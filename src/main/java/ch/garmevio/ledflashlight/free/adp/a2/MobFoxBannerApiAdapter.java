/*
 * Adapter for banner ads (ad type 2) that requests an ad through a scheduled MobFoxRequestTask and
 * renders the returned HTML in a web view. handle() caches the activity, reads the default web
 * view user agent and converts the 320 by 50 banner to pixels. It starts a timeout and then queues
 * the task. parseResponse() turns the server's XML into a MobFoxAdResponse. createWebView() builds
 * the view. notifyResult() delivers a single success or failure to the core listener and then
 * clears it.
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
import ch.garmevio.ledflashlight.free.model.obj.MobFoxAdResponse;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MobFoxBannerApiAdapter extends FreeAdapter {
	private double adHeight;
	private double adWidth;
	private double density;
	String userAgent;
	WebView webView;
	Activity activity;
	FreeConfigInterface configInterface;
	FreeConfigCenter configCenter;

	/**
	 * Holds the parsed ad for this request. It is not assigned anywhere in this class.
	 */
	MobFoxAdResponse response;

	public MobFoxBannerApiAdapter(final FreeConfigInterface adsMogoLayoutInterface, Ration ration) {
		super(adsMogoLayoutInterface, ration);
		L.i("AdsMOGO SDK", "start Mobfox api");
	}
	
	/**
	 * Walks the pull-parser events. An error tag ends parsing at once with null. A request tag
	 * starts a new response, and any later request tag replaces it. The htmlString, clicktype and
	 * clickurl values are kept only after a request tag has been seen. Any exception, including
	 * malformed XML, also yields null.
	 */
	public static MobFoxAdResponse parseResponse(String input){
		MobFoxAdResponse response = null;
		try{
			L.v("AdsMOGO SDK", "MobFox parsesXml:"+input);
			final XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            final XmlPullParser parser = xmlPullParserFactory.newPullParser();
            parser.setInput(new ByteArrayInputStream(input.getBytes()), "UTF-8");
            L.i("AdsMOGO SDK", "PullParseXML start");
            MobFoxAdResponse parsed = null;
            // The loop runs until END_DOCUMENT. Only START_TAG events are acted on below.
            for (int evtType = parser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = parser.next()) {
                // getName() has no tag name for non-tag events, but it is only compared inside the
                // START_TAG case.
                final String localName = parser.getName();
                switch (evtType) {
                case XmlPullParser.START_TAG:
                	if("error".equals(localName)){
                		L.e("AdsMOGO SDK", "mobfox err:" + parser.nextText());
                        return null;
                	}else if("request".equals(localName)){
                		parsed = new MobFoxAdResponse();
                		// The type is taken from the first attribute by position, not by name.
                		// This depends on the attribute order in the answer.
                		parsed.setType(parser.getAttributeValue(0));
                	}else if("htmlString".equals(localName) && parsed != null){
                		// nextText() reads the element's text and moves the parser to its end tag,
                		// so the loop continues after this element.
                		parsed.setHtmlString(parser.nextText());
                	}else if("clicktype".equals(localName) && parsed != null){
                		parsed.setClicktype(parser.nextText());
                	}else if("clickurl".equals(localName) && parsed != null){
                		parsed.setClickurl(parser.nextText());
                	}
                	break;
                default:
                	break;
                }
            }
            L.i("AdsMOGO SDK", "PullParseXML end");
            response = parsed;
		}catch (Exception e) {
			L.e("AdsMOGO SDK", "mobfox pullparsexml err:" + e);
		}
		return response;
	}

	/**
	 * Creates the web view that renders the given ad HTML.
	 */
	static void createWebView(MobFoxBannerApiAdapter adapter, String html) {
		// Without an activity from handle(), no view is built and no result is reported.
		if (adapter.activity == null) {
			return;
		}
		L.d("AdsMOGO SDK", "Serving LmMob type: banner");
		adapter.webView = new WebView(adapter.activity);
		adapter.webView.setBackgroundColor(2);
		adapter.webView.getSettings().setJavaScriptEnabled(true);
		adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		adapter.webView.setHorizontalScrollBarEnabled(false);
		adapter.webView.setVerticalScrollBarEnabled(false);
		adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		adapter.webView.setScrollBarStyle(33554432);
		adapter.webView.setWebViewClient(new MobFoxWebViewClient(adapter, (byte) 0));
	}

	/**
	 * Stops the timer before anything else, so a timeout cannot follow a result. The listener is
	 * set to null after use, so any later call returns early and the core hears only one outcome.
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
			adsMogoCoreListener.requestAdSuccess(layout, 90,  (int) adWidth, (int) adHeight);
		}
		adsMogoCoreListener = null;
	}

	private static String urlEncode(String str) {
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
		// Counts the click on the banner core when the weak reference still holds it.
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
		// Only ad type 2 is supported. Any other type fails before a timer starts.
		if (configCenter.getAdType() == 2) {

			startTimer(TIMEOUT_TIME
					+ 8000);
			// A temporary view used only to read the default user agent. It shadows the field, so
			// the field stays null until createWebView().
			WebView webView = new WebView(activity);
			WebSettings ws = webView.getSettings();
			userAgent = urlEncode(ws.getUserAgentString());
			density = FreeScreenCalc.getDensity(activity);
			adHeight = FreeScreenCalc
					.convertToScreenPixels(50, density);
			adWidth = FreeScreenCalc
					.convertToScreenPixels(320, density);
			// a true result means the task was not scheduled
			if(scheduledExecutor.schedule(new MobFoxRequestTask(this),
					0, TimeUnit.SECONDS)){
				// The task was never queued, so nothing else would report a result for this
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
		L.e("AdsMOGO SDK", "mobfox time out");
		// The field webView is passed as-is and is still null if createWebView() has not run.
		notifyResult(false, webView);
	}

	/**
	 * There are ten %s slots. Two of them sit directly next to each other after "v=", so the two
	 * values are joined into one parameter.
	 */
	String requestUrlTemplate = "http://my.mobfox.com/request.php?rt=api&s=%s&u=%s&i=%s&m=%s&c_mraid=%s&o=%s&v=%s%s&adspace.width=%s&adspace.height=%s";
}
