/*
 * Requests one ad as JSON, fills an LXmXMXoXb from the response and can show HTML in a WebView.
 * handle() resolves the activity, scheduler and config center first. It then works out the pixel
 * size, starts the timeout timer and schedules an LmMobRequestTask. parseResponse only fills the
 * ad fields or reports a failure; it never reports a success. notifyResult stops the timer and
 * reports once, then clears the listener so any later report is dropped.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.controller.FreeCore;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.LXmXMXoXb;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LXmXMXoXbAPIAdapter extends FreeAdapter {
	FreeConfigCenter configCenter;
	FreeConfigInterface configInterface;
	Activity activity;
	WebView webView;
	private double adHeightPx;
	private double adWidthPx;

	private double density;
	LXmXMXoXb ad;
	/**
	 * Nine %s slots, filled in order: accountId, adunit, bundleid, uid, minprice, adformat, ua,
	 * height and width. Values with reserved characters, like the user agent from buildUserAgent,
	 * must be URL-encoded first.
	 */
	static String adUrlTemplate = "http://adserving.immob.cn/squeryad?accountId=%s&adunit=%s&bundleid=%s&uid=%s&minprice=%s&adformat=%s&ua=%s&height=%s&width=%s&returnformat=2&pv=2.2s&page=0";
	int adType = 2;

	/**
	 * Banner size in dp. handle resets both values and scales them by density.
	 */
	int widthDp = 320;
	int heightDp = 50;

	public LXmXMXoXbAPIAdapter(FreeConfigInterface interface1,
			Ration ration) {
		super(interface1, ration);
	}

	/**
	 * Joins manufacturer, model, the word android and the release with slashes, then URL-encodes
	 * the result. For example, "M/P/android/9" becomes "M%2FP%2Fandroid%2F9".
	 */
	static String buildUserAgent() {
		return encodeUrl(new StringBuffer().append(Build.MANUFACTURER + "/")
				.append(Build.MODEL + "/").append("android/")
				.append(Build.VERSION.RELEASE).toString());
	}

	/**
	 * If UTF-8 is reported as unsupported, the raw string is returned unencoded.
	 */
	static String encodeUrl(String s) {
		String s1;
		try {
			s1 = URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException unsupportedencodingexception) {
			s1 = s;
		}
		return s1;
	}

	/**
	 * Needs a statuscode of 200, then reads type, data.camp1.clickurl and the beacons, and takes
	 * the content field that the type names. Any missing key throws and is reported as a failure.
	 */
	static void parseResponse(LXmXMXoXbAPIAdapter adapter, String json) {
		if (TextUtils.isEmpty(json)) {
			L.w("AdsMOGO SDK", "LmMob request Fail at json is null");
			adapter.notifyResult(false, null);
		} else {
			try {
				L.w("AdsMOGO SDK", json);
				JSONObject jsonobject = new JSONObject(json);
				adapter.ad = new LXmXMXoXb();
				adapter.ad.setStatuscode(jsonobject.getInt("statuscode"));
				if (adapter.ad.getStatuscode() != 200) {
					L.w("AdsMOGO SDK",
							(new StringBuilder("LmMob request Fail at statuscode:"))
									.append(adapter.ad.getStatuscode()).toString());
					adapter.notifyResult(false, null);
				} else {
					adapter.ad.setType(jsonobject.getInt("type"));
					JSONObject camp = jsonobject.getJSONObject("data").getJSONObject("camp1");
					adapter.ad.setClickurl(camp.getString("clickurl"));
					JSONObject beacons = camp.getJSONObject("beacon");
					int beaconCount = beacons.getInt("beaconnum");
					Vector<String> beaconList = new Vector<String>();
					// Beacon keys are numbered from 1. A beaconnum of 2 reads beacon1 and beacon2,
					// and 0 gives an empty list.
					for (int index = 0; index < beaconCount; index++) {
						beaconList.add(beacons.getString("beacon" + (index + 1)));
					}
					adapter.ad.setBeacon(beaconList);
					// Types 2 and 5 store imgurl, and type 8 stores iconurl in the same field.
					// Type 3 stores the text, and any other type is reported as a failure.
					switch (adapter.ad.getType()) {
					case 2:
					case 5:
						adapter.ad.setImgurl(camp.getJSONObject("content").getString("imgurl"));
						break;
					case 3:
						adapter.ad.setTxt(camp.getJSONObject("content").getString("txt"));
						break;
					case 8:
						adapter.ad.setImgurl(camp.getJSONObject("content").getString("iconurl"));
						break;
					default:
						L.w("AdsMOGO SDK", "LmMob type error");
						adapter.notifyResult(false, null);
						break;
					}
				}
			} catch (Exception exception) {
				L.w("AdsMOGO SDK",
						(new StringBuilder("LmMob analysis json Fail :"))
								.append(exception).toString());
				adapter.notifyResult(false, null);
			}
		}
	}

	/**
	 * A success is reported only for ad type 2. The listener is cleared even when flag is true and
	 * nothing is reported.
	 */
	final void notifyResult(boolean flag, ViewGroup viewgroup) {
		shoutdownTimer();
		if (activity != null && !activity.isFinishing()
				&& adsMogoCoreListener != null) {
			if (!flag) {
				adsMogoCoreListener.requestAdFail(viewgroup);
			} else if (configCenter.getAdType() == 2) {
				adsMogoCoreListener.requestAdSuccess(viewgroup, 46, (int) adWidthPx, (int) adHeightPx);
			}
			adsMogoCoreListener = null;
		}
	}

	/**
	 * Makes a new WebView on each call. With no activity, the current view is kept and the HTML is
	 * not loaded.
	 */
	static void loadHtml(LXmXMXoXbAPIAdapter adapter, String html) {
		if (adapter.activity != null) {
			adapter.webView = new WebView(adapter.activity);
			adapter.webView.getSettings().setJavaScriptEnabled(true);
			adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			adapter.webView.setHorizontalScrollBarEnabled(false);
			adapter.webView.setVerticalScrollBarEnabled(false);
			adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			adapter.webView.setScrollBarStyle(0x2000000);
			adapter.webView.setWebViewClient(new LmMobWebViewClient(adapter, (byte) 0));
		}
	}

	/**
	 * configCenter must already be set by handle, or the first call throws.
	 */
	final void reportClick() {
		if (configCenter.getAdType() == 2) {
			if (adsMogoCoreReference != null) {
				FreeCore abstractcore = (FreeCore) adsMogoCoreReference
						.get();

				if (abstractcore != null)
					abstractcore.countClick(getRation());
			}
		}
	}

	@Override
	public void clearCache() {
		// Unlike the other adapter, this clears only the view and not the cache.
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
		L.d("AdsMOGO SDK", "LmMob Finished");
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
							if (configCenter.getAdType() == 2) {
								startTimer(TIMEOUT_TIME + 8000);
								adType = 2;
								widthDp = 320;
								heightDp = 50;

								density = FreeScreenCalc.getDensity(activity);
								adHeightPx = FreeScreenCalc.convertToScreenPixels(heightDp, density);
								adWidthPx = FreeScreenCalc.convertToScreenPixels(widthDp, density);
								// a true result means the request task was not scheduled
								if (scheduler.schedule(
										new LmMobRequestTask(this, this,
												getRation()), 0L,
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

	@Override
	public void onPageComplete() {
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "LmMbob API time out");
		// Passes the current WebView, which may be null.
		notifyResult(false, webView);
	}
}
