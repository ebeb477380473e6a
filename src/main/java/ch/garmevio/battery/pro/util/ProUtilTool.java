/*
 * Classifies the current hour against a stored mark, maps ad network type numbers to adapter class
 * names, and provides helpers for hashing, starting the update service, WebView zoom, assets,
 * JSON, APK files and device checks. The mark has the form "<key>Delimiter<yyMMddHH>" and is kept
 * in two places: a SharedPreferences file named by the key, and an empty file of the same name
 * inside <sdcard>/MOGO_AUDIANCE/<key>/. checkMarkState is the entry point; it reads the
 * preferences copy first and falls back to checkMarkOnSdcard when that copy is empty. Every change
 * to the mark goes through writeMarkerFile, which uses deleteRecursively so the key directory ends
 * up holding only the newest mark. The other helpers stand alone and share no state with the mark
 * logic or with each other.
 */
package ch.garmevio.battery.pro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import ch.garmevio.battery.pro.adp.AppDownloader;
import ch.garmevio.battery.pro.controller.service.UpdateService;
import ch.garmevio.battery.pro.model.PlatformInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Every member is static and the class declares no fields. The only state shared between calls is
 * the SharedPreferences file and the marker directory on external storage.
 */
public class ProUtilTool {

	static {
		new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/.Syztem/");
	}

	/**
	 * Returns 1 when the mark is new or the clock was set back to an earlier day, 2 when the day
	 * has advanced, 3 when it is the same day at a later hour, and 0 for the same or an earlier
	 * hour of that day. An empty preferences value hands the decision to checkMarkOnSdcard, which
	 * can return any of the four codes. Because the method is static synchronized, concurrent
	 * callers on this class run the read, compare and write one at a time.
	 */
	public static synchronized int checkMarkState(Context ctx, String pfName) {
		int result = 1;
		String packageName = GetUserInfo.getPackageName(ctx);
		String uuid = GetUserInfo.getIDByMAC(ctx);
		// The key is the package name, then pfName, then the id with its colons removed; for
		// example, an id "aa:bb" contributes "aabb". The key names both the preferences file and
		// the marker directory, so changing how it is built leaves earlier marks unreachable.
		String current = packageName + pfName + (uuid.replaceAll(":", ""));
		SharedPreferences pf = ctx.getSharedPreferences(current, 0);
		SharedPreferences.Editor edit = pf.edit();
		String mark = pf.getString("mark", "");
		// An empty or absent mark does not yet mean a first visit. The copy on external storage
		// may have outlived cleared app data, and checkMarkOnSdcard copies it back into the
		// preferences.
		if (TextUtils.isEmpty(mark)) {
			result = checkMarkOnSdcard(current, edit);

		} else {
			//有标记
			String[] arrs = mark.split("Delimiter");
			// arrs[0] is the key and arrs[1] is the eight-digit stamp. All but its last two digits
			// form the day part yyMMdd as an int, and the last two form the hour; a stamp ending
			// in "14" gives markHour 14. A stored value without the separator, or with non-digit
			// characters, makes these parses throw, and nothing here catches it.
			int markDay = Integer.parseInt(arrs[1].substring(0, arrs[1].length() - 2));
			int markHour = Integer.parseInt(arrs[1].substring(arrs[1].length() - 2, arrs[1].length()));

			// The current stamp is split the same way. Both day values are yyMMdd integers, so
			// comparing them follows calendar order within one century.
			String hourStamp = getHourStamp();
			int hourDay = Integer.parseInt(hourStamp.substring(0, hourStamp.length() - 2));
			int hourHour = Integer.parseInt(hourStamp.substring(hourStamp.length() - 2, hourStamp.length()));
			//时间调慢
			if (hourDay < markDay) {
				// Each branch that changes the mark writes the preferences first and then the
				// marker file, so the two copies stay equal. checkMarkOnSdcard depends on the file
				// copy whenever the preferences are cleared.
				String markTime = arrs[0] + "Delimiter" + hourStamp;
				edit.putString("mark", markTime);
				edit.commit();
				writeMarkerFile(current, markTime);
				//new标记
				result = 1;
				//时间调快，天
			} else if (hourDay > markDay) {
				String markTime = arrs[0] + "Delimiter" + hourStamp;
				edit.putString("mark", markTime);
				edit.commit();
				writeMarkerFile(current, markTime);
				result = 2;
				//时间同天，小时
			} else if (hourHour > markHour) {
				String markTime = arrs[0] + "Delimiter" + hourStamp;
				edit.putString("mark", markTime);
				edit.commit();
				writeMarkerFile(current, markTime);
				result = 3;
				//时间同天，同小时
			} else {
				// Reached on the same day when the current hour is not later than the stored one.
				// An identical full stamp rewrites the marker file with the unchanged mark, which
				// recreates it if it was deleted. An earlier hour on the same day also returns 0
				// but writes nothing, so the later stored hour is kept.
				if (Integer.parseInt(arrs[1]) == Integer.parseInt(hourStamp)) {
					writeMarkerFile(current, mark);
					//缓存
					result = 0;
				} else {
					result = 0;
				}
			}

		}

		return result;
	}

	/**
	 * Runs only when the preferences hold no mark. It treats the name of the single file in
	 * <sdcard>/MOGO_AUDIANCE/<key>/ as the mark. Missing, empty or ambiguous storage produces a
	 * fresh mark and result 1; a single readable file is compared exactly as in checkMarkState.
	 * The edit passed in belongs to the caller's preferences, so each branch that commits here
	 * also updates checkMarkState's copy.
	 */
	private static int checkMarkOnSdcard(String current, android.content.SharedPreferences.Editor edit) {
		int result = 1;
		String path = GetUserInfo.getSDcardPath();
		// With an empty storage path there is nowhere to keep a file copy. The else branch at the
		// end stores the mark only in the preferences and returns 1.
		if (!TextUtils.isEmpty(path)) {
			String filePath1 = path + "/MOGO_AUDIANCE";
			File file1 = new File(filePath1);
			// A missing root directory means no marker exists for any key. The method creates the
			// root, the key directory and an empty file named "<key>Delimiter<stamp>", then stores
			// the same string in the preferences; the result stays 1.
			if (!file1.exists()) {
				file1.mkdir();

				String filePath2 = filePath1 + "/" + current;
				File file2 = new File(filePath2);
				file2.mkdir();

				// The results of mkdir and createNewFile are not checked. An IOException is only
				// printed and the preferences are still written, so the preferences copy can exist
				// without the file.
				String filePath3 = filePath2 + "/" + current + "Delimiter" + getHourStamp();
				File file3 = new File(filePath3);
				try {
					file3.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				edit.putString("mark", current + "Delimiter" + getHourStamp());
				edit.commit();

			} else {
				//设置sd卡有标记文件
				String filePath2 = filePath1 + "/" + current;
				File file2 = new File(filePath2);
				// The root exists but this key has no directory yet. The same creation steps as
				// for a missing root apply, and the result is 1.
				if (!file2.exists()) {
					file2.mkdir();

					String filePath3 = filePath2 + "/" + current + "Delimiter" + getHourStamp();
					File file3 = new File(filePath3);
					try {
						file3.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					edit.putString("mark", current + "Delimiter" + getHourStamp());
					edit.commit();
				} else {
					// An empty directory gets a fresh mark. So does a directory with more than one
					// file, because it cannot show which file is current; writeMarkerFile clears
					// it before adding the new file. Both cases return 1.
					File[] files = file2.listFiles();
					//没有标记文件
					if (files.length == 0) {
						String markTime = current + "Delimiter" + getHourStamp();
						edit.putString("mark", markTime);
						edit.commit();
						writeMarkerFile(current, markTime);
						//new标记
						result = 1;
						//有重复标记文件
					} else if (files.length > 1) {
						String markTime = current + "Delimiter" + getHourStamp();
						edit.putString("mark", markTime);
						edit.commit();
						writeMarkerFile(current, markTime);
						result = 1;
					} else {
						// Exactly one file: its name is the mark. It is parsed like the
						// preferences value, and a name without the separator or with a non-digit
						// stamp throws here as well.
						String fileName = files[0].getName();
						String[] arrs = fileName.split("Delimiter");
						int markDay = Integer.parseInt(arrs[1].substring(0, arrs[1].length() - 2));
						int markHour = Integer.parseInt(arrs[1].substring(arrs[1].length() - 2, arrs[1].length()));

						String hourStamp = getHourStamp();
						int hourDay = Integer.parseInt(hourStamp.substring(0, hourStamp.length() - 2));
						int hourHour = Integer.parseInt(hourStamp.substring(hourStamp.length() - 2, hourStamp.length()));

						//时间调慢
						if (hourDay < markDay) {
							String markTime = arrs[0] + "Delimiter" + hourStamp;
							edit.putString("mark", markTime);
							edit.commit();
							writeMarkerFile(current, markTime);
							//new标记
							result = 1;
							//时间调快，天
						} else if (hourDay > markDay) {
							String markTime = arrs[0] + "Delimiter" + hourStamp;
							edit.putString("mark", markTime);
							edit.commit();
							writeMarkerFile(current, markTime);
							result = 2;
							//时间同天，小时
						} else if (hourHour > markHour) {
							String markTime = arrs[0] + "Delimiter" + hourStamp;
							edit.putString("mark", markTime);
							edit.commit();
							writeMarkerFile(current, markTime);
							result = 3;
							//时间同天，同小时
						} else {
							// An identical stamp copies the file name into the preferences, which
							// restores the preferences from the external copy, and returns 0. An
							// earlier hour on the same day returns 0 and writes nothing.
							if (Integer.parseInt(arrs[1]) == Integer.parseInt(hourStamp)) {
								edit.putString("mark", fileName);
								edit.commit();
								//缓存
								result = 0;
							} else {
								result = 0;
							}
						}
					}
				}
			}
		} else {
			edit.putString("mark", current + "Delimiter" + getHourStamp());
			edit.commit();
			//无卡缓存
			result = 1;
		}
		return result;
	}

	/**
	 * Builds a PlatformInfo naming the adapter class to use for each ad format (banner,
	 * interstitial, video, splash) of network type nwType. In most cases type 0 comes with only an
	 * Sdk class name, 1 with only an Api class name, 2 with both and 3 with neither. Type 40 is an
	 * exception: banner type 2 has only an Sdk name and interstitial type 1 has none. Fields a
	 * case does not set, and every field for an unlisted type, keep the values the PlatformInfo
	 * constructor gives them.
	 */
	@SuppressWarnings("deprecation")
	public static PlatformInfo getPlatformInfo(int nwType) {
		L.i("AdsMOGO SDK", "getPlatformInfo type:" + nwType);
		PlatformInfo platformInfo = new PlatformInfo();
		switch (nwType) {
		case 1:// google
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.GoogleServiceAdMobAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.GoogleServiceInterstitialAdMobAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		// Type 2000 sets API adapters for banner, interstitial and splash, and the splash entry
		// reuses the banner class.
		case 2000:
			platformInfo.bannerType = 1;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.ProS2sAdapter";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 1;
			platformInfo.interstitialApiAdapter = "ch.garmevio.battery.pro.adp.a2.ProItlAdapter";
			platformInfo.interstitialSdkAdapter = "";
			platformInfo.interstitialFlag = 1;
			platformInfo.splashType = 1;
			platformInfo.splashApiAdapter = "ch.garmevio.battery.pro.adp.a2.ProS2sAdapter";
			platformInfo.splashSdkAdapter = "";
			break;
		case 6:// MillennialAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MillennialAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MillennialInterstitialAdapter";
			platformInfo.interstitialFlag = 0;
			break;
		case 7:// GreystripeAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.GreystripeAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.GreystripeInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		// These five type numbers share one configuration. The video API adapter is the same class
		// as the interstitial API adapter, and splash reuses the banner class.
		case 9:
		case 27:
		case 45:
		case 48:
		case 54:// custom Adapter
			platformInfo.bannerType = 1;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.PublicCustomAdapter";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 1;
			platformInfo.interstitialApiAdapter = "ch.garmevio.battery.pro.adp.a2.PublicCustomInterstitialAdapter";
			platformInfo.interstitialSdkAdapter = "";
			platformInfo.videoType = 1;
			platformInfo.videoApiAdapter = "ch.garmevio.battery.pro.adp.a2.PublicCustomInterstitialAdapter";
			platformInfo.videoSdkAdapter = "";
			platformInfo.interstitialFlag = 1;
			platformInfo.videoFlag = 1;
			platformInfo.splashType = 1;
			platformInfo.splashApiAdapter = "ch.garmevio.battery.pro.adp.a2.PublicCustomAdapter";
			platformInfo.splashSdkAdapter = "";
			break;
		// Only the banner has an adapter here. The interstitial names are empty, and
		// interstitialFlag is not set, so it keeps its constructor value.
		case 12:// MdotMAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MdotMAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 18:// AdsInmobi
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.InmobiSdkAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.InmobiInterstitialSdkAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 20:// ZestAdzAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.ZestAdzAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 21:// AdChina
			platformInfo.bannerType = 2;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.AXdXCXhXiXnXaApiAdapter";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdChinaAdapter";
			platformInfo.interstitialType = 2;
			platformInfo.interstitialApiAdapter = "ch.garmevio.battery.pro.adp.a2.AXdXCXhXiXnXaXInterstitalApiAdapter";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdChinaInterstitalAdapter";
			platformInfo.videoType = 2;
			platformInfo.videoApiAdapter = "ch.garmevio.battery.pro.adp.a2.AXdXCXhXiXnXaVideoApiAdapter";
			platformInfo.videoSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdChinaInterstitalAdapter";
			platformInfo.splashType = 2;
			platformInfo.splashApiAdapter = "ch.garmevio.battery.pro.adp.a2.AXdXCXhXiXnXaSplashApiAdapter";
			platformInfo.splashSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdChinaSplashAdapter";
			platformInfo.interstitialFlag = 1;
			platformInfo.videoFlag = 1;
			break;
		case 22:// WiyunAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.WiyunAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 23:// WoobooAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.WoobooAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.WoobooInterstitialAdapter";
			platformInfo.interstitialFlag = 0;
			break;
		case 24:// YoumiAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.YoumiAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.YoumiInterstitialAdapter";
			platformInfo.interstitialFlag = 0;
			break;
		case 26:// SmartMADAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.SmartMADAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.SmartMADInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 28:// AdTouchAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdTouchAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 29:// DomobAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.DomobAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.DomobInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			platformInfo.splashType = 0;
			platformInfo.splashApiAdapter = "";
			platformInfo.splashSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.DomobSplashAdapter";
			break;
		case 30:// VponCNAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.VponCNAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.VponCNInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 31:// MobiSageAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MobiSageAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MobiSageInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			platformInfo.splashType = 0;
			platformInfo.splashApiAdapter = "";
			platformInfo.splashSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MobiSageSplashAdapter";
			break;
		case 32:// AirAdAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AirAdAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 33:// Adwo
			platformInfo.bannerType = 2;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.AXdXwXoApiAdapter";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdwoAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdwoInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			platformInfo.splashType = 0;
			platformInfo.splashApiAdapter = "";
			platformInfo.splashSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdwoSplashAdapter";
			break;
		case 34:// LSenseAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.LSenseAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.LSenseInterstitialAdapter";
			platformInfo.interstitialFlag = 0;
			break;
		// Types 35, 46 and 70 name only API adapters, so their type values are 1 where a class is
		// given.
		case 35:
			platformInfo.bannerType = 1;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.SXmXaXaXtXoAdapter";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 1;
			platformInfo.interstitialApiAdapter = "ch.garmevio.battery.pro.adp.a2.SXmXaXaXtXoInterstitialAdapter";
			platformInfo.interstitialSdkAdapter = "";
			platformInfo.interstitialFlag = 1;
			break;
		case 36:// AppMediaAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AppMediaAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 39:// anmobi;
			platformInfo.bannerType = 1;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.AnMobAPIAdapter";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			platformInfo.interstitialFlag = 0;
			break;
		// The type values here do not follow the usual pattern: banner type 2 has only an Sdk
		// name, and interstitial type 1 has no class name at all.
		case 40:// IZPAd
			platformInfo.bannerType = 2;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.IZPAdAdapter";
			platformInfo.interstitialType = 1;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			platformInfo.interstitialFlag = 1;
			break;
		case 44:// Baidu
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.BaiduJsonAdapter";
			platformInfo.interstitialType = 2;
			platformInfo.interstitialApiAdapter = "ch.garmevio.battery.pro.adp.a2.BaiDuInterstitialApiAdapter";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.BaiduInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			platformInfo.splashType = 0;
			platformInfo.splashApiAdapter = "";
			platformInfo.splashSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.BaiduSplashAdapter";
			break;
		case 46:
			platformInfo.bannerType = 1;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.LXmXMXoXbAPIAdapter";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 1;
			platformInfo.interstitialApiAdapter = "ch.garmevio.battery.pro.adp.a2.LXmXMXoXbInterstitialAPIAdapter";
			platformInfo.interstitialSdkAdapter = "";
			platformInfo.interstitialFlag = 1;
			break;
		case 47:// Zhidian
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.ZhidianAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 50:// Fractal
			platformInfo.bannerType = 2;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.FXrXaXcXtXaXlAdapter";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.FractalSDKAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.FractalInterstitialSDKAdapter";
			platformInfo.interstitialFlag = 0;
			break;
		case 53:// MobWINAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MobWINAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 55:// Alimama
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AlimamaAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AlimamaInterstitialAdapter";
			platformInfo.interstitialFlag = 0;
			break;
		case 56:// WeiQian
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.WeiQianAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.WeiQianInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 57:// AdAder
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdAderInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 59:// AllYes
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AllYesAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 60:// AdAduu
			platformInfo.bannerType = 2;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.AXdXuXuAdapter";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdAduuAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdAduuInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			platformInfo.splashType = 0;
			platformInfo.splashApiAdapter = "";
			platformInfo.splashSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdAduuSplashAdapter";
			break;
		case 62:// UmengWWWAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.UmengWWWAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 63:// MidiAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MidiAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MidiInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 66:// APIAdapter
			platformInfo.bannerType = 1;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.APIAdapter";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 67:// JuDian
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.JuDianAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 69:// MomarkAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MomarkAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 70:
			platformInfo.bannerType = 1;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.AXdXfXoXnXiXcAdapter";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 74:// Chartboost
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.ChartboostInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 75:// GuoMengAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.GuoMengAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.GuoMengInterstitialAdapter";
			platformInfo.interstitialFlag = 0;
			break;
		case 77:// YJFAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.YJFAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.YJFInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 79:// PunchBoxAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.PunchBoxAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.PunchBoxInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 80:// PingCooAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.PingCooAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.PingCooInterstitialAdapter";
			platformInfo.interstitialFlag = 0;
			break;
		// Types 81, 82 and 83 are identical: type 3 for banner and interstitial, with every class
		// name empty and interstitialFlag set to 1.
		case 81:
			platformInfo.bannerType = 3;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 3;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			platformInfo.interstitialFlag = 1;
			break;
		case 82:
			platformInfo.bannerType = 3;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 3;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			platformInfo.interstitialFlag = 1;
			break;
		case 83:
			platformInfo.bannerType = 3;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 3;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			platformInfo.interstitialFlag = 1;
			break;
		case 85:// LomarkAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.LomarkAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.LomarkInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 88:// MixInterstitial
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MixInterstitialAdapter";
			platformInfo.interstitialFlag = 0;
			break;
		case 89:// Leadbolt
			platformInfo.bannerType = 2;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.LeadboltAdapter";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		case 90:// MobFoxAdp
			platformInfo.bannerType = 2;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.MobFoxBannerApiAdapter";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MobFoxBannerAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MobFoxInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 91:// Mojiva
			platformInfo.bannerType = 2;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.MojivaAdapter";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			break;
		// Only the video fields are set; the banner, interstitial and splash fields keep their
		// constructor values.
		case 92:// VungleAdapter
			platformInfo.videoType = 0;
			platformInfo.videoApiAdapter = "";
			platformInfo.videoSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.VungleVideoAdapter";
			platformInfo.videoFlag = 0;
			break;
		case 95:// HaoBaiAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.HaoBaiAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "";
			platformInfo.interstitialFlag = 0;
			break;
		case 99:// AdarriveAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdarriveAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdarriveInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			platformInfo.splashType = 0;
			platformInfo.splashApiAdapter = "";
			platformInfo.splashSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdarriveSplashAdapter";
			break;
		case 104:// OtomodAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.OtomodAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.OtomodInterstitialAdapter";
			platformInfo.interstitialFlag = 0;
			platformInfo.splashType = 0;
			platformInfo.splashApiAdapter = "";
			platformInfo.splashSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.OtomodSplashAdapter";
			break;
		// Only the banner fields are set; every other format keeps its constructor values.
		case 106:// IiSenseAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.IiSenseAdapter";
			break;
		case 107:// GuangDianTongAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.GuangDianTongAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.GuangDianTongInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			platformInfo.splashType = 0;
			platformInfo.splashApiAdapter = "";
			platformInfo.splashSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.GuangDianTongSplashAdapter";
			break;
		case 108:// AdsameAdapter
			platformInfo.bannerType = 2;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.AdsameApiAdapter";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdsameAdapter";
			platformInfo.interstitialType = 1;
			platformInfo.interstitialApiAdapter = "ch.garmevio.battery.pro.adp.a2.AdsameInterstitialApiAdapter";
			platformInfo.interstitialSdkAdapter = "";
			platformInfo.interstitialFlag = 1;
			platformInfo.splashType = 0;
			platformInfo.splashApiAdapter = "";
			platformInfo.splashSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdsameSplashAdapter";
			break;
		case 110:// RenrenAdapter
			platformInfo.bannerType = 2;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.RenrenApiAdapter";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.RenRenAdapter";
			platformInfo.interstitialType = 2;
			platformInfo.interstitialApiAdapter = "ch.garmevio.battery.pro.adp.a2.RenrenInterstitialApiAdapter";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.RenRenInterstitalAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 114:// AdWalkerAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.AdWalkerInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 115:// BeijingMobileAdapter
			platformInfo.bannerType = 2;
			platformInfo.bannerApiAdapter = "ch.garmevio.battery.pro.adp.a2.BeiJingMobileApiAdapter";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.BeiJingMoblieAdAdapter";
			platformInfo.interstitialType = 2;
			platformInfo.interstitialApiAdapter = "ch.garmevio.battery.pro.adp.a2.BeiJingMobileInterstitialApiAdapter";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.BeiJingMoblieAdInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 135:// YuanChuangAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.YuanChuangAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.YuanChuangInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 145:// ZMediaAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.ZMediaAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.ZMediaInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 166:// DydInterstitialAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.DydInterstitialAdapter";
			platformInfo.interstitialFlag = 1;
			break;
		case 168:// MobgiAdapter
			platformInfo.bannerType = 0;
			platformInfo.bannerApiAdapter = "";
			platformInfo.bannerSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MobgiAdapter";
			platformInfo.interstitialType = 0;
			platformInfo.interstitialApiAdapter = "";
			platformInfo.interstitialSdkAdapter = "ch.garmevio.battery.pro.adp.sdk.MobgiInterstitialAdapter";
			platformInfo.interstitialFlag = 0;
			break;
		// Unknown type numbers return a PlatformInfo exactly as the constructor created it.
		default:
			break;
		}
		return platformInfo;
	}

	/**
	 * 获取当前时间，格式为 yyMMddHH
	 */
	private static String getHourStamp() {
		// A new formatter on each call avoids sharing a SimpleDateFormat between threads. The
		// stamp uses the default time zone, and HH gives 00 to 23, so callers can always take the
		// last two characters as the hour.
		String timeStamp = "";
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHH");
		Date date = new Date();
		timeStamp = format.format(date);
		return timeStamp;
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes of string as 32 lowercase hex digits, or null if MD5 or
	 * UTF-8 is unavailable. A null argument throws from getBytes.
	 */
	public static String md5(String string) {
		String ret = null;
		byte[] hash;

		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(string.getBytes("UTF-8"));
			hash = digest.digest();
		} catch (NoSuchAlgorithmException e) {

			return ret;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return ret;
		}

		final StringBuffer hex = new StringBuffer();
		for (int i = 0, len = hash.length; i < len; i++) {
			// Masking with 0xFF turns each signed byte into 0 to 255, so -1 gives "ff". Values
			// below 16 get a leading zero, so 10 gives "0a" rather than "a" and every byte takes
			// two characters.
			if (Integer.toHexString(0xFF & hash[i]).length() == 1) {
				hex.append("0").append(Integer.toHexString(0xFF & hash[i]));
			} else {
				hex.append(Integer.toHexString(0xFF & hash[i]));
			}
		}

		ret = hex.toString();
		return ret;
	}

	/**
	 * 开始软件更新服务
	 */
	public static void startUpdateService(int promptInstall, String link, String title, Context ctx, String pkg,
			String iurl, String rurl, String durl, List list) {
		// A null context does nothing at all, not even the fallback download.
		if (ctx != null) {
			Intent intent = new Intent(ctx, UpdateService.class);
			// resolveService returns null when UpdateService is not declared in the manifest. In
			// that case the list and link go to AppDownloader.download, and the link is not
			// checked for emptiness on this path.
			ResolveInfo info = ctx.getPackageManager().resolveService(intent, 0);
			if (info == null) {
				AppDownloader.download(ctx, list, link);
			} else {
				// When the service exists, a null or empty link does not start it. Instead a short
				// toast containing the title is shown.
				if (link != null && !link.equals("")) {

					Intent it = new Intent(ctx, UpdateService.class);
					// These extra keys are the contract with UpdateService, so renaming one here
					// without changing the service breaks the hand-off.
					it.putExtra("promptInstall", promptInstall);
					it.putExtra("mogo_title", title);
					it.putExtra("mogo_link", link);
					// The four extras are added together, and only when at least one is non-empty.
					// Otherwise the intent carries none of them, so the service has to handle
					// their absence.
					if (!TextUtils.isEmpty(durl) || !TextUtils.isEmpty(iurl) || !TextUtils.isEmpty(rurl)
							|| !TextUtils.isEmpty(pkg)) {
						it.putExtra("durl", durl);
						it.putExtra("iurl", iurl);
						it.putExtra("rurl", rurl);
						it.putExtra("pkg", pkg);
					}
					ctx.startService(it);
				} else {
					Toast.makeText(ctx, "\"" + title + "\"下载地址存在异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Does nothing unless com.baidu.mobads.AdView can be loaded. If it loads but
	 * com.baidu.mobads.AdService does not, the method logs a warning in Chinese and English. It
	 * also shows a dialog when isEmulator returns true for a live activity.
	 */
	public static void checkBaiduSdkVersion(Activity activity) {
		try {
			// Class.forName either returns a class or throws, so this null check always passes. A
			// missing AdView lands in the outer catch, and the method returns silently.
			if (Class.forName("com.baidu.mobads.AdView") != null) {
				try {
					// The inner catch takes any Exception, including ClassNotFoundException, so a
					// failure to load AdService leads to the warnings.
					Class.forName("com.baidu.mobads.AdService");
					L.d("AdsMOGO SDK", "com.baidu.mobads.AdService is exist");
				} catch (Exception e) {
					Log.e("AdsMOGO SDK", "您使用的百度SDK不是最佳版本。");
					Log.e("AdsMOGO SDK", "建议您使用在芒果官网下载(即芒果SDK中附带)的百度SDK，");
					Log.e("AdsMOGO SDK", "此SDK是百度与芒果技术联调测试通过后双方认证的最稳定版本，");
					Log.e("AdsMOGO SDK", "可以最大程度的保证广告的正常展示及您的APP稳定运行。");

					Log.e("AdsMOGO SDK", "The Baidu SDK you are using is not the optimum one.");
					Log.e("AdsMOGO SDK",
							"An updated version from AdsMoGo website is highly recommanded.  It has passed the joint debugging and test of Baidu and AdsMOGO. A more stable version can best optimise your APP performance.");

					// The dialog needs a non-null activity that is not finishing, and isEmulator
					// must return true. Any exception while building or showing it is swallowed.
					if (activity != null) {
						try {
							if (!activity.isFinishing()) {
								if (isEmulator(activity)) {
									AlertDialog.Builder builder = new AlertDialog.Builder(activity);
									builder.setMessage(
											"您使用的百度SDK不是最佳版本。建议您使用在芒果官网下载(即芒果SDK中附带)的百度SDK，此SDK是百度与芒果技术联调测试通过后双方认证的最稳定版本，可以最大程度的保证广告的正常展示及您的APP稳定运行。")
											.setTitle("提示").setPositiveButton("确认", new PositiveClickListener())
											.setNegativeButton("取消", new NegativeClickListener());
									AlertDialog alert = builder.create();
									// TYPE_SYSTEM_ALERT places the dialog above other windows and
									// requires the SYSTEM_ALERT_WINDOW permission. Without it,
									// show throws, the empty catch swallows the error, and no
									// dialog appears.
									alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
									alert.show();
								}
							}
						} catch (Exception e2) {

						}
					}
				}
			}
		} catch (ClassNotFoundException e) {

		}

	}

	/**
	 * Hides the WebView's on-screen zoom buttons without turning off zoom itself. From API 11 the
	 * public setting is used; on older versions the WebView's private zoom controller is replaced
	 * through reflection.
	 */
	public static void disableZoomControls(WebSettings settings, WebView webView) {
		boolean reflectionSucceessful = false;

		// setDisplayZoomControls exists from API 11 (HONEYCOMB). On those versions the flag is set
		// here and the reflection block is skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
			reflectionSucceessful = true;
		}

		if (!reflectionSucceessful) {

			// Before Honeycomb, replace the WebView's private zoom controller with one whose controls are hidden
			try {
				// The private field name is looked up at run time. If the field is missing or
				// access is refused, the error is printed and the WebView keeps its own
				// controller.
				Field field = WebView.class.getDeclaredField("mZoomButtonsController");
				field.setAccessible(true);

				@SuppressWarnings("deprecation")
				ZoomButtonsController zbc = new ZoomButtonsController(webView);
				zbc.getZoomControls().setVisibility(View.GONE);

				try {
					field.set(webView, zbc);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} catch (SecurityException e2) {
				e2.printStackTrace();
			} catch (NoSuchFieldException e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Removes everything inside a directory but leaves the directory itself in place; a plain file
	 * passed in is deleted. writeMarkerFile relies on the directory surviving, so its mkdir
	 * afterwards does no harm.
	 */
	private static void deleteRecursively(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				deleteRecursively(c);
				// For a child file, the recursive call has already deleted it and this call
				// changes nothing. For a child directory, this call removes it after the recursion
				// has emptied it.
				c.delete();
			}
		} else {
			f.delete();
		}
	}

	/**
	 * Leaves <sdcard>/MOGO_AUDIANCE/<current>/ holding one empty file named name, which is the
	 * layout checkMarkOnSdcard reads. The key directory is created when missing and emptied when
	 * present.
	 */
	private static void writeMarkerFile(String current, String name) {
		String path = GetUserInfo.getSDcardPath();
		String filePath1 = path + "/MOGO_AUDIANCE";
		File file1 = new File(filePath1);
		if (!file1.exists()) {
			file1.mkdir();
		}
		String filePath2 = filePath1 + "/" + current;
		File file2 = new File(filePath2);
		if (!file2.exists()) {
			file2.mkdir();

			String filePath3 = filePath2 + "/" + name;
			File file3 = new File(filePath3);
			try {
				file3.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		else {
			// An existing directory is emptied first, so the old mark never sits next to the new
			// one. Two files would make checkMarkOnSdcard treat the mark as ambiguous.
			deleteRecursively(file2);
			file2.mkdir();

			String filePath3 = filePath2 + "/" + name;
			File file3 = new File(filePath3);
			try {
				file3.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the open stream for the named asset, or null after a logged error. The caller must
	 * check for null and must close the stream.
	 */
	public static InputStream openAssetStream(Context context, String assetName) {
		InputStream is = null;
		AssetManager assetManager = context.getResources().getAssets();
		try {
			is = assetManager.open(assetName);
		} catch (IOException e) {
			e.printStackTrace();
			L.e("AdsMOGO SDK", "Read assets images error" + e.getMessage());
		}
		return is;
	}

	/**
	 * True only when json parses as a JSON object with an "rts" key. Any exception, including for
	 * null or array text, returns false.
	 */
	public static boolean isRtsResponse(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			return jo.has("rts");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the MD5 of imei's default-charset bytes as 32 lowercase hex digits, and "" for null
	 * or empty input. The fifteen-zero string skips hashing and returns itself twice plus "00",
	 * which also gives 32 characters (15 + 15 + 2).
	 */
	public static String convertToHex(String imei) {
		String res = "";
		try {
			if (!TextUtils.isEmpty(imei)) {
				if (imei.equals("000000000000000")) {
					res = imei + imei + "00";
					return res;
				}
				byte[] bytesOfMessage = imei.getBytes();
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] thedigest = md.digest(bytesOfMessage);

				// 补齐位数
				StringBuffer ret = new StringBuffer();
				for (int i = 0; i < thedigest.length; i++) {
					// Assigning a byte to an int keeps its sign, so adding 256 maps -1 to 255.
					// Values below 0x10 get a leading zero, so 5 becomes "05" and each byte adds
					// exactly two characters.
					int positive = thedigest[i];
					if (positive < 0) {
						positive += 256;
					}
					if (positive < 0x10) {
						ret.append("0");
					}

					ret.append(Integer.toHexString(positive));
				}
				res = ret.toString();
				return res;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Hashes the default-charset bytes of password with MD5 and maps each byte to two characters
	 * taken from abc, giving a 32-character string. The output is not plain hex. The method
	 * returns null if MD5 is unavailable, and a null password throws.
	 */
	public static String encrypt(String password) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(password.getBytes());
			byte[] mdbytes = md.digest();

			char[] str = new char[32];
			char abc[] = { '9', '0', '6', 'e', 'd', 'c', '1', 'b', '3', '8', '7', '2', 'a', '5', 'f', '4' };
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = mdbytes[i];
				// The byte is sign-extended to an int, and >>> binds tighter than &, so masking
				// with 0xf after the shift isolates the high nibble. For example, -1 gives index
				// 15 for both characters, and 0x2A gives indexes 2 and 10.
				str[k++] = abc[byte0 >>> 4 & 0xf];
				str[k++] = abc[byte0 & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {

		}
		return null;
	}

	public static String getApkPackageName(Context context, String apkFile) {
		PackageManager packageManager = context.getPackageManager();
		// Parses the archive at apkFile without installing it. getPackageArchiveInfo returns null
		// for a file it cannot parse, and that null is passed on to the caller.
		PackageInfo info = packageManager.getPackageArchiveInfo(apkFile, 1);
		if (info != null) {
			return info.applicationInfo.packageName;
		} else {
			return null;
		}
	}

	/**
	 * True when the device id equals the fifteen-zero string, or when Build.MODEL is exactly "sdk"
	 * or "google_sdk". Any exception, such as a refused phone-state permission, returns false
	 * without checking the model.
	 */
	public static boolean isEmulator(Context cx) {
		boolean result = false;
		try {
			TelephonyManager tm = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (imei != null && imei.equals("000000000000000")) {
				result = true;
			} else {
				// A null device id, or any other value, falls through to the model check.
				result = (Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk"));
			}
		} catch (Exception e) {

		}

		return result;
	}
}
