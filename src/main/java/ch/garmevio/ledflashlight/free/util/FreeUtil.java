/*
 * Builds the strings an ad WebView needs: impression and click URLs put together from
 * FreeRequestDomain parts with a randomly chosen third domain, and a javascript: URL that calls
 * adsMogoViewJs.init with a JSON object of ad parameters and device data from GetUserInfo.
 * sendEventToWebView sends event objects to the same page. Both script paths escape the JSON with
 * toJsStringBody so it can sit inside a single-quoted JavaScript string. The static flags are
 * shared mutable state, and buildInitScript reads cpaState, so it must hold an integer string by
 * then.
 */
package ch.garmevio.ledflashlight.free.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeUtil {
	public static final String VER = "1.5.6";
	public static final String ADMOGO = "AdsMOGO SDK";
	public static boolean adsEnabled = true;
	public static boolean isAdwoSplashSD = false;

	/**
	 * Picks one third domain at random on each call: the absolute random int modulo the list size
	 * gives an index in range, e.g. 7 % 3 = 1 selects the second entry. An empty list makes the
	 * modulo throw.
	 */
	public static String buildImpressionUrl() {
		return "http://imp."
				+ FreeRequestDomain.getSecondDomain()
				+ FreeRequestDomain.getThirdDomains().get(
						Math.abs(new Random().nextInt())
								% FreeRequestDomain.getThirdDomains().size())
				+ FreeRequestDomain.js_urlStat;

	}

	/**
	 * Same URL shape and random domain pick as buildImpressionUrl, but it ends with the click path
	 * instead of the stat path.
	 */
	public static String buildClickUrl() {
		return "http://imp."
				+ FreeRequestDomain.getSecondDomain()
				+ FreeRequestDomain.getThirdDomains().get(
						Math.abs(new Random().nextInt())
								% FreeRequestDomain.getThirdDomains().size())
				+ FreeRequestDomain.js_urlClick;

	}

	public static boolean adClickEnabled = true;
	public static String cpaState = "0";

	/**
	 * Fills a JSONObject and returns it wrapped as a javascript: URL for WebView.loadUrl. The
	 * context is cast to Activity for location and display metrics, so a non-Activity context
	 * throws ClassCastException. A JSONException stops the filling but still returns the script
	 * with whatever keys were already put.
	 */
	public static String buildInitScript(Context context, String events,
			int adType, String requestUrl, String implementUrl,
			String clickUrl, String s2sClickUrl, String index, String adwoId,
			String adwoKey, String appId, String adm_url, JSONArray imp_url,
			JSONArray click_url, String widthRL, String heightRL, String color) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("supportEvents", "[" + events + "]");
			obj.put("version", "1.0");
			obj.put("os", 2);
			obj.put("adType", adType);
			obj.put("cType", color);
			obj.put("requestUrl", requestUrl);
			obj.put("implementUrl", implementUrl);
			obj.put("clickUrl", clickUrl);
			obj.put("s2sClickUrl", s2sClickUrl);
			obj.put("nidAndType", index);
			obj.put("adMaterialType", adwoId);
			obj.put("adMaterialNid", adwoKey);
			obj.put("sdkVersion", 330);
			obj.put("appId", appId);
			obj.put("uuid", GetUserInfo.getDeviceID(context));
			obj.put("countryCode", adm_url);
			obj.put("opportunityUrl", "/ins/chnc/%s/%s/%s/%s/%s/%s?mac=%s&imei=%s&androidid=%s%s");
			obj.put("thirdImpUrl", imp_url);
			obj.put("thirdClickUrl", click_url);
			obj.put("imei", GetUserInfo.getImei(context));
			obj.put("mac", GetUserInfo.getIDByMAC(context));
			obj.put("networkType", GetUserInfo.getS2sNetworkType(context));
			obj.put("language", GetUserInfo.getLanguage());
			obj.put("appName", GetUserInfo.getApplicationName(context));
			obj.put("appPackageName", GetUserInfo.getPackageName(context));
			obj.put("adWidth", widthRL);
			obj.put("adHeight", heightRL);
			obj.put("imsi", GetUserInfo.getImsi(context));
			String locStr = GetUserInfo
					.getLocationFromGPSOrNET((Activity) context);
			// Expects "latitude longitude" separated by a space. With fewer than two parts, both
			// fields are sent as empty strings.
			String location[] = locStr.split(" ");
			if (location.length > 1) {
				obj.put("latitude", location[0]);
				obj.put("longitude", location[1]);
			} else {
				obj.put("latitude", "");
				obj.put("longitude", "");
			}
			obj.put("androidId", GetUserInfo.getAndroidId(context));
			if (GetUserInfo.IsCanUseSdCard()) {
				obj.put("sdCardState", 1);
			} else {
				obj.put("sdCardState", 2);
			}
			obj.put("lac", GetUserInfo.getLac(context));
			obj.put("cell", GetUserInfo.getCell(context));
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			obj.put("density", String.valueOf(dm.density));
			int or = GetUserInfo.getScreenOrientation(context);
			// An orientation value of 1 maps to 2, and any other value maps to 1.
			if (or == 1) {
				obj.put("screenOrientation", 2);
			} else {
				obj.put("screenOrientation", 1);
			}
			// Integer.parseInt throws NumberFormatException if cpaState is not an integer string,
			// and this method does not catch it.
			obj.put("cpaServiceState ", Integer.parseInt(cpaState));
			if (GetUserInfo.isTabletDevice(context)) {
				obj.put("deviceSizeState", 2);
			} else {
				obj.put("deviceSizeState", 1);
			}
			String imsi = GetUserInfo.getImsi(context);
			String opName = "";
			// The 46000 and 46002 prefixes both report "46000". An imsi that matches none of the
			// prefixes leaves operators empty.
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				opName = "46000";
			} else if (imsi.startsWith("46001")) {
				opName = "46001";
			} else if (imsi.startsWith("46003")) {
				opName = "46003";
			}
			obj.put("operators", opName);
			// URL-encoding keeps spaces and symbols in the model name out of the raw value. If
			// encoding fails, the unencoded value is used.
			try {
				obj.put("model", URLEncoder.encode(Build.MODEL, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				obj.put("model", Build.MODEL);
			}
			obj.put("oSVersion", "Android_" + Build.VERSION.RELEASE);
			DisplayMetrics dm1 = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm1);

			obj.put("screenHeight", String.valueOf(dm1.heightPixels));
			obj.put("screenWidth", String.valueOf(dm1.widthPixels));
			try {
				obj.put("manufacturers",
						URLEncoder.encode(Build.MANUFACTURER, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				obj.put("manufacturers", Build.MANUFACTURER);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "javascript:adsMogoViewJs.init('" + toJsStringBody(obj.toString()) + "');";
	}

	/**
	 * Percent signs become \x25 and single quotes become \x27, so the JSON text cannot close the
	 * surrounding '...' literal and is not percent-decoded as part of the javascript: URL. For
	 * example, it's 5% becomes it\x27s 5\x25.
	 */
	private static String toJsStringBody(String s) {
		return s.replace("%", "\\x25").replace("'", "\\x27");
	}

	/**
	 * Joins non-empty values with commas in the map's key iteration order, which a HashMap does
	 * not fix. i only records whether a value has been written yet. Each pipe is then replaced by
	 * an underscore, e.g. values "a|b" and "c" give "a_b,c". A non-String value throws
	 * ClassCastException.
	 */
	public static String joinValues(HashMap hashMap) {
		StringBuffer sb = new StringBuffer();
		Set keys = hashMap.keySet();
		int i = 0;
		for (Object key : keys) {
			String value = (String) hashMap.get(key);
			if (TextUtils.isEmpty(value)) {
				continue;
			}
			if (i == 0) {
				sb.append(value);
				i++;
			} else {
				sb.append("," + value);
			}
		}
		return sb.toString().replaceAll("\\|", "_");
	}

	public static void sendEventToWebView(WebView wv, JSONObject obj,
			boolean canceled) {
		// The script is loaded only when canceled is true; otherwise the call does nothing.
		if (canceled) {
			String script = "javascript:adsMogoViewJs.eventReceiver('"
					+ toJsStringBody(obj.toString()) + "');";
			L.e(ADMOGO, "事件触发时SDK发送  " + script);
			wv.loadUrl(script);
		}
	}

	/**
	 * Returns true only if a SensorManager exists and it reports a default accelerometer.
	 */
	public static boolean hasAccelerometer(Activity ctx) {
		SensorManager sm = (SensorManager) ctx
				.getSystemService(Context.SENSOR_SERVICE);
		if (sm != null) {
			Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			return accelerometer != null;
		}
		return false;
	}
	
}
