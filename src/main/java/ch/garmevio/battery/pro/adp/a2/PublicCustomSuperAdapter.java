/*
 * Base class for adapters whose ads are described by server JSON. parseCustomAd turns one ad
 * object into a PublicCustomAd, filling optional fields with defaults, and the lifecycle methods
 * are empty for subclasses. While parsing it reads the config center to decide whether to fetch
 * and cache ad scripts and which icon and image variants to use. It then writes the ad id and a
 * tag into the current Ration and passes impression and click URL lists to whichever counter
 * exists. If the advertised app is already installed, the opt field can make it recurse into a
 * spare or alternate ad description.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.controller.ProNetWorkHelper;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.PublicCustomAd;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.RepeatCheck;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PublicCustomSuperAdapter.
 * 服务器控制层适配器父类
 */

public class PublicCustomSuperAdapter extends ProAdapter{
	
	/** The replacement package. */
	protected String replacementPackage;//替换包
	
	/** The config interface. */
	private ProConfigInterface configInterface;//核心配置接口
	
	/** The config center. */
	private ProConfigCenter configCenter;//配置信息中心
	
	public int priority;
	public int retryCount;
	
	
	/**
	 * Instantiates a new public custom super adapter.
	 *
	 * @param configInterface the config interface
	 * @param ration the ration
	 */
	public PublicCustomSuperAdapter(ProConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}
	
	/**
	 * Parses the string list.
	 *
	 * @param imgs the imgs
	 * @return the list
	 */
	private static List parseStringList(JSONArray imgs) {
		// If reading any element throws JSONException, the result is null rather than a partial
		// list, so callers must handle null.
		List imageUrlList = new ArrayList();
		try {
			for (int i = 0; i < imgs.length(); i++) {
				String imgurl = imgs.getString(i);
				if (imgurl != null)
					imageUrlList.add(imgurl);
			}
		}
		catch (JSONException e) {
			L.e("AdsMOGO SDK",
					"JSONException in parsing image JSON. This may or may not"
							+ " be fatal.", e);
			imageUrlList = null;
		}
		return imageUrlList;
	}
	

	/**
	 * Returns null when the JSON is invalid, when any of id, img, img1, type, size or lnt is
	 * missing, or when the config interface or center is gone.
	 */
	protected final PublicCustomAd parseCustomAd(String jsonString) {
		L.i("AdsMOGO SDK", "jsonString:" + jsonString);
		PublicCustomAd customAd = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String id = jsonObject.getString("id");//广告id
			customAd = new PublicCustomAd();
			customAd.cid = id;
			customAd.imageLink = jsonObject.getString("img");//广告图像
			customAd.imageLink1 = jsonObject.getString("img1");
			
			// The config is fetched only after id and the two image fields have parsed; if it has
			// been collected, even valid JSON yields null.
			configInterface = adsMogoConfigInterfaceReference.get();
			ProConfigInterface con = configInterface;
			if (null == con)
				return null;
			configCenter = con.getProConfigCenter();
			if (null == configCenter)
				return null;

			// Ad scripts are loaded only for ad types 2, 128 and 16.
			if (configCenter.getAdType() == 2
					|| configCenter.getAdType() == 128
					|| configCenter.getAdType() == 16) {
				try {
					JSONArray jsArray = jsonObject.getJSONArray("jsurl");

					// Scripts are cached in private SharedPreferences keyed by their URL.
					SharedPreferences jsFileMap = super.adsMogoConfigInterfaceReference.get().getActivityReference().get().getSharedPreferences("adomogojs",Activity.MODE_PRIVATE);
					String jsUrl;
					if (jsArray != null && jsArray.length() > 0) {
						for (int i = 0; i < jsArray.length(); i++) {
							jsUrl = jsArray.getString(i);
							L.e("AdsMOGO SDK", "ad js url ==  " + jsUrl);
							String jsContent = "";
							// An empty cached value counts as absent, so the script is fetched
							// with a 5000 timeout and stored. The fetch and the synchronous commit
							// both run on the calling thread.
							if (TextUtils.isEmpty(jsFileMap.getString(jsUrl,""))) {
								L.e("AdsMOGO SDK", "ad js 从网络获取并缓存");
								ProNetWorkHelper rationNetWorkHelper = new ProNetWorkHelper(5000);
								jsContent = rationNetWorkHelper.getContentByGetType(jsUrl);
								jsFileMap.edit().putString(jsUrl, jsContent).commit();
								
							} else {
								L.e("AdsMOGO SDK", "ad js 缓存中读取");
								jsContent = jsFileMap.getString(jsUrl,"");
							}
							// Any empty script resets the list to empty and stops the loop, so an
							// ad gets all its scripts or none. Example: with three URLs and an
							// empty second one, the list ends empty. An empty result is cached
							// too, but it is fetched again next time.
							if (TextUtils.isEmpty(jsContent)) {
								L.e("AdsMOGO SDK", "ad js 存在异常");
								customAd.ad_js_list = new ArrayList<String>();
								break;
							} else {
								customAd.ad_js_list.add(jsContent);
							}
						}
					}
				} catch (Exception e) {
				}
			}

			
			// From here, most optional fields fall back on their own: ints to 0, strings to "",
			// and dr to "1".
			try {
				customAd.promptInstall = jsonObject.getInt("pit");//是否需要提示安装
			} catch (Exception e) {
				customAd.promptInstall = 0;
			}
			
			try {
				customAd.cpapkg = jsonObject.getString("cpapkg");//cpa类广告包名
			} catch (Exception e) {
				customAd.cpapkg = "";
			}
			
			try {
				customAd.cparurl = jsonObject.getString("cparurl");//cpa类广告安装ar
			} catch (Exception e) {
				customAd.cparurl = "";
			}
			
			try {
				customAd.cpadurl = jsonObject.getString("cpadurl");//cpa类广告安装ad
			} catch (Exception e) {
				customAd.cpadurl = "";
			}
			
			try {
				customAd.cpaiurl = jsonObject.getString("cpaiurl");//cpa类广告安装ai
			} catch (Exception e) {
				customAd.cpaiurl = "";
			}
			
			
			try {
				customAd.cW = jsonObject.getInt("cw");
			} catch (Exception e) {
				customAd.cW = 0;
			}

			try {
				customAd.cH = jsonObject.getInt("ch");
			} catch (Exception e) {
				customAd.cH = 0;
			}

			try {
				customAd.dR = jsonObject.getString("dr");
			} catch (Exception e) {
				customAd.dR = "1";
			}

			// isDialog turns true only after all eight ad_pop fields parse; if one is missing, the
			// fields read before it keep their values but isDialog stays false.
			customAd.isDialog = false;
			try {
				JSONObject adDialogObj = jsonObject.getJSONObject("ad_pop");
				customAd.title = adDialogObj.getString("title");//弹窗标题
				customAd.desc = adDialogObj.getString("desc");//弹窗描述
				customAd.logo_h = adDialogObj.getString("logo_H");//高清图标（url）
				customAd.logo_l = adDialogObj.getString("logo_L");//低清图标（url）
				customAd.confirm = adDialogObj.getString("confirm");//按钮文字：确定
				customAd.cancel = adDialogObj.getString("cancel");//按钮文字：取消
				customAd.clk = adDialogObj.getString("clk");//点击url
				customAd.clktype = adDialogObj.getInt("clktype");
				customAd.isDialog = true;
			} catch (Exception e) {
			}

			// ad_res needs type, url, closable and ext; if any is missing, ad_res_type is forced
			// to 0, while clkUrl alone may be absent.
			try {
				JSONObject adResObj = jsonObject.getJSONObject("ad_res");
				customAd.ad_res_type = adResObj.getInt("type");
				customAd.ad_res_url = adResObj.getString("url");
				customAd.ad_res_closable = adResObj.getInt("closable");//是否可关闭广告
				customAd.ad_res_ext = adResObj.getString("ext");
				try{
					customAd.ad_res_clkUrl = adResObj.getString("clkUrl");
				} catch(Exception e) {
					customAd.ad_res_clkUrl = "";
				}
			} catch (Exception e) {
				L.w("AdsMOGO SDK", "parsePublicCustomJsonString is ad_res error" + e);
				customAd.ad_res_type = 0;
			}


			try {
				customAd.ach = jsonObject.getInt("ach");
			} catch (Exception e) {
				customAd.ach = 0;
			}

			try {
				customAd.link = jsonObject.getString("lnk");
			} catch (Exception e) {
				customAd.link = "";
			}

			// These three are not wrapped, so a missing one throws to the outer catch and the
			// method returns null.
			customAd.type = jsonObject.getInt("type");//资源类型
			customAd.ad_size = jsonObject.getString("size");//广告尺寸规格

			customAd.linkType = jsonObject.getInt("lnt");//点击后操作

			try {
				customAd.pw = jsonObject.getInt("pw");
			} catch (Exception e) {
				customAd.pw = 0;
			}
			try {
				customAd.ph = jsonObject.getInt("ph");
			} catch (Exception e) {
				customAd.ph = 0;
			}

			// When absent, adText and launchType keep whatever PublicCustomAd starts with; no
			// default is set here.
			try {
				customAd.adText = jsonObject.getString("text");
			} catch (Exception e) {
			}
			try {
				customAd.launchType = jsonObject.getInt("lat");
			} catch (Exception e) {
			}

			// Falls back to the DisplayTime key, then to "".
			try {
				customAd.adt = jsonObject.getString("adt");//广告展现时间
			} catch (Exception e) {
				try {
					customAd.adt = jsonObject.getString("DisplayTime");
				} catch (Exception ex) {
					customAd.adt = "";
				}
			}

			try {
				customAd.ade = jsonObject.getString("ade");
			} catch (Exception e) {
				customAd.ade = "";
			}


			try {

				// apk is read as text and parsed as its own object; a missing inner field abandons
				// the rest, leaving the earlier ones set.
				String apk = jsonObject.getString("apk");
				if (!TextUtils.isEmpty(apk)) {
					JSONObject apkObject = new JSONObject(apk);
					customAd.al = apkObject.getInt("cpa");//cpa类型
					customAd.pn = apkObject.getString("pn");//包名
					customAd.appName = apkObject.getString("name");//应用名称
					customAd.iconLink = apkObject.getString("icon");//应用图标
					customAd.appDes = apkObject.getString("des");//应用描述
					customAd.imageUrlList = parseStringList(apkObject.getJSONArray("img"));

				}
			} catch (Exception e) {
			}

			try {
				// iurl holds a JSON array as text; the raw text is always kept, and impUrls is
				// replaced only by a non-empty parsed list.
				String imq = jsonObject.getString("iurl");
				if (!TextUtils.isEmpty(imq)) {
					customAd.impUrlStrings = imq;
					JSONArray jobj = new JSONArray(imq);
					int imq_size = jobj.length();
					List<String> imq_pic = new ArrayList<String>();
					for (int i = 0; i < imq_size; i++) {
						String imp_url = jobj.getString(i);
						imq_pic.add(imp_url);
					}
					if (imq_pic.size() > 0) {
						customAd.impUrls = imq_pic;
					}
				}
			} catch (Exception e) {
			}

			try {
				// Same handling as iurl, for the click URL list.
				String cq = jsonObject.getString("curl");
				if (!TextUtils.isEmpty(cq)) {
					customAd.clickUrlStrings = cq;
					JSONArray jobj = new JSONArray(cq);
					int cq_size = jobj.length();
					List<String> cq_pic = new ArrayList<String>();
					for (int i = 0; i < cq_size; i++) {
						String click_url = jobj.getString(i);
						cq_pic.add(click_url);
					}
					if (cq_pic.size() > 0) {
						customAd.clickUrls = cq_pic;
					}
				}
			} catch (Exception e) {
			}

			try {
				// isCc is true exactly when cc is present.
				String cc = jsonObject.getString("cc");
				customAd.cc = cc;
				customAd.isCc = true;
			} catch (Exception e) {
				customAd.isCc = false;
				customAd.cc = "";
			}

			try {
				customAd.isRm = jsonObject.getBoolean("rm");
			} catch (Exception e) {
				customAd.isRm = false;
			}

			try {

				// The install check runs only for a non-empty package name with lnt 2 and a live
				// activity.
				if (!TextUtils.isEmpty(customAd.pn) && customAd.linkType == 2) {
					Activity activity = adsMogoConfigInterfaceReference.get().getActivityReference().get();
					if (activity != null) {

						// opt is required here; if it is missing, isExtend ends false and parsing
						// continues with this ad.
						int opt = jsonObject.getInt("opt");//用来判断是否已经安装的标识0：已经安装，重排；1：已经安装，使用另一个物料；2：已经安装，无操作
						customAd.isExtend = true;
						if (RepeatCheck.isAppInstalled(activity, customAd.pn)) {
							L.d("AdsMOGO SDK", "this app is installed,opt:"
									+ opt);
							// For opt 0, the whole result becomes the recursive parse of spare,
							// which makes its own config checks and may return null.
							if (opt == 0) {
								String spare = jsonObject.getString("spare");
								L.d("AdsMOGO SDK", "排重:" + spare);
								customAd = parseCustomAd(spare);
								return customAd;
							} else if (opt == 1) {
								// For opt 1, this ad's id, size, ade and ach overwrite those in
								// adc before the recursive parse, and replacementPackage records
								// the installed package. Any other opt keeps the current ad.
								String adc = jsonObject.getString("adc");
								JSONObject jsonObject2 = new JSONObject(adc);
								jsonObject2.put("id", customAd.cid);
								jsonObject2.put("size", customAd.ad_size);
								jsonObject2.put("ade", customAd.ade);
								jsonObject2.put("ach", customAd.ach);

								String adsjsonString = jsonObject2.toString();
								replacementPackage = customAd.pn;
								L.d("AdsMOGO SDK", "使用另一个物料:" + adsjsonString);
								customAd = parseCustomAd(adsjsonString);
								return customAd;
							}
						}
					}

				}
			} catch (Exception e) {
				customAd.isExtend = false;
			}
			
			// Skipped for ad type 128. pngSize 1 or 2 turns 76x76 in the icon URL into 38x38.
			// pngSize 3 uses img1 when it is not empty, a 60x60 icon, and 208x312 screenshots in
			// place of 104x156. Any other value leaves URLs unchanged.
			if(adsMogoConfigInterfaceReference.get().getProConfigCenter().getAdType() != 128) {
				switch(adsMogoConfigInterfaceReference.get().getProConfigCenter().getPngSize()) {
				case 1:
					if(customAd.iconLink != null) {
						
						customAd.iconLink = customAd.iconLink.replace("76x76", "38x38");
					}
					
					break;
				case 2:
					if(customAd.iconLink != null) {
						
						customAd.iconLink = customAd.iconLink.replace("76x76", "38x38");
					}
					break;
				case 3:
					if(!customAd.imageLink1.equals("")) {
						
						customAd.imageLink = customAd.imageLink1;
					}
					if(customAd.iconLink != null) {
						
						customAd.iconLink = customAd.iconLink.replace("76x76", "60x60");
					}
					if(customAd.imageUrlList != null) {
						int s = customAd.imageUrlList.size();
						
						for(int j = 0;j < s;j++) {
							String tmp = (String)customAd.imageUrlList.get(j);
							
							customAd.imageUrlList.set(j, tmp.replace("104x156", "208x312"));
							
						}
					}
					
					break;
				}
			}

			// The ration gets the ad id as nid and tag "3" for lnt 2, else "0"; because id is
			// required, this is skipped only for an empty id.
			if (!TextUtils.isEmpty(customAd.cid)) {
				getRation().nid = customAd.cid;
				String tag = customAd.linkType == 2 ? "3" : "0";
				getRation().tag = tag;
			}
			// 在此设置点击链接和曝光链接
			try {
				// The banner counter wins; the interstitial counter is used only when it is null.
				// Either list may be null when iurl or curl was absent.
				if (RIBAdcount != null) {
					RIBAdcount.setImpList(customAd.impUrls);
					RIBAdcount.setClickList(customAd.clickUrls);
					
				} else if (RIBInterstitialCount != null) {
					RIBInterstitialCount.setImpList(customAd.impUrls);
					RIBInterstitialCount.setClickList(customAd.clickUrls);
					
				}
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "e:" + e.getMessage());
			}
			return customAd;
		} catch (JSONException e) {
			
			L.w("AdsMOGO SDK", "parsePublicCustomJson Exception or not have ads "+ e);
			e.printStackTrace();
		}
		return null;
	}

	
	/**
	 * handle, finish, onLoad and onClose do nothing here; subclasses supply the behaviour.
	 */
	@Override
	public void handle() {
		
	}
	
	
	@Override
	public void finish() {
		
	}
	
	
	public void onLoad() {
		
	}
	
	
	public void onClose() {
	}

	
	@Override
	public Ration click() {
		return null;
	}
}
