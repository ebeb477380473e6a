/*
 * Turns an ad server's JSON reply into a PXuXbXlXiXcXCustom for subclasses. The keys id, img,
 * img1, type, size and lnt are required; if one is missing, the JSONException makes
 * parseCustomJson return null. Every other key sits in its own try block with a default, so it
 * cannot abort the parse. For ad types 2, 128 and 16, script files listed in jsurl are fetched
 * once and cached in shared preferences. When the promoted package is already installed, the parse
 * may recurse into a spare or alternate creative. Finally, the ration's nid and tag and the
 * impression and click lists are updated.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.controller.FreeNetWorkHelper;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.PXuXbXlXiXcXCustom;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.util.RepeatCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicCustomSuperAdapter extends FreeAdapter{
	
	/**
	 * Set only when an installed app causes the alternate creative from adc to be used.
	 */
	protected String pendingPackageName;
	private  FreeConfigInterface configInterface;
    private  FreeConfigCenter configCenter;
    public int adCount;
    public int adIndex;
    
	public PublicCustomSuperAdapter(FreeConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}
	
	/**
	 * Skips null entries. Any JSONException discards the whole list and returns null instead of a
	 * partial list.
	 */
	private static List parseStringArray(JSONArray imgArray) {
		List stringArrayList = new ArrayList();
		try {
				for (int i = 0; i < imgArray.length(); i++) {
					String string = imgArray.getString(i);
					if (string != null) {
						stringArrayList.add(string);
					}
				}
		} catch (JSONException jsonException) {
			L.e("AdsMOGO SDK",
					"JSONException in parsing image JSON. This may or may not be fatal.",
					jsonException);
			stringArrayList = null;
		}
		return stringArrayList;
	}
	
	protected final PXuXbXlXiXcXCustom parseCustomJson(String jsonString) {
		L.i("AdsMOGO SDK", "jsonString:" + jsonString);

		PXuXbXlXiXcXCustom adData = new PXuXbXlXiXcXCustom ();
		JSONObject jo;
		try {
			jo = new JSONObject(jsonString);
			// Required keys: a missing one jumps to the outer catch and the method returns null.
			adData.cid = jo.getString("id");
			adData.imageLink = jo.getString("img");
			adData.imageLink1= jo.getString("img1");

			// Config lookups come after the required keys. A cleared reference returns null even
			// when the JSON is valid.
			configInterface = adsMogoConfigInterfaceReference.get();
			if(configInterface == null){
				return null;
			}
			configCenter = configInterface.getFreeConfigCenter();
			if(configCenter == null){
				return null;
			}
			if(configCenter.getAdType() == 2 ||configCenter.getAdType() == 128 ||configCenter.getAdType() == 16 ){
				try{
				    JSONArray jsUrlArray = jo.getJSONArray("jsurl");
				    // The preferences file works as a cache keyed by script URL. An empty stored
				    // value counts as absent and triggers a fetch with a 5000 timeout. Any
				    // exception in this block, including a cleared activity reference or a missing
				    // jsurl key, is swallowed and the ad keeps parsing.
				    SharedPreferences preferences = adsMogoConfigInterfaceReference.get().getActivityReference().get()
                            .getSharedPreferences("adomogojs", Context.MODE_PRIVATE);
				    if (jsUrlArray != null && jsUrlArray.length() > 0) {
				    	for(int i = 0; i < jsUrlArray.length(); i ++){
				    		String adUrl = jsUrlArray.getString(i);
				    		L.e("AdsMOGO SDK", "ad js url ==  "+adUrl);
				    		String adJS = "";
				    		if(TextUtils.isEmpty(preferences.getString(adUrl, ""))){
				    			L.e("AdsMOGO SDK", "ad js 从网络获取并缓存");
				    			FreeNetWorkHelper netHelper = new FreeNetWorkHelper(5000);
				    			adJS = netHelper.getContentByGetType(adUrl);
			    				preferences.edit().putString(adUrl, adJS).commit();
				    		}else{
				    			L.e("AdsMOGO SDK", "ad js 缓存中读取");
				    			adJS = preferences.getString(adUrl, "");
				    		}
				    		// The first empty script replaces ad_js_list with a new empty list and
				    		// stops the loop, so scripts gathered before it are dropped.
				    		if(TextUtils.isEmpty(adJS)){
				    			L.e("AdsMOGO SDK", "ad js 存在异常");
					    		adData.ad_js_list = new ArrayList<String>();
				    			break;
				    		}else{
				    			adData.ad_js_list.add(adJS);
				    		}
				    	}
				    }
				}catch(Exception e){
				}
			}
			
			// Each optional key has its own try block, so one absent or mistyped value falls back
			// to its default without affecting the rest.
			try{
				adData.promptInstall = jo.getInt("pit");
			}catch (Exception e) {
				adData.promptInstall = 0;
			}
			try{
				adData.cpapkg = jo.getString("cpapkg");
			}catch (Exception e) {
				adData.cpapkg = "";
			}
			try{
				adData.cparurl = jo.getString("cparurl");
			}catch (Exception e) {
				adData.cparurl = "";
			}
			try{
				adData.cpadurl = jo.getString("cpadurl");
			}catch (Exception e) {
				adData.cpadurl = "";
			}
			
			try{
				adData.cpaiurl = jo.getString("cpaiurl");
			}catch (Exception e) {
				adData.cpaiurl = "";
			}

			try{
				adData.cW = jo.getInt("cw");
			}catch (Exception e) {
				adData.cW = 0;
			}
			try{
				adData.cH = jo.getInt("ch");
			}catch (Exception e) {
				adData.cH = 0;
			}
			try{
				adData.dR = jo.getString("dr");
			}catch (Exception e) {
				adData.dR = "1";
			}
			
			// isDialog is true only if all eight ad_pop keys parse. If a later key fails, the
			// fields read before it stay set but isDialog becomes false.
			try{
				JSONObject ad_pop = jo.getJSONObject("ad_pop");
				adData.title = ad_pop.getString("title");
				adData.desc  = ad_pop.getString("desc");
				adData.logo_h = ad_pop.getString("logo_H");
				adData.logo_l = ad_pop.getString("logo_L");
				adData.confirm =  ad_pop.getString("confirm");
				adData.cancel  =  ad_pop.getString("cancel");
				adData.clk     = ad_pop.getString("clk");
				adData.clktype = ad_pop.getInt("clktype");
				adData.isDialog = true;
			}catch(Exception e){
				adData.isDialog = false;
			}
			
			// clkUrl alone is optional. Any other missing ad_res key logs a warning and sets
			// ad_res_type to 0.
			try{
				JSONObject reJo = jo.getJSONObject("ad_res");
				adData.ad_res_type = reJo.getInt("type");
				adData.ad_res_url  = reJo.getString("url");
				adData.ad_res_closable = reJo.getInt("closable");
				adData.ad_res_ext = reJo.getString("ext");
				try{
					adData.ad_res_clkUrl = reJo.getString("clkUrl");
				}catch(Exception e){
					adData.ad_res_clkUrl = "";
				}
			}catch(Exception e){
				L.w("AdsMOGO SDK",
						"parsePublicCustomJsonString is ad_res error"+e);
				adData.ad_res_type = 0;
			}
			
			try{
				adData.ach = jo.getInt("ach");
			}catch (Exception e) {
				adData.ach = 0;
			}
			
			try {
				adData.link = jo.getString("lnk");
			} catch (Exception e) {
				adData.link = "";
			}
			
			// Required like id and img: missing or mistyped values end the parse with null.
			adData.type = jo.getInt("type");
			adData.ad_size = jo.getString("size");
			adData.linkType = jo.getInt("lnt");
			
			try{
				adData.pw = jo.getInt("pw");
			}catch (Exception e) {
				adData.pw = 0;
			}
			
			try{
				adData.ph = jo.getInt("ph");
			}catch (Exception e) {
				adData.ph = 0;
			}
			
			// Here and for lat, no default is assigned, so a missing key leaves whatever value the
			// object already held.
			try{
				adData.adText = jo.getString("text");
			} catch (Exception e) {
			}
			
			try{
				adData.launchType = jo.getInt("lat");
			}catch (Exception e) {
			}
			// Falls back from adt to DisplayTime, then to an empty string.
			try {
                adData.adt = jo.getString("adt");
            } catch (Exception e) {
                try {
                    adData.adt = jo.getString("DisplayTime");
                } catch (Exception e2) {
                   adData.adt = "";
                }
            }
			
			try {
				adData.ade = jo.getString("ade");
			} catch (Exception e) {
				adData.ade = "";
			}
			
			try {
			    // The apk value is itself a JSON string that is parsed again. A failure part way
			    // leaves the fields read before it set and the rest unset.
			    String apk = jo.getString("apk");
			    if (!TextUtils.isEmpty(apk)) {
	                JSONObject apkObject = new JSONObject(apk);
	                adData.al = apkObject.getInt("cpa");
	                adData.pn = apkObject.getString("pn");
	                adData.appName = apkObject.getString("name");
	                adData.iconLink = apkObject.getString("icon");
	                adData.appDes = apkObject.getString("des");
	                adData.imageUrlList = parseStringArray(apkObject.getJSONArray("img"));
                }
			} catch (Exception e) {
			}
			
			try {
			    // The raw string is kept in impUrlStrings. impUrls is assigned only when the
			    // parsed array has at least one entry; curl below follows the same rule for
			    // clickUrls.
			    String iurl = jo.getString("iurl");
			    if (!TextUtils.isEmpty(iurl)) {
	                adData.impUrlStrings = iurl;
	                JSONArray iurlJsonArray = new JSONArray(iurl);
	                final int impN = iurlJsonArray.length();
	                ArrayList<String> impUrls = new ArrayList<String>();
	                for (int i = 0; i < impN; i++) {
	                    impUrls.add(iurlJsonArray.getString(i));
	                }
	                if (impUrls.size() > 0) {
	                    adData.impUrls = impUrls;
	                }
                }
			} catch (Exception e) {
			}
			
			try {
                String curl = jo.getString("curl");
                if (!TextUtils.isEmpty(curl)) {
                    adData.clickUrlStrings = curl;
                    JSONArray curlJsonArray = new JSONArray(curl);
                    final int impN = curlJsonArray.length();
                    ArrayList<String> clickUrls = new ArrayList<String>();
                    for (int i = 0; i < impN; i++) {
                        clickUrls.add(curlJsonArray.getString(i));
                    }
                    if (clickUrls.size() > 0) {
                        adData.clickUrls = clickUrls;
                    }
                }
            } catch (Exception e) {
            }
			
			try{
				// isCc records whether cc was present, since a missing key and an empty value both
				// give cc an empty string.
				adData.cc = jo.getString("cc");
				adData.isCc = true;
			}catch (Exception e) {
				adData.isCc = false;
				adData.cc = "";
			}
			
			try {
				adData.isRm = jo.getBoolean("rm");
			} catch (Exception e) {
				adData.isRm = false;
			}
			
			try {
                // Runs only for link type 2 with a package name and a live activity. opt is
                // required here; a missing opt or spare or adc key sets isExtend false and keeps
                // the current ad. If the app is installed, opt 0 reparses spare, and opt 1
                // reparses adc after copying id, size, ade and ach into it. Other opt values keep
                // this ad. The recursive call repeats every check, so a replacement can redirect
                // again.
                if (!TextUtils.isEmpty(adData.pn)
                        && adData.linkType == 2) {
                    Activity activity = adsMogoConfigInterfaceReference.get().getActivityReference().get();
                    if (activity != null) {
                        int opt = jo.getInt("opt");
                        adData.isExtend = true;
                        if (RepeatCheck.isAppInstalled(activity, adData.pn)) {
                            L.d("AdsMOGO SDK", "this app is installed,opt:" + opt);
                            if (opt == 0) {
                                String sparre = jo.getString("spare");
                                L.d("AdsMOGO SDK", "排重:" + sparre); 
                                return parseCustomJson(sparre);
                            } else if (opt == 1) {
                                String adc = jo.getString("adc");
                                JSONObject jb = new JSONObject(adc);
                                jb.put("id", adData.cid);
                                jb.put("size", adData.ad_size);
                                jb.put("ade", adData.ade);
                                jb.put("ach", adData.ach);
                                String adcInfo = jb.toString();
                                pendingPackageName = adData.pn;
                                L.d("AdsMOGO SDK", "使用另一个物料:" + adcInfo);
                                return parseCustomJson(adcInfo);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                adData.isExtend = false;
            }
			
			/**
			 * 获取不同的像素的资源
			 */
			if(adsMogoConfigInterfaceReference.get().getFreeConfigCenter().getAdType() != 128){
    			switch (adsMogoConfigInterfaceReference.get().getFreeConfigCenter().getPngSize()) {
    				case 1:
    					if (adData.iconLink != null) {
    					    adData.iconLink = adData.iconLink.replace("76x76", "38x38");
    					}
    					break;
    	
    				case 2:
    					if (adData.iconLink != null) {
    					    adData.iconLink = adData.iconLink.replace("76x76", "38x38");
    					}
    					break;
    				case 3:
    					if(!adData.imageLink1.equals("")){
                        	adData.imageLink = adData.imageLink1;
                        }
    					if (adData.iconLink != null) {
    					    adData.iconLink = adData.iconLink.replace("76x76", "60x60");
    					}
    					if (adData.imageUrlList != null) {
    					    int urlListSize = adData.imageUrlList.size();
    					    for (int i = 0; i < urlListSize; i++) {
    					        adData.imageUrlList.set(i, adData.imageUrlList.get(i).replace("104x156", "208x312"));
                            }
    					}
    					break;
    			}
			}
			
			// The ration takes the ad id as nid, with tag 3 for link type 2 and 0 otherwise.
			if(!TextUtils.isEmpty(adData.cid)){
			    getRation().nid = adData.cid;
			    String tag = "0";
			    if (adData.linkType == 2) {
			        tag = "3";
                }
			    getRation().tag = tag;
			}
			try {
				// Only one counter receives the lists, with RIBAdcount checked first; either list
				// may still be null.
				if(RIBAdcount!=null){
					RIBAdcount.setImpList(adData.impUrls);
					RIBAdcount.setClickList(adData.clickUrls);
				} else if (RIBInterstitialCount != null) {
				    RIBInterstitialCount.setImpList(adData.impUrls);
				    RIBInterstitialCount.setClickList(adData.clickUrls);
				}
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "e:"+e.getMessage());
			}
		} catch (JSONException e) {
			L.w("AdsMOGO SDK",
					"parsePublicCustomJson Exception or not have ads " + e);
			e.printStackTrace();
			adData = null;
		}

		return adData;
	}
	@Override
	public void handle() {

	}

	@Override
	public void finish() {

	}

	@Override
	public Ration click() {
		return null;
	}
	
    /**
     * Empty hooks for subclasses to override.
     */
    public void onPrepare() {
    }

    public void onRelease() {
    }
}
