/*
 * Fetches one server-to-server ad for a banner slot (ad type 2) or a splash slot (ad type 32),
 * parses the XML reply into an S2sVideoSettings, shows it in a WebView and routes taps by the ad's
 * landing type. handle() reads the activity, config center, banner position, density and user
 * agent, then starts a worker thread running AdRequestRunnable. That thread relies on
 * getRequestUrl, postAdRequest and parseS2sXml. getRequestUrl must run before postAdRequest,
 * because it sets appId, which the request signature reads. The static helpers take the adapter as
 * a parameter and share its fields, chiefly adData, webView, adWidth, adHeight, density and
 * adContainer. onAdResult and notifyAdResult report the outcome, and the listener is cleared after
 * the first report, so later calls do nothing.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ch.garmevio.battery.pro.adp.LinkOpener;
import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.av.AdSplashView;
import ch.garmevio.battery.pro.av.AdWebView2;
import ch.garmevio.battery.pro.av.ProWebView;
import ch.garmevio.battery.pro.av.ShowInfoDialog;
import ch.garmevio.battery.pro.controller.AdapterHolder;
import ch.garmevio.battery.pro.controller.ClickSenderHolder;
import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.ProNetWorkHelper;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.encryption.EtmobBase64;
import ch.garmevio.battery.pro.encryption.MD5;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.model.obj.S2sVideoSettings;
import ch.garmevio.battery.pro.mriad.view.ProRMWebView;
import ch.garmevio.battery.pro.splash.ProSplashCore;
import ch.garmevio.battery.pro.util.GetUserInfo;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProRequestDomain;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.ProUtil;
import ch.garmevio.battery.pro.util.ProUtilTool;
import ch.garmevio.battery.pro.util.RepeatCheck;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps all per-request state in plain fields that the handle() flow, the worker thread and the
 * static UI helpers read and write, so each instance serves exactly one ad request.
 */
public class ProS2sAdapter extends ProAdapter
{
	/**
	 * Set in handle() from the config interface's weak reference; every device query, view
	 * construction and startActivity call in this class goes through it, so it must be set before
	 * any of them runs.
	 */
	Activity activity;
	public WebView webView;
	
	String sessionTag;
	
	/**
	 * The parsed ad. sendHandshake, the overlay, click routing and loadAdWebView all read it;
	 * loadAdWebView reports failure when it is null.
	 */
	S2sVideoSettings adData;
	
	/**
	 * Set by postAdRequest from the raw MAC value (colons kept) and reused in the request
	 * signature, unlike the URL parameter, which has its colons stripped.
	 */
	private String macAddress;
	private String rationKey;
	/**
	 * Assigned only inside getRequestUrl and read by the signature in postAdRequest, which is why
	 * the URL has to be built before the POST is sent.
	 */
	private String appId;
	
	/**
	 * Copies nid and type from the ration at construction time; notifyAdResult uses these copies
	 * on failure, because parseS2sXml may later overwrite the ration's type and nid through
	 * getRation().
	 */
	public ProS2sAdapter(ProConfigInterface configInterface, Ration ration)
	{
		super(configInterface, ration);
		this.nid = ration.nid;
		rationType = ration.type;
		
		L.d("AdsMOGO SDK", "start ProS2sAdapter");
	}

	ProConfigInterface configInterface;
	ProConfigCenter configCenter;
	
	private String nid = "";
	int rationType = 0;
	
	/**
	 * Screen density from ProScreenCalc, set in handle(); used to turn the screen width into dp
	 * for adSize 3 and to convert dp sizes to pixels in showApiAd and the overlay.
	 */
	double density;
	/**
	 * Pixel size of the ad as computed by showApiAd from the wh field; both stay 0 until showApiAd
	 * runs, and the container and overlay layouts use them.
	 */
	double adWidth;
	double adHeight;
	
	AdSplashView splashAdView;
	
	/**
	 * Captured in handle() by creating a throwaway WebView before the worker thread starts;
	 * postAdRequest sends it as P11.
	 */
	private String userAgent = "";
	
	/**
	 * Pre-scan of the reply that reads only the pn and opt children under a MogoADJson root.
	 * Returns null when no root is seen or when parsing throws. Children seen before the root
	 * start tag are ignored, and a repeated child overwrites the earlier value.
	 */
	private MogoAdInfo parseMogoXml(InputStream stream, String labelPn, String labelOpt)
	{
		MogoAdInfo mogoAdInfo = null;
		
		try {
			XmlPullParserFactory pullParser = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParser.newPullParser();
			
			parser.setInput(stream, "UTF-8");
			
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String tag = parser.getName();
				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					if ("MogoADJson".equals(tag))
					{
						mogoAdInfo = new MogoAdInfo(this, (byte) 0);
					}
					else if (labelPn.equals(tag))
					{
						if (mogoAdInfo != null)
							mogoAdInfo.setPn(parser.nextText());
					}
					else if (labelOpt.equals(tag))
					{
						if (mogoAdInfo != null)
						{
							mogoAdInfo.setOpt(parser.nextText());
						}
					}
					break;
				}
				eventType = parser.next();
			}
		}
		catch (Exception e) {
			// Any parse error discards a partially filled result, so the caller sees the same null
			// as for a reply with no root.
			mogoAdInfo = null;
		}
		
		return mogoAdInfo;
	}
	
	/**
	 * Serialises a network entry with more than one child into a JSON object string; returns null
	 * if JSONObject construction or toString throws.
	 */
	private static String mapToJson(HashMap map)
	{
		String output = null;
		try {
			 
			 JSONObject object = new JSONObject(map);
			 output = object.toString();

			} catch (Exception e) {
			}
		
		return output;
	}
	

	/**
	 * Runs in two passes. The pre-scan reads pn and opt. If package pn is installed, opt 0 swaps
	 * the document for the contents of its ad2 block, and opt 1 switches to the ad_url2/ad_html2
	 * fields; either case returns null when its fields are missing. The second pass fills an
	 * S2sVideoSettings, then optionally fetches rich-media HTML and hands tracking lists to
	 * RIBAdcount. Errors in the first pass return null; errors in the second pass propagate.
	 */
	public final S2sVideoSettings parseS2sXml(String adString) throws IOException, XmlPullParserException
	{
		L.v("AdsMOGO SDK", "s2s parseS2sXml:" + adString);
		
		String xmlString = "";
		
		S2sVideoSettings s2sEntity = null;
		
		XmlPullParser parser = null;
		
		// url子节点归属：0显示链接、1点击链接、2开屏图片、3js地址、4应用图片
		int type  = -1;
		
		// 是否使用下载扩展（ad_url2/ad_html2）
		boolean downloadExtension = false;
		
		try
		{
			 MogoAdInfo mogoAdInfo = parseMogoXml(new ByteArrayInputStream(adString.getBytes()), "pn", "opt");
				
				String pnValue = "";
				String optValue = "";
				
				if(mogoAdInfo != null)
				{
					pnValue = mogoAdInfo.getPn();
					optValue = mogoAdInfo.getOpt();
				}
				
				xmlString = adString;

				L.e("AdsMOGO SDK", "pn == " + pnValue + " opt == " + optValue);
							
				// The install check and the opt handling run only when both pn and opt are
				// non-empty; otherwise the document goes straight to the ad2-stripping step.
				if(!TextUtils.isEmpty(pnValue) && !TextUtils.isEmpty(optValue))
				{
					boolean isInstalled = RepeatCheck.isAppInstalled(activity, pnValue);

					//应用未安装
					if(!isInstalled)
					{
						L.e("AdsMOGO SDK", "未安装");
					}
					else
					{					
						// A non-numeric opt throws NumberFormatException, which the surrounding
						// catch turns into a null result. Opt values other than 0 and 1 leave the
						// document unchanged.
						int value = Integer.parseInt(optValue);
						
						switch(value)
						{
							case 0:
								
								if(xmlString.indexOf("<ad2>") != -1)
								{
									// Takes the text between the first <ad2> and the first </ad2>
									// that follows it; for <ad2><ad_url>x</ad_url></ad2> this
									// gives <ad_url>x</ad_url>, which becomes the whole body of
									// the rebuilt document with status 1.
									String xmlT = xmlString.split("<ad2>")[1].split("</ad2>")[0];
									
									xmlString = "<?xml version=\"1.0\"?><MogoADJson xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><status>1</status>" + xmlT + "</MogoADJson>";
									
									L.d("AdsMOGO SDK", "Remove duplicate  : " + xmlString);
								}
								else
								{
									L.e("AdsMOGO SDK", "Remove duplicate : ad2 does not exist");
									return null;
								}
							break;
							
							case 1:
								
								// Any one of the two extension tags is enough to switch to
								// extension mode; the three branches differ only in their log
								// text.
								if(xmlString.indexOf("<ad_url2>") != -1 && xmlString.indexOf("<ad_html2>") != -1)
								{
									 downloadExtension = true;
									 
									 L.d("AdsMOGO SDK", "Download extensions : ad_url2 and ad_html2 is exist ");
								}
								else if(xmlString.indexOf("<ad_url2>") != -1)
								{
									 downloadExtension = true;
									 
									 L.d("AdsMOGO SDK", "Download extensions : ad_url2 is exist ");
								}
								else if(xmlString.indexOf("<ad_html2>") != -1)
								{
									 downloadExtension = true;
									 
									 L.d("AdsMOGO SDK", "Download extensions : ad_html2 is exist ");
								}
								else
								{
									L.e("AdsMOGO SDK", "Download extensions : ad_url2 and ad_html2 not exist");
									 return null;
								}
						}
						
					}
				}
			
					
					// Strips the ad2 block from whatever document is left, so the second pass
					// never sees the secondary ad's tags mixed with the primary ones.
					if(xmlString.indexOf("<ad2>") != -1)
					{
						String xmlT = xmlString.split("<ad2>")[1].split("</ad2>")[0];
						
						xmlString = xmlString.replace(xmlT, "").replace("<ad2></ad2>", "");					
					}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
					
			// This second pass sits outside any try, so XML errors and bad numbers here leave the
			// method as exceptions instead of a null result.
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new ByteArrayInputStream(xmlString.getBytes()), "UTF-8");
			
			L.i("AdsMOGO SDK", "PullParseXML start");
			
			int eventType = parser.getEventType();
			
			// Per-network scratch state: map and ration are created at an nw start tag, collect
			// that entry's children, and are consumed at the next end tag the loop sees.
			HashMap<String, String> map = null;
			Ration ration = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String tag = parser.getName();

				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					
					if ("MogoADJson".equals(tag)) {
						s2sEntity = new S2sVideoSettings();
					} else if ("pit".equals(tag)) {
						if (s2sEntity != null) {
							// nextText leaves the parser on this element's end tag, and
							// parser.next() then skips past it, so the END_TAG case only sees end
							// tags of elements whose text was not read.
							int pitstr = Integer.parseInt(parser.nextText());
							s2sEntity.setPromptInstall(pitstr); 							
						}
					} else if ("status".equals(tag)) {
						if (s2sEntity != null) {
							int status = Integer.parseInt(parser.nextText());
							s2sEntity.setStatus(status); 							
						}
					} else if ("cc".equals(tag)) {
						if (s2sEntity != null) {
							// The mere presence of cc sets the flag. onAdResult checks this flag
							// and wraps a successful view in adContainer, which the click overlay
							// needs.
							s2sEntity.setCc(true);
							s2sEntity.setCc(parser.nextText());												
						}
					} else if ("ad_url".equals(tag) && !downloadExtension) {
						if (s2sEntity != null)
							s2sEntity.setAd_url(parser.nextText());
					} else if ("ad_html".equals(tag) && !downloadExtension) {
						if (s2sEntity != null)
							s2sEntity.setAd_html(parser.nextText());
					} else if ("ad_url2".equals(tag) && downloadExtension) {
						if (s2sEntity != null) {
							s2sEntity.setAd_url(parser.nextText());	
							s2sEntity.setDownloadExtension(true);
						}
					} else if ("ad_html2".equals(tag) && downloadExtension) {
						if (s2sEntity != null) {
							s2sEntity.setAd_html(parser.nextText());	
							s2sEntity.setDownloadExtension(true);
						}
					} else if ("la_type".equals(tag)) {
						if (s2sEntity != null) {
							int la_type = Integer.parseInt(parser.nextText());
							s2sEntity.setLa_type(la_type);																
						}
					} else if ("la_type2".equals(tag)) {
						if (s2sEntity != null) {
							int la_type2 = Integer.parseInt(parser.nextText());
							s2sEntity.setLa_type2(la_type2);																
						}
					} else if ("type".equals(tag)) {
						if (s2sEntity != null) {
							// Also overwrites the shared ration's type, which later feeds the
							// request signature, the counter keys and click reporting.
							int adType = Integer.parseInt(parser.nextText());
							s2sEntity.setType(adType);	
							getRation().type = s2sEntity.getType();
						}
					} else if ("wh".equals(tag)) {
						if(s2sEntity != null) {
							s2sEntity.setWh(parser.nextText());
						}
						// 素材广告
					} else if ("rm".equals(tag)) { 
						if (s2sEntity != null) {
							s2sEntity.setRm(Integer.parseInt(parser.nextText()));							
						}																														
					} else if ("sid".equals(tag)) {
						if (s2sEntity != null) {
							s2sEntity.setSid(parser.nextText());
						}
					} else if ("adid".equals(tag)) {
						if (s2sEntity != null) {
							s2sEntity.setAdid(parser.nextText());
						}
					} else if ("imp_url".equals(tag)) {
						if (s2sEntity != null) {
							type = 0;
						}
					} else if ("clk_url".equals(tag)) {
						if (s2sEntity != null) {
							type = 1;
						}
					} else if ("ad_splash".equals(tag)) {
						if (s2sEntity != null) {
							type = 2;
						}
						//s2s中js地址
					} else if ("jsurl".equals(tag)) {// jsurl
						if (s2sEntity != null) {
							type = 3;
						}
					} else if ("durl".equals(tag)) {// durl
						if (s2sEntity != null) {
							s2sEntity.setDurl(parser.nextText());
						}
					} else if ("iurl".equals(tag)) {// iurl
						if (s2sEntity != null) {
							s2sEntity.setIurl(parser.nextText());
						}
					} else if ("rurl".equals(tag)) {// rurl
						if (s2sEntity != null) {
							s2sEntity.setRurl(parser.nextText());
						}
					} else if ("pkg".equals(tag)) {// 包名
						if (s2sEntity != null) {
							s2sEntity.setPkg(parser.nextText());
						}
					} else if ("name".equals(tag)) {
						if (s2sEntity != null) {
							s2sEntity.setTitle(parser.nextText());
						}
					} else if ("dr".equals(tag)) {
						if (s2sEntity != null) {
							s2sEntity.setDr(parser.nextText());
						}
					} else if ("adt".equals(tag)) {
						if (s2sEntity != null) {
							s2sEntity.setAdt(parser.nextText());
						}
					} else if ("ade".equals(tag)) {
						if (s2sEntity != null) { 
							s2sEntity.setAde(parser.nextText());
						}
					} else if ("link".equals(tag)) {
						if (s2sEntity != null) {
							s2sEntity.setLink(parser.nextText());
						}																													
					} else if ("url".equals(tag)) {
						// 经过后台计费效果计算的url地址
						if (s2sEntity != null) {
							// Each url is appended to the list chosen by the last container tag;
							// the list is created on the first url, so a container with no url
							// children leaves its getter null. The one exception is images, which
							// sets an empty list itself.
							switch (type) {
							// 显示链接地址
							case 0:
								if (s2sEntity.getImp_url() == null) {
									ArrayList<String> imp_url = new ArrayList<String>();
									imp_url.add(parser.nextText());
									s2sEntity.setImp_url(imp_url);
								} else {
									s2sEntity.getImp_url().add(parser.nextText());
								}
								break;
							case 1:
								// 点击链接地址
								if (s2sEntity.getClk_url() == null) {
									ArrayList<String> clik_url = new ArrayList<String>();
									clik_url.add(parser.nextText());
									s2sEntity.setClk_url(clik_url);
								} else {
									s2sEntity.getClk_url().add(parser.nextText());
								}
								break;
							case 2:
								s2sEntity.setImgUrl(parser.nextText());
								break;
							case 3:
								// mogo_adjs_url
								if (s2sEntity.getMogo_adjs_url() == null) {
									ArrayList<String> mogo_adjs_url = new ArrayList<String>();
									mogo_adjs_url.add(parser.nextText());
									s2sEntity.setMogo_adjs_url(mogo_adjs_url);
								} else {
									s2sEntity.getMogo_adjs_url().add(parser.nextText());
								}
								break;
							case 4:
								// s2s非全匹配广告图片url
								if (s2sEntity.getAppImage() == null) {
									List<String> imgUrls = new ArrayList<String>();
									imgUrls.add(parser.nextText());
									s2sEntity.setAppImage(imgUrls);
								} else {
									s2sEntity.getAppImage().add(parser.nextText());
								}
								break;
							}
						}
					} else if ("ssid".equals(tag)) {
						if (s2sEntity != null) {
							s2sEntity.setSsid(parser.nextText());
						}
					} else if ("networks".equals(tag)) {
						if (s2sEntity != null) {
							s2sEntity.setNetworks(new ArrayList<Ration>());// 创建List
						}
					} else if ("nw".equals(tag)) {
						if (s2sEntity != null) {
							ration = new Ration();
							// The nw element's first attribute minus 2000 gives the ration type,
							// for example an attribute of 2030 gives type 30. A missing or
							// non-numeric attribute throws out of the method.
							int networkType = Integer.parseInt(parser.getAttributeValue(0)) - 2000;
							ration.type = networkType;
							map = new HashMap<String, String>();
						}
					} else if ("lat".equals(tag)) {
						if (s2sEntity != null) {
							s2sEntity.setLat(parser.nextText());
						}
					} else if ("package".equals(tag)) {
						if(s2sEntity != null) {
							s2sEntity.setPn(parser.nextText());
						}
					} else if ("icon".equals(tag)) {
						if(s2sEntity != null) {
							s2sEntity.setAppIcon(parser.nextText());
						}
					} else if ("des".equals(tag)) {
						if(s2sEntity != null) {
							s2sEntity.setApp_desc(parser.nextText());
						}
					} else if ("images".equals(tag)) {
						if (s2sEntity != null) {
							s2sEntity.setAppImage(new ArrayList<String>());
							type = 4;
						}
					} else {
						// Unknown tags are kept only while inside an nw entry; outside one, map is
						// null and the tag is skipped.
						if (map != null && s2sEntity != null) {
							map.put(tag, parser.nextText());// 添加对应Map映射
						}
					}
					
					break;
					
				case XmlPullParser.END_TAG:
					
					if (map != null) {
						String key = "";
						// More than one child gives a JSON object as the key. Exactly one child
						// gives its text, for example {k=abc} gives abc. No children leaves the
						// key empty, and the entry is not added.
						if (map.size() > 1) {
							key = mapToJson(map);
						} else {
							Set<String> set = map.keySet();
							// 提取数值-目前仅处理map中只有一个映射的情况
							for (Iterator<String> it = set.iterator(); it
									.hasNext();) {
								String factor = it.next();
								key = map.get(factor);
							}
						}
						// 防止map中封装的内容并不完全
						if (!TextUtils.isEmpty(key) && (ration != null)) {
							ration.key = key;
							ArrayList<Ration> networks = s2sEntity.getNetworks();
							if (networks != null) {
								networks.add(ration);// 添加Ration集对象
							}
						}
						
						// Nulling the map ensures that later unrelated end tags do not add the
						// same network twice.
						map.clear();
						map = null;
					}
					break;
				}
				
				eventType = parser.next();
			}
			L.i("AdsMOGO SDK", "PullParseXML end");
			

			// 处理素材广告
			try {
				// If no MogoADJson root was seen, s2sEntity is null; the exception thrown here is
				// only logged, and the method still returns null below.
				if (s2sEntity.getRm() == 1 && !TextUtils.isEmpty(s2sEntity.getAd_url())) {
					ProNetWorkHelper netWorkHelper = new ProNetWorkHelper();
					// Fetches the page at ad_url through ProNetWorkHelper and stores it as rmHtml
					// for loadAdWebView's rich-media path; a failure only loses rmHtml.
					String rmHtml = netWorkHelper.getContentByGetType(s2sEntity.getAd_url());
					s2sEntity.setRmHtml(rmHtml);
					L.e("AdsMOGO SDK", "adurl to rehtml");
				}
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "adurl to rehtml err:" + e);
			}

			try {
				if (s2sEntity != null) {
					// For types 1027 and 2027, a non-empty adid replaces the ration's nid, which
					// then appears in the counter key and the handshake.
					if (!TextUtils.isEmpty(s2sEntity.getAdid())
							&& (s2sEntity.getType() == 1027 || s2sEntity
									.getType() == 2027)) {
						getRation().nid = s2sEntity.getAdid();
					}

					// Splash requests (ad type 32) skip this, so RIBAdcount keeps no S2S click,
					// impression or session data for them.
					if (RIBAdcount != null
							&& configCenter.getAdType() != 32) {
						if (s2sEntity.getClk_url() != null) {
							RIBAdcount.setClickList(s2sEntity.getClk_url());
						}

						if (s2sEntity.getImp_url() != null) {
							RIBAdcount.setImpList(s2sEntity.getImp_url());
						}

						RIBAdcount.setS2sSid(s2sEntity.getSid());
						RIBAdcount.setS2sKey(getRation().key);
						RIBAdcount.setS2sType(getRation().type + "");
					}
				}
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "s2sEntity adid e:" + e);
			}
			
			return s2sEntity;
	}
	
	/**
	 * Sets up state for a request. Any missing reference (config interface, activity, config
	 * center) ends the call silently. Types other than 2 and 32 report failure. A splash request
	 * also builds and posts the splash view, then falls through to start the same request thread
	 * as a banner.
	 */
	@Override
	public void handle() {

		//1、获取到ConfigInterface对象，用于得到Activity实例。
		configInterface = (ProConfigInterface) adsMogoConfigInterfaceReference
				.get();

		if (configInterface != null) {
			// 2、获取Activity实例。如果没有Activity实例，化无意义。
			WeakReference activityReference = configInterface
					.getActivityReference();
			if (activityReference != null) {
				activity = (Activity) activityReference.get();
				if (activity != null) { // 3、得到ConfigCenter对象用来判断及获取各种外部可能会影响运行效果的参数
					configCenter = configInterface.getProConfigCenter();

					if (configCenter != null) {
						if(configCenter.getAdType() != 2 && configCenter.getAdType() != 32){ 
							
							L.e("AdsMOGO SDK", "nonsupport type");
							
							onAdResult(false, null);
							
						}
						else
						{
							if(adsMogoCoreReference != null && adsMogoCoreReference.get() != null){
								ProCore core = (ProCore) adsMogoCoreReference.get();
								if(core != null){
									Rect rect=new Rect();
									// The global visible rect gives the banner's on-screen
									// top-left corner, which postAdRequest sends as P36.
									core.adLayout.getGlobalVisibleRect(rect);
									bannerX = rect.left;
									bannerY = rect.top;
									L.i("AdsMOGO SDK", "获取当前banner的展示坐标：x:"+bannerX+",y:"+bannerY);
								}
							}
							
							density = ProScreenCalc.getDensity((Activity) ((ProConfigInterface) adsMogoConfigInterfaceReference
									.get()).getActivityReference().get());
							userAgent = new WebView(activity).getSettings()
									.getUserAgentString();
							
							// For a splash, a null handler or splash core returns before the
							// request thread starts, so no request or result is reported.
							if(configCenter.getAdType() == 32)
							{
								shoutdownTimer();
								
								Handler handler = configInterface.getHandler();
								
								if(handler == null) 
									return;
								
								ProSplashCore core = (ProSplashCore) adsmogosplashCoreReference.get();
								
								if(core == null || getRation() == null) 
									return;
								
								splashAdView = new AdSplashView(configCenter.getView(), configCenter.getCustomView(), configCenter.getAppid() + "MOGO", rationType, activity, adsMogoCoreListener, core, RIBAdcount, configInterface);
								
								handler.post(new ShowSplashRunnable(this));
							}
	
							boolean exception = false;
							
							try {
								// AdSize 3 sizes the banner from the screen width. Example: a 1080
								// px wide screen at density 3 gives bannerWidth 360 and
								// bannerHeight (int)(1080 × 0.156) = 168, then 168 / 3 = 56.
								if(configCenter.getAdSize() == 3)
								{
									int []value = ProScreenCalc.getWidthAndHeight(activity);
									
									if(value.length > 1)
									{
										bannerWidth = (int) (value[0] / density);
										bannerHeight = (int) (value[0] * 0.156);
										bannerHeight = (int) (bannerHeight / density);
									}
								}
		
								Thread t = new Thread(new AdRequestRunnable(this, (byte) 0));
								
								t.start();
							}
							catch (Exception e) 
							{
								exception = true;
								
								e.printStackTrace();
							}
							
							// Only an exception while measuring or starting the thread is reported
							// here; request failures are handled on the worker thread.
							if (exception) {
								onAdResult(false, null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Filled in order with: second domain, third domain, ad type, app id, ration type, IMEI,
	 * Android id, MAC without colons, and device id.
	 */
	private String requestUrlFormat = "http://api2.%s%s/ad/%s/%s/%s?imei=%s&anid=%s&mac=%s&uuid=%s";
	
	/**
	 * Builds the request URL from device identifiers and the ration type, and returns null if any
	 * step throws (for example a null MAC). As a side effect it sets appId, which postAdRequest
	 * needs for its signature.
	 */
	final String getRequestUrl() 
	{
		String result = null;
		
		try 
		{
			String imei = GetUserInfo.getImei(activity);
			String anid = GetUserInfo.getAndroidId(activity);
			String mac = GetUserInfo.getIDByMAC(activity);
			mac = mac.replace(":", "");

			String uuid = GetUserInfo.getDeviceID(activity);
			appId = configCenter.getAppid();
	
			// The same 330 is hard-coded as the first part of the signature string in
			// postAdRequest, so the two must change together.
			int adType = 330;
			
			String rType = String.valueOf(getRation().type);
			
			result = String.format(requestUrlFormat, ProRequestDomain.getSecondDomain(), getThirdDomain(), adType, appId, rType, imei, anid, mac, uuid);
		
		} 
		catch (Exception e) {
			L.e("AdsMOGO SDK", "getRequestUtl err:" + e);
		}
		
		return result;
	}
	
	String screenOrientation;
	
	private int bannerWidth;
	private int bannerHeight;
	
	/**
	 * Reuses the ration's stored third domain, or picks one at random and stores it on both the
	 * ration and RIBAdcount, so later URLs for this ration use the same choice. Any failure falls
	 * back to the literal default and stores that instead.
	 */
	private String getThirdDomain()
	{
		String tDomain = "com";
		
		try {
			if((getRation().thirdDomain != null) && !getRation().thirdDomain.equals(""))
			{
				tDomain = getRation().thirdDomain;
			}
			else
			{
				Random random = new Random();
				
				ArrayList<String> domains = ProRequestDomain.getThirdDomains();

				// An empty domain list throws ArithmeticException here.
				// Math.abs(Integer.MIN_VALUE) stays negative, so that one draw gives a negative
				// index. Both cases end in the fallback.
				int index = Math.abs(random.nextInt()) % domains.size();
				
				getRation().thirdDomain = domains.get(index);
				RIBAdcount.setThirdDomain(getRation().thirdDomain);
				tDomain = getRation().thirdDomain;
			}
		} catch (Exception e) {
			getRation().thirdDomain = tDomain;
			RIBAdcount.setThirdDomain(getRation().thirdDomain);
		}
		
		return tDomain;
	}
	
	/**
	 * Sends the ad request as a UTF-8 form POST with P-numbered fields and AuthKey and Signature
	 * headers. Connect and read timeouts both use TIMEOUT_TIME. Returns the response body on HTTP
	 * 200, and null on any other status or on an execution error.
	 */
	final String postAdRequest(String requestUrl) 
	{
		String htmlContents = null;
		
		BasicHttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters,
				TIMEOUT_TIME);

		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_TIME);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost post = new HttpPost(requestUrl);

		post.setHeader("AuthKey", "mogo_sdk");

		rationKey = getRation().key;

		String p2SetH = "";

		String p3SetV = "";

		// AdSize 3 sends the size computed in handle(); every other size sends 320 by 50.
		if (configCenter.getAdSize() == 3) {
			p2SetH = bannerWidth + "";
			p3SetV = bannerHeight + "";
		} else {
			p2SetH = "320";
			p3SetV = "50";
		}

		String p5Name = GetUserInfo.getApplicationName(activity);

		String p11Ua = userAgent;

		macAddress = GetUserInfo.getIDByMAC(activity);

		String p12Mac = macAddress;

		String p13Imei = GetUserInfo.getImei(activity);

		String p14Imsi = GetUserInfo.getImsi(activity);

		String p16Nett = GetUserInfo.getS2sNetworkType(activity);

		L.d("AdsMOGO SDK", "s2s p16:" + p16Nett);

		// Outside any try: an IMSI that is null or shorter than five characters throws out of
		// postAdRequest, before the request is sent.
		String p17Imsi = GetUserInfo.getImsi(activity).substring(0, 5);
		
		String p18PModel = urlEncode(android.os.Build.MODEL);

		String p19Osn = "Android_" + android.os.Build.VERSION.RELEASE;

		String p20ScrH = "";

		String p21ScrW = "";

		int[] wh = ProScreenCalc.getWidthAndHeight(activity);

		if (wh.length > 1) {
			p20ScrH = wh[1] + "";
			p21ScrW = wh[0] + "";
		}
		
		L.i("AdsMOGO SDK", "p19---->:" + p19Osn);

		String p22Ll = "";

		String location = configCenter.getLatitudeAndlongitude();

		if (!TextUtils.isEmpty(location)) {
			// Swaps the two comma-separated parts, for example "31.2,121.5" is sent as
			// "121.5,31.2". A value with no comma sends an empty P22.
			String ll[] = location.split(",");

			if (ll.length > 1) {
				p22Ll = ll[1] + "," + ll[0];
			}
		}
		L.i("AdsMOGO SDK", "p22---->ll:" + location + "p22:" + p22Ll);

		// Test mode sends "0"; normal mode sends "1".
		String p23Matc = getRation().testmodel ? "0" : "1";

		String p24Lang = GetUserInfo.getLanguage();

		L.d("AdsMOGO SDK", "s2s p24:" + p24Lang);

		String p25Anid = GetUserInfo.getAndroidId(activity);

		String p26Fact = urlEncode(android.os.Build.MANUFACTURER);

		String p27Extr = "0";

		if (GetUserInfo.IsCanUseSdCard())
			p27Extr = "1";

		String p28Lacn = GetUserInfo.getLac(activity);

		String p29Celi = GetUserInfo.getCell(activity);
		
		String p30Dens = density + "";

		String p31Apid = GetUserInfo.getPackageName(activity);

		// Stored in the field as well as sent: "2" when ProScreenCalc reports a horizontal screen,
		// "1" otherwise.
		screenOrientation = ProScreenCalc
				.getScreenIsHorizontal(activity) ? "2" : "1";

		String p32Sori = screenOrientation;
		
		String p33Spro = "2";
		
		if(configCenter.getAdType() == 32)
		{
			p33Spro = "32";
		}
		
		String p35Ssc = ProUtil.clientCode;

		String p36Posn = bannerX + "," + bannerY;
					
		String isTabletDevice = "1";
		
		if(GetUserInfo.isTabletDevice(activity)){
			isTabletDevice = "2";
		}

		String p37IsPad = isTabletDevice;
		
		L.d("AdsMOGO SDK","s2s P37:" + p37IsPad + ",P30:" + p30Dens );
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		
		params.add(new BasicNameValuePair("P01", rationKey));
		L.d("AdsMOGO SDK", "P02:  " + p2SetH);
		L.d("AdsMOGO SDK", "P03:  " + p3SetV);
		params.add(new BasicNameValuePair("P02", p2SetH));
		params.add(new BasicNameValuePair("P03", p3SetV));

		params.add(new BasicNameValuePair("P04", "2"));

		params.add(new BasicNameValuePair("P05", p5Name));
		params.add(new BasicNameValuePair("P11", p11Ua));
		params.add(new BasicNameValuePair("P12", p12Mac));
		params.add(new BasicNameValuePair("P13", p13Imei));
		params.add(new BasicNameValuePair("P14", p14Imsi));
		params.add(new BasicNameValuePair("P16", p16Nett));
		params.add(new BasicNameValuePair("P17", p17Imsi));
		params.add(new BasicNameValuePair("P18", p18PModel));
		// All three guards test p19Osn, which always starts with "Android_", so P19, P20 and P21
		// are always sent; P20 and P21 may be empty.
		if (!TextUtils.isEmpty(p19Osn))
			params.add(new BasicNameValuePair("P19", p19Osn));
		if (!TextUtils.isEmpty(p19Osn))
			params.add(new BasicNameValuePair("P20", p20ScrH));
		if (!TextUtils.isEmpty(p19Osn))
			params.add(new BasicNameValuePair("P21", p21ScrW));
		params.add(new BasicNameValuePair("P22", p22Ll));
		params.add(new BasicNameValuePair("P23", p23Matc));
		params.add(new BasicNameValuePair("P24", p24Lang));
		params.add(new BasicNameValuePair("P25", p25Anid));
		params.add(new BasicNameValuePair("P26", p26Fact));
		params.add(new BasicNameValuePair("P27", p27Extr));
		params.add(new BasicNameValuePair("P28", p28Lacn));
		params.add(new BasicNameValuePair("P29", p29Celi));
		params.add(new BasicNameValuePair("P30", p30Dens));
		params.add(new BasicNameValuePair("P31", p31Apid));
		params.add(new BasicNameValuePair("P32", p32Sori));
		params.add(new BasicNameValuePair("P33", p33Spro));
		params.add(new BasicNameValuePair("P35", p35Ssc));
		params.add(new BasicNameValuePair("P36", p36Posn));
		params.add(new BasicNameValuePair("P37", p37IsPad));
		
		// P38 carries the splash ad position and is sent only for ad type 32.
		if(configCenter.getAdType() == 32)
		{
			params.add(new BasicNameValuePair("P38", configCenter.getAdps() + ""));
		}
		
		// 签名
		String signature = MD5.MD5Encode("330" + appId + getRation().type + rationKey + macAddress);

		post.setHeader("Signature", signature);

		try {
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			
			HttpResponse response = httpClient.execute(post);
			
			// The body is read only on 200; other statuses are logged and give null, just like a
			// transport failure.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				htmlContents = EntityUtils.toString(response.getEntity());
			} else {
				L.e("AdsMOGO SDK",
						"S2S StatusCode :"
								+ response.getStatusLine().getStatusCode());
				return null;
			}

		} catch (Exception e) {
			L.e("AdsMOGO SDK", "httpRequesGetHtml err:" + e);
			return null;
		}

		return htmlContents;
	}
	
	/**
	 * Percent-encodes the value as UTF-8, and returns the input unchanged if that encoding is
	 * unsupported. Used for the device model and the manufacturer.
	 */
	private static String urlEncode(String urlString)
	{
		String value = urlString;
		try 
		{
			value = URLEncoder.encode(urlString, "utf-8");
		} catch (UnsupportedEncodingException e) 
		{
		}
		
		return value;
	}
	
	/**
	 * 广播点击广告消息
	 */
	final void countClick()
	{
		L.e("AdsMOGO SDK", "s2s sendClickCount  " + configCenter.getIsJsCount());
		
		// When the config says clicks are counted by JavaScript, this does nothing; otherwise it
		// asks the live ProCore to count the ration, and any error is printed and swallowed.
		if (!configCenter.getIsJsCount()) 
		{
			try 
			{
				ProCore core = (ProCore) adsMogoCoreReference.get();
				if (core != null) 
				{
					core.countClick(getRation());
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Always returns null; tap handling in this adapter goes through handleAdClick.
	 */
	@Override
	public Ration click() 
	{
		return null;
	}
	
	@Override
	public void finish() {

	}
	
	/**
	 * 是否已经调用过statictick计费统计
	 */
	boolean countStarted = false;

	/**
	 * Three-slot pattern (scheme, subdomain, domain) used by loadAdWebView to build the
	 * replacement script URLs and the load-action marker it searches for in ad HTML.
	 */
	String domainFormat = "%s://%s.%s.com";
	
	/**
	 * Click path appended by buildClickCountUrl, with its placeholders still unfilled.
	 */
	String clickPathFormat = "/pclk/%s/%s/%s/%s?cp=%s&imei=%s&anid=%s&mac=%s&uuid=%s";
	
	/**
	 * Stay at -1 until a touch is recorded; toggleClickOverlay sends them as "x,y" when the
	 * overlay is shown.
	 */
	float touchX = -1.0F;
	float touchY = -1.0F;
	
	/**
	 * Built on first use and then reused, so the slide distance keeps the button width measured at
	 * that first use.
	 */
	TranslateAnimation showAnimation;
	TranslateAnimation hideAnimation;

	/**
	 * Each browser callback is forwarded to the AdWebView2 bridge and does nothing for other
	 * WebView types or after clearCache.
	 */
	@Override
	public void mogoBrowserFinish()
	{
		if (webView != null && webView instanceof AdWebView2) {
			((AdWebView2) webView).jsBridge.mogoBrowserFinish();
		}
	}

	@Override
	public void mogoBrowserJump() {
		if (webView != null && webView instanceof AdWebView2) {
			((AdWebView2) webView).jsBridge.mogoBrowserJump();
		}

	}
	
	@Override
	public void mogoBrowserClose()
	{
		if (webView != null && webView instanceof AdWebView2) {
			((AdWebView2) webView).jsBridge.mogoBrowserClose();
		}
	}

	@Override
	public void openMogoBrowser() 
	{
		if (webView != null && webView instanceof AdWebView2) {
			((AdWebView2) webView).jsBridge.openMogoBrowser();
		}
	}
	
	/**
	 * loadAdWebView sets this to 0 for URL loads, and for HTML loads to 0 or 1 depending on
	 * whether the load-action marker is present.
	 */
	int jsState = -1; // 广告html是否引用adsmogo js：1引用，0未引用
	int retryCount = 0;
	
	/**
	 * sendHandshake loops over this without a null check, so it must be set before a handshake
	 * runs on a non-null webView.
	 */
	public List jsQueue = null; //存放jsCode
	
	/**
	 * Drops the webView reference (clearing a rich-media view first), so later bridge forwards and
	 * handshakes become no-ops.
	 */
	@Override
	public void clearCache() {
		if (null != webView) {
			if(webView instanceof ProRMWebView){
				((ProRMWebView)webView).clearView();
			}
			webView = null;
		}
		
		super.clearCache();
	}
	
	/**
	 * 发送重新JS交接握手
	 */
	public final void sendHandshake()
	{
		// Replays each queued script as a javascript: URL before the handshake, so queued calls
		// run ahead of it.
		if(null != webView){
			for(int i = 0; i < jsQueue.size(); i++){
				String jsCode = "javascript:" + (String) jsQueue.get(i);
				webView.loadUrl(jsCode);
			}
			
			String hookId = "24,25";
			
			// Devices for which ProUtil.supportsHook24 returns false get only hook 25.
			if(!ProUtil.supportsHook24(activity))
			{
				hookId = "25";
			}

			JSONArray imp = new JSONArray();
			if (adData != null && adData.getImp_url() != null && adData.getImp_url().size() > 0) {
				ArrayList<String> ls = adData.getImp_url();
				for (int i = 0; i < ls.size(); i++) {
					imp.put(ls.get(i));
				}
			}

			JSONArray clk = new JSONArray();
			if (adData != null && adData.getClk_url() != null && adData.getClk_url().size() > 0) {
				ArrayList<String> ls = adData.getClk_url();
				for (int i = 0; i < ls.size(); i++) {
					clk.put(ls.get(i));
				}
			}
			
			// Stay empty when adData is null. Otherwise they come from wh, falling back to 320 by
			// 50 when wh has no comma or is null.
			String p0w = "", p0h = "";
			
			if(adData != null)
			{
				try {
					String wh[] = adData.getWh().split(",");

					if (wh.length > 1) {
						p0w = wh[0];
						p0h = wh[1];
					}
					else
					{
						p0w = "320";
						p0h = "50";
					}
				} catch (Exception e) {
					p0w = "320";
					p0h = "50";
				}
			}
			
			// Adds the current nid|type to RIBAdcount's map only long enough to serialise it, then
			// removes it. If that entry was already present, the removal drops it from the shared
			// map too.
			HashMap nidt2s = RIBAdcount.getNidAndType();
			
			if(nidt2s == null) nidt2s = new HashMap();
			
			nidt2s.put(getRation().nid + "|" + getRation().type, getRation().nid + "|" + getRation().type);
			
			String nid2s = ProUtil.mapToString(nidt2s);
			
			nidt2s.remove(getRation().nid + "|" + getRation().type);
			
			// The {0}-style braces are not format specifiers, so String.format keeps them
			// literally in the URL passed to the handshake.
			String urlFromat = String.format("http://api2.%s%s/clk/{0}/{1}/{2}/{3}", ProRequestDomain.getSecondDomain(), ProRequestDomain.getThirdDomain());
			
			String countAndJsTag = ProUtil.buildHandshakeJs(activity, hookId, 1,
					ProUtil.createUuid(), ProUtil.createUuid(), ProUtil.getSdkVersion(),
					urlFromat, nid2s, getRation().type + "", getRation().nid, 
					configCenter.getAppid(), configCenter.getCountryCode(), imp, clk, p0w, p0h, "0");

			L.e("AdsMOGO SDK", "握手JS   " + countAndJsTag);
			webView.loadUrl(countAndJsTag);
		}
		else
		{
			L.d("AdsMOGO SDK", "记载JS，握手时webview为null");
		}
	}
	
	/**
	 * Downloads the image, decodes it, and writes it as PNG into the app's data directory under
	 * the MD5 of fileName. Returns null on any failure, including a stream that does not decode.
	 */
	public final Bitmap downloadSplashImage(String pathUrl, String fileName)
	{
		Bitmap bitmap = null;
		
		boolean success = false;
		
		// Preferences are named by app id + "MOGO" + ration type, the same string handle() passes
		// to AdSplashView.
		SharedPreferences sharedPreferences = activity.getSharedPreferences(configCenter.getAppid() + "MOGO" + rationType, Context.MODE_PRIVATE);
		try 
		{
			URL url = new URL(pathUrl);
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		
			InputStream inStream = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(inStream);
			
			String path = "/data/data/" + GetUserInfo.getPackageName(activity) + "/" + ProUtilTool.md5(fileName);
	
			FileOutputStream oputstream = new FileOutputStream(path);
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, oputstream);
			
			inStream.close();
			conn.disconnect();
			
			L.i("AdsMOGO SDK", "splashAD load img ok");
			
			success = true;
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "splashAD network resource failed");
			e.printStackTrace();
			
			return null;
		}
		finally
		{
			// 0：图片已下载，1：下载失败
			sharedPreferences.edit().putInt("imgstate", success ? 0 : 1).commit();
		}
	
		return bitmap;
	}
	
	public final void onAdResult(boolean state, ViewGroup viewGroup) 
	{
		// Splash requests never report through here, so timeouts and failures for ad type 32 are
		// silent on this path.
		if( configCenter.getAdType() == 32){
			return;
		}
		shoutdownTimer();
		
		if (adsMogoCoreListener != null) 
		{
			
			// Only a successful cc ad is wrapped in adContainer, sized adWidth by adHeight, so the
			// overlay added by toggleClickOverlay has a parent.
			if(state && adData != null && adData.isCc())
			{
				adContainer = new RelativeLayout(activity);
				
				android.widget.RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams((int)adWidth, (int)adHeight);
				rllp.addRule(13, -1);
				
				adContainer.addView(viewGroup, rllp);
				
				notifyAdResult(state, adContainer, (int) adWidth, (int) adHeight);
			}
			else
			{
				notifyAdResult(state, viewGroup, (int) adWidth, (int) adHeight);
			}
		}
	}
	
	RelativeLayout adContainer;
	RelativeLayout overlayLayout;
	WebView clickWebView;
	private int bannerX = 0;
	private int bannerY = 0;
	
	boolean loaded = false;
	
	/**
	 * Reports the result to the core listener at most once. On success it tells the bridge the ad
	 * was shown and records nid|type. On failure it clears the S2S counter data and records the
	 * nid and type copied at construction. It stops early if the activity is gone or finishing.
	 */
	private void notifyAdResult(boolean isOk, final ViewGroup viewGroup,
			int width, int height) {
		if(isOk && webView != null && webView instanceof AdWebView2){
			((AdWebView2) webView).jsBridge.reportAdShown(viewGroup, adData.getSid(), adData.getType() + "");
		}
		
		shoutdownTimer();
		if (activity == null) {
			return;
		}
		if (RIBAdcount != null) {
			if (isOk) {
				
				RIBAdcount.getNidAndType().put(getRation().nid + "|" + getRation().type, getRation().nid + "|" + getRation().type);
				
			} else {
				RIBAdcount.setClickList(null);
				RIBAdcount.setImpList(null);
				RIBAdcount.setS2sKey(null);
				RIBAdcount.setS2sSid(null);
				RIBAdcount.setS2sType(null);
				
				RIBAdcount.getNidAndType().put(nid + "|" + rationType, nid + "|" + rationType);
			}
		}

		if (activity.isFinishing()) {
			return;
		}

		if (adsMogoCoreListener == null) 
		{
			return;
		}

		if (!isOk) {
			adsMogoCoreListener.requestAdFail(viewGroup);
		} else {
			adsMogoCoreListener.requestAdSuccess(viewGroup, getRation().type, width, height);
		}

		// Clearing the listener makes every later success, failure or timeout report do nothing.
		adsMogoCoreListener = null;
	}
	
	/**
	 * 显示或隐藏带“打开”按钮的半透明遮罩层
	 */
	static void toggleClickOverlay(ProS2sAdapter adapter, int x, int y)
	{
		// Does nothing unless adContainer exists. On first use it builds a translucent overlay
		// with an image button in a WebView, then alternates on each call between sliding the
		// button out and showing it. The first call also starts one click-count thread when
		// JavaScript counting is off.
		if (adapter.adContainer != null) {
			if (adapter.overlayLayout == null || adapter.clickWebView == null) {
				adapter.overlayLayout = null;
				adapter.overlayLayout = new RelativeLayout(adapter.activity);
				adapter.overlayLayout.setBackgroundColor(Color.parseColor("#80000000"));
				adapter.overlayLayout.setVisibility(8);
				adapter.clickWebView = null;
				adapter.clickWebView = new WebView(adapter.activity);
				adapter.clickWebView.setBackgroundColor(2);
				InputStream resourceAsStream;
				// PngSize 3 picks the 640 image; anything else the 320 one. Each is looked up on
				// the classpath first, then among the app's assets.
				if (adapter.configCenter.getPngSize() == 3) {
					resourceAsStream = adapter.getClass()
							.getResourceAsStream("/ch/garmevio/battery/pro/assets/tow_click_open_webview_btn_640.gif");
					if (resourceAsStream == null) {
						resourceAsStream = ProUtilTool.openAsset(adapter.activity, "tow_click_open_webview_btn_640.gif");
					}
				} else {
					resourceAsStream = adapter.getClass()
							.getResourceAsStream("/ch/garmevio/battery/pro/assets/tow_click_open_webview_btn_320.gif");
					if (resourceAsStream == null) {
						resourceAsStream = ProUtilTool.openAsset(adapter.activity, "tow_click_open_webview_btn_320.gif");
					}
				}
				// Copies the stream byte by byte. If both lookups failed, the read throws, the
				// error is printed, and the HTML below is built with null bytes.
				byte[] imageBytes = null;
				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					while (true) {
						int read = resourceAsStream.read();
						if (read == -1) {
							break;
						}
						stream.write(read);
					}
					stream.flush();
					imageBytes = stream.toByteArray();
					resourceAsStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Embeds the button image as a base64 data URI sized 100 by 38, the same dp size
				// given to the button's layout params.
				String html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} </style><img width='100' height='38' src=\"data:image/jpeg;base64,"
						+ EtmobBase64.encodeToString(imageBytes, 0) + "\" />";
				adapter.clickWebView.loadDataWithBaseURL(null, html, "text/html", null, null);
				adapter.clickWebView.setFocusable(true);
				adapter.clickWebView.setOnTouchListener(new OverlayTouchListener(adapter, x, y));
				RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams((int) adapter.adWidth, (int) adapter.adHeight);
				overlayParams.addRule(13, -1);
				adapter.adContainer.addView(adapter.overlayLayout, overlayParams);
				int buttonWidth = ProScreenCalc.convertToScreenPixels(100, adapter.density);
				int buttonHeight = ProScreenCalc.convertToScreenPixels(38, adapter.density);
				RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth,
						buttonHeight);
				buttonParams.addRule(15, -1);
				buttonParams.addRule(11, -1);
				buttonParams.setMargins(0, 0, 10, 0);
				adapter.overlayLayout.addView(adapter.clickWebView, buttonParams);
			}
			// A visibility of 0 means the overlay is currently showing, so the button slides out
			// and OverlayHideListener finishes the hide. Otherwise the overlay is set to 0, the
			// close button is set to 8, and the button slides in.
			if (adapter.overlayLayout.getVisibility() == 0) {
				if (adapter.hideAnimation == null) {
					// Slides by 30 dp converted to pixels plus the button's current width, which
					// moves the button fully off its right-hand position.
					adapter.hideAnimation = new TranslateAnimation(0.0F,
							ProScreenCalc.convertToScreenPixels(30, adapter.density) + adapter.clickWebView.getWidth(), 0.0F, 0.0F);
					adapter.hideAnimation.setDuration(200L);
					adapter.hideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
					adapter.hideAnimation.setAnimationListener(new OverlayHideListener(adapter));
				}
				adapter.clickWebView.startAnimation(adapter.hideAnimation);
			} else {
				if (adapter.webView instanceof AdWebView2) {
					((AdWebView2) adapter.webView).jsBridge
							.reportOverlayShown(adapter.touchX + "," + adapter.touchY, adapter.adData.getSid(), "" + adapter.adData.getType(), "2");
				}
				adapter.configInterface.setCloseButtonVisibility(8);
				adapter.overlayLayout.setVisibility(0);
				if (adapter.showAnimation == null) {
					adapter.showAnimation = new TranslateAnimation(ProScreenCalc.convertToScreenPixels(30, adapter.density)
							+ adapter.clickWebView.getWidth(), 0.0F, 0.0F, 0.0F);
					adapter.showAnimation.setDuration(200L);
					adapter.showAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				}
				adapter.clickWebView.startAnimation(adapter.showAnimation);
			}
			// countStarted is set even if starting the thread throws, so each adapter tries click
			// counting through this path at most once.
			if (!adapter.countStarted && !adapter.configCenter.getIsJsCount()) {
				try {
					new ClickCountThread(adapter, x, y).start();
				} catch (Exception e) {}
				adapter.countStarted = true;
			}
		}
	}
	
	/**
	 * 按落地页类型处理广告点击
	 */
	static void handleAdClick(ProS2sAdapter adapter, String url)
	{
		// Reports the tap to the bridge, then acts on the landing type. La_type2 is used in
		// extension mode and la_type otherwise. Each branch then reports a click action and calls
		// countClick, except type 2 with a dialog, which leaves that to the dialog listeners.
		if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
			((AdWebView2) adapter.webView).jsBridge.reportClick(url, adapter.adData.getSid(), "" + adapter.adData.getType());
		}
		// Read before the adData check, so a cleared config reference throws here before any
		// branch runs.
		List trackingUrls = ((ProConfigInterface) adapter.adsMogoConfigInterfaceReference.get()).getProConfigCenter().adsMogoConfigDataList
				.getCurConfigData().getTrackingUrls();
		if (adapter.adData != null && adapter.activity != null) {
			int landingType;
			if (adapter.adData.isDownloadExtension()) {
				landingType = adapter.adData.getLa_type2();
			} else {
				landingType = adapter.adData.getLa_type();
			}
			Uri uri = Uri.parse(url);
			// Types 1 and 4 both send a SENDTO intent for the URL and differ only in their log
			// text; a failed launch is still counted.
			if (landingType == 1) {
				try {
					Intent intent = new Intent("android.intent.action.SENDTO", uri);
					adapter.activity.startActivity(intent);
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "s2s Can't mailto:" + e);
				}
				if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
					((AdWebView2) adapter.webView).jsBridge.reportClickAction(2);
				}
				adapter.countClick();
			} else if (landingType == 2) {
				// A lat value of 0 downloads directly, after a confirmation dialog if the config
				// asks for one. Any other value opens ShowInfoDialog. A null lat throws here.
				if (adapter.adData.getLat().trim().equals("0")) {
					if (adapter.configInterface.getDownloadIsShowDialog()) {
						String title;
						String message;
						String positive;
						String negative;
						// The dialog uses Chinese strings only for country code cn, matched
						// ignoring case; every other code gets English.
						if (adapter.configCenter.getCountryCode().equalsIgnoreCase("cn")) {
							title = "提示";
							message = "确定要下载吗?";
							positive = "确认";
							negative = "取消";
						} else {
							title = "Message";
							message = "Are you sure you want to download?";
							positive = "OK";
							negative = "Cancel";
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
						builder.setMessage(message).setTitle(title).setPositiveButton(positive, new DownloadConfirmListener(adapter, url, trackingUrls))
								.setNegativeButton(negative, new DownloadCancelListener(adapter));
						builder.create();
						builder.show();
						if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
							((AdWebView2) adapter.webView).jsBridge
									.reportDownloadPrompt("", "" + adapter.getRation().type, adapter.adData.getTitle(),
									"" + adapter.adData.getPromptInstall());
						}
					} else {
						ProUtilTool.startDownload(adapter.adData.getPromptInstall(), url, adapter.adData.getTitle(), adapter.activity,
								adapter.adData.getPkg(), adapter.adData.getIurl(), adapter.adData.getRurl(), adapter.adData.getDurl(), trackingUrls);
						if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
							((AdWebView2) adapter.webView).jsBridge.reportClickAction(2);
						}
						adapter.countClick();
					}
				} else {
					Configuration configuration = adapter.activity.getResources().getConfiguration();
					boolean landscape = false;
					int orientation = configuration.orientation;
					// Orientation 2 is treated as landscape. Any other value leaves landscape
					// false, which the info dialog uses for its layout.
					if (orientation == 2) {
						landscape = true;
					} else if (orientation == 1) {
						landscape = false;
					}
					if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
						((AdWebView2) adapter.webView).jsBridge.reportClickAction(2);
					}
					new ShowInfoDialog(adapter.activity, adapter.adData.getAppIcon(), adapter.adData.getTitle(), adapter.adData.getApp_desc(),
							adapter.adData.getAppImage(), url, adapter.adData.getPromptInstall(), adapter.adData.getPkg(),
							adapter.adData.getIurl(), adapter.adData.getRurl(), adapter.adData.getDurl(), landscape, adapter.configCenter.getPngSize(),
							new InfoDialogListener(adapter), trackingUrls).show();
					if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
						((AdWebView2) adapter.webView).jsBridge
								.reportDownloadPrompt("", "" + adapter.getRation().type, adapter.adData.getTitle(),
								"" + adapter.adData.getPromptInstall());
					}
				}
			} else if (landingType == 3) {
				if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
					((AdWebView2) adapter.webView).jsBridge.reportClickAction(1);
				}
				L.d("AdsMOGO SDK", "s2s La_type : 3");
				// Both holders are keyed by the adapter's toString(), which is passed to
				// ProWebView as sendClickSingleton so it can find this adapter again.
				ClickSenderHolder.getInstance();
				AdapterHolder.getInstance();
				String adapterKey = adapter.toString();
				try {
					AdapterHolder.getAdapters().put(adapterKey, adapter);
					ClickSenderHolder.getAdapters().put(adapterKey, adapter);
					Intent intent = new Intent(adapter.activity, ProWebView.class);
					Bundle bundle = new Bundle();
					// The four download extras are added only if at least one of them is
					// non-empty; title, promptInstall and link are always added.
					if (!TextUtils.isEmpty(adapter.adData.getDurl()) || !TextUtils.isEmpty(adapter.adData.getIurl())
							|| !TextUtils.isEmpty(adapter.adData.getRurl()) || !TextUtils.isEmpty(adapter.adData.getPkg())) {
						bundle.putString("durl", adapter.adData.getDurl());
						bundle.putString("iurl", adapter.adData.getIurl());
						bundle.putString("rurl", adapter.adData.getRurl());
						bundle.putString("pkg", adapter.adData.getPkg());
					}
					bundle.putString("mogo_title", adapter.adData.getTitle());
					bundle.putInt("promptInstall", adapter.adData.getPromptInstall());
					bundle.putString("link", url);
					bundle.putString("sendClickSingleton", adapterKey);
					intent.putExtras(bundle);
					adapter.activity.startActivity(intent);
					adapter.countClick();
				} catch (Exception e) {
					// If the activity cannot start, the link opens through LinkOpener instead.
					// Only the ClickSenderHolder entry is removed; the AdapterHolder entry stays.
					try {
						ClickSenderHolder.getAdapters().remove(adapterKey);
						LinkOpener.open(adapter.activity, trackingUrls, url);
						if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
							((AdWebView2) adapter.webView).jsBridge.reportClickAction(2);
						}
						adapter.countClick();
					} catch (Exception e1) {
						L.e("AdsMOGO SDK", "s2s startActivity err:" + e1);
					}
				}
			} else if (landingType == 4) {
				try {
					Intent intent = new Intent("android.intent.action.SENDTO", uri);
					adapter.activity.startActivity(intent);
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "s2s Can't sms:" + e);
				}
				if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
					((AdWebView2) adapter.webView).jsBridge.reportClickAction(2);
				}
				adapter.countClick();
			} else if (landingType == 5) {
				try {
					Intent intent = new Intent("android.intent.action.DIAL", uri);
					intent.addFlags(268435456);
					adapter.activity.startActivity(intent);
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "s2s Can't call:" + e);
				}
				if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
					((AdWebView2) adapter.webView).jsBridge.reportClickAction(2);
				}
				adapter.countClick();
			} else if (landingType == 7) {
				try {
					LinkOpener.open(adapter.activity, trackingUrls, url);
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "s2s startActivity err:" + e);
				}
				if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
					((AdWebView2) adapter.webView).jsBridge.reportClickAction(2);
				}
				adapter.countClick();
			} else if (landingType == 10) {
				// Matches the extension ignoring case: .mp3 opens as audio, .mp4 as video, and
				// anything else goes through LinkOpener.
				if (url.toLowerCase().endsWith(".mp3")) {
					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setDataAndType(uri, "audio/*");
						adapter.activity.startActivity(intent);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "s2s startActivity err(mp3):" + e);
					}
				} else if (url.toLowerCase().endsWith(".mp4")) {
					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setDataAndType(uri, "video/*");
						adapter.activity.startActivity(intent);
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "s2s startActivity err(mp4):" + e);
					}
				} else {
					LinkOpener.open(adapter.activity, trackingUrls, url);
				}
				if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
					((AdWebView2) adapter.webView).jsBridge.reportClickAction(2);
				}
				adapter.countClick();
			} else if (landingType == 11) {
				if (adapter.webView != null && adapter.webView instanceof AdWebView2) {
					((AdWebView2) adapter.webView).jsBridge.reportClickAction(2);
				}
				// Type 11 counts the click before trying to launch, so a failed launch is still
				// counted; the failure shows a toast.
				adapter.countClick();
				try {
					// A URL containing a colon followed by a backslash is opened as a VIEW intent;
					// any other URL launches the package named in pkg.
					if (url.contains(":\\")) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(uri);
						adapter.activity.startActivity(intent);
					} else {
						Intent launchIntentForPackage = adapter.activity.getPackageManager()
								.getLaunchIntentForPackage(adapter.adData.getPkg());
						adapter.activity.startActivity(launchIntentForPackage);
					}
				} catch (Exception e) {
					L.w("AdsMOGO SDK", "onclick open activity err:" + e);
					Toast.makeText(adapter.activity, "打开应用失败", 0).show();
				}
			} else {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(uri);
					// For unlisted landing types, countClick runs only if the VIEW intent starts
					// without throwing.
					adapter.activity.startActivity(intent);
					adapter.countClick();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Starts the request timer, derives the ad size in dp from wh, converts it to pixels, and
	 * posts ShowApiAdRunnable on the config handler. Example: "300,250" gives 300 by 250. "300,x"
	 * parses the width, then fails on the height, so the width resets to 320 and the height stays
	 * 50.
	 */
	static void showApiAd(ProS2sAdapter adapter)
	{
		int height = 50;
		L.i("AdsMOGO SDK", "s2sShowApiAd");
		adapter.startTimer();
		int width;
		if (!TextUtils.isEmpty(adapter.adData.getWh())) {
			String[] wh = adapter.adData.getWh().split(",");
			if (wh.length > 1) {
				try {
					width = Integer.parseInt(wh[0]);
					height = Integer.parseInt(wh[1]);
				} catch (Exception e) {
					width = 320;
				}
			} else {
				width = 320;
			}
		} else {
			width = 320;
		}
		adapter.adWidth = ProScreenCalc.convertToScreenPixels(width, adapter.density);
		adapter.adHeight = ProScreenCalc.convertToScreenPixels(height, adapter.density);
		if (adapter.configInterface != null) {
			Handler handler = adapter.configInterface.getHandler();
			if (handler != null) {
				handler.post(new ShowApiAdRunnable(adapter, (byte) 0));
			}
		}
	}
	
	/**
	 * Builds the ad WebView. A rich-media ad (rm 1) whose HTML references mraid.js is loaded in
	 * ProRMWebView with a 10-second timer and returns early. Every other case, including rich
	 * media without that reference, falls through to an AdWebView2 that loads ad_url first, then
	 * ad_html, and otherwise reports failure.
	 */
	static void loadAdWebView(ProS2sAdapter adapter)
	{
		int adsmogoJsFlag = 1;
		if (adapter.activity != null) {
			if (adapter.adData == null) {
				adapter.onAdResult(false, null);
			} else {
				if (adapter.adData.getRm() == 1) {
					adapter.webView = new ProRMWebView(adapter.activity, new RmWebViewListener(adapter), true);
					adapter.webView.setOnTouchListener(new RmTouchListener(adapter));
					boolean mraidLoaded;
					if (!TextUtils.isEmpty(adapter.adData.getAd_url())) {
						String rmHtml = adapter.adData.getRmHtml();
						// indexOf must be above 0, so a page that starts with mraid.js, or a null
						// rmHtml, counts as not loaded and falls back to AdWebView2.
						if (rmHtml != null && rmHtml.indexOf("mraid.js") > 0) {
							// Replaces the quoted mraid.js reference with two script tags built
							// from domainFormat: the bridge script, then the MRAID script.
							rmHtml = rmHtml.replace("\"mraid.js\"",
									String.format(adapter.domainFormat, "\"http", "my", "adsmogo")
									+ "/SDK/IOS/rm/mogoRM/android_mogo_bridge.js\"></script><script type=\"application/javascript\" src=\""
									+ String.format(adapter.domainFormat, "http", "my", "adsmogo")
									+ "/SDK/IOS/rm/mogoRM/android_mraid.js\"");
							mraidLoaded = true;
						} else {
							mraidLoaded = false;
						}
						L.d("AdsMOGO SDK", ">>rmHtml>>" + rmHtml);
						if (mraidLoaded) {
							// The fetched rich-media page uses ad_url as its base URL, so relative
							// links in it resolve against that address; inline HTML below has no
							// base URL.
							adapter.webView.loadDataWithBaseURL(adapter.adData.getAd_url(), rmHtml, "text/html", "UTF-8", null);
						}
					} else if (!TextUtils.isEmpty(adapter.adData.getAd_html())) {
						String adHtml = adapter.adData.getAd_html();
						if (adHtml.indexOf("mraid.js") > 0) {
							adHtml = adHtml.replace("\"mraid.js\"",
									String.format(adapter.domainFormat, "\"http", "my", "adsmogo")
									+ "/SDK/IOS/rm/mogoRM/android_mogo_bridge.js\"></script><script type=\"application/javascript\" src=\""
									+ String.format(adapter.domainFormat, "http", "my", "adsmogo")
									+ "/SDK/IOS/rm/mogoRM/android_mraid.js\"");
							mraidLoaded = true;
						} else {
							mraidLoaded = false;
						}
						L.d("AdsMOGO SDK", ">>rmHtml>>" + adHtml);
						if (mraidLoaded) {
							adapter.webView.loadDataWithBaseURL(null, adHtml, "text/html", "UTF-8", null);
						}
					} else {
						mraidLoaded = false;
					}
					if (mraidLoaded) {
						adapter.startTimer(10000);
						return;
					}
				}
				adapter.webView = new AdWebView2(adapter.activity, adapter.configCenter.getIsJsCount());
				adapter.webView.setWebViewClient(new AdWebViewClient(adapter, (byte) 0));
				adapter.webView.getSettings().setJavaScriptEnabled(true);
				adapter.webView.getSettings().setDefaultTextEncodingName("UTF-8");
				adapter.webView.setScrollBarStyle(33554432);
				// On API 11 and above, setLayerType is called through reflection with the software
				// layer type. If that call fails, the view keeps its default layer and only the
				// transparent background is applied.
				if (Build.VERSION.SDK_INT >= 11) {
					// 通过反射关闭硬件加速，兼容低版本SDK
					try {
						adapter.webView.getClass().getMethod("setLayerType", int.class, Paint.class)
								.invoke(adapter.webView, View.class.getField("LAYER_TYPE_SOFTWARE").getInt(View.class), null);
					} catch (Exception e) {}
					adapter.webView.setBackgroundColor(0);
				} else {
					adapter.webView.setBackgroundColor(0);
				}
				// A URL load sets jsState to 0 without checking the page.
				if (!TextUtils.isEmpty(adapter.adData.getAd_url())) {
					adapter.jsState = 0;
					adapter.webView.loadUrl(adapter.adData.getAd_url());
				} else if (!TextUtils.isEmpty(adapter.adData.getAd_html())) {
					String adHtml = adapter.adData.getAd_html();
					String loadAction = String.format(adapter.domainFormat, "adsmogo", "www", "adsmogo") + "?action=load";
					// Both tests check the same marker, so jsState is 1 only when the HTML
					// contains the load-action URL, and 0 otherwise.
					adapter.jsState = adHtml.indexOf(loadAction) == -1 || adHtml.indexOf(loadAction) == -1 ? 0 : adsmogoJsFlag;
					L.d("AdsMOGO SDK", "s2s adsmogoJs : " + adapter.jsState);
					adapter.webView.loadDataWithBaseURL(null, adapter.adData.getAd_html(), "text/html", "UTF-8", null);
				} else {
					L.e("AdsMOGO SDK", "s2s Ad_url and Ad_html is null");
					// After this failure report the touch listener is still attached to the view
					// that was not loaded.
					adapter.onAdResult(false, null);
				}
				adapter.webView.setOnTouchListener(new AdTouchListener(adapter));
			}
		}
	}
	
	/**
	 * Picks a third domain at random: nextDouble is in [0, 1), so multiplying by the list size and
	 * truncating gives a valid index, for example 0.7 × 3 gives 2. An empty list makes get throw.
	 */
	static String buildClickCountUrl(ProS2sAdapter adapter)
	{
		int index = (int) (new Random().nextDouble() * ProRequestDomain.getThirdDomains().size());
		return "http://imp." + ProRequestDomain.getSecondDomain() + (String) ProRequestDomain.getThirdDomains().get(index)
				+ adapter.clickPathFormat;
	}

	/**
	 * Reports a timeout as a failure with the current webView; for splash requests onAdResult
	 * returns at once, so nothing is reported.
	 */
	@Override
	public void requestTimeOut() 
	{
		L.e("AdsMOGO SDK", "s2s time out");
		
		onAdResult(false, webView);
	}
}
