/*
 * Static helpers for an ad-mediation layer, with no fields of their own. The main path keeps a
 * visit mark of the form key + "Delimiter" + yyMMddHH in two places: a per-key SharedPreferences
 * file and one empty file on external storage. checkAudienceMark reads the preference and hands
 * over to checkSdcardMark when none is stored; both rewrite the on-disk copy through resetMarkFile
 * and return 1, 2, 3 or 0 by comparing the stored stamp with the current one. Beside that,
 * getPlatformInfo maps a numeric platform id to adapter class names, and the rest are MD5 hex
 * encoders, a download starter and small WebView, asset, JSON, APK and emulator helpers.
 */
package ch.garmevio.ledflashlight.free.util;

import android.annotation.SuppressLint;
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

import ch.garmevio.ledflashlight.free.adp.AdapterFactory;
import ch.garmevio.ledflashlight.free.controller.service.UpdateService;
import ch.garmevio.ledflashlight.free.model.PlatformInfo;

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
 * All members are static. The only state shared between calls lives outside the class: the per-key
 * preferences file and the key directory under the external storage path, both written by the mark
 * methods.
 */
public class FreeUtilTool {
    // Evaluated when the class is loaded; the result is not used.
    static {
        new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/.Syztem/");
    }

    /**
     * Compares the stored audience mark with the current time stamp.
     * Returns 1 for a new or reset mark, 2 when the day changed, 3 when the hour changed, 0 otherwise.
     */
    public synchronized static int checkAudienceMark(Context context, String md5){
    	// Defaults to 1, but every branch below assigns ogm before returning, so the value seen by
    	// callers always comes from one of the comparisons.
    	int ogm = 1 ;
    	// The key joins the package name, the caller's md5 argument and the MAC-based id with its
    	// colons stripped. It names both the preferences file and the directory passed to
    	// checkSdcardMark and resetMarkFile, so different md5 arguments keep separate marks.
    	String keyParth = GetUserInfo.getPackageName(context) +md5 + GetUserInfo.getIDByMAC(context).replaceAll(":", "");
    	
    	// MODE_PRIVATE preferences under the key name hold a single "mark" entry, and the editor
    	// below writes back to that same file.
    	SharedPreferences pref = context.getSharedPreferences(keyParth, Context.MODE_PRIVATE);
    	SharedPreferences.Editor  editor = pref.edit();    
    	
    	// An empty default lets one check cover both "never written" and "cleared app data".
    	String mark = pref.getString("mark", "");
    	// With no stored mark, the external-storage copy decides the result and may also restore
    	// the preference; see checkSdcardMark.
    	if(TextUtils.isEmpty(mark)){
    		int flag = checkSdcardMark(keyParth,editor);
    		return  flag;
    	} else{
    		// Only arr[0] (the key part) and arr[1] (the stamp) are used. Every mark this class
    		// writes puts the separator in exactly once.
    		String[] arr = mark.split("Delimiter");
    		String tsstamp = arr[1];
    		// The stamp is yyMMddHH, so dropping its last two characters leaves a six-digit day
    		// number and keeping them gives the hour. For example, a stamp ending in "07" gives
    		// hour 7 and its first six digits as markYear, which despite its name orders whole
    		// days.
    		int markYear =  Integer.parseInt(tsstamp.substring(0, tsstamp.length() - 2));
    		int markHour =  Integer.parseInt(tsstamp.substring(tsstamp.length()-2, tsstamp.length()));
    		
    		
    		// The current stamp is split the same way, so the day numbers and hours compare
    		// directly as integers.
    		String currTsstamp = getTimeStamp();
    		int currYear =  Integer.parseInt(currTsstamp.substring(0, currTsstamp.length() - 2));
    		int currHour =  Integer.parseInt(currTsstamp.substring(currTsstamp.length()-2, currTsstamp.length()));
    		// A current day number below the stored one means the clock went back. The mark is
    		// reset to now and treated as new (1).
    		if (currYear < markYear) {
    			String newMark = arr[0] + "Delimiter" + currTsstamp;
    			editor.putString("mark", newMark);
    			editor.commit();
    			resetMarkFile(keyParth, newMark);
    			ogm = 1;
    		} else if (currYear > markYear) {
    			String newMark = arr[0] + "Delimiter" + currTsstamp;
    			editor.putString("mark", newMark);
    			editor.commit();
    			resetMarkFile(keyParth, newMark); 
    			ogm = 2;
    		}else if(currHour > markHour){
    			String newMark = arr[0] + "Delimiter" + currTsstamp;
    			editor.putString("mark", newMark);
    			editor.commit();
    			resetMarkFile(keyParth, newMark);
    			ogm = 3;
    		} else if(Integer.parseInt(arr[1]) == Integer.parseInt(currTsstamp)){
    			resetMarkFile(keyParth, mark); 
    			ogm = 0;
    		} else {
    			ogm = 0;
    		}
    		return ogm;
    	}
    }
    
    /**
     * Runs only when the preference holds no mark, and returns 1 except in the one-file case. It
     * ensures a mark exists in preferences and mostly in the key directory as well, reusing an
     * existing single mark file when one is found.
     */
    private static int checkSdcardMark(String keyMd5, SharedPreferences.Editor editor){
    	int ogm =1 ;
    	// An empty path means external storage is unusable. The mark is then kept in preferences
    	// only, and the result stays 1.
    	String sdcardPath = GetUserInfo.getSDcardPath();
    	if(TextUtils.isEmpty(sdcardPath)){
    		editor.putString("mark", keyMd5 + "Delimiter" + getTimeStamp());
    		editor.commit();
    	} else{
    		// The audience directory sits directly under the storage root, with one subdirectory
    		// per key holding the mark file.
    		String audiencePath = sdcardPath + "/MOGO_AUDIANCE";
    		File audienceFile = new File(audiencePath);

    		// Missing audience directory: both directory levels are created with single-level
    		// mkdir calls (parent first), then an empty mark file is created. Its name is the mark
    		// itself.
    		if(!audienceFile.exists()){
    			audienceFile.mkdir();
    			String keyPath = audiencePath + "/" + keyMd5;
    			new File(keyPath).mkdir();
    			// The file name has the same key + "Delimiter" + stamp layout as the preference
    			// value, so the file-parsing branch below can split it the same way.
    			String keyFilePath = keyPath  + "/" + keyMd5 + "Delimiter" + getTimeStamp();
    			
    			File markFile = new File(keyFilePath);
    			try {
					markFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
    			// The preference is written even if file creation failed, because the IOException
    			// above is only printed.
    			editor.putString("mark", keyMd5 + "Delimiter" + getTimeStamp());
        		editor.commit();
    		} else{
    			String keyPath= audiencePath + "/" + keyMd5;
    			File keyFile = new File(keyPath);
    			// Audience directory present but no key directory: same creation steps as above,
    			// again returning 1.
    			if(!keyFile.exists()){
    				keyFile.mkdir();
    				String keyFilePath = keyPath  + "/" + keyMd5 + "Delimiter" + getTimeStamp();
    				
    				File markFile = new File(keyFilePath);
        			try {
    					markFile.createNewFile();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
        			editor.putString("mark", keyMd5 + "Delimiter" + getTimeStamp());
            		editor.commit();
    			} else{
    				// The key directory is expected to hold exactly one entry, the mark file.
    				File[] files = keyFile.listFiles();
    				int len  = files.length;
    				// An empty directory or several entries cannot name a single mark. Both cases
    				// start fresh through resetMarkFile, which also clears the extra entries, and
    				// return 1.
    				if(len  == 0){
    					String newMark = keyMd5 + "Delimiter" + getTimeStamp();
    					editor.putString("mark", newMark);
    		    		editor.commit();	
    					resetMarkFile(keyMd5, newMark);
    				}else if (len > 1){
    					String newMark = keyMd5 + "Delimiter" + getTimeStamp();
    					editor.putString("mark", newMark);
    		    		editor.commit();	
    					resetMarkFile(keyMd5, newMark);
    				}else{
    					// Exactly one file: its name is treated as the stored mark and compared
    					// with now, using the same day/hour split as in checkAudienceMark.
    					File futureFile = files[0];
    					String fileName = futureFile.getName();
    					
    					String[] arr = fileName.split("Delimiter");
    		    		String tsstamp = arr[1];
    		    		int markYear =  Integer.parseInt(tsstamp.substring(0, tsstamp.length()-2));
    		    		int markHour =  Integer.parseInt(tsstamp.substring(tsstamp.length()-2, tsstamp.length()));
    		    		
    		    		
    		    		String currTsstamp = getTimeStamp();
    		    		int currYear =  Integer.parseInt(currTsstamp.substring(0,  currTsstamp.length()-2));
    		    		int currHour =  Integer.parseInt(currTsstamp.substring( currTsstamp.length()-2,  currTsstamp.length()));
    		    		// The return codes and rewrites match checkAudienceMark: 1 when the clock
    		    		// went back, 2 for a later day, 3 for a later hour.
    		    		if (currYear < markYear) {
    		    			String newMark = arr[0] + "Delimiter" + currTsstamp;
    		             
    		    			editor.putString("mark", newMark);
    		    			editor.commit();
    		    			resetMarkFile(keyMd5, newMark);
    		    			ogm = 1;
    		    		} else if (currYear > markYear) {
    		    			String newMark = arr[0] + "Delimiter" + currTsstamp;
    		    			editor.putString("mark", newMark);
    		    			editor.commit();
    		    			resetMarkFile(keyMd5, newMark); 
    		    			ogm = 2;
    		    		} else if(currHour > markHour){
    		    			String newMark = arr[0] + "Delimiter" + currTsstamp;
    		    			editor.putString("mark", newMark);
    		    			editor.commit();
    		    			resetMarkFile(keyMd5, newMark); 
    		    			ogm = 3;
    		    		}   else if(Integer.parseInt(arr[1]) == Integer.parseInt(currTsstamp)){
    							editor.putString("mark", fileName); 
    							editor.commit();
    							ogm = 0;
    		    		} else {
    		    			ogm = 0;
    		    		}
    				}
    			}
    		}
    	}  
		return ogm;  
    }
    
    /**
     * Formats the current time in the default time zone as eight digits, with HH running 00–23.
     * The largest such value, 99123123, fits easily in an int, so the Integer.parseInt calls on
     * whole stamps cannot overflow.
     */
    private static String getTimeStamp(){
    	SimpleDateFormat df = new SimpleDateFormat("yyMMddHH");
    	return df.format(new Date());
    }
    
    
    /**
     * Builds a fresh PlatformInfo for one platform id by filling banner, interstitial, video and
     * splash type numbers and class-name strings. It loads no classes itself, so a wrong name only
     * shows up where the strings are used.
     */
    public static PlatformInfo getPlatformInfo(int platformId){
    	L.i("AdsMOGO SDK", "getPlatformInfo type:" + platformId);
    	PlatformInfo pltinfo = new PlatformInfo();
    	// Id 2000 is handled before the switch. It sets banner, interstitial and splash fields but
    	// no video fields.
    	if (platformId == 2000) {
    		pltinfo.bannerType = 1;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.FreeS2sAdapter";
    		pltinfo.bannerSdkClass = "";
    		
    		pltinfo.interstitialType = 1;
    		pltinfo.interstitialAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.FreeItlAdapter";
    		pltinfo.interstitialSdkClass = "";
    		pltinfo.interstitialEnabled = 1;
    		
    		pltinfo.splashType = 1;
    		pltinfo.splashAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.FreeS2sAdapter";
    		pltinfo.splashSdkClass = "";
    	} else {
    	// Each case sets only the fields it lists. For example, interstitialEnabled and
    	// videoEnabled are assigned in some cases only, and other fields keep whatever
    	// PlatformInfo starts with.
    	switch (platformId) {
    	case 1://AdMob
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.GoogleServiceAdMobAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.GoogleServiceInterstitialAdMobAdapter";
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 6://Millennial Media
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.MillennialAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.MillennialInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 0; 
        	break;
    	case 7://Greystripe
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.GreystripeAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.GreystripeInterstitialAdapter";
    		pltinfo.interstitialEnabled = 1;
    		break;
    	// These five ids fall through to one shared setup. It is the only multi-id case that fills
    	// video fields, and it reuses the interstitial adapter class for video.
    	case 9:
    	case 27:
    	case 45:
    	case 48:
    	case 54:
    		pltinfo.bannerType = 1;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.PublicCustomAdapter";
    		pltinfo.bannerSdkClass = "";
    		
    		pltinfo.interstitialType = 1;
    		pltinfo.interstitialAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.PublicCustomInterstitialAdapter";
    		pltinfo.interstitialSdkClass = "";
    		
    		pltinfo.videoType = 1;
    	    pltinfo.videoAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.PublicCustomInterstitialAdapter";
    		pltinfo.videoSdkClass = "";
    		
    		pltinfo.interstitialEnabled = 1;
    		pltinfo.videoEnabled = 1;
    		
    		pltinfo.splashType = 1;
    		pltinfo.splashAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.PublicCustomAdapter";
    		pltinfo.splashSdkClass = "";
    		break;
    	case 12://Mdotm
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.MdotMAdapter";   	
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = ""; 
    		break;
    	case 18://Inmobi
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.InmobiSdkAdapter";
   
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.InmobiInterstitialSdkAdapter";
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 20://ZESTADZ
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.ZestAdzAdapter";
    
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass = "";
        	break;
    	case 21: //AdChina
    		// Type 2 entries here set both an adapter class and an SDK class for each ad kind.
    		pltinfo.bannerType = 2;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.AXdXCXhXiXnXaApiAdapter";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AdChinaAdapter";
    		pltinfo.interstitialType = 2;
    		pltinfo.interstitialAdapterClass  = "ch.garmevio.ledflashlight.free.adp.a2.AXdXCXhXiXnXaXInterstitalApiAdapter";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.AdChinaInterstitalAdapter";
    		pltinfo.videoType = 2;
    		pltinfo.videoAdapterClass  =  "ch.garmevio.ledflashlight.free.adp.a2.AXdXCXhXiXnXaVideoApiAdapter";
    		pltinfo.videoSdkClass  =   "ch.garmevio.ledflashlight.free.adp.sdk.AdChinaInterstitalAdapter";
			pltinfo.splashType = 2;
			pltinfo.splashAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.AXdXCXhXiXnXaSplashApiAdapter";
			pltinfo.splashSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AdChinaSplashAdapter";
    		pltinfo.interstitialEnabled = 1;
    		pltinfo.videoEnabled = 1;
    		break;
    	case 22://WI YUN
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.WiyunAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass = "";
    		pltinfo.interstitialSdkClass = "";
    		break;
    	case 23://woobo
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.WoobooAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.WoobooInterstitialAdapter";
    		pltinfo.interstitialEnabled = 0;
    		break;
    	case 24://YOUMY
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.YoumiAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.YoumiInterstitialAdapter";
    		pltinfo.interstitialEnabled = 0;
    		break;
    	case 26://Sminad
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.SmartMADAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.SmartMADInterstitialAdapter";
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 28://AdTouch
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AdTouchAdapter";
   
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "";
    		break;
    	case 29://Domob
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.DomobAdapter";
   
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.DomobInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		
    		pltinfo.splashType = 0;
			pltinfo.splashAdapterClass = ""; 
    		pltinfo.splashSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.DomobSplashAdapter";
    		break;
    	case 30://VPON
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.VponCNAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.VponCNInterstitialAdapter";
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 31://MobiSage
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.MobiSageAdapter";
   
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.MobiSageInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		
    		pltinfo.splashType = 0;
			pltinfo.splashAdapterClass = ""; 
    		pltinfo.splashSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.MobiSageSplashAdapter";
    		break;
    	case 32://airAd
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AirAdAdapter";   	
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = ""; 
    		break;
    	case 33://Adwo
    		pltinfo.bannerType = 2;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.AXdXwXoApiAdapter";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AdwoAdapter";
    		pltinfo.interstitialType =  0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AdwoInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1; 
    		pltinfo.splashType = 0;
			pltinfo.splashAdapterClass = "";
			pltinfo.splashSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AdwoSplashAdapter";
    		break;
    	case 34://l-sence
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.LSenseAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.LSenseInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 0;
    		break;
    	case 35:
    		pltinfo.bannerType = 1;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.SXmXaXaXtXoAdapter";
    		pltinfo.bannerSdkClass = "";
    
    		pltinfo.interstitialType = 1;
    		pltinfo.interstitialAdapterClass  = "ch.garmevio.ledflashlight.free.adp.a2.SXmXaXaXtXoInterstitialAdapter"; 
    		pltinfo.interstitialSdkClass = "";
    		pltinfo.interstitialEnabled = 1;
        	break;
    	case 36://App Media  
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AppMediaAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "";
    		break;  
    	case 39://AnMobi
    		pltinfo.bannerType = 1;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.AnMobAPIAdapter";  
    		pltinfo.bannerSdkClass  = "";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "";
    		pltinfo.interstitialEnabled = 0; 
    		break;
    	case 40://IZPAdAdapter
    		pltinfo.bannerType = 2;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.IZPAdAdapter";
    		
    		pltinfo.interstitialType = 1;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = ""; 
    		pltinfo.interstitialEnabled = 1; 
    		break;
    	case 44://Baidu
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.BaiduJsonAdapter";
    		
    		pltinfo.interstitialType = 2;
    		pltinfo.interstitialAdapterClass  = "ch.garmevio.ledflashlight.free.adp.a2.BaiDuInterstitialApiAdapter"; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.BaiduInterstitialAdapter";
    		pltinfo.interstitialEnabled = 1;

			pltinfo.splashType = 0;
			pltinfo.splashAdapterClass = "";
			pltinfo.splashSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.BaiduSplashAdapter";
    		break;
    	case 46:
    		pltinfo.bannerType = 1;
    		pltinfo.bannerAdapterClass= "ch.garmevio.ledflashlight.free.adp.a2.LXmXMXoXbAPIAdapter";
    		pltinfo.bannerSdkClass  = "";
    		pltinfo.interstitialType = 1;
    		pltinfo.interstitialAdapterClass  = "ch.garmevio.ledflashlight.free.adp.a2.LXmXMXoXbInterstitialAPIAdapter"; 
    		pltinfo.interstitialSdkClass  = ""; 
    		pltinfo.interstitialEnabled = 1; 
    		break;
    	case 47://Zhidian
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.ZhidianAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = ""; 
    		break;
    	case 50://Fractal
    		pltinfo.bannerType = 2;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.FXrXaXcXtXaXlAdapter";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.FractalSDKAdapter";   	
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.FractalInterstitialSDKAdapter";   	
    		pltinfo.interstitialEnabled = 0;
    		break;
    	case 53://MobWin
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.MobWINAdapter";   	
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = ""; 
    		break;
    	case 55://Alimama
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AlimamaAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.AlimamaInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 0;
    		break;
    	case 56://WeiQian
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.WeiQianAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.WeiQianInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 57://AdAder
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.AdAderInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 59://ALLYESMOB
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AllYesAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = ""; 
    		break;    
    	case 60://AdAdu
    		pltinfo.bannerType = 2;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.AXdXuXuAdapter";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AdAduuAdapter";   		 
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.AdAduuInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1; 
    		pltinfo.splashType = 0;
			pltinfo.splashAdapterClass = "";
			pltinfo.splashSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AdAduuSplashAdapter";
    		break;
    	case 62://umeng
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.UmengWWWAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = ""; 
    		break;
    		
    	case 63://MIDI
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.MidiAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.MidiInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		break;
    		
    	case 66:
    		pltinfo.bannerType = 1;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.APIAdapter";
    		pltinfo.bannerSdkClass  = "";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "";
    		break;
    	case 67:
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.JuDianAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = ""; 
    		break; 
    	case 69:
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.MomarkAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = ""; 
    		break;
    	case 70:
    		pltinfo.bannerType = 1;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.AXdXfXoXnXiXcAdapter";
    		pltinfo.bannerSdkClass  = "";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "";
    		break;
    	case 74://Chartboost
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.ChartboostInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 75://GuoMeng
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.GuoMengAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.GuoMengInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 0;
    		break;
    	case 77:
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.YJFAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.YJFInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 79://Punchbox
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.PunchBoxAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.PunchBoxInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 80://pingcoo
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.PingCooAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.PingCooInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 0;
    		break;
    	// Ids 81–83 get type 3 for banner and interstitial with every class name empty.
    	case 81:
    	case 82:
    	case 83:
    		pltinfo.bannerType = 3;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "";
    		
    		pltinfo.interstitialType = 3; 
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = ""; 
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 85://lomark
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.LomarkAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.LomarkInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 88:
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.MixInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 0;
    		break;
    	case 89://Leadbolt
    		pltinfo.bannerType = 2;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.LeadboltAdapter";
    		pltinfo.bannerSdkClass  = "";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = ""; 
    		break;
    	case 90:
    		//mobfox
    		pltinfo.bannerType = 2;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.MobFoxBannerApiAdapter";
    		pltinfo.bannerSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.MobFoxBannerAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.MobFoxInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 91:// MOJIVA
    		pltinfo.bannerType = 2;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.MojivaAdapter";
    		pltinfo.bannerSdkClass  = "";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "";
    		break;
    	// Id 92 sets only the video fields. Banner and interstitial stay at their initial values.
    	case 92://Vungle
    		pltinfo.videoType = 0;
        	pltinfo.videoAdapterClass = "";
        	pltinfo.videoSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.VungleVideoAdapter";
        	pltinfo.videoEnabled = 0;
    		break;
    	case 95://haobai
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.HaoBaiAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = ""; 
    		pltinfo.interstitialEnabled = 0;
    		break; 
    	case 99:// AdArrive
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AdarriveAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.AdarriveInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;

    		pltinfo.splashType = 0;
			pltinfo.splashAdapterClass = "";
    		pltinfo.splashSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.AdarriveSplashAdapter";
    		break;
    	case 104:// Otomod
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.OtomodAdapter";

    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.OtomodInterstitialAdapter";
    		pltinfo.interstitialEnabled = 0;

    		pltinfo.splashType = 0;
    		pltinfo.splashAdapterClass = "";
    		pltinfo.splashSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.OtomodSplashAdapter";
    		break;
    	// Id 106 sets only banner fields.
    	case 106:
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.IiSenseAdapter";
    		break;
    	case 107:
    		pltinfo.bannerType = 0; 
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.GuangDianTongAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.GuangDianTongInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		pltinfo.splashType = 0;
			pltinfo.splashAdapterClass = ""; 
    		pltinfo.splashSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.GuangDianTongSplashAdapter";
    		break; 
    	case 108:
    		pltinfo.bannerType = 2;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.AdsameApiAdapter";
    		pltinfo.bannerSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.AdsameAdapter";
    		pltinfo.interstitialType = 1;
    		pltinfo.interstitialAdapterClass  = "ch.garmevio.ledflashlight.free.adp.a2.AdsameInterstitialApiAdapter";
    		pltinfo.interstitialSdkClass  = ""; 
    		pltinfo.interstitialEnabled = 1; 

    		pltinfo.splashType = 0;
    		pltinfo.splashAdapterClass = ""; 
    		pltinfo.splashSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.AdsameSplashAdapter";
    		break; 
    	case 110:// Renren
    		pltinfo.bannerType = 2;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.RenrenApiAdapter";
    		pltinfo.bannerSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.RenRenAdapter";
    		pltinfo.interstitialType = 2;
    		pltinfo.interstitialAdapterClass  = "ch.garmevio.ledflashlight.free.adp.a2.RenrenInterstitialApiAdapter";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.RenRenInterstitalAdapter"; 
    		pltinfo.interstitialEnabled = 1; 
    		break; 
    	case 114:// Adwalker
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass  = "";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.AdWalkerInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1; 
    		break; 
    	case 115:// BeiJingMoblieAd
    		pltinfo.bannerType = 2;
    		pltinfo.bannerAdapterClass = "ch.garmevio.ledflashlight.free.adp.a2.BeiJingMobileApiAdapter";
    		pltinfo.bannerSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.BeiJingMoblieAdAdapter";
    		pltinfo.interstitialType = 2;
    		pltinfo.interstitialAdapterClass  = "ch.garmevio.ledflashlight.free.adp.a2.BeiJingMobileInterstitialApiAdapter";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.BeiJingMoblieAdInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1; 
    		break;
    	case 135://yuanchuang
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.YuanChuangAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.YuanChuangInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 145:
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass = "ch.garmevio.ledflashlight.free.adp.sdk.ZMediaAdapter";
    		
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = ""; 
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.ZMediaInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1;
    		break;
    	case 166:
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass  = "";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.DydInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 1; 
    		break; 
    	case 168:// mobgi
    		pltinfo.bannerType = 0;
    		pltinfo.bannerAdapterClass = "";
    		pltinfo.bannerSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.MobgiAdapter";
    		pltinfo.interstitialType = 0;
    		pltinfo.interstitialAdapterClass  = "";
    		pltinfo.interstitialSdkClass  = "ch.garmevio.ledflashlight.free.adp.sdk.MobgiInterstitialAdapter"; 
    		pltinfo.interstitialEnabled = 0;
    		break;
		// Any unlisted id returns a PlatformInfo that was never filled in.
		default:
			break;
		}
    	}
    
    	// A new object is returned on every call, so callers may change it without affecting later
    	// lookups.
    	return pltinfo;
    }

    /**
     * Leaves the key directory holding exactly one empty file named after the mark. Anything
     * already inside is deleted first, so checkSdcardMark always finds a single entry afterwards,
     * unless creation fails.
     */
    private static void resetMarkFile(String keyMd5, String markFileName){
    	// The storage path is fetched again here rather than passed in, and it is used as
    	// returned, with no empty check.
    	String audiencePath = GetUserInfo.getSDcardPath() + "/MOGO_AUDIANCE";
    	File audienceFile = new File(audiencePath);
    	if(!audienceFile.exists()){
    		audienceFile.mkdir();
    	} 
    	// markFileName is used as a bare file name, so it must not contain a path separator. The
    	// marks built in this class contain none.
    	String keyPath= audiencePath + "/" + keyMd5;
    	File keyFile = new File(keyPath);
    	// A fresh key directory only needs the file added.
    	if(!keyFile.exists()){
    		keyFile.mkdir();
    		File markFile = new File(keyPath + "/" + markFileName);
    		try {
				markFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	} else{
    		// deleteRecursively empties the directory but does not remove the directory itself.
    		// The following mkdir therefore finds it still present and returns false, which is
    		// ignored.
    		deleteRecursively(keyFile);
    		keyFile.mkdir();
    		File markFile = new File(keyPath + "/" + markFileName);
    		try {
				markFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	
    }
    /**
     * On a directory this removes every child, recursing into subdirectories first so each child
     * directory is empty before its own delete. The directory passed in is never deleted. A plain
     * file is deleted directly.
     */
    private static void deleteRecursively(File fil){
		if(fil.isDirectory()){
			for(File f: fil.listFiles()){
				deleteRecursively(f);
				// For a child that is a file, the recursive call has already deleted it, so this
				// second delete just returns false. For a subdirectory, this is the call that
				// removes it once it is empty.
				f.delete();
			}
		}else{
			fil.delete();
		}
	}
    
	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null if MD5 or UTF-8
	 * is unavailable.
	 */
	public static String md5(String plainText) {

	    String md5String = null;
		MessageDigest md;
		byte[] resultByte;
		try {
			md = MessageDigest.getInstance("MD5");
			md.reset();
			// Encoding explicitly as UTF-8 makes the digest independent of the platform default
			// charset, unlike convertToHex and encrypt below.
			md.update(plainText.getBytes("UTF-8"));
			resultByte  = md.digest();
		} catch (NoSuchAlgorithmException e) {
			// md5String is still null here, so both failure paths return null.
			return md5String;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return md5String;
		}
		
		StringBuffer buf = new StringBuffer();
        for (int i = 0; i < resultByte.length; i++) {
            // Masking with 0xFF turns a negative byte into 0–255. Single-digit values get a
            // leading zero so each byte yields two characters: for example, byte 0x0A gives "a",
            // which is padded to "0a".
            if (Integer.toHexString((0xFF & resultByte[i])).length() == 1) {
                buf.append("0").append(Integer.toHexString(0xFF & resultByte[i]));
            } else {
                buf.append(Integer.toHexString(0xFF & resultByte[i]));
            }
        }
       return  md5String =buf.toString();
    }
    
	/**
	 * Starts the update service for a download, or shows the download list when the service is not available.
	 * @param win prompt install flag
	 * @param mogo_link download link
	 * @param mogo_title title
	 * @param context
	 * @param pkg package name
	 * @param iurl installUrl
	 * @param rurl
	 * @param durl downloadurl
	 * @param ad
	 */
	 public static void startUpdateOrDownload(int win, String mogo_link, String mogo_title, Context context, String pkg, String iurl, String rurl, String durl, List ad) {
	    	// A null context ends the call silently, before any intent or toast is built.
	    	if (context == null) {
	    		return;
	    	}
			// resolveService asks the package manager whether a service matching UpdateService is
			// declared for this app.
			Intent service = new Intent(context, UpdateService.class);
			ResolveInfo info = context.getPackageManager().resolveService(service, 0);
			// With no such service, the ad list and link go to AdapterFactory.showDownloadList
			// instead, and the empty-link check below is skipped.
			if (info == null) {
				AdapterFactory.showDownloadList(context,	ad , mogo_link);
			} else {
				// A null or empty link shows a short toast with the escaped message, quoting the
				// title, and starts nothing.
				if (mogo_link == null || mogo_link.equals("")) {
					Toast.makeText(context,  "\"" + mogo_title + "\"\u4e0b\u8f7d\u5730\u5740\u5b58\u5728\u5f02\u5e38",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The service reads the install flag, title and link from these extras.
				Intent intent = new Intent(context, UpdateService.class);
				intent.putExtra("promptInstall", win);
				intent.putExtra("mogo_title", mogo_title);
				intent.putExtra("mogo_link", mogo_link);
				
				
				// The four optional extras are attached together as soon as any one of them is
				// non-empty, so the service may receive some of them as null or empty.
				if ((!TextUtils.isEmpty(durl)) || (!TextUtils.isEmpty(iurl)) || (!TextUtils.isEmpty(rurl)) || (!TextUtils.isEmpty(pkg))) {
					intent.putExtra("durl", durl);
					intent.putExtra("iurl", iurl);
					intent.putExtra("rurl", rurl);
					intent.putExtra("pkg", pkg);
				}
				// startService on an already-running service delivers this intent to that same
				// instance.
				context.startService(intent);
			}
		}
	 
	    /**
	     * Probes by class name for two classes of one ad SDK. If the first is absent, the
	     * ClassNotFoundException is swallowed and nothing happens. If the first is present but the
	     * second is not, warnings are logged and, on an emulator only, a dialog is shown.
	     */
	    public static void checkBaiduSdkVersion(Activity context) {
	    	try {
				Class mAdViewClass = Class.forName("com.baidu.mobads.AdView");
				// Class.forName throws rather than returning null, so this check always passes
				// once the lookup succeeds.
				if(mAdViewClass != null) {
					try {
						// The result is unused. Only whether this lookup throws matters.
						Class.forName("com.baidu.mobads.AdService");
						L.d("AdsMOGO SDK", "com.baidu.mobads.AdService is exist");
					} catch (Exception e) {
						Log.e("AdsMOGO SDK", "\u60a8\u4f7f\u7528\u7684\u767e\u5ea6SDK\u4e0d\u662f\u6700\u4f73\u7248\u672c\u3002");
						Log.e("AdsMOGO SDK", "\u5efa\u8bae\u60a8\u4f7f\u7528\u5728\u8292\u679c\u5b98\u7f51\u4e0b\u8f7d(\u5373\u8292\u679cSDK\u4e2d\u9644\u5e26)\u7684\u767e\u5ea6SDK\uff0c");
						Log.e("AdsMOGO SDK", "\u6b64SDK\u662f\u767e\u5ea6\u4e0e\u8292\u679c\u6280\u672f\u8054\u8c03\u6d4b\u8bd5\u901a\u8fc7\u540e\u53cc\u65b9\u8ba4\u8bc1\u7684\u6700\u7a33\u5b9a\u7248\u672c\uff0c");
						Log.e("AdsMOGO SDK", "\u53ef\u4ee5\u6700\u5927\u7a0b\u5ea6\u7684\u4fdd\u8bc1\u5e7f\u544a\u7684\u6b63\u5e38\u5c55\u793a\u53ca\u60a8\u7684APP\u7a33\u5b9a\u8fd0\u884c\u3002");
						Log.e("AdsMOGO SDK", "The Baidu SDK you are using is not the optimum one.");
						Log.e("AdsMOGO SDK", "An updated version from AdsMoGo website is highly recommanded.  It has passed the joint debugging and test of Baidu and AdsMOGO. A more stable version can best optimise your APP performance.");
						if (context != null) {
							try {
								// The dialog is skipped when the activity is finishing, and on any
								// device where isEmulator returns false.
								if (!context.isFinishing() && isEmulator(context)) {
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setMessage("\u60a8\u4f7f\u7528\u7684\u767e\u5ea6SDK\u4e0d\u662f\u6700\u4f73\u7248\u672c\u3002\u5efa\u8bae\u60a8\u4f7f\u7528\u5728\u8292\u679c\u5b98\u7f51\u4e0b\u8f7d(\u5373\u8292\u679cSDK\u4e2d\u9644\u5e26)\u7684\u767e\u5ea6SDK\uff0c\u6b64SDK\u662f\u767e\u5ea6\u4e0e\u8292\u679c\u6280\u672f\u8054\u8c03\u6d4b\u8bd5\u901a\u8fc7\u540e\u53cc\u65b9\u8ba4\u8bc1\u7684\u6700\u7a33\u5b9a\u7248\u672c\uff0c\u53ef\u4ee5\u6700\u5927\u7a0b\u5ea6\u7684\u4fdd\u8bc1\u5e7f\u544a\u7684\u6b63\u5e38\u5c55\u793a\u53ca\u60a8\u7684APP\u7a33\u5b9a\u8fd0\u884c\u3002")
										.setTitle("\u63d0\u793a")
										.setPositiveButton("\u786e\u8ba4", new PositiveClickListener())
										.setNegativeButton("\u53d6\u6d88", new NegativeClickListener());
									AlertDialog alertDialog = builder.create();
									// The window type must be set before show(). TYPE_SYSTEM_ALERT
									// needs the system-alert-window permission, and any exception
									// raised here is swallowed by the catch below.
									alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
									alertDialog.show();
								}
							} catch (Exception networkE) {
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
			}
	    }
	    
	    /**
	     * Hides the WebView's on-screen zoom buttons. The settings flag handles API 11 and later,
	     * and a reflection path covers older releases.
	     */
	    @SuppressLint("NewApi")
		public static void disableZoomControls(WebSettings settings, WebView view) {
	    	boolean ret = false;
	    	// setDisplayZoomControls exists from API 11. SuppressLint silences the lint check, and
	    	// this version test keeps older devices from calling it.
	    	if (Build.VERSION.SDK_INT >= 11) {
	    		settings.setDisplayZoomControls(false);
	    		ret = true;
	    	}
			// ret is true only after the settings call, so reflection runs only below API 11.
			if (ret == false) {
				try {
					// This reads the private field through reflection. If it is missing, the
					// NoSuchFieldException is printed and the WebView keeps its default controls.
					Field field = WebView.class.getDeclaredField("mZoomButtonsController");
					field.setAccessible(true);
					// A new controller is bound to this WebView with its zoom controls set to
					// GONE, then swapped in for the WebView's own.
					ZoomButtonsController zoomButtons = new ZoomButtonsController(view);
				    zoomButtons.getZoomControls().setVisibility(View.GONE);
					try {
						// Failures to set the field are printed and not rethrown, so callers never
						// see them.
						field.set(view, zoomButtons);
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
		 * Opens a named file from the app's assets.
		 */
		public static InputStream openAssetStream(Context context, String assetName) {	
			InputStream is = null;
			// The asset name is relative to the assets root.
			AssetManager am = context.getResources().getAssets();
			try {
				is = am.open(assetName);
			} catch (IOException e) {
				e.printStackTrace();
				L.e("AdsMOGO SDK", "Read assets images error" + e.getMessage());
			}
			// Returns null when the asset cannot be opened. On success, the caller owns the stream
			// and must close it.
			return is;
		}
	    
	    /**
	     * Returns true only when rj parses as a JSON object that has an "rts" key, whatever its
	     * value. Null input or input that does not parse as a JSON object gives false, because the
	     * exception is swallowed.
	     */
	    public static boolean hasRtsField(String rj){
			try {
				JSONObject rjo = new JSONObject(rj);
				if (rjo.has("rts")) {
					return true;
				}
			} catch (Exception e) {
			}
			return false;
    	}
	    /**
	     * Returns the MD5 hash of the string as a hex string; an all-zero device id is only padded.
	     */
	    public static String convertToHex(String src) {
			// Null or empty input skips hashing and returns "".
			if(!TextUtils.isEmpty(src)){
				try {
					// The fifteen-zero id is returned as src + src + "00", which is 15 + 15 + 2 =
					// 32 characters, the same length as an MD5 hex string.
					if(src.equals("000000000000000")){
						return src + src + "00";
					}
					
					final MessageDigest md5 = MessageDigest.getInstance("MD5");
					// getBytes() uses the platform default charset, so for non-ASCII input this
					// can differ from md5() above, which hashes UTF-8.
					byte[] md5bytes = md5.digest(src.getBytes());
					StringBuffer hexString = new StringBuffer();
					for (int i = 0; i < md5bytes.length; i++) {
						int b = md5bytes[i] & 0xFF;
						// Values 0–15 print as a single hex digit, so a zero is added first to
						// keep two characters per byte.
						if (b < 16)
							hexString.append("0");
						hexString.append(Integer.toHexString(b));
					}
					return hexString.toString();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
			return "";
	    }
	    /**
	     * Hashes the input with MD5 and writes each 4-bit half of every digest byte through the
	     * shuffled hexDigits table, giving 32 characters. It returns null if MD5 is unavailable,
	     * and a null argument throws before the try.
	     */
	    static public String encrypt(String data) {
	    	// Encoded with the platform default charset, as in convertToHex.
	    	byte[] dataBytes = data.getBytes();  
			
			// Custom hex alphabet used to encode the digest
			char[] hexDigits = new char[] { '9', '0', '6', 'e', 'd', 'c', '1', 'b', 
					'3', '8', '7', '2', 'a', '5', 'f', '4'};  
	
			String resultString = null;  
			
			try {  
				MessageDigest md = MessageDigest.getInstance("MD5");  
				md.update(dataBytes);  
				dataBytes = md.digest();  
				// An MD5 digest is 16 bytes, which gives 32 output characters, matching the fixed
				// loop bound of 16.
				char[] result = new char[32];  
				int k = 0;
				for (int i = 0; i < 16; i++) {  
					byte byte0 = dataBytes[i];  
					int high;
					// The byte is sign-extended to int before the shift, so the mask is what
					// isolates the high nibble. For example, byte -1 becomes 0xFFFFFFFF, shifting
					// gives 0x0FFFFFFF, and masking gives 15.
					high = (byte0 >>> 4) & 0xf;  
					result[k++] = hexDigits[high];  
					int low;
					// For a digest byte 0x3C, the high nibble is 3 and maps to hexDigits[3] = 'e';
					// the low nibble is 12 and maps to hexDigits[12] = 'a', so the pair written is
					// "ea".
					low = byte0 & 0xf;  
					result[k++] = hexDigits[low];  
				}  
				resultString = new String(result);  
			
			} catch (NoSuchAlgorithmException e) {  
			} 
			// resultString is still null if the digest step threw.
			return resultString; 
	    }
	    
	    /**
	     * Reads the package name from an APK file at the given path without installing it.
	     */
	    static public String getApkPackageName(Context context,String file) {
	    	PackageManager pkgMagmanager = context.getPackageManager();
	    	// getPackageArchiveInfo returns null when the file is missing or cannot be parsed as a
	    	// package.
	    	PackageInfo packageinfo = pkgMagmanager.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
            if (packageinfo != null) {
                // The package name is taken from the applicationInfo of the parsed archive.
                return packageinfo.applicationInfo.packageName;
            } else {
                return null;
            }
		}

	    /**
	     * Treats the device as an emulator when its telephony device id is fifteen zeros or
	     * Build.MODEL is "sdk" or "google_sdk".
	     */
	    static public boolean isEmulator(Context context) {
			boolean res = false;
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// getDeviceId needs the phone-state permission. Without it, or when no telephony
				// service is returned, the exception falls to the catch below.
				String imei = telephonyManager.getDeviceId();
				// The device id must be non-null before the equals call, but Build.MODEL is
				// compared without a null check.
				if ((imei != null && imei.equals("000000000000000")) || (Build.MODEL.equals("sdk")) || (Build.MODEL.equals("google_sdk"))) {
					res = true;
				}

			} catch (Exception e) {
				
				// Any failure counts as not an emulator. Because of this, checkBaiduSdkVersion
				// then shows no dialog.
				return false;
			}
			return res;
		}
}
