/*
 * Adapter that requests one interstitial ad and shows it full screen, and only does so when the
 * configured ad type is 128. handle() checks the config interface, activity, scheduler and config
 * center, then starts a timeout and records the screen size. It then schedules an
 * InterstitialApiRequestTask. The static helpers take the adapter as their first argument. They
 * parse the JSON answer into response, build webView from ad HTML, and report the request result
 * through sendInterstitialRequestResult. showInterstitialAd() later puts that webView into a
 * ShowFullScreenDialog, so handle() must run before it, because it also sets configInterface.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.av.ShowFullScreenDialog;
import ch.garmevio.ledflashlight.free.controller.FreeCore;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.itl.FreeInterstitialCore;
import ch.garmevio.ledflashlight.free.model.obj.LmMobAd;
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

public class LXmXMXoXbInterstitialAPIAdapter extends FreeAdapter {
	/**
	 * Starts at 2. handle() changes it to 8 when the ad type is 128.
	 */
	int adMode = 2;
	/**
	 * The defaults of 320 by 50 are replaced by the screen size in handle(). showInterstitialAd()
	 * sizes the dialog at three quarters of these values.
	 */
	int adWidth = 320;
	int adHeight = 50;
	/**
	 * Created anew on each showInterstitialAd() call and closed by closeInterstitialAD() if one
	 * was shown.
	 */
	private ShowFullScreenDialog fullScreenDialog;
	/**
	 * Built by createWebView(), handed to the dialog in showInterstitialAd() and released by
	 * clearCache().
	 */
	WebView webView;
	/**
	 * Assigned only in handle(). createWebView() and showInterstitialAd() dereference it, so both
	 * depend on handle() having run first.
	 */
	FreeConfigInterface configInterface;
	FreeConfigCenter configCenter;

	public LXmXMXoXbInterstitialAPIAdapter(FreeConfigInterface adsMogoLayoutInterface, Ration ration) {
		super(adsMogoLayoutInterface, ration);
	}

	/**
	 * Builds the URL-encoded "manufacturer/model/android/release" string.
	 */
	static String buildUserAgent() {
		// URLEncoder turns the slashes into %2F and spaces into '+'. For example, maker "Acme",
		// model "X 1" and release "12" give "Acme%2FX+1%2Fandroid%2F12".
		return urlEncode(new StringBuffer().append(Build.MANUFACTURER + "/").append(Build.MODEL + "/").append("android/")
				.append(Build.VERSION.RELEASE).toString());
	}

	static String urlEncode(String str) {
		try {
			// If the charset were rejected, the catch below leaves str as it was passed in, so the
			// caller gets the unencoded text.
			str = URLEncoder.encode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}

	/**
	 * Parses the ad server's JSON answer into the adapter's response object.
	 */
	static void handleResponse(LXmXMXoXbInterstitialAPIAdapter adapter, String json) {
		// A null or empty body counts as a failed request before any parsing is tried.
		if (TextUtils.isEmpty(json)) {
			L.w("AdsMOGO SDK", "LmMob request Fail at json is null");
			adapter.sendInterstitialRequestResult(false);
			return;
		}
		try {
			L.w("AdsMOGO SDK", json);
			JSONObject object = new JSONObject(json);
			// A fresh LmMobAd replaces any earlier one before the status check. A rejected answer
			// therefore still leaves response holding only its status code.
			adapter.response = new LmMobAd();
			adapter.response.setStatuscode(object.getInt("statuscode"));
			if (adapter.response.getStatuscode() != 200) {
				L.w("AdsMOGO SDK", "LmMob request Fail at statuscode:" + adapter.response.getStatuscode());
				adapter.sendInterstitialRequestResult(false);
				return;
			}
			adapter.response.setType(object.getInt("type"));
			// Only the first campaign, "camp1", is read. Any other campaigns in the data object
			// are ignored.
			JSONObject campaign = object.getJSONObject("data").getJSONObject("camp1");
			adapter.response.setClickurl(campaign.getString("clickurl"));
			JSONObject beacon = campaign.getJSONObject("beacon");
			// Beacon keys are numbered from one, so a beaconnum of 3 reads beacon1, beacon2 and
			// beacon3. A count of zero or less gives an empty vector. A missing numbered key
			// throws, and the catch turns that into a failure.
			int beaconCount = beacon.getInt("beaconnum");
			Vector<String> beacons = new Vector<>();
			for (int index = 0; index < beaconCount; index++) {
				beacons.add(beacon.getString("beacon" + (index + 1)));
			}
			adapter.response.setBeacon(beacons);
			// The ad type decides which content field is read. Types 2 and 5 read imgurl, and type
			// 3 reads txt. Type 8 reads iconurl but stores it as the image URL. Any other type is
			// reported as a failure.
			switch (adapter.response.getType()) {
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
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "LmMob analysis json Fail :" + e);
			adapter.sendInterstitialRequestResult(false);
		}
	}

	// The following failure callbacks ignore their flag and always report a failed request.
	static void notifyRequestFailed(LXmXMXoXbInterstitialAPIAdapter adapter, boolean success) {
		adapter.sendInterstitialRequestResult(false);
	}

	/**
	 * Creates the web view that renders the given ad HTML.
	 */
	static void createWebView(LXmXMXoXbInterstitialAPIAdapter adapter, String html) {
		// The activity is looked up again here instead of being cached. If the reference or its
		// activity is gone, the request fails and no web view is built.
		WeakReference<Activity> contextReference = adapter.configInterface.getActivityReference();
		if (contextReference == null) {
			adapter.sendInterstitialRequestResult(false);
			return;
		}
		Activity context = contextReference.get();
		if (context == null) {
			adapter.sendInterstitialRequestResult(false);
			return;
		}
		adapter.webView = new WebView(context);
		adapter.webView.getSettings().setJavaScriptEnabled(true);
		adapter.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		adapter.webView.setHorizontalScrollBarEnabled(false);
		adapter.webView.setVerticalScrollBarEnabled(false);
		// The HTML is loaded with a null base URL, so relative links in the ad have nothing to
		// resolve against.
		adapter.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		adapter.webView.setScrollBarStyle(33554432);
		adapter.webView.setWebViewClient(new InterstitialApiWebViewClient(adapter, (byte) 0));
	}

	static void notifyWebViewFailed(LXmXMXoXbInterstitialAPIAdapter adapter, boolean success) {
		adapter.sendInterstitialRequestResult(false);
	}

	static void notifyLoadFailed(LXmXMXoXbInterstitialAPIAdapter adapter, boolean success) {
		adapter.sendInterstitialRequestResult(false);
	}

	static void notifyPageFailed(LXmXMXoXbInterstitialAPIAdapter adapter, boolean success) {
		adapter.sendInterstitialRequestResult(false);
	}

	/**
	 * Counts a click on this ration with the core matching the ad type.
	 */
	final void reportClick() {
		// Ad type 2 counts the click on the banner core and type 128 on the interstitial core. Any
		// other type counts nothing. Each weak reference may be absent or already cleared, and
		// both cases are skipped.
		if (configCenter.getAdType() == 2) {
			if (adsMogoCoreReference != null) {
				FreeCore adsMogoCore = adsMogoCoreReference.get();
				if (adsMogoCore != null) {
					adsMogoCore.countClick(getRation());
				}
			}
		} else if (configCenter.getAdType() == 128) {
			if (adsMogoInterstitialCoreReference != null) {
				FreeInterstitialCore adsMogoInterstitialCore = adsMogoInterstitialCoreReference.get();
				if (adsMogoInterstitialCore != null) {
					adsMogoInterstitialCore.countClick(getRation());
				}
			}
		}
	}

	static void notifyDisplayFailed(LXmXMXoXbInterstitialAPIAdapter adapter, boolean success) {
		adapter.sendInterstitialRequestResult(false);
	}

	static void notifyContentFailed(LXmXMXoXbInterstitialAPIAdapter adapter, boolean success) {
		adapter.sendInterstitialRequestResult(false);
	}

	static void notifyRequestSucceeded(LXmXMXoXbInterstitialAPIAdapter adapter) {
		adapter.sendInterstitialRequestResult(true);
	}

	@Override
	public void clearCache() {
		// Clears the view's content before dropping the reference, so the next request starts
		// without a web view.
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
	public void closeInterstitialAD() {
		// The base class is told first. The dialog exists only if showInterstitialAd() got past
		// its activity checks.
		super.closeInterstitialAD();
		L.d("AdsMOGO SDK", "FreeItlAdapter closeInterstitialAD");
		if (fullScreenDialog != null) {
			fullScreenDialog.closeDialog();
		}
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "LmMob Finished");
		// Only the core listener is dropped here. The web view and the dialog are left as they
		// are.
		adsMogoCoreListener = null;
	}

	@Override
	public void handle() {
		// Each missing dependency in this chain returns without reporting any result. When that
		// happens, the caller hears nothing unless a timer was already running.
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> contextReference = configInterface.getActivityReference();
		if (contextReference == null) {
			return;
		}
		Activity context = contextReference.get();
		if (context == null) {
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
		// The timer is started only on this branch. The unsupported-type branch reports failure at
		// once instead.
		if (configCenter.getAdType() == 128) {

			// Allows 15000 more than the base timeout. If that runs out, requestTimeOut() reports
			// a failure.
			startTimer(TIMEOUT_TIME + 15000);
			adMode = 8;
			int[] screenVal = FreeScreenCalc.getWidthAndHeight(context);
			// The default 320 by 50 is kept unless the helper returns at least width and height.
			if(screenVal.length > 1){
				adWidth = screenVal[0];
				adHeight = screenVal[1];
			}
			// a true result means the task was not scheduled
			if(scheduledExecutor.schedule(new InterstitialApiRequestTask(this,
					this, getRation()),
					0, TimeUnit.SECONDS)){
				// The task was never queued, so nothing else would ever report a result for this
				// request.
				sendInterstitialRequestResult(false);
			}
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendInterstitialRequestResult(false);
		}
	}

	@Override
	public void onPageComplete() {
		// Reaching a completed page counts as a click on this ration.
		reportClick();
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "LmMbob API time out");
		sendInterstitialRequestResult(false);
	}

	/**
	 * Filled by handleResponse(). It holds the parsed status, type, click URL, beacons and
	 * content.
	 */
	LmMobAd response;

	@Override
	public void showInterstitialAd() {
		WeakReference<Activity> contextReference = configInterface
				.getActivityReference();
		if (contextReference == null) {
			return;
		}
		Activity context = contextReference.get();
		// If the activity is gone or finishing, the method returns without showing anything and
		// without reporting a result.
		if (context == null || (context != null && context.isFinishing())) {
			// the context has been destroyed, or is about to be destroyed
			return;
		}
		super.showInterstitialAd();
		fullScreenDialog = new ShowFullScreenDialog(context);
		fullScreenDialog.setFreeAdapter(this);
		
		// For a 1080 by 1920 screen, the dialog is 810 by 1440. Integer division drops any
		// remainder.
		fullScreenDialog.showFullAdDialog(webView, true, adWidth*3/4, adHeight*3/4);
		sendInterstitialShowSucceed();
	}

	/**
	 * The nine %s slots are filled in this order: account, ad unit, bundle, user id, minimum
	 * price, ad format, user agent, height, then width. Note that height comes before width.
	 */
	static String requestUrlTemplate = "http://adserving.immob.cn/squeryad?accountId=%s&adunit=%s&bundleid=%s&uid=%s&minprice=%s&adformat=%s&ua=%s&height=%s&width=%s&returnformat=2&pv=2.2s&page=0";
}
