/*
 * Fetches a banner ad in two signed HTTP POSTs and shows its HTML in a WebView. handle validates
 * the host, starts a 13 s timer, creates a fresh AnMobResponse and schedules the request.
 * requestAd gathers device, network and location values, signs and posts them, and when the status
 * header is "0" it posts the returned ad id, sid and update time to fetch the ad body. sendRequest
 * fills the shared adResponse from headers or body, showBanner loads that body, and notifyAdResult
 * reports one result and fires impression URLs on success. Static fields cache the local IP and
 * location across instances.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.controller.location.MogoLocationManager;
import ch.garmevio.battery.pro.encryption.MD5;
import ch.garmevio.battery.pro.encryption.SHA1;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.AnMobResponse;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.GetUserInfo;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class AnMobAPIAdapter extends ProAdapter {
	AnMobResponse adResponse;
	Activity activity;
	/**
	 * Appended to each checksum before MD5 hashing to form the icheck value.
	 */
	String secretKey = "YOUR_ANMOB_SECRET_KEY";
	ProConfigInterface configInterface;
	ProConfigCenter configCenter;
	private double adHeightPx, adWidthPx ;
	/**
	 * Static caches shared by every instance; each is computed once and recomputed only while it
	 * is still empty.
	 */
	static String locationStr, localIp;
	/**
	 * sendRequest reads this field, so it must point at the target endpoint before each call.
	 */
	String requestUrl = "";
	AdSizeHelper sizeHelper;
	double density ;
	private WebView webView;
	
	public AnMobAPIAdapter(ProConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
		L.v("AdsMOGO SDK", "start Anmob API Adapter");
	}
	
	/**
	 * Joins adid, sid and updatetime in that order and hashes them with SHA1, using "" for a
	 * missing value. For example, adid "7", no sid and updatetime "9" hash "79". Returns null if
	 * hashing throws.
	 */
	private static String computeCheckSum(final HashMap params) {
		String returnStr = null;
		String adid = params.get("adid") == null ? "" : (String) params
				.get("adid");
		String searchkey = params.get("sid") == null ? ""
				: (String) params.get("sid");
		String update_time = params.get("updatetime") == null ? ""
				: (String) params.get("updatetime");

		try {
			StringBuffer sb = new StringBuffer();
			sb.append(adid).append(searchkey).append(update_time);
			returnStr = SHA1.SHA(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr;
	}

	/**
	 * Runs the whole exchange synchronously on the caller's thread; the outer catch swallows any
	 * exception, so a failure here reports nothing by itself.
	 */
	static void requestAd(AnMobAPIAdapter adapter, String appKey) {
		Activity activity = adapter.activity;
		try {
			if (activity != null) {
				String host;
				// Test-mode rations use a separate host.
				if (adapter.getRation().testmodel) {
					host = "http://sapi.admore.cc";
				} else {
					host = "http://sapi.suizong.com";
				}
				if (TextUtils.isEmpty(localIp)) {
					localIp = getLocalIpAddress();
				}
				// AdSizeHelper sizes the slot from a 320 base width; its width and height are
				// stored as returned and read back as Strings when signing.
				adapter.sizeHelper = new AdSizeHelper(adapter, 320);
				HashMap params = new HashMap();
				params.put("appkey", encodeParam(appKey));
				params.put("uuid", encodeParam(GetUserInfo.getDeviceID(adapter.activity)));
				params.put("client", "android");
				params.put("ip", encodeParam(localIp));
				params.put("os_ver", encodeParam(Build.VERSION.RELEASE));
				// The density double becomes text such as "2.0".
				params.put("density", "" + adapter.density);
				int[] widthAndHeight = ProScreenCalc.getWidthAndHeight(adapter.activity);
				params.put("aw", adapter.sizeHelper.getWidth());
				params.put("ah", adapter.sizeHelper.getHeight());
				// Screen width and height are sent only when two values come back; otherwise both
				// are sent empty.
				if (widthAndHeight.length >= 2) {
					params.put("pw", "" + widthAndHeight[0]);
					params.put("ph", "" + widthAndHeight[1]);
				} else {
					params.put("pw", "");
					params.put("ph", "");
				}
				params.put("sdk_ver", encodeParam("MONGO_1.5.6"));
				// net is "1" only when GetUserInfo reports network type "2", and "0" otherwise.
				params.put("net", GetUserInfo.getNetworkType(adapter.activity).equals("2") ? "1" : "0");
				// The signature covers only the twelve values put so far, in signParams' fixed
				// order; everything added below is sent unsigned. icheck is the MD5 of the encoded
				// signature plus secretKey.
				String pcheck = encodeParam(signParams(params));
				params.put("pcheck", pcheck);
				params.put("icheck", encodeParam(MD5.MD5Encode(pcheck + adapter.secretKey)));
				params.put("device", encodeParam(Build.MODEL));
				params.put("imei", encodeParam(GetUserInfo.getImei(adapter.activity)));
				// The first five IMSI characters are sent as operator; a shorter IMSI throws, and
				// the outer catch ends the request.
				params.put("operator", encodeParam(GetUserInfo.getImsi(adapter.activity).substring(0, 5)));
				params.put("Mac", encodeParam(GetUserInfo.getIDByMAC(adapter.activity)));
				String latitudeAndLongitude = adapter.configCenter.getLatitudeAndlongitude();
				if (!TextUtils.isEmpty(latitudeAndLongitude)) {
					// The value is stored as "lat,lon", so index 0 is latitude and index 1 is
					// longitude.
					String[] coordinates = latitudeAndLongitude.split(",");
					if (coordinates.length > 1) {
						params.put("lon", coordinates[1]);
						params.put("lat", coordinates[0]);
					}
				}
				try {
					// The location JSON is built once and cached statically. The config center's
					// location replaces the manager's only when both coordinates are positive, and
					// the manager is released afterwards.
					if (TextUtils.isEmpty(locationStr)) {
						Location mogoLocation = adapter.configCenter.getMogoLocation();
						MogoLocationManager locationManager = new MogoLocationManager(adapter.activity);
						if (mogoLocation != null && mogoLocation != null && mogoLocation.getLatitude() > 0.0
								&& mogoLocation.getLongitude() > 0.0) {
							locationManager.getLocationInfo().location = mogoLocation;
						}
						locationStr = locationManager.getLocationInfo().toJson().toString();
						locationManager.release();
					}
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "anmob MogoLocationManager err:" + e);
				}
				if (!TextUtils.isEmpty(locationStr)) {
					L.v("AdsMOGO SDK", "anmob locationStr:" + locationStr);
					params.put("location", locationStr);
				}
				// HashMap order is unspecified; the signature does not depend on it because
				// signParams reads keys by name.
				Iterator iterator = params.entrySet().iterator();
				ArrayList requestParams = new ArrayList();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					requestParams.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue().toString()));
				}
				adapter.requestUrl = host + "/libra-node-ads-frontend/union/webapi/get";
				// sendRequest sets adResponse.status. Any value other than "0", including the "1"
				// it sets on errors, is reported as failure.
				adapter.sendRequest(requestParams, "request");
				L.d("AdsMOGO SDK", "anmob reauest status is " + adapter.adResponse.status);
				if (!adapter.adResponse.status.equals("0")) {
					L.d("AdsMOGO SDK", "Anmob Fail : request status not is 0");
					adapter.notifyAdResult(false, null);
				} else {
					// The second step signs the returned adid, sid and update time the same way
					// and fetches the ad HTML into adResponse.data; showBanner displays it.
					HashMap bodyParams = new HashMap();
					bodyParams.put("adid", adapter.adResponse.adid);
					bodyParams.put("sid", adapter.adResponse.sid);
					bodyParams.put("updatetime", adapter.adResponse.updateTime);
					String checkSum = computeCheckSum(bodyParams);
					String icheck = MD5.MD5Encode(checkSum + adapter.secretKey);
					bodyParams.put("pcheck", checkSum);
					bodyParams.put("icheck", icheck);
					ArrayList bodyRequestParams = new ArrayList();
					for (Map.Entry entry : (Set<Map.Entry>) bodyParams.entrySet()) {
						bodyRequestParams.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue().toString()));
					}
					adapter.requestUrl = host + "/libra-node-ads-frontend/union/webapi/new/getbody";
					adapter.sendRequest(bodyRequestParams, "getbody");
				}
			}
		} catch (Exception e) {
		}
	}

	static void notifyAdShown(AnMobAPIAdapter adapter, boolean result, ViewGroup view) {
		adapter.notifyAdResult(true, view);
	}

	/**
	 * Posts param as a UTF-8 form to requestUrl with 5 s connect and read timeouts. In "request"
	 * mode it reads the status header and, on "0", copies known headers into adResponse; in
	 * "getbody" mode it stores the response body. A non-200 code, an exception or a missing status
	 * header sets status "1".
	 */
	private void sendRequest(final ArrayList param, final String res) {
		try {
			BasicHttpParams connectionParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(connectionParameters,
					(int) 5000);
			HttpConnectionParams.setSoTimeout(connectionParameters, (int) 5000);
			HttpClient httpClient = new DefaultHttpClient(connectionParameters);
			HttpPost httpPost = new HttpPost(requestUrl);
			httpPost.setHeader("Content-type",
					"application/x-www-form-urlencoded");
			httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			int requestStatus = response.getStatusLine().getStatusCode();
			if (200 == requestStatus) {
				if (res.equals("request")) {
					Header[] headers = response.getHeaders("status");
					if (headers != null && headers.length > 0) {
						adResponse.status = headers[0].getValue();
						if (adResponse.status.equals("0")) {
							// Header names must match exactly, except click_url and imps_url,
							// which match in any case.
							for (Header header : response.getAllHeaders()) {
								L.i("AdsMOGO SDK",
										header.getName()
												+ ":" + header.getValue());
								if (header.getName().equals("Adid")) {
									adResponse.adid = header.getValue();
								} else if (header.getName()
										.equals("Updatetime")) {
									adResponse.updateTime = header.getValue();
								} else if (header.getName().equals("Width")) {
									adResponse.awidth = header.getValue();
								} else if (header.getName().equals("Height")) {
									adResponse.aheight = header.getValue();
								} else if (header.getName().equals("Refresh")) {
									adResponse.refreshTime = header.getValue();
								} else if (header.getName().equals("Price_type")) {
									adResponse.priceType = header.getValue();
								} else if (header.getName().equals("Price")) {
									adResponse.price = header.getValue();
								} else if (header.getName().equals("Sid")) {
									adResponse.sid = header.getValue();
								} else if (header.getName().toLowerCase()
										.equals("click_url")) {
									adResponse.clickUrl = header.getValue();
								} else if (header.getName().toLowerCase()
										.equals("imps_url")) {
									adResponse.showUrl = header.getValue();
									
								}
							}
						} else {
							// On a non-zero status the Msg header, if present, is kept for the
							// log.
							Header[] headerMsg = response.getHeaders("Msg");
							if (headerMsg != null && headerMsg.length > 0)
								adResponse.msg = headerMsg[0].getValue();
							L.w("AdsMOGO SDK", "anmob status != 0 msg->"
									+ adResponse.msg);
						}
					} else {
						L.e("AdsMOGO SDK", "retunt not status ");
						adResponse.status = "1";
					}
				} else if (res.equals("getbody")) {
					adResponse.data = EntityUtils.toString(response.getEntity());
				}
			} else {
				L.e("AdsMOGO SDK", "response Code is " + requestStatus);
				adResponse.status = "1";
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "response err :" + e);
			adResponse.status = "1";
		}
	}

	/**
	 * Stops the timer, then sizes the ad from the response width and height in dp. A null or
	 * non-numeric value falls back to 320x48; for example, width "300" and height "250" are each
	 * scaled by density.
	 */
	private void notifyAdResult(boolean result, ViewGroup view) {
		shoutdownTimer();
		if (this.activity == null)
			return;
		try {
			this.adHeightPx = ProScreenCalc.convertToScreenPixels(Integer.parseInt(adResponse.aheight),
					density);
			this.adWidthPx = ProScreenCalc.convertToScreenPixels(Integer.parseInt(adResponse.awidth), density);
		} catch (Exception e) {
			this.adHeightPx = ProScreenCalc.convertToScreenPixels(48, density);
			this.adWidthPx = ProScreenCalc.convertToScreenPixels(320, density);
		}
		
		// If the activity is finishing or the listener is gone, the result is dropped. Otherwise
		// one fail or success is delivered and the listener is cleared, so later calls do nothing.
		if (this.activity.isFinishing())
			return;
		if (this.adsMogoCoreListener == null)
			return;

		if (!result) {
			this.adsMogoCoreListener.requestAdFail(view);
		} else {
			if(adResponse != null)
				sendCountUrls(adResponse.showUrl);
			this.adsMogoCoreListener.requestAdSuccess(view, 39,(int) this.adWidthPx, (int)this.adHeightPx);
			
		}
		this.adsMogoCoreListener = null;
	}

	/**
	 * Returns the first non-loopback address on any interface, which may be IPv6. It returns ""
	 * when there is none or enumeration fails, so the cached value is retried next time.
	 */
	static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			L.e("Error", ex.toString());
		}
		return "";
	}

	/**
	 * UTF-8 is a charset Java must support, so the raw fallback is not reached in practice.
	 */
	private static String encodeParam(final String param) {
		try {
			return URLEncoder.encode(param, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return param;
		}
	}

	/**
	 * Joins twelve request values in a fixed order and hashes them with SHA1. A missing value is
	 * appended as "null", and a hashing failure returns null.
	 */
	private static String signParams(final HashMap params) {
		String appkey = (String) params.get("appkey");
		String uuid = (String) params.get("uuid");
		String client = (String) params.get("client");
		String ip = (String) params.get("ip");
		String os_ver = (String) params.get("os_ver");
		String density = (String) params.get("density");
		String aw = (String) params.get("aw");
		String ah = (String) params.get("ah");
		String pw = (String) params.get("pw");
		String ph = (String) params.get("ph");
		String sdk_ver = (String) params.get("sdk_ver");
		String net = (String) params.get("net");

		StringBuffer sb = new StringBuffer();
		sb.append(appkey).append(uuid).append(client).append(ip)
				.append(os_ver).append(density).append(aw).append(ah).append(pw)
				.append(ph).append(sdk_ver).append(net);
		String signString = null;

		try {
			signString = SHA1.SHA(sb.toString());
		} catch (Exception e) {

		}
		return signString;
	}

	final void reportClick() {
		ProCore core = (ProCore) adsMogoCoreReference.get();
		if (core == null) {
			return;
		}
		
		core.countClick(getRation());
	}

	/**
	 * Needs adResponse.data from the getbody step; the page is rendered from that HTML string,
	 * with the endpoint path as its base URL.
	 */
	public final void showBanner() {
		if (activity == null)
			return;

		L.d("AdsMOGO SDK", "Serving AnmobAD type: banner");
		
		webView = new WebView(activity);
		// 33554432 is View.SCROLLBARS_OUTSIDE_OVERLAY.
		webView.setScrollBarStyle(33554432);
		webView.setWebViewClient(new AdWebViewClient(this, (byte)0));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL("/libra-node-ads-frontend/union/webapi/new/getbody", adResponse.data, "text/html", "UTF-8", null);
	}

	/**
	 * Splits on ";" and fires each URL on its own thread through CountLogRunnable. An empty
	 * segment stops the loop, so "a;;b" fires only a, while "a;b;" fires both because split drops
	 * trailing empties.
	 */
	public final void sendCountUrls(String urls) {
		if (TextUtils.isEmpty(urls)) {
			L.i("AdsMOGO SDK", "sendCountLog urls is null");
			return;
		}

		try {
			String[] urlsStrings = urls.split(";");
			for (int i = 0; i < urlsStrings.length; i++) {
				String urlTemp = urlsStrings[i];

				if (TextUtils.isEmpty(urlTemp)) {
					L.i("AdsMOGO SDK", "sendCountLog urlTemp is null");
					return;
				}
				new Thread(new CountLogRunnable(this, urlTemp)).start();
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK",
					"sendCountLog Exception:" + e.getMessage());
		}
		return;
	}
	
	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "AnmobAD Finished");
		// With the listener cleared, a request still in flight reports nothing.
		adsMogoCoreListener = null;
	}

	@Override
	public void handle() {
		L.i("AdsMOGO SDK", "Anmob handle");
		
		configInterface = (ProConfigInterface) adsMogoConfigInterfaceReference.get();
		if (configInterface == null)
			return;

		WeakReference<Activity> weakReferenceLocal = configInterface.getActivityReference();

		if (weakReferenceLocal != null) {
			activity = weakReferenceLocal.get();
			if (activity == null)
				return;
			TaskScheduler scheduler = configInterface.getScheduler();
			if (scheduler == null)
				return;
			
			this.configCenter = configInterface.getProConfigCenter();
			if (configCenter == null)
				return;

			int adType = configCenter.getAdType();

			if (adType == 2) {
				// The 13 s timer covers both POSTs, each limited to 5 s.
				startTimer(13000);

				adResponse = new AnMobResponse();
				density = ProScreenCalc.getDensity(activity);

				// A true return from schedule is reported as an immediate failure; the
				// ScheduledRequest carries this adapter and its ration.
				if (scheduler.schedule(new ScheduledRequest(this, this, getRation()), 0L, TimeUnit.SECONDS)) {
					notifyAdResult(false, null);
				}
			} else {
				// Ad types other than 2 are reported as failed at once.
				L.e("AdsMOGO SDK", "nonsupport type");
				notifyAdResult(false, null);
			}
		}
	}

	@Override
	public void onPageComplete() {
		reportClick();
	}
	
	// Ad timeout
	@Override
	public void requestTimeOut()
	{
		L.e("AdsMOGO SDK", "anmob SDK time out");
		// Reports failure with the WebView, which is null unless showBanner ran.
		notifyAdResult(false, webView);
	}
	
	@Override
	public void clearCache()
	{
		// The WebView is destroyed and dropped before the base cleanup runs.
		if (webView != null)
		{
			webView.destroy();
			webView = null;
		}
		super.clearCache();
	}
}
