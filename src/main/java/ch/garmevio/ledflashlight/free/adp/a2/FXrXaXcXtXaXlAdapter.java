/*
 * Fetches one banner ad over an HTTP POST, turns the first entry of the returned JSON into an
 * FXtXaXd, builds a small HTML snippet for it and posts that snippet to the config interface's
 * Handler in a ShowAdRunnable. handle() must run first. It fills the activity, configCenter,
 * configInterface and userAgent fields, sets the pixel size and starts the timeout timer. It then
 * schedules a RequestTask for this adapter, and requestAd later reads those fields. Every outcome
 * goes through notifyResult. It stops the timer, reports once to the core listener and then clears
 * the listener, so any later report is dropped.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.controller.FreeCore;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.FXtXaXd;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.GetUserInfo;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FXrXaXcXtXaXlAdapter extends FreeAdapter {
	/**
	 * Held only long enough in handle to read the default user agent string, then set back to
	 * null.
	 */
	private static WebView uaWebView;

	/**
	 * Sent as the adtype form field. handle resets it and adClickType to these same values before
	 * each request.
	 */
	String adType = "1,2,3";
	Activity activity;
	String adClickType = "1,2,3,4";
	/**
	 * Written by requestAd from parseAdContent. When it is null after a 200 response, the request
	 * is reported as failed.
	 */
	FXtXaXd adContent = null;
	/**
	 * Pixel size from 50 by 320 dp scaled by density in handle. It is only used in the success
	 * report.
	 */
	private int adHeight;
	private int adWidth;
	private WebView webView;
	private double density;
	FreeConfigCenter configCenter;
	/**
	 * Stays empty if handle has not run, and then the deviceua field is left out of the request.
	 */
	String userAgent = "";

	/**
	 * Set in handle from the weak reference. requestAd needs it non-null to post the rendered
	 * snippet.
	 */
	FreeConfigInterface configInterface;

	public FXrXaXcXtXaXlAdapter(FreeConfigInterface interface1,
			Ration ration) {
		super(interface1, ration);
		L.i("AdsMOGO SDK", "Create FXrXaXcXtXaXlApiAdapter");
	}

	/**
	 * Reads only element 0 of the array and ignores any further entries. A null return tells
	 * requestAd there is no ad to show.
	 */
	private static FXtXaXd parseAdContent(JSONArray jsonArray) {
		FXtXaXd ftadcontent;
		if ((jsonArray == null) | TextUtils.isEmpty(jsonArray.toString())
				| (jsonArray.length() <= 0)) {
			ftadcontent = null;
		} else {
			ftadcontent = null;
			try {
				// a field missing in the JSON leaves the object partly filled
				ftadcontent = new FXtXaXd();
				JSONObject jsonobject = jsonArray.getJSONObject(0);

				ftadcontent.setAdviewparam1(jsonobject
						.getString("adviewparam1"));

				ftadcontent.setAdviewparam2(jsonobject
						.getString("adviewparam2"));

				ftadcontent.setAdviewurl1(jsonobject
						.getString("adviewurl1"));

				ftadcontent.setAdviewurl2(jsonobject
						.getString("adviewurl2"));

				ftadcontent.setAdclicktype(jsonobject
						.getString("adclicktype"));

				ftadcontent.setAdclickslogan(jsonobject
						.getString("adclickslogan"));

				ftadcontent.setAdclickurl1(jsonobject
						.getString("adclickurl1"));

				ftadcontent.setAdclickurl2(jsonobject
						.getString("adclickurl2"));

				ftadcontent.setAdclickurl3(jsonobject
						.getString("adclickurl3"));

				ftadcontent.setAdviewtype(jsonobject
						.getInt("adviewtype"));

				ftadcontent.setAdtitle(jsonobject.getString("adtitle"));

				ftadcontent.setBeacon(jsonobject.getString("beacon"));

				ftadcontent.setAddesc(jsonobject.getString("addesc"));
			} catch (JSONException jsonexception) {
				L.w("AdsMOGO SDK",
						(new StringBuilder("FXrXaXcXtXaXl analysis ftad Fail :"))
								.append(jsonexception).toString());
			}
		}
		return ftadcontent;
	}

	/**
	 * HTML-encodes ad text and URLs before they go into the markup, so a quote or angle bracket
	 * cannot end the single-quoted attributes early. A null value stays null, and String.format
	 * then writes "null".
	 */
	private static String escapeHtml(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Blocks the calling thread for the whole network exchange and relies on the fields set by
	 * handle. Every failure path ends in notifyResult(false, null). A usable ad is not reported as
	 * a success here; it is only handed to the Handler as HTML.
	 */
	static void requestAd(FXrXaXcXtXaXlAdapter adapter, String pid) {
		BasicHttpParams httpparams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpparams, TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpparams, TIMEOUT_TIME);
		HttpClient httpclient = new DefaultHttpClient(httpparams);
		if (TextUtils.isEmpty("http://www.admarket.mobi/ftad/apiadreq")) {
			L.w("AdsMOGO SDK",
					"FXrXaXcXtXaXl request Fail at URl err:http://www.admarket.mobi/ftad/apiadreq");
			adapter.notifyResult(false, null);
		} else {
			HttpPost httppost = new HttpPost("http://www.admarket.mobi/ftad/apiadreq");
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("version", "2.0"));
			params.add(new BasicNameValuePair("pid", pid));
			params.add(new BasicNameValuePair("adtype", adapter.adType));
			params.add(new BasicNameValuePair("adclicktype", adapter.adClickType));
			params.add(new BasicNameValuePair("devicename", Build.MODEL));
			// A release of "4.4", for example, is sent as "android4.4".
			params.add(new BasicNameValuePair("deviceos", "android" + Build.VERSION.RELEASE));
			if (!TextUtils.isEmpty(adapter.userAgent)) {
				params.add(new BasicNameValuePair("deviceua", adapter.userAgent));
			}
			// udid and mac are sent only once handle has stored an activity, and configCenter is
			// set in the same pass. GetUserInfo takes the activity as its argument.
			if (adapter.activity != null) {
				params.add(new BasicNameValuePair("udid", adapter.configCenter.getAppid()));
				params.add(new BasicNameValuePair("mac", GetUserInfo.getIDByMAC(adapter.activity)));
			}
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpresponse = httpclient.execute(httppost);
				// Any status other than 200 is logged with its code and reported as a failure.
				if (httpresponse.getStatusLine().getStatusCode() == 200) {
					String json = EntityUtils.toString(httpresponse.getEntity());
					if (TextUtils.isEmpty(json)) {
						L.w("AdsMOGO SDK",
								"FXrXaXcXtXaXl request Fail at json is null");
						adapter.notifyResult(false, null);
					} else {
						try {
							// The ad list is expected at ftad, then adcontents, then adcontent. A
							// missing level throws and is reported as a failure.
							adapter.adContent = parseAdContent(new JSONObject(json)
									.getJSONObject("ftad").getJSONObject("adcontents")
									.getJSONArray("adcontent"));
						} catch (JSONException jsonexception) {
							L.w("AdsMOGO SDK",
									(new StringBuilder("FXrXaXcXtXaXl analysis json Fail :"))
											.append(jsonexception).toString());
							adapter.notifyResult(false, null);
						}
					}
					if (adapter.adContent != null) {
						String html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>";
						// adviewtype picks the layout. Type 1 centres the title text in a 320 by
						// 50 box. Type 2 puts a 45 by 45 image from adviewurl2 beside
						// adviewparam1. Type 3 shows one 320 by 50 image from adviewurl1. Any
						// other value keeps only the header markup.
						switch (adapter.adContent.getAdviewtype()) {
						case 1:
							// Sizes are fixed CSS pixels rather than adWidth and adHeight. A
							// line-height of 50 in a 50-high box centres one line of text
							// vertically.
							html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
									+ String.format("<a href='www.baidu.com'><div style='width:%dpx;height:%dpx;'><p style='line-height:%dpx;text-align:center'>%s</p></div></a>",
											Integer.valueOf(320), Integer.valueOf(50), Integer.valueOf(50),
											escapeHtml(adapter.adContent.getAdtitle()));
							break;
						case 2:
							html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
									+ String.format("<a href='www.baidu.com'><div style='width:%dpx;height:%dpx;'><img style='width:%dpx;height:%dpx;float:left;padding:2px' src='%s'></img> <p style='line-height:%dpx;color:#000;'>%s</p></div></a>",
											Integer.valueOf(320), Integer.valueOf(50), Integer.valueOf(45),
											Integer.valueOf(45), escapeHtml(adapter.adContent.getAdviewurl2()), Integer.valueOf(50),
											escapeHtml(adapter.adContent.getAdviewparam1()));
							break;
						case 3:
							html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
									+ String.format("<a href='www.baidu.com'><img width='%d' height='%d' src='%s'></img></a>",
											Integer.valueOf(320), Integer.valueOf(50), escapeHtml(adapter.adContent.getAdviewurl1()));
							break;
						default:
							break;
						}
						// For type 4, or when the interface or its Handler is missing, nothing is
						// posted and no result is reported from this method.
						if (adapter.configInterface != null && adapter.adContent.getAdviewtype() != 4) {
							Handler handler = adapter.configInterface.getHandler();
							if (handler != null) {
								// The snippet is only built on this thread, and loading it is left
								// to the posted runnable.
								handler.post(new ShowAdRunnable(adapter, html));
							}
						}
					} else {
						L.w("AdsMOGO SDK",
								"FXrXaXcXtXaXl request Fail at ftadAD is null");
						adapter.notifyResult(false, null);
					}
				} else {
					L.w("AdsMOGO SDK",
							(new StringBuilder("FXrXaXcXtXaXl request Fail at StatusCode:"))
									.append(httpresponse.getStatusLine().getStatusCode()).toString());
					adapter.notifyResult(false, null);
				}
			} catch (Exception exception) {
				L.w("AdsMOGO SDK",
						(new StringBuilder("FXrXaXcXtXaXl request Fail :"))
								.append(exception).toString());
				adapter.notifyResult(false, null);
			}
		}
	}

	// reports success regardless of the passed flag
	static void notifySuccess(FXrXaXcXtXaXlAdapter adapter, boolean flag, ViewGroup viewgroup) {
		adapter.notifyResult(true, viewgroup);
	}

	/**
	 * The timer is stopped first, so a timeout cannot fire after a result is in. A report is made
	 * only while the activity is live and not finishing and a listener is still set. Clearing the
	 * listener makes the report one-shot, so a second call, such as a timeout after a failure, is
	 * dropped. The success report passes 50 together with adWidth and adHeight.
	 */
	final void notifyResult(boolean flag, ViewGroup viewgroup) {
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()
				&& adsMogoCoreListener != null) {
			if (!flag) {
				adsMogoCoreListener.requestAdFail(viewgroup);
			} else {
				adsMogoCoreListener.requestAdSuccess(viewgroup,
						50, adWidth, adHeight);
			}
			adsMogoCoreListener = null;
		}
	}
	
	/**
	 * Sends a GET to the given URL and discards the response. Errors are logged and never passed
	 * to the caller, and the call blocks the thread that makes it.
	 */
	public static void fetchUrl(String s) {
		HttpParams httpparams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpparams, TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpparams, TIMEOUT_TIME);
		HttpClient httpclient = new DefaultHttpClient(httpparams);
		HttpGet httpget = new HttpGet(s);
		try {
			httpclient.execute(httpget);
		} catch (Exception exception) {
			L.e("AdsMOGO SDK",
					(new StringBuilder("FXrXaXcXtXaXl load URL err:"))
							.append(exception).toString());
		}
	}

	/**
	 * Counts a click with the core only for ad type 2, and only while the weak reference still
	 * holds the core.
	 */
	public final void reportClick() {
		if (configCenter != null
				&& configCenter.getAdType() == 2){
			FreeCore abstractcore = (FreeCore) adsMogoCoreReference
					.get();
			if (abstractcore != null) {
				abstractcore.countClick(getRation());
			}
		}
	}

	/**
	 * Makes a new WebView on each call and replaces the field. An empty string or a missing
	 * activity leaves the current view as it is.
	 */
	public final void loadHtml(String s) {
		if (!TextUtils.isEmpty(s) && activity != null) {
			webView = new WebView(activity);
			// Color.alpha(0) is 0, and 0 as a colour int is fully transparent.
			webView.setBackgroundColor(Color.alpha(0));
			webView.setWebViewClient(new FtadWebViewClient(this, (byte) 0));
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.setScrollBarStyle(0x2000000);
		}
	}

	/**
	 * Once the field is null, a later requestTimeOut passes null as the view.
	 */
	@Override
	public void clearCache() {
		if (webView != null) {
			webView.clearCache(true);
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
		// After this, notifyResult reports nothing for this request.
		adsMogoCoreListener = null;
	}

	@Override
	public void handle() {
		configInterface = (FreeConfigInterface) adsMogoConfigInterfaceReference.get();

		if (configInterface != null) {
			WeakReference weakreference = configInterface
					.getActivityReference();
			if (weakreference != null) {
				activity = (Activity) weakreference.get();

				if (activity != null) {
					TaskScheduler scheduler = configInterface
							.getScheduler();

					if (scheduler != null) {
						configCenter = configInterface
								.getFreeConfigCenter();
						
						if (configCenter != null) {
							String user_agent = "";
							// Scale factor that turns the dp sizes below into pixels.
							density = FreeScreenCalc.getDensity(activity);
							uaWebView = new WebView(activity);
							if (activity == null) {
								user_agent = "";
							} else {
								user_agent = uaWebView.getSettings().getUserAgentString();
								uaWebView = null;
							}
							userAgent = user_agent;
							uaWebView = null;

							if (configCenter
									.getAdType() == 2) {
								startTimer(TIMEOUT_TIME + 8000);
								adType = "1,2,3";
								adClickType = "1,2,3,4";
								adHeight = FreeScreenCalc.convertToScreenPixels(50, density);
								adWidth = FreeScreenCalc.convertToScreenPixels(320, density);
								// a true result means the request task was not scheduled
								if (scheduler.schedule(new RequestTask(
										this, getRation()), 0L,
										TimeUnit.SECONDS))
									notifyResult(false, null);
							} else {
								L.e("AdsMOGO SDK", "nonsupport type");
								notifyResult(false, null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A finished page load is counted as a click through reportClick.
	 */
	@Override
	public void onPageComplete() {
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "FXrXaXcXtXaXl API time out");
		// Passes the current WebView, which is null if loadHtml or clearCache left none.
		notifyResult(false, webView);
	}
}
