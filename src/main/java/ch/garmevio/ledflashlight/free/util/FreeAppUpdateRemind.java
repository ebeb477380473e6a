/*
 * Runs a background update check and provides the helpers it needs. These helpers build a device
 * identifier from the phone ID and MAC, read the active network type, pick a random update URL,
 * fetch the update JSON over HTTP and parse it into an UpdateInfo. The time of the last check is
 * kept in the activity's SharedPreferences under prefsName. Both public entry points set
 * manualCheck and then start a new thread running UpdateCheckTask with this instance, so that
 * field is shared with the background thread.
 */
package ch.garmevio.ledflashlight.free.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import ch.garmevio.ledflashlight.free.controller.listener.FreeUpdateListener;
import ch.garmevio.ledflashlight.free.model.obj.UpdateInfo;

import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FreeAppUpdateRemind {

	String prefsName;
	boolean manualCheck;
	Activity activity;

	FreeUpdateListener updateListener;

	Handler handler = new UpdateHandler(this);

	public FreeAppUpdateRemind(Activity activity, String prefsName) {
		this.activity = activity;
		this.prefsName = prefsName;
	}

	public FreeAppUpdateRemind(Activity activity, String prefsName,
			FreeUpdateListener updateListener) {
		this(activity, prefsName);
		this.updateListener = updateListener;
	}

	/**
	 * Builds the ID from two parts. The first is the phone's device ID when READ_PHONE_STATE is
	 * granted, right-padded with "0" to at least 15 characters. The second is the MAC without
	 * colons, or twelve zeros when none is found. Every literal "null" is then replaced by "0000":
	 * a null device ID is appended as "null", padded to "null00000000000" and ends as fifteen
	 * zeros. If any step throws, the characters appended so far are returned.
	 */
	private static String buildDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer sb = new StringBuffer();
		try {
			if (GetUserInfo.isPermission(context, Manifest.permission.READ_PHONE_STATE))
				sb.append(tm.getDeviceId());
			while (sb.length() < 15) {
				sb.append("0");
			}
			String mac = GetUserInfo.getIDByMAC(context);
			sb.append(TextUtils.isEmpty(mac) ? "000000000000" : mac
					.replace(":", ""));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("AdsMOGO SDK", "Failed to take mac as IMEI");
		}
		return sb.toString().replace("null", "0000");
	}

	/**
	 * 网络类型: 移动网络为 "1", WIFI 为 "2", 其他为 "0"
	 */
	String getNetworkType(Context context) {
		// getActiveNetworkInfo yields null when no network is active, which also ends in "0".
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info != null) {
			int type = info.getType();
			if (type == ConnectivityManager.TYPE_MOBILE) {
				return "1";
			}
			if (type == ConnectivityManager.TYPE_WIFI) {
				return "2";
			}
		}
		return "0";
	}

	String updateUrl;

	/**
	 * 获取在线更新Json字符串
	 * 
	 * @param url
	 *            更新地址
	 * @return Json字符串, 失败或为空时返回 null
	 */
	private static String requestUpdateJson(final String url) {
		// Does blocking network I/O with a fresh client on every call, so it must run off the main
		// thread. Only newlines are stripped before the ["empty"] comparison, so a body with extra
		// spaces is passed on as real JSON. The returned text keeps its original line breaks.
		String json = null;
		try {
			HttpClient client = new DefaultHttpClient();
			Logger.i("AdsMOGO SDK", "update get url:" + url);
			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			Logger.d("AdsMOGO SDK", response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				if (response.getStatusLine().getStatusCode() == 200) {
					Logger.v("AdsMOGO SDK", "updata StatusCode 200");
					final String value = EntityUtils.toString(entity);
					Logger.i("AdsMOGO SDK", "update Json:" + value);
					if (value.replace("\n", "").equals("[\"empty\"]")) {
						Logger.e("AdsMOGO SDK", "updata return null");
						json = null;
					} else {
						json = value.toString();
					}
				} else {
					Logger.e("AdsMOGO SDK", "updata StatusCode not 200");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("AdsMOGO SDK", "httpGet Exception msg is " + e.getMessage());
		}
		return json;
	}

	/**
	 * Returns null for null input, or when any of pk, vnu, des, url, vna or dt is missing or
	 * mistyped, because that exception reaches the outer catch. A missing ut only logs, and a
	 * failed label lookup leaves appName unset; in both cases the object is still returned. A null
	 * activity throws inside the outer try and also yields null.
	 */
	final UpdateInfo parseUpdateJson(final String jsonString) {
		UpdateInfo updateInfo = new UpdateInfo();
		if (jsonString == null) {
			Logger.e("AdsMOGO SDK", "FreeAppUpdateRemind jsonString is null");
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonString);
			Logger.v("AdsMOGO SDK", "parseUpdateJsonString");
			updateInfo.packageName = json.getString("pk");
			updateInfo.versionCode = json.getInt("vnu");
			updateInfo.description = json.getString("des");
			updateInfo.download_url = json.getString("url");
			updateInfo.version = json.getString("vna");
			updateInfo.date = json.getString("dt");
			try {
				updateInfo.ut = json.getInt("ut");
			} catch (Exception e) {
				Logger.e("AdsMOGO SDK", "update err>" + e);
			}
			try {
				updateInfo.appName = activity
						.getPackageManager()
						.getPackageInfo(activity.getPackageName(), 0)
						.applicationInfo.loadLabel(activity.getPackageManager())
						.toString();
			} catch (PackageManager.NameNotFoundException e) {
				Logger.e("AdsMOGO SDK", "update err>" + e);
			}

			return updateInfo;
		} catch (Exception e) {
			Logger.e("AdsMOGO SDK", "Caught JSONException in parseUpdateJsonString()", e);
		}
		return null;
	}

	/**
	 * 随机选择第三级域名, 拼出更新地址
	 */
	String getUpdateUrl() {
		// nextDouble lies in [0, 1), so the index always fits the list: with four domains a draw
		// of 0.6 gives 2.4, truncated to 2. The returned string still holds urlUpdate's six %s
		// slots unfilled.
		int index = (int) (new Random().nextDouble() * FreeRequestDomain
				.getThirdDomains().size());
		return FreeRequestDomain.firstCfgDomain
				+ FreeRequestDomain.getSecondDomain()
				+ (String) FreeRequestDomain.getThirdDomains().get(index)
				+ FreeRequestDomain.urlUpdate;
	}

	/**
	 * Yields 0 when the activity or preference name is missing or nothing was ever saved, so a
	 * first run reads as time 0.
	 */
	long getLastUpdateTime() {
		return activity != null && prefsName != null ? activity
				.getSharedPreferences(prefsName, 0).getLong(
						"mogo_update_time", 0L) : 0L;
	}

	/**
	 * Writes the current wall-clock time under the key getLastUpdateTime reads; commit writes
	 * synchronously on the calling thread.
	 */
	void saveUpdateTime() {
		if (activity != null && prefsName != null) {
			SharedPreferences.Editor editor = activity.getSharedPreferences(
					prefsName, 0).edit();
			editor.putLong("mogo_update_time", System.currentTimeMillis());
			editor.commit();
		}
	}

	/**
	 * 开始检查应用更新
	 */
	public void checkUpdate() {
		// Each call starts a new thread even if one is still running; all such threads share this
		// instance and its manualCheck field.
		manualCheck = false;
		new Thread(new UpdateCheckTask(this, (byte) 0)).start();
	}

	/**
	 * 开始检查应用更新 (手动触发)
	 */
	public void manualCheckUpdate() {
		manualCheck = true;
		new Thread(new UpdateCheckTask(this, (byte) 0)).start();
	}

	/**
	 * 设置更新监听
	 */
	public void setUpdateListener(FreeUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

}
