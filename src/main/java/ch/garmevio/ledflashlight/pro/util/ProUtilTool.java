/*
 * Keeps an hourly usage mark per app and device, and holds assorted helpers: ad-platform adapter
 * lookup, MD5 hex digests, asset and APK access, download launching, WebView zoom hiding and
 * emulator detection. The mark is stored in two places, a SharedPreferences entry and an empty
 * file whose name is the mark, in a per-key folder on the SD card. updateMark reads the
 * preferences copy first and falls back to resolveSdcardMark when it is empty. Both compare the
 * stored yyMMddHH stamp with the current one, rewrite both copies through writeMarkFile, and
 * return a code saying whether a new day, a new hour or neither has begun. The other methods are
 * stateless and independent of each other.
 */
package ch.garmevio.ledflashlight.pro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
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

import ch.garmevio.ledflashlight.pro.adp.LinkOpener;
import ch.garmevio.ledflashlight.pro.controller.service.UpdateService;
import ch.garmevio.ledflashlight.pro.model.PlatformInfo;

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
 * All members are static; the only shared state is on disk, in the SharedPreferences file named by
 * the key and in the per-key folder on the SD card.
 */
public class ProUtilTool {
	// Builds the external storage path when the class loads; the result is not kept.
	static {
		new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/.Syztem/");
	}

	/**
	 * Returns 1 when there is no usable earlier mark, or when the stored date is later than today,
	 * 2 when the day changed, 3 when only the hour advanced, and 0 when the current hour is not
	 * later than the stored one on the same day. It is synchronized on the class because the
	 * preferences entry and the SD card folder are read and rewritten in several steps.
	 */
	public static synchronized int updateMark(Context context, String tag) {
		int ret = 1;
		// The key joins the package name, the caller's tag and the MAC-based ID with colons
		// stripped. It names both the SharedPreferences file and the SD card subfolder, so each
		// tag keeps its own mark.
		String keyAppId = GetUserInfo.getPackageName(context) + tag + GetUserInfo.getIDByMAC(context).replaceAll(":", "");
		// Because the preferences file is named by the key, each key gets a separate file, and
		// "mark" is the only entry read or written in it.
		SharedPreferences sp = context.getSharedPreferences(keyAppId, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		String mark = sp.getString("mark", "");
		// An empty preferences entry, for example after app data was cleared, defers to the SD
		// card copy, which can outlive the app's own storage.
		if (TextUtils.isEmpty(mark)) {
			ret = resolveSdcardMark(keyAppId, edit);
		} else {
			// A stored mark has the form key + "Delimiter" + stamp. arr[0] is the key and arr[1]
			// is the eight-digit yyMMddHH stamp written by currentHourStamp.
			String[] arr = mark.split("Delimiter");
			// The stamp is split into its first six digits (date) and last two (hour). For
			// example, "12345678" gives 123456 and 78, and both parts are then parsed as ints for
			// comparison.
			String[] sdate = {arr[1].substring(0, arr[1].length() - 2), arr[1].substring(arr[1].length() - 2, arr[1].length())};
			int lastDate = Integer.parseInt(sdate[0]);
			int lastHour = Integer.parseInt(sdate[1]);
			// Reading the current stamp once means the date and the hour compared below come from
			// the same instant.
			String providerTime = ProUtilTool.currentHourStamp();
			String[] dup = {providerTime.substring(0, providerTime.length() - 2), providerTime.substring(providerTime.length() - 2, providerTime.length())};
			int dupDate = Integer.parseInt(dup[0]);
			int dupHour = Integer.parseInt(dup[1]);
			// A yyMMdd int compares in calendar order, so a current date below the stored one
			// means the clock moved backwards. The mark is reset to now and the call counts as a
			// fresh start (1).
			if (dupDate < lastDate) {
				String writeMark = arr[0] + "Delimiter" + providerTime;
				edit.putString("mark", writeMark);
				edit.commit();
				ProUtilTool.writeMarkFile(keyAppId, writeMark);
				ret = 1;
			} else if (dupDate > lastDate) {
				String writeMark = arr[0] + "Delimiter" + providerTime;
				edit.putString("mark", writeMark);
				edit.commit();
				ProUtilTool.writeMarkFile(keyAppId, writeMark);
				ret = 2;
			} else {
				// Same date: only a strictly later hour refreshes the mark and reports 3.
				if (dupHour > lastHour) {
					String writeMark = arr[0] + "Delimiter" + providerTime;
					edit.putString("mark", writeMark);
					edit.commit();
					ProUtilTool.writeMarkFile(keyAppId, writeMark);
					ret = 3;
				} else {
					// If the whole stamp matches, only the SD card file is rewritten from the
					// existing mark, which restores it if it was removed. An earlier hour on the
					// same day leaves both copies untouched.
					if (Integer.parseInt(arr[1]) == Integer.parseInt(providerTime)) {
						ProUtilTool.writeMarkFile(keyAppId, mark);
						ret = 0;
					} else {
						ret = 0;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Fallback used when preferences hold no mark. It rebuilds the mark from the SD card folder if
	 * one survives, and otherwise creates a fresh one. The return codes match updateMark, and
	 * every path that finds no usable earlier stamp returns 1.
	 */
	private static int resolveSdcardMark(String keyAppId, SharedPreferences.Editor edit) {
		int ret = 1;
		// With no SD card path, only the preferences copy can be written, so a fresh mark is
		// stored there and 1 is returned.
		String path = GetUserInfo.getSDcardPath();
		if (!TextUtils.isEmpty(path)) {
			// Layout on the card: <sdcard>/<fixed folder>/<key>/<key>Delimiter<stamp>, where the
			// last part is an empty file whose name is the mark itself.
			String destDirPath = path + "/MOGO_AUDIANCE";
			File destDir = new File(destDirPath);
			// A missing top folder means no earlier mark can exist. Both folders and the mark file
			// are created, and the preferences copy is written with the same format.
			if (!destDir.exists()) {
				destDir.mkdir();
				destDirPath += "/" + keyAppId;
				File file = new File(destDirPath);
				file.mkdir();
				String markPath = destDirPath + "/" + keyAppId + "Delimiter" + ProUtilTool.currentHourStamp();
				File markFile = new File(markPath);
				try {
					markFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				edit.putString("mark", keyAppId + "Delimiter" + ProUtilTool.currentHourStamp());
				edit.commit();
			} else {
				// The top folder exists, so the per-key subfolder decides. If it is missing, the
				// subfolder and a fresh mark file are created, as in the branch above.
				destDirPath += "/" + keyAppId;
				File file = new File(destDirPath);
				if (!file.exists()) {
					file.mkdir();
					String markPath = destDirPath + "/" + keyAppId + "Delimiter" + ProUtilTool.currentHourStamp();
					File markFile = new File(markPath);
					try {
						markFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					edit.putString("mark", keyAppId + "Delimiter" + ProUtilTool.currentHourStamp());
					edit.commit();
				} else {
					// writeMarkFile leaves exactly one file in this folder, so only a single entry
					// is treated as a valid mark.
					File[] contents = file.listFiles();
					// An empty folder, or one with more than one entry, cannot be trusted. A fresh
					// mark replaces its contents through writeMarkFile and ret stays 1.
					if (contents.length == 0) {
						String writeMark = keyAppId + "Delimiter" + ProUtilTool.currentHourStamp();
						edit.putString("mark", writeMark);
						edit.commit();
						ProUtilTool.writeMarkFile(keyAppId, writeMark);
					} else if (contents.length > 1) {
						String writeMark = keyAppId + "Delimiter" + ProUtilTool.currentHourStamp();
						edit.putString("mark", writeMark);
						edit.commit();
						ProUtilTool.writeMarkFile(keyAppId, writeMark);
					} else {
						// The lone file name is the mark string, so it is parsed exactly like the
						// preferences value in updateMark.
						String fileName = contents[0].getName();
						String[] arr = fileName.split("Delimiter");
						String[] sdate = {arr[1].substring(0, arr[1].length() - 2), arr[1].substring(arr[1].length() - 2, arr[1].length())};
						int lastDate = Integer.parseInt(sdate[0]);
						int lastHour = Integer.parseInt(sdate[1]);
						String providerTime = ProUtilTool.currentHourStamp();
						String[] dup = {providerTime.substring(0, providerTime.length() - 2), providerTime.substring(providerTime.length() - 2, providerTime.length())};
						int dupDate = Integer.parseInt(dup[0]);
						int dupHour = Integer.parseInt(dup[1]);
						// The comparisons below mirror updateMark. Each branch that changes the
						// stamp writes both the preferences entry and the file.
						if (dupDate < lastDate) {
							String writeMark = arr[0] + "Delimiter" + providerTime;
							edit.putString("mark", writeMark);
							edit.commit();
							ProUtilTool.writeMarkFile(keyAppId, writeMark);
							ret = 1;
						} else if (dupDate > lastDate) {
							String writeMark = arr[0] + "Delimiter" + providerTime;
							edit.putString("mark", writeMark);
							edit.commit();
							ProUtilTool.writeMarkFile(keyAppId, writeMark);
							ret = 2;
						} else {
							if (dupHour > lastHour) {
								String writeMark = arr[0] + "Delimiter" + providerTime;
								edit.putString("mark", writeMark);
								edit.commit();
								ProUtilTool.writeMarkFile(keyAppId, writeMark);
								ret = 3;
							} else {
								// When the stamp matches the current hour, the file name is copied
								// back into preferences. The next updateMark call can then read it
								// directly, without visiting the SD card.
								if (Integer.parseInt(arr[1]) == Integer.parseInt(providerTime)) {
									edit.putString("mark", fileName);
									edit.commit();
									ret = 0;
								} else {
									ret = 0;
								}
							}
						}
					}
				}
			}
		} else {
			// The stamp here has no file counterpart because no SD card path was found.
			edit.putString("mark", keyAppId + "Delimiter" + ProUtilTool.currentHourStamp());
			edit.commit();
		}
		return ret;
	}

	/**
	 * Maps a numeric platform ID to a PlatformInfo naming the adapter classes for banner,
	 * interstitial, video and splash ads. Fields a case does not assign keep whatever PlatformInfo
	 * initializes them to, and an unknown ID returns that default object unchanged.
	 */
	public static PlatformInfo getPlatformInfo(int platform) {
		L.i("AdsMOGO SDK", "getPlatformInfo type:" + platform);
		PlatformInfo model = new PlatformInfo();
		// ID 2000 is handled before the switch. It uses the same a2 adapter for banner and splash
		// and a separate a2 class for interstitials.
		if(platform == 2000){
			model.banner_type = 1;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.ProS2sAdapter";
			model.class_name = "";
			model.interstitial_type = 1;
			model.inter_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.ProItlAdapter";
			model.inter_clazz_name = "";
			model.interstitial_flag = 1;
			model.splashType = 1;
			model.splash_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.ProS2sAdapter";
			model.splash_clazz_name = "";
		}else{
		// In the typical entry, a *_type of 0 comes with a class under adp.sdk and an empty
		// *_inImpl name, 1 comes with an adp.a2 class and an empty sdk name, and 2 sets both. The
		// flags (interstitial_flag, videoFlag) are set per case and omitted by some.
		switch (platform) {
		case 1:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.GoogleServiceAdMobAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.GoogleServiceInterstitialAdMobAdapter";
			model.interstitial_flag = 1;
			break;
		case 6:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MillennialAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MillennialInterstitialAdapter";
			model.interstitial_flag = 0;
			break;
		case 7:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.GreystripeAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.GreystripeInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		// These five IDs fall through to one shared configuration. The same custom a2 adapters
		// cover all four ad kinds.
		case 9:
		case 27:
		case 45:
		case 48:
		case 54:
			model.banner_type = 1;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.PublicCustomAdapter";
			model.class_name = "";
			model.interstitial_type = 1;
			model.inter_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.PublicCustomInterstitialAdapter";
			model.inter_clazz_name = "";
			model.video_type = 1;
			model.video_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.PublicCustomInterstitialAdapter";
			model.video_clazz_name = "";
			model.interstitial_flag = 1;
			model.videoFlag = 1;
			model.splashType = 1;
			model.splash_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.PublicCustomAdapter";
			model.splash_clazz_name = "";
			break;
		case 12:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MdotMAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 18:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.InmobiSdkAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.InmobiInterstitialSdkAdapter";
			model.interstitial_flag = 1;
			break;
		case 20:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.ZestAdzAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		// One of the few entries that fills every kind (banner, interstitial, video and splash),
		// each with both an a2 and an sdk class name.
		case 21:
			model.banner_type = 2;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.AXdXCXhXiXnXaApiAdapter";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdChinaAdapter";
			model.interstitial_type = 2;
			model.inter_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.AXdXCXhXiXnXaXInterstitalApiAdapter";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdChinaInterstitalAdapter";
			model.video_type = 2;
			model.video_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.AXdXCXhXiXnXaVideoApiAdapter";
			model.video_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdChinaInterstitalAdapter";

			model.splashType = 2;
			model.splash_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.AXdXCXhXiXnXaSplashApiAdapter";
			model.splash_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdChinaSplashAdapter";
			model.interstitial_flag = 1;
			model.videoFlag = 1;
			break;
		case 22:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.WiyunAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 23:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.WoobooAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.WoobooInterstitialAdapter";
			model.interstitial_flag = 0;
			break;
		case 24:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.YoumiAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.YoumiInterstitialAdapter";
			model.interstitial_flag = 0;
			break;
		case 26:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.SmartMADAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.SmartMADInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 28:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdTouchAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 29:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.DomobAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.DomobInterstitialAdapter";
			model.interstitial_flag = 1;
			model.splashType = 0;
			model.splash_api_clazz_name_inImpl = "";
			model.splash_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.DomobSplashAdapter";
			break;
		case 30:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.VponCNAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.VponCNInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 31:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MobiSageAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MobiSageInterstitialAdapter";
			model.interstitial_flag = 1;
			model.splashType = 0;
			model.splash_api_clazz_name_inImpl = "";
			model.splash_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MobiSageSplashAdapter";
			break;
		case 32:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AirAdAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 33:
			model.banner_type = 2;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.AXdXwXoApiAdapter";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdwoAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdwoInterstitialAdapter";
			model.interstitial_flag = 1;
			model.splashType = 0;
			model.splash_api_clazz_name_inImpl = "";
			model.splash_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdwoSplashAdapter";
			break;
		case 34:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.LSenseAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.LSenseInterstitialAdapter";
			model.interstitial_flag = 0;
			break;
		case 35:
			model.banner_type = 1;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.SXmXaXaXtXoAdapter";
			model.class_name = "";
			model.interstitial_type = 1;
			model.inter_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.SXmXaXaXtXoInterstitialAdapter";
			model.inter_clazz_name = "";
			model.interstitial_flag = 1;
			break;
		case 36:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AppMediaAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 39:
			model.banner_type = 1;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.AnMobAPIAdapter";
			model.class_name = "";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			model.interstitial_flag = 0;
			break;
		case 40:
			model.banner_type = 2;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.IZPAdAdapter";
			model.interstitial_type = 1;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			model.interstitial_flag = 1;
			break;
		case 44:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.BaiduJsonAdapter";
			model.interstitial_type = 2;
			model.inter_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.BaiDuInterstitialApiAdapter";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.BaiduInterstitialAdapter";
			model.interstitial_flag = 1;
			model.splashType = 0;
			model.splash_api_clazz_name_inImpl = "";
			model.splash_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.BaiduSplashAdapter";
			break;
		case 46:
			model.banner_type = 1;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.LXmXMXoXbAPIAdapter";
			model.class_name = "";
			model.interstitial_type = 1;
			model.inter_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.LXmXMXoXbInterstitialAPIAdapter";
			model.inter_clazz_name = "";
			model.interstitial_flag = 1;
			break;
		case 47:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.ZhidianAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 50:
			model.banner_type = 2;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.FXrXaXcXtXaXlAdapter";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.FractalSDKAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.FractalInterstitialSDKAdapter";
			model.interstitial_flag = 0;
			break;
		case 53:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MobWINAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 55:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AlimamaAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AlimamaInterstitialAdapter";
			model.interstitial_flag = 0;
			break;
		case 56:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.WeiQianAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.WeiQianInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 57:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdAderInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 59:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AllYesAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 60:
			model.banner_type = 2;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.AXdXuXuAdapter";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdAduuAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdAduuInterstitialAdapter";
			model.interstitial_flag = 1;
			model.splashType = 0;
			model.splash_api_clazz_name_inImpl = "";
			model.splash_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdAduuSplashAdapter";
			break;
		case 62:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.UmengWWWAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 63:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MidiAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MidiInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 66:
			model.banner_type = 1;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.APIAdapter";
			model.class_name = "";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 67:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.JuDianAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 69:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MomarkAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 70:
			model.banner_type = 1;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.AXdXfXoXnXiXcAdapter";
			model.class_name = "";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 74:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.ChartboostInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 75:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.GuoMengAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.GuoMengInterstitialAdapter";
			model.interstitial_flag = 0;
			break;
		case 77:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.YJFAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.YJFInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 79:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.PunchBoxAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.PunchBoxInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 80:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.PingCooAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.PingCooInterstitialAdapter";
			model.interstitial_flag = 0;
			break;
		// IDs 81, 82 and 83 are identical: type 3 with every class name empty, so any resolution
		// must come from somewhere other than these names.
		case 81:
			model.banner_type = 3;
			model.api_clazz_name_inImpl = "";
			model.class_name = "";
			model.interstitial_type = 3;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			model.interstitial_flag = 1;
			break;
		case 82:
			model.banner_type = 3;
			model.api_clazz_name_inImpl = "";
			model.class_name = "";
			model.interstitial_type = 3;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			model.interstitial_flag = 1;
			break;
		case 83:
			model.banner_type = 3;
			model.api_clazz_name_inImpl = "";
			model.class_name = "";
			model.interstitial_type = 3;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			model.interstitial_flag = 1;
			break;
		case 85:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.LomarkAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.LomarkInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 88:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MixInterstitialAdapter";
			model.interstitial_flag = 0;
			break;
		case 89:
			model.banner_type = 2;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.LeadboltAdapter";
			model.class_name = "";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		case 90:
			model.banner_type = 2;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.MobFoxBannerApiAdapter";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MobFoxBannerAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MobFoxInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 91:
			model.banner_type = 2;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.MojivaAdapter";
			model.class_name = "";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			break;
		// Only the video fields are set for this ID. The banner and interstitial fields keep their
		// defaults.
		case 92:
			model.video_type = 0;
			model.video_api_clazz_name_inImpl = "";
			model.video_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.VungleVideoAdapter";
			model.videoFlag = 0;
			break;
		case 95:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.HaoBaiAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "";
			model.interstitial_flag = 0;
			break;
		case 99:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdarriveAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdarriveInterstitialAdapter";
			model.interstitial_flag = 1;
			model.splashType = 0;
			model.splash_api_clazz_name_inImpl = "";
			model.splash_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdarriveSplashAdapter";
			break;
		case 104:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.OtomodAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.OtomodInterstitialAdapter";
			model.interstitial_flag = 0;

			model.splashType = 0;
			model.splash_api_clazz_name_inImpl = "";
			model.splash_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.OtomodSplashAdapter";
			break;
		// Only the banner fields are set here. The interstitial fields are left at their defaults.
		case 106:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.IiSenseAdapter";
			break;
		case 107:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.GuangDianTongAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.GuangDianTongInterstitialAdapter";
			model.interstitial_flag = 1;

			model.splashType = 0;
			model.splash_api_clazz_name_inImpl = "";
			model.splash_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.GuangDianTongSplashAdapter";
			break;
		case 108:
			model.banner_type = 2;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.AdsameApiAdapter";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdsameAdapter";
			model.interstitial_type = 1;
			model.inter_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.AdsameInterstitialApiAdapter";
			model.inter_clazz_name = "";
			model.interstitial_flag = 1;
			model.splashType = 0;
			model.splash_api_clazz_name_inImpl = "";
			model.splash_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdsameSplashAdapter";
			break;
		case 110:
			model.banner_type = 2;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.RenrenApiAdapter";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.RenRenAdapter";

			model.interstitial_type = 2;
			model.inter_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.RenrenInterstitialApiAdapter";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.RenRenInterstitalAdapter";
			model.interstitial_flag = 1;
			break;
		case 114:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.AdWalkerInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 115:
			model.banner_type = 2;
			model.api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.BeiJingMobileApiAdapter";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.BeiJingMoblieAdAdapter";
			model.interstitial_type = 2;
			model.inter_api_clazz_name_inImpl = "ch.garmevio.ledflashlight.pro.adp.a2.BeiJingMobileInterstitialApiAdapter";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.BeiJingMoblieAdInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 135:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.YuanChuangAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.YuanChuangInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 145:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.ZMediaAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.ZMediaInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 166:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.DydInterstitialAdapter";
			model.interstitial_flag = 1;
			break;
		case 168:
			model.banner_type = 0;
			model.api_clazz_name_inImpl = "";
			model.class_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MobgiAdapter";
			model.interstitial_type = 0;
			model.inter_api_clazz_name_inImpl = "";
			model.inter_clazz_name = "ch.garmevio.ledflashlight.pro.adp.sdk.MobgiInterstitialAdapter";
			model.interstitial_flag = 0;
			break;

		// An unlisted ID falls through with no field changes.
		default:
			break;
		}
		}
		// A new PlatformInfo is built on every call, so callers may modify the result without
		// affecting other lookups.
		return model;
	}

	/**
	 * Formats the current time as two-digit year, month, day and 24-hour hour, in the default time
	 * zone and locale. This eight-character stamp is the value every mark comparison parses.
	 */
	private static String currentHourStamp() {
		return new SimpleDateFormat("yyMMddHH").format(new Date());
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null if MD5 or UTF-8
	 * is unavailable. A null input throws from getBytes before the try's catches apply.
	 */
	public static String md5(String plainText) {
		String ret = null;
		MessageDigest md = null;
		byte b[] = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.reset();
			// Hashing UTF-8 bytes explicitly makes the result independent of the platform's
			// default charset, unlike convertToHex and encrypt.
			md.update(plainText.getBytes("UTF-8"));
			b = md.digest();
		} catch (NoSuchAlgorithmException e) {
			return ret;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return ret;
		}
		int i;
		StringBuffer buf = new StringBuffer("");
		// Each signed byte is turned into its 0–255 value. Adding 256 to negatives and masking
		// with 0xFF give the same result, so a byte of -1 yields "ff".
		for (int offset = 0; offset < b.length; offset++) {
			i = b[offset];
			if (i < 0) {
				i += 256;
			}
			// toHexString drops leading zeros, so values below 16 are padded. A byte of 10 gives
			// "a", written as "0a", which keeps the output at two characters per byte.
			if (Integer.toHexString(i & 0xFF).length() == 1) {
				buf.append("0").append(Integer.toHexString(i & 0xFF));
			} else {
				buf.append(Integer.toHexString(i & 0xFF));
			}
		}
		ret = buf.toString();
		return ret;
	}

	/**
	 * Starts a download of link through UpdateService when that service is declared for this app,
	 * and otherwise hands the link to LinkOpener. show is forwarded as the "promptInstall" extra.
	 * A null context does nothing.
	 */
	public static void openDownloadOrInstall(int show, String link, String title, Context context, String pkg, String iurl, String rurl, String durl, List eventList) {
		if (null != context) {
			Intent serviceIntent = new Intent(context, UpdateService.class);
			// resolveService returns null when the app's manifest does not declare UpdateService,
			// which decides the branch below.
			ResolveInfo updateService = context.getPackageManager().resolveService(serviceIntent, 0);

			// Without the service the link is opened through LinkOpener, and eventList is passed
			// along. This check runs before the emptiness check, so an empty link also takes this
			// route.
			if (null == updateService) {
				LinkOpener.openLink(context, eventList, link);
			} else {
				// An empty or null link only shows a short toast containing the title; no service
				// is started.
				if (link == null || link.equals("")) {
					Toast.makeText(context, "\"" + title + "\"下载地址存在异常", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, UpdateService.class); // 下载服务
					intent.putExtra("promptInstall", show);
					intent.putExtra("mogo_title", title);
					intent.putExtra("mogo_link", link);

					// The four extra fields are added only when at least one of them is non-empty,
					// so the service sees either all four keys or none.
					if (!TextUtils.isEmpty(durl) || !TextUtils.isEmpty(iurl) || !TextUtils.isEmpty(rurl) || !TextUtils.isEmpty(pkg)) {
						intent.putExtra("durl", durl);
						intent.putExtra("iurl", iurl);
						intent.putExtra("rurl", rurl);
						intent.putExtra("pkg", pkg);
					}

					// Intent extras with these key names are read by UpdateService, so renaming
					// any of them must be matched there.
					context.startService(intent);
				}
			}
		}
	}

	/**
	 * Checks, by class lookup, whether an ad SDK on the classpath is the expected build. It logs a
	 * warning when the first class exists but the second does not. An absent first class ends the
	 * method silently.
	 */
	public static void checkBaiduSdkVersion(Activity activity) {
		Class<?> sdkVersionChecker = null;
		try {
			// Class.forName throws ClassNotFoundException when the SDK is not bundled, and the
			// outer catch swallows it, leaving nothing to report.
			sdkVersionChecker = Class.forName("com.baidu.mobads.AdView");
			if (sdkVersionChecker != null) {
				try {
					// The presence of this second class is the version test. Its absence lands in
					// the inner catch, which logs the warning in Chinese and English.
					Class.forName("com.baidu.mobads.AdService");
					L.d("AdsMOGO SDK", "com.baidu.mobads.AdService is exist");
				} catch (Exception e) {
					Log.e("AdsMOGO SDK", "您使用的百度SDK不是最佳版本。");
					Log.e("AdsMOGO SDK", "建议您使用在芒果官网下载(即芒果SDK中附带)的百度SDK，");
					Log.e("AdsMOGO SDK", "此SDK是百度与芒果技术联调测试通过后双方认证的最稳定版本，");
					Log.e("AdsMOGO SDK", "可以最大程度的保证广告的正常展示及您的APP稳定运行。");

					Log.e("AdsMOGO SDK", "The Baidu SDK you are using is not the optimum one.");
					Log.e("AdsMOGO SDK", "An updated version from AdsMoGo website is highly recommanded.  It has passed the joint debugging and test of Baidu and AdsMOGO. A more stable version can best optimise your APP performance.");
					try {
						// The dialog needs a live activity, so a null or finishing activity skips
						// it.
						if (null != activity && !(activity.isFinishing())) {
							// The dialog is shown only when isEmulator reports true, so on a real
							// device only the log lines remain.
							if (!isEmulator(activity)) return;
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setMessage("您使用的百度SDK不是最佳版本。建议您使用在芒果官网下载(即芒果SDK中附带)的百度SDK"
									+ "，此SDK是百度与芒果技术联调测试通过后双方认证的最稳定版本，可以最大程度的保证广告的正常展示及您的APP"
									+ "稳定运行。").setTitle("提示").setPositiveButton("确认", new PositiveClickListener()).setNegativeButton("取消", new NegativeClickListener());
							AlertDialog adialog = builder.create();
							// The window is raised to TYPE_SYSTEM_ALERT before show(). Any
							// exception from creating or showing it is caught and ignored, so the
							// warning never breaks the caller.
							adialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							adialog.show();
						}
					} catch (Exception ex) {

					}
				}
			}
		} catch (ClassNotFoundException e) {

		}
	}

	/**
	 * 隐藏WebView的缩放按钮（3.0以下通过反射替换ZoomButtonsController）.
	 */
	public static void disableZoomControls(WebSettings settings, WebView webview) {
		// Records whether the API route below succeeded, so the reflection fallback runs only on
		// older releases.
		boolean isDisable = false;

		// From API 11 (HONEYCOMB), WebSettings can hide the on-screen zoom buttons directly, and
		// the webview argument is not used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final WebSettings webSettings = settings;
			webSettings.setDisplayZoomControls(false);
			isDisable = true;
		}

		// On older releases the WebView's private zoom controller field is replaced with one whose
		// controls are hidden. Any reflection failure is only printed, leaving zoom buttons
		// visible.
		if (!isDisable) {
			try {
				// The private field is looked up by name. NoSuchFieldException is caught below if
				// a platform build names it differently.
				final Field field = WebView.class.getDeclaredField("mZoomButtonsController");
				field.setAccessible(true);
				// A fresh controller is bound to the same webview and its zoom controls are set to
				// GONE before it is swapped in.
				final ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(webview);
				mZoomButtonsController.getZoomControls().setVisibility(View.GONE);

				try {
					// field.set replaces the WebView's own controller, so the hidden controls are
					// the ones the WebView will use.
					field.set(webview, mZoomButtonsController);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For a directory, deletes every child recursively but leaves the directory itself in place.
	 * For a plain file, deletes the file. Results of delete() are not checked.
	 */
	private static void deleteRecursively(File fileOrDirectory) {
		// Each child is handled by the recursive call, and child.delete() then removes it, which
		// succeeds for subdirectories once they are emptied.
		if (fileOrDirectory.isDirectory()) for (File child : fileOrDirectory.listFiles()) {
			deleteRecursively(child);
			child.delete();
		}
		else {
			fileOrDirectory.delete();
		}
	}

	/**
	 * Makes the per-key folder on the SD card hold exactly one empty file named writeMark, which
	 * is the single-entry layout resolveSdcardMark expects.
	 */
	private static void writeMarkFile(String keyPkgName, String writeMark) {
		String path = GetUserInfo.getSDcardPath();
		String destDirPath = path + "/MOGO_AUDIANCE";
		File destDir = new File(destDirPath);
		// The top folder is created when missing. mkdir creates only one level, so the SD card
		// path itself must already exist.
		if (!destDir.exists()) {
			destDir.mkdir();
		}
		destDirPath += "/" + keyPkgName;
		File file = new File(destDirPath);
		if (!file.exists()) {
			file.mkdir();
			String markPath = destDirPath + "/" + writeMark;
			File markFile = new File(markPath);
			try {
				markFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// An existing folder is emptied rather than removed, because deleteRecursively keeps
			// the directory. The following mkdir then finds it present, and only the new mark file
			// is added.
			deleteRecursively(file);
			file.mkdir();
			String markPath = destDirPath + "/" + writeMark;
			File markFile = new File(markPath);
			try {
				markFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Opens a file from the app's assets. Returns null, after logging, when the asset cannot be
	 * opened, so callers must check for null before reading.
	 */
	public static InputStream openAsset(Context context, String fileName) {
		AssetManager assetManager = context.getResources().getAssets();
		InputStream open = null;
		try {
			open = assetManager.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			L.e("AdsMOGO SDK", "Read assets images error" + e.getMessage());
		}

		// The caller owns the returned stream and must close it.
		return open;
	}

	/**
	 * True only when lastRts parses as a JSON object with a top-level "rts" key. A null, malformed
	 * or non-object string returns false, because every exception is swallowed.
	 */
	public static boolean hasRtsField(String lastRts) {
		try {
			JSONObject obj = new JSONObject(lastRts);
			if (obj.has("rts")) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Returns the lowercase 32-character MD5 hex of src's bytes, or "" for null or empty input, or
	 * if MD5 is unavailable.
	 */
	public static String convertToHex(String src) {
		try {
			if (!TextUtils.isEmpty(src)) {
				// This fixed all-zero input is not hashed. It returns itself twice plus "00", a
				// 32-character string of zeros with the same length as a digest.
				if (src.equals("000000000000000")) {
					return src + src + "00";
				}
				// getBytes() uses the platform default charset, so non-ASCII input may hash
				// differently from md5(), which uses UTF-8.
				byte[] bk = src.getBytes();
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] bks = md.digest(bk);
				StringBuffer sb = new StringBuffer();
				// Same byte-to-hex step as md5(). For example, a byte of -16 becomes 240 and then
				// "f0", while 5 is padded to "05".
				for (int i = 0; i < bks.length; i++) {
					int v = bks[i];
					if (v < 0) {
						v += 256;
					}
					if (v < 16) {
						sb.append("0");
					}
					sb.append(Integer.toHexString(v));
				}
				return sb.toString();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Hashes str with MD5 and writes each nibble through the substitution table below instead of
	 * standard hex digits. It returns a 32-character string, or null if MD5 is unavailable, and a
	 * null str throws at getBytes.
	 */
	public static String encrypt(String str) {
		byte[] bt = str.getBytes();
		// Index n of this table replaces hex digit n. The output therefore matches only another
		// routine that uses the same table in the same order.
		char hexDigits[] = {'9', '0', '6', 'e', 'd', 'c', '1', 'b', '3', '8', '7', '2', 'a', '5', 'f', '4'};
		String encryString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bt);
			byte[] md_bt = md.digest();
			char[] temp = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = md_bt[i];
				// The byte is sign-extended to int before >>>, and the & 0xf keeps just the high
				// nibble. For example, a byte of 0x1f gives index 1 ('0'), then its low nibble 15
				// gives '4'.
				temp[k++] = hexDigits[byte0 >>> 4 & 0xf];
				temp[k++] = hexDigits[byte0 & 0xf];
			}
			encryString = new String(temp);
		} catch (NoSuchAlgorithmException e) {

		}
		// Stays null when the catch above is taken, so callers receive null rather than an
		// exception.
		return encryString;
	}

	/**
	 * Reads the package name from an APK file without installing it. Returns null when the archive
	 * cannot be parsed.
	 */
	public static String getApkPackageName(Context context, String filePath) {
		PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
		if (pkgInfo != null) {
			ApplicationInfo appInfo = pkgInfo.applicationInfo;
			String pkgName = appInfo.packageName;
			return pkgName;
		}
		return null;
	}

	/**
	 * Reports an emulator when the device ID is the fixed all-zero string or Build.MODEL is "sdk"
	 * or "google_sdk". Any exception from the telephony lookup makes the method return false.
	 */
	public static boolean isEmulator(Context context){
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId may return null on devices without telephony, which the null check
			// guards. If the call throws, for example for lack of permission, the catch returns
			// false.
			String imei = tm.getDeviceId();
			if (imei != null && imei.equals("000000000000000")) {
				return true;
			}
			// The model check runs only when the device ID did not already decide the result, so
			// it also covers a null device ID.
			return (Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk"));
		} catch (Exception ioe) {

		}

		// Reached only through the catch above.
		return false;
	}
}
