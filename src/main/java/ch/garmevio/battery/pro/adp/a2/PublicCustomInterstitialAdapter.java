/*
 * Runs one interstitial ad slot. handle() reads the current configuration, arms a timeout and
 * starts a SchedulerTask thread, and requestCustomAd builds a request URL from device and config
 * fields and parses the JSON reply into a PublicCustomAd. prepareAdContent turns that ad into
 * HTML, an image link or a video message. showInterstitialAd puts the resulting web view into a
 * full-screen or floating dialog, or hands a video to ProWebView, and handleClick routes a tap to
 * a download, an in-app browser, a dialer, a media viewer or an external link. handle() must run
 * first, since configInterface3, configCenter3 and currentActivity are set there and read almost
 * everywhere.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.garmevio.battery.pro.adp.AdLinkOpener;
import ch.garmevio.battery.pro.av.AdWebView2;
import ch.garmevio.battery.pro.av.FloatingVideoView;
import ch.garmevio.battery.pro.av.ProVideoView;
import ch.garmevio.battery.pro.av.ProWebView;
import ch.garmevio.battery.pro.av.ShowFullScreenDialog;
import ch.garmevio.battery.pro.av.ShowInfoDialog;
import ch.garmevio.battery.pro.controller.AdBrowserCache;
import ch.garmevio.battery.pro.controller.AdClickCache;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.controller.service.CountService;
import ch.garmevio.battery.pro.encryption.MD5;
import ch.garmevio.battery.pro.itl.InterstitialCacheManager;
import ch.garmevio.battery.pro.itl.InterstitialDialogHelper;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.itl.ProInterstitialCore;
import ch.garmevio.battery.pro.model.obj.Extra;
import ch.garmevio.battery.pro.model.obj.PublicCustomAd;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.model.obj.S2sVideoSettings;
import ch.garmevio.battery.pro.mriad.view.ProRMWebView;
import ch.garmevio.battery.pro.util.GetUserInfo;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProRequestDomain;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.ProUtil;
import ch.garmevio.battery.pro.util.ProUtilTool;
import ch.garmevio.battery.pro.util.RepeatCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Every outcome funnels through sendInterstitialRequestResult, which reports to
 * adsMogoCoreListener at most once and then drops that listener.
 */
public class PublicCustomInterstitialAdapter extends PublicCustomSuperAdapter {
    /**
     * The ad being served. prepareAdContent, loadWebContent, handleClick and showInterstitialAd
     * all read its fields without a null check of their own, so it has to be filled before any of
     * them runs.
     */
    public PublicCustomAd customAd;
    /**
     * Set in handle() from 320 converted with the screen density. It is only sent out as the width
     * string in the handshake JavaScript.
     */
    private double screenWidthPx;
    /**
     * Set in handle() from 50 converted with the screen density. It is sent as the height string
     * in the handshake JavaScript.
     */
    private double bannerHeightPx;
    private double density;
    /**
     * Cached by handle() after its finishing check; sendHandshakeJs passes it to
     * ProUtil.supportsExtraAdType.
     */
    private Activity currentActivity;
    /**
     * Assigned in handle(); prepareAdContent posts its loading runnables on this interface's
     * handler, and handleClick reads its download-dialog flag.
     */
    ProConfigInterface configInterface3;
    /**
     * Delay handed to ShowFullScreenDialog. It comes from extra.ach in handle(), or from
     * customAd.ach times 1000 for rich media. A nonzero value makes showInterstitialAd call
     * startThread on the dialog.
     */
    private int closeDelay;
    /**
     * Playback position saved by PauseVideo. ResumeVideo seeks to it and then sets it to -1, so a
     * second resume without a pause does not jump back.
     */
    private int videoPosition;
    /**
     * Created only on the non-rich-media path of showInterstitialAd. handleClick closes it for ad
     * type 128, and closeInterstitialAD closes it as well.
     */
    private ShowFullScreenDialog fullScreenDialog;
    /**
     * Computed in buildHtmlContent. It selects imageLink1 over imageLink and swaps width and
     * height in showInterstitialAd, and it stays false on paths that never build HTML.
     */
    private boolean horizontal = false;
    //webview
    WebView webView;
    //video
    ProVideoView videoPlayer = null;
    /**
     * Overlay label over the video. It is hidden on pause and made visible by startVideo once
     * playback begins.
     */
    TextView videoLabel = null;
    /**
     * Guards startVideo so that playback start, the stale timer and the show-success report happen
     * once per video.
     */
    boolean videoStarted = false;
    boolean resumePending = false;
    /**
     * Matches characters in the common CJK ideograph range U+4E00 to U+9FA5, which showVideo
     * percent-encodes before parsing the URL.
     */
    private String chineseCharRegex = "[\\u4e00-\\u9fa5]";
    /**
     * Set to true in handle(); onClickCloseButton declares a local of the same name and does not
     * touch this field.
     */
    boolean handled = true;
    /**
     * Local cache file for an .mp4 video, set by showVideo and handed to VideoDownloadTask as the
     * download target.
     */
    String videoCachePath = "";
    /**
     * Defaults to 1 and is replaced by extra.ib in handle(); it is passed to ShowFullScreenDialog
     * together with closeDelay.
     */
    private int showInterval = 1;
    //config info
    ProConfigCenter configCenter3;
    //url template
    private String urlTemplate = "%s://%s.%s.com";
    //rich media
    FloatingVideoView overlayDialog;
    /**
     * Set by loadWebContent; showInterstitialAd uses it to choose a FloatingVideoView over a
     * ShowFullScreenDialog and to cast webView to ProRMWebView.
     */
    private boolean richMedia = false;
    //js
    private List jsList = null;
    /**
     * Both handlers take this adapter as a constructor argument; prepareAdContent sends an empty
     * Message to messageHandler when the ad resource type is 8.
     */
    public Handler uiHandler=new UiHandlerCallback(this);
    Handler messageHandler = new MessageHandlerCallback(this);
    /**
     * Used only when customAd.isDialog is set, to show the ad's title, logos, description and
     * button texts in place of the ad itself.
     */
    InterstitialDialogHelper confirmDialogHelper;

    //Constructor
    public PublicCustomInterstitialAdapter(ProConfigInterface proConfigInterface, Ration ration) {
        // All request state is set later in handle(); construction only stores the config
        // interface and ration in the superclass.
        super(proConfigInterface, ration);
        L.v("AdsMOGO SDK", "start public custom Api Adapter ");
    }

    /**
     * Starts CountService to follow up on an installed package after a download click, carrying
     * the package name, the click time, ids and the country.
     */
    private void startCountService(int adnetworkType) {
    	Activity activity = null;
        try {
            // Any failure in the weak-reference chain leaves activity null and is swallowed here.
            activity = ( (ProConfigInterface) (adsMogoConfigInterfaceReference.get() )).getActivityReference().get();
        } catch (Exception ex) {
        }
        // Runs only when the ad's al flag is 1 and the ration type passed in is neither 45 nor 9.
        if (customAd.al == 1 && adnetworkType != 45 && adnetworkType != 9) {
            L.d("AdsMOGO SDK", "start CountService");
            Intent countServiceIntent = new Intent(activity, CountService.class);
            countServiceIntent.putExtra("package_name", customAd.pn);
            countServiceIntent.putExtra("package_time", System.currentTimeMillis());
            countServiceIntent.putExtra("appid", configCenter3.getAppid());
            countServiceIntent.putExtra("cid", customAd.cid);
            countServiceIntent.putExtra("uuid", GetUserInfo.getDeviceID(activity));
            countServiceIntent.putExtra("country", configCenter3.getCountryCode());
            countServiceIntent.putExtra("adtype", "1");
            // Ration type is sent as a string, e.g. type 27 becomes "27".
            countServiceIntent.putExtra("type", "" + getRation().type);
            countServiceIntent.putExtra("actype", "3");
            countServiceIntent.putExtra("secondDomain", ProRequestDomain.getSecondDomain());
            activity.startService(countServiceIntent);
        }
    }

    /**
     * 下载视频
     *
     * @param urlString
     * @param filename
     */
    public static boolean downloadFile(String urlString, String filename) {

        // Data goes to a uniquely named temp file first (the target name plus nanoTime plus
        // ".tmp") and is renamed at the end, so the target path only appears once the whole body
        // has arrived.
        boolean success = false;
        // For a target "abc" this gives a name like "abc.123456789.tmp", so two concurrent
        // downloads of the same target do not share a temp file.
        File tmpFile = new File(filename + "." + System.nanoTime() + ".tmp");
        try {
            // 构造URL
            URL url = new URL(urlString);
            // 打开连接
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // 设置请求的超时时间
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            // Both timeouts are 30000 ms; a stalled connect or read throws IOException, which
            // lands in the catch and returns false.
            con.setDoInput(true);
            con.connect();
            // 输入流
            InputStream is = con.getInputStream();
            // 1K的数据缓冲
            byte[] bs = new byte[1024];
            // 读取到的数据长度
            int len;
            // 输出的文件流
            FileOutputStream os = new FileOutputStream(tmpFile);
            // 开始读取
            while ((len = is.read(bs)) > 0) {
                os.write(bs, 0, len);
            }
            // 完毕，关闭所有链接
            os.close();
            is.close();
            // Success is the result of the rename alone, so a complete download that cannot be
            // renamed still counts as a failure.
            success = tmpFile.renameTo(new File(filename));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!success) {
            // The temp file is removed on any failure, including a failed rename, leaving no
            // partial file behind.
            tmpFile.delete();
        }
        return success;
    }

    // Hands the fetched ad to the UI according to the configured ad type
    void prepareAdContent() {
        // When configCenter3 is null nothing is dispatched and no result is reported.
        if (configCenter3 != null) {
            // Ad type 128 carries either a video resource (res type 8), handled through
            // messageHandler, or HTML built from the ad.
            if (configCenter3.getAdType() == 128) {
                if (customAd.ad_res_type == 8) {
                    Message message = new Message();
                    messageHandler.sendMessage(message);
                } else {
                    String html = buildHtmlContent();
                    // A null HTML string, from an unsupported ad type or a missing activity, is
                    // reported as a failed request.
                    if (TextUtils.isEmpty(html)) {
                        L.e("AdsMOGO SDK", "mogoHtml is null");
                        sendInterstitialRequestResult(false);
                    } else {
                        // Web views must be created on the UI thread, so the HTML is loaded
                        // through a runnable posted to the config handler; with no handler nothing
                        // is posted.
                        Handler handler = configInterface3.getHandler();
                        if (handler != null) {
                            handler.post(new HtmlLoadRunnable(this, html));
                        }
                    }
                }
            } else if (configCenter3.getAdType() == 8) {
                // Ad type 8 skips HTML and posts the plain image link for loading.
                Handler handler = configInterface3.getHandler();
                if (handler != null) {
                    handler.post(new ImageLinkLoadRunnable(this, customAd.imageLink));
                }
            } else {
                L.e("AdsMOGO SDK", "nonsupport type");
                sendInterstitialRequestResult(false);
            }
        }
    }

    /**
     * Prepends a randomly chosen request host to the path built by requestCustomAd.
     */
    private static String buildCusUrl(String path) {
        Random rand = new Random();
        // nextDouble is in [0,1), so the index stays between 0 and size-1; e.g. with 3 third-level
        // domains, 0.7 times 3 is 2.1, which truncates to 2.
        int index = (int) (rand.nextDouble() * ProRequestDomain.getThirdDomains().size());
        return "http://cus." + ProRequestDomain.getSecondDomain() + ProRequestDomain.getThirdDomains().get(index) + path;
    }

    /**
     * Returns null when the activity is gone, when customAd is null, or when the ad type is not 1,
     * 6 or 7.
     */
    final String buildHtmlContent() {
        String htmlStr = null;
        Activity activity = null;
        try {
            activity = ( (ProConfigInterface) (adsMogoConfigInterfaceReference.get() )).getActivityReference().get();
        } catch (Exception ex) {
        }
        if (activity != null) {
        	// Recomputed on every build, so orientation is the one at HTML-build time and later
        	// feeds the layout in showInterstitialAd.
        	horizontal = ProScreenCalc.getScreenIsHorizontal(activity);
            if (customAd != null) {
                switch (customAd.type) {
                    case 1:
                    // Types 1 and 7 wrap the image in a link sized 100% by 100%; its onload and
                    // onError call the "javaScriptInterface" object that loadWebContent registers.
                    case 7:
                        htmlStr = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>" +
                                String.format("<a href='http://www.adcdefg.com'><img onError=\"window.javaScriptInterface.adsmogoImageOnError();\" onload=\"window.javaScriptInterface.adsmogoImageOnload();\" width='%s' height='%s' src='%s'></img></a>", "100%", "100%", horizontal ? customAd.imageLink1 : customAd.imageLink);
                        break;
                    case 6:
                        // Type 6 ads already carry their own markup, which is used as is and may
                        // contain mraid.js for rich media.
                        htmlStr = customAd.adText;
                        break;
                }
            }
        }
        return htmlStr;
    }

    @Override
    public void PauseVideo() {
        // videoLabel is dereferenced too, so it has to exist whenever videoPlayer does, as
        // showVideo ensures.
        if (videoPlayer != null) {
            videoLabel.setVisibility(View.GONE);
            // The position is captured before pausing so that ResumeVideo can seek back to it.
            videoPosition = videoPlayer.getCurrentPosition();
            videoPlayer.pause();
        }
        super.PauseVideo();
    }

    @Override
    public void ResumeVideo() {
        super.ResumeVideo();
        if (videoPlayer != null) {
            // A fresh adapter starts with videoPosition 0, so the first resume seeks to the start.
            if (videoPosition >= 0) {
                videoPlayer.seekTo(videoPosition);
                videoPosition = -1;
            }
            videoPlayer.start();
            resumePending = false;
        }

    }

    /**
     * Builds the ad request for one of several endpoint templates chosen by count, fetches it and
     * parses the JSON. It returns null on any failure, but reports the failure only on some paths.
     */
    public final PublicCustomAd requestCustomAd(String nid, int count) {
        L.d("AdsMOGO SDK", "req mogo getPublicCustom");
        Activity activity = null;
        try {
            activity = ((ProConfigInterface) (adsMogoConfigInterfaceReference.get())).getActivityReference().get();
        } catch (Exception e) {
        }
        if (activity == null) {
            return null;
        }
        HttpGet adGet;
        HttpClient httpClient;
        HttpEntity httpEntity;
        String url;
        String token = "";
        String type = "";
        String countrycode;
        // Sent as a fixed connection-type value in every template that carries it.
        final String connectionType = "2";
        // width and height remain 0 for every template below.
        int width = 0;
        int height = 0;
        try {
            final String appid = configCenter3.getAppid();

            type = "";
            // Ad type 128 is requested as "6" and ad type 8 as "11"; any other ad type leaves the
            // type empty.
            if (configCenter3.getAdType() == 128) {
                type = "6";
            } else if (configCenter3.getAdType() == 8) {
                type = "11";
            }
            countrycode = configCenter3.getCountryCode();
            final String uuid = GetUserInfo.getDeviceID(activity);
            final String conn = GetUserInfo.getNetworkType(activity);
            String region = configCenter3.getCityName();
            final String IMEI = GetUserInfo.getImei(activity);
            final String ANDROID_ID = GetUserInfo.getAndroidId(activity);
            final String MAC_ID = GetUserInfo.getIDByMAC(activity).replace(":", "");
        	if(TextUtils.isEmpty(region)){
        		// An empty city name is replaced with "n" so that the URL segment is not empty.
        		region = "n";
        	}

            // Any country code that is not exactly two characters, e.g. "" or "usa", is replaced
            // with "cn".
            if (TextUtils.isEmpty(countrycode) || countrycode.length() != 2) {
                countrycode = "cn";
            }

            // The exchange template takes height before width, unlike the others; both are 0, so
            // the order has no effect here.
            if (count == 45) {
                url = String.format(
                        ProRequestDomain.urlExchange,
                        appid,
                        countrycode,
                        type,
                        connectionType,
                        conn,
                        region,
                        0,
                        height,
                        width,
                        uuid,
                        IMEI,
                        ANDROID_ID,
                        MAC_ID);
            } else if (count == 27) {
                // Only this template is signed: the token built below is sent in header "c".
                url = String.format(
                        ProRequestDomain.urlMogo,
                        appid,
                        countrycode,
                        nid,
                        type,
                        connectionType,
                        conn,
                    	region,
                        uuid,
                        IMEI,
                        ANDROID_ID,
                        MAC_ID);
                StringBuilder sb = new StringBuilder();
                // The token input is appid, type, country, connection type, network, uuid and nid
                // concatenated in this exact order plus a fixed suffix, so any change in order
                // changes the header.
                sb.append(appid).append(type).append(countrycode).append(connectionType).append(conn).append(uuid).append(nid).append("YOUR_SIGNING_KEY");
                token = ProUtilTool.convertToHex(sb.toString());
            } else if (count == 48) {
                // Here only request types "11" and "6" are accepted; an empty type fails the
                // request immediately.
                if (type.equals("11")) {
                    url = String.format(
                            ProRequestDomain.urlPremium,
                            appid,
                            countrycode,
                            nid,
                            type,
                            connectionType,
                            conn,
                        	region,
                            0,
                            width,
                            height,
                            uuid,
                            IMEI,
                            ANDROID_ID,
                            MAC_ID);
                } else if (type.equals("6")) {
                    url = String.format(
                            ProRequestDomain.urlPremium,
                            appid,
                            countrycode,
                            nid,
                            type,
                            connectionType,
                            conn,
                        	region,
                            0,
                            width,
                            height,
                            uuid,
                            IMEI,
                            ANDROID_ID,
                            MAC_ID);
                } else {
                    // This path reports the failure itself before returning null, unlike the HTTP
                    // failures below.
                    L.e("AdsMOGO SDK", "nonsupport type");
                    sendInterstitialRequestResult(false);
                    return null;
                }
            } else if (count == 54) {
                url = String.format(ProRequestDomain.urlRecommend,
                		appid,
                		countrycode,
                		nid,
                		type,
                		connectionType,
                		conn,
                		region,
                        0,
                        width,
                        height,
                        uuid,
                        IMEI,
                        ANDROID_ID,
                        MAC_ID);
            } else {
                // Both branches format the same arguments, so every type takes the same custom
                // URL.
                if (type.equals("11")) {
                    url = String.format(ProRequestDomain.urlCustom,
                    		appid,
                    		countrycode,
                    		nid,
                    		type,
                            0,
                            width,
                            height,
                            uuid,
                            IMEI,
                            ANDROID_ID,
                            MAC_ID);
                } else {
                    url = String.format(ProRequestDomain.urlCustom,
                    		appid,
                    		countrycode,
                    		nid,
                    		type,
                            0,
                            width,
                            height,
                            uuid,
                            IMEI,
                            ANDROID_ID,
                            MAC_ID);
                }
            }
        } catch (Exception exception) {
            // Any exception while gathering ids or formatting, for example a template with fewer
            // placeholders than arguments, fails the request.
            L.e("AdsMOGO SDK", "getPublicCustom err:" + exception);
            sendInterstitialRequestResult(false);
            return null;
        }

        // The template result is only a path; buildCusUrl adds the scheme and a random host.
        final String geuri = buildCusUrl(url);
        adGet = new HttpGet(geuri);
        L.i("AdsMOGO SDK", "getAD Url:" + geuri);
        if (count == 27) {
            adGet.setHeader("c", token);
        }
        try {
            BasicHttpParams connectionParam = new BasicHttpParams();
            // Connect and socket timeouts both use TIMEOUT_TIME, inherited from the superclass.
            HttpConnectionParams.setConnectionTimeout(connectionParam, TIMEOUT_TIME);
            HttpConnectionParams.setSoTimeout(connectionParam, TIMEOUT_TIME);
            httpClient = new DefaultHttpClient(connectionParam);
            httpEntity = httpClient.execute(adGet).getEntity();


            if (httpEntity != null) {

                // The body is decoded as UTF-8 regardless of the response charset.
                String jsonString = EntityUtils.toString(httpEntity, "UTF-8");
                if (TextUtils.isEmpty(jsonString)) {
                    L.e("AdsMOGO SDK", "PublicCustom jsonString is null");
                    // An empty body returns null without calling sendInterstitialRequestResult, so
                    // the caller or the timer decides what happens next.
                    return null;
                }
                PublicCustomAd publicCustomAd = parseCustomAd(jsonString);
                return publicCustomAd;

            } else {
                L.e("AdsMOGO SDK", "PublicCustom entity is null");
                return null;
            }

        } catch (ClientProtocolException e) {

            L.e("AdsMOGO SDK", "Caught ClientProtocolException in getAd()", e);

        } catch (IOException e) {

            L.e("AdsMOGO SDK", "Caught IOException in getAd()", e);

        }
        // Protocol and I/O errors are only logged; the method then returns null.
        return null;
    }

    /**
     * Records a click through the superclass; handleClick calls it after most successful launches
     * and onLoad calls it directly.
     */
    public final void sendClickCount() {
        sendInterstitialClickCount();
        L.v("AdsMOGO SDK", "sendCountClick finish");
    }

    /**
     * Plays a video ad inside configCenter3's view. Files ending in .mp4 are cached on external
     * storage, and other URLs are streamed only on network type "2".
     */
    public final void showVideo(String url) {
        Activity activity = null;
        try {
            activity = ( (ProConfigInterface) (adsMogoConfigInterfaceReference.get() )).getActivityReference().get();
        } catch (Exception ex) {
        }
        // Without an activity or a URL nothing is added and no result is reported.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        
        // Each CJK character is percent-encoded as UTF-8 before Uri.parse, e.g. "a中.mp4" becomes
        // "a%E4%B8%AD.mp4".
        Pattern p = Pattern.compile(chineseCharRegex); 
		Matcher m = p.matcher(url); 
		while(m.find()){   
			// The pattern has no groups, so groupCount is 0 and only group(0), the matched
			// character, is encoded.
			int count = m.groupCount(); 
			for(int i=0;i<=count;i++){
				try{
					// replaceAll encodes every occurrence at once; later finds run on the original
					// string, so their replaceAll finds nothing left to change.
					url=url.replaceAll(m.group(i), URLEncoder.encode(m.group(i), "utf-8"));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}   
		} 
        Uri uri = Uri.parse(url);

        videoLabel = new TextView(activity);
        videoLabel.setVisibility(View.GONE);
        // Semi-transparent background (alpha 0x64 of 0xFF) behind white text, so the label reads
        // over the video.
        videoLabel.setBackgroundColor(Color.argb(0x64, 0x80, 0x9B, 0xAD));
        videoLabel.setTextColor(Color.WHITE);

        videoPlayer = new ProVideoView(activity);
        RelativeLayout videoPlayerLayout = new RelativeLayout(activity);
        MediaController mediaController = new MediaController(activity);
        mediaController.hide();

        // The .mp4 check accepts only all-lowercase or all-uppercase extensions, anywhere in the
        // URL.
        if (url.indexOf(".mp4") == -1 && url.indexOf(".MP4") == -1) {
            String connType = GetUserInfo.getNetworkType(activity);
            // A stream on any network type other than "2" fails the request, drops the player and
            // clears the container view.
            if (!connType.equals("2")) {
                L.e("AdsMOGO SDK", "The network is not WiFi");
                sendInterstitialRequestResult(false);
                videoPlayer = null;
                configCenter3.getView().removeAllViews();
                return;
            }
            videoPlayer.setVideoURI(uri);
        } else {
            // Cache directory on external storage, created on first use; mkdir creates only the
            // last directory level.
            File fileDir = new File("/sdcard/MOGO_VIDEO");
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            // The cache file is named from MD5.MD5Encode of the URL, so a later call with the same
            // URL looks up the same file.
            videoCachePath = "/sdcard/MOGO_VIDEO/" + MD5.MD5Encode(url);
            File cacheFile = new File(videoCachePath);
            // Because downloadFile renames only a finished file, exists() is true only for a
            // complete download, never for a partial one.
            if (!cacheFile.exists()) {
                String connType = GetUserInfo.getNetworkType(activity);
                if (!connType.equals("2")) {
                    L.e("AdsMOGO SDK", "The network is not WiFi");
                    sendInterstitialRequestResult(false);
                    videoPlayer = null;
                    configCenter3.getView().removeAllViews();
                    return;
                }
                // On a cache miss the video streams from the network while VideoDownloadTask fills
                // the cache on a background thread for next time.
                videoPlayer.setVideoURI(uri);
                new Thread(new VideoDownloadTask(this, url, videoCachePath)).start();
            } else {
                // A cached copy plays from disk with no network-type check.
                videoPlayer.setVideoPath(videoCachePath);
            }
        }

        // These listeners receive the adapter so that errors, preparation, completion and touches
        // all report back here.
        videoPlayer.setOnErrorListener(new VideoErrorListener(this));
        videoPlayer.setOnPreparedListener(new VideoPreparedListener(this));
        videoPlayer.setOnCompletionListener(new VideoCompletionListener(this));
        videoPlayer.setOnTouchListener(new VideoTouchListener(this));

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The label sits at the top right with a 2-pixel margin from the top and right edges.
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        labelParams.setMargins(0, 2, 2, 0);

        videoPlayerLayout.addView(videoPlayer);
        videoPlayerLayout.addView(videoLabel, labelParams);

        // The video fills configCenter3's view; without that view the request fails.
        if (configCenter3.getView() != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            configCenter3.getView().addView(videoPlayerLayout, layoutParams);
        } else {
            L.i("AdsMOGO SDK", "Video ViewGroup is null");
            sendInterstitialRequestResult(false);
        }
    }

    /**
     * Creates the ad's web view and loads the markup into it; showInterstitialAd later shows this
     * view.
     */
    public final void loadWebContent(String urlString) {
    	// Picks the handshake JavaScript list: the ad's own list first, then the config's list.
    	// With neither, IsJsCount is false and AdWebView2 is told so.
    	if(customAd.ad_js_list!=null&&customAd.ad_js_list.size()>0){
    		L.e("AdsMOGO SDK", "使用ad中的js");
    		jsList=customAd.ad_js_list;
    		this.configCenter3.setIsJsCount(true);
    	}else if(configCenter3.getMogo_js()!=null&&configCenter3.getMogo_js().size()>0){
    		L.e("AdsMOGO SDK", "使用getinfo中的js");
    		jsList=configCenter3.getMogo_js();
    		this.configCenter3.setIsJsCount(true);
    	}else{
    		L.e("AdsMOGO SDK", "使用之前逻辑发送js");
    		this.configCenter3.setIsJsCount(false);
    	}
        Activity activity = null;
        try {
            activity = ( (ProConfigInterface) (adsMogoConfigInterfaceReference.get() )).getActivityReference().get();
        } catch (Exception ex) {
        }
        // The JS-count flag above is set even when this early return skips building the view.
        if (activity == null || TextUtils.isEmpty(urlString)) {
            return;
        }
        // Rich media requires isRm, type 6 and "mraid.js" somewhere after index 0 of the markup.
        if (customAd.isRm && customAd.type == 6 && urlString.indexOf("mraid.js") > 0) {
            richMedia = true;
            String baseHostname = String.format(urlTemplate, "\"http", "my", "adsmogo");
            // One src is turned into two script tags: the quoted mraid.js reference becomes the
            // bridge script's URL, a closing and an opening tag, and the mraid script's URL, so
            // both load in order.
            urlString = urlString.replace("\"mraid.js\"", baseHostname + "/SDK/IOS/rm/mogoRM/android_mogo_bridge.js\"></script><script type=\"application/javascript\" src=\"" + String.format(urlTemplate, "http", "my", "adsmogo") + "/SDK/IOS/rm/mogoRM/android_mraid.js\"");
            // Rich media uses ProRMWebView, which reports back through RichMediaCallback.
            webView = new ProRMWebView(activity, new RichMediaCallback(this), false);
            webView.setOnTouchListener(new RichMediaTouchListener2(this));
            // A null base URL means the markup loads with no origin, so scripts only resolve
            // through the absolute URLs written above.
            webView.loadDataWithBaseURL(null, urlString, "text/html", "UTF-8", null);
        } else {
            richMedia = false;
            // AdWebView2 also carries the tracker used throughout this class for click, show and
            // close events.
            webView = new AdWebView2(activity, configCenter3.getIsJsCount());
            webView.setWebViewClient(new AdWebViewClient5(this));

            // JavaScript is required for the image onload and onError callbacks built in
            // buildHtmlContent.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // The name "javaScriptInterface" must match the window.javaScriptInterface calls in
            // the generated image tag.
            webView.addJavascriptInterface(new PublicCustomInterstitialAdapter$MyJavaScriptInterface(this), "javaScriptInterface");

            webView.loadDataWithBaseURL(null, urlString, "text/html", "UTF-8", null);
            webView.setOnTouchListener(new WebTouchListener(this));
        }

    }

    /**
     * Performs the click action for the current ad. It returns false only when there is no
     * activity or no link, and true once any branch has run, even if that branch's launch failed.
     */
    public final boolean handleClick() {
    	
    	Activity activity = null;
        try {
            activity = ((ProConfigInterface) (adsMogoConfigInterfaceReference.get())).getActivityReference().get();
        } catch (Exception ex) {
        }
        if (activity == null) {
			return false;
		}
    	
    	
    	// The count URLs of the current config data are passed to every download and open path
    	// below.
    	List countUrlsList = ( (ProConfigInterface) (adsMogoConfigInterfaceReference.get())).getProConfigCenter().adsMogoConfigDataList.getCurConfigData().getCountUrls();
        // For video resources (res type 8) a separate click URL, when present, replaces the link
        // before the null check.
        if (!TextUtils.isEmpty(customAd.ad_res_clkUrl) && customAd.ad_res_type == 8) {
            customAd.link = customAd.ad_res_clkUrl;
        }
        if (customAd == null || TextUtils.isEmpty(customAd.link)) {
            L.w("AdsMOGO SDK", "In onInterceptTouchEvent(), but custom.link is null");
            return false;
        }
        if (webView != null && webView instanceof AdWebView2) {
            ((AdWebView2) webView).tracker.trackClick(customAd.link, "", getRation().type + "");
        }
        // Ad type 128 closes its full-screen dialog before leaving for the click target, logging a
        // close first.
        if (configCenter3.getAdType() == 128 && fullScreenDialog != null) {
            if (webView instanceof AdWebView2) {
                ((AdWebView2) webView).tracker.trackClose();
            }
            fullScreenDialog.closeDialog();
        }
        // Link type 2 is an app download: launch type 2 downloads directly, optionally after a
        // confirmation dialog, and any other launch type shows ShowInfoDialog with app details.
        if (customAd.linkType == 2) {
            if (webView != null && webView instanceof AdWebView2) {
                ((AdWebView2) webView).tracker.setClickType(2);
            }
            if (customAd.launchType == 2) {
                if (configInterface3.getDownloadIsShowDialog()) {
                    String title;
                    String message;
                    String confirm;
                    String cancel;
                    // The dialog texts are Chinese only when the country code is "cn" in any
                    // letter case, and English otherwise.
                    if (configCenter3.getCountryCode().equalsIgnoreCase("cn")) {
                        title = "提示";
                        message = "确定要下载吗?";
                        confirm = "确认";
                        cancel = "取消";
                    } else {
                        title = "Message";
                        message = "Are you sure you want to download?";
                        confirm = "OK";
                        cancel = "Cancel";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    // The confirm listener gets the count URLs and is expected to start the
                    // download, while the cancel listener only receives the adapter.
                    builder.setMessage(message).setTitle(title)
                            .setPositiveButton(confirm, new DownloadConfirmListener(this, countUrlsList))
                            .setNegativeButton(cancel, new DownloadCancelListener(this));
                    builder.create();
                    builder.show();
                    if (webView != null && webView instanceof AdWebView2) {
                        ((AdWebView2) webView).tracker.trackDownload("", getRation().type + "", customAd.appName, customAd.promptInstall + "");
                    }
                } else {
                    // Without a confirmation the download starts at once, followed by the click
                    // count, the count service and onClose's repeat check.
                    ProUtilTool.downloadApp(customAd.promptInstall, customAd.link, customAd.appName, activity,
                            customAd.cpapkg, customAd.cpaiurl, customAd.cparurl, customAd.cpadurl, countUrlsList);
                    sendClickCount();
                    startCountService(getRation().type);
                    onClose();
                }
            } else {
                Configuration configuration = activity.getResources().getConfiguration();
                // The info dialog gets the orientation from the current configuration, not from
                // the horizontal field.
                boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
                new ShowInfoDialog(activity, customAd.iconLink, customAd.appName, customAd.appDes, customAd.imageUrlList,
                        customAd.link, customAd.promptInstall, customAd.cpapkg, customAd.cpaiurl, customAd.cparurl,
                        customAd.cpadurl, landscape, configCenter3.getPngSize(), new InfoDialogCallback(this),
                        countUrlsList).show();
                if (webView != null && webView instanceof AdWebView2) {
                    ((AdWebView2) webView).tracker.trackDownload("", getRation().type + "", customAd.appName, customAd.promptInstall + "");
                }
                // Here the count service starts as soon as the dialog is shown, before the user
                // acts in it.
                startCountService(getRation().type);
            }
        } else if (customAd.linkType == 1) {
            if (webView != null && webView instanceof AdWebView2) {
                ((AdWebView2) webView).tracker.setClickType(1);
            }
            // Link type 1 opens the in-app browser. The adapter is registered in both caches under
            // its toString() key, and ProWebView receives that key as "sendClickSingleton" so it
            // can find the adapter.
            AdClickCache.init();
            AdBrowserCache.init();
            String key = toString();
            try {
                AdClickCache.getAdapters().put(key, this);
                AdBrowserCache.getAdapters().put(key, this);
                Intent customIntent = new Intent(activity, ProWebView.class);
                Bundle bundle = new Bundle();
                bundle.putString("link", customAd.link);
                bundle.putString("sendClickSingleton", key);
                customIntent.putExtras(bundle);
                activity.startActivity(customIntent);

                sendClickCount();
            } catch (Exception ex) {
                // If starting ProWebView fails, only the browser-cache entry is removed, and the
                // link opens through AdLinkOpener with the click type switched to 2.
                AdBrowserCache.getAdapters().remove(key);
                if (webView != null && webView instanceof AdWebView2) {
                    ((AdWebView2) webView).tracker.setClickType(2);
                }

                AdLinkOpener.openLink(activity, countUrlsList , customAd.link);

                sendClickCount();
            }

        } else if (customAd.linkType == 7) {
            if (webView != null && webView instanceof AdWebView2) {
                ((AdWebView2) webView).tracker.setClickType(2);
            }
            sendClickCount();
            try {
                Uri uri = Uri.parse(customAd.link);
                // ":\\" in Java source is colon plus backslash. A link without it launches
                // replacementPackage's launch intent, and one with it is viewed as a URI.
                if (!customAd.link.contains(":\\")) {
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(replacementPackage);
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                L.w("AdsMOGO SDK", "onclick open activity err:" + e);
                Toast.makeText(activity, "打开应用失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (webView != null && webView instanceof AdWebView2) {
                ((AdWebView2) webView).tracker.setClickType(2);
            }
            Uri uri = Uri.parse(customAd.link);
            try {
                // Link type 3 dials the number, 4 and 5 view the link as video or audio, and
                // anything else goes to AdLinkOpener.
                if (customAd.linkType == 3) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } else if (customAd.linkType == 4) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "video/*");

                    activity.startActivity(intent);
                } else if (customAd.linkType == 5) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "audio/*");

                    activity.startActivity(intent);
                } else {
                    AdLinkOpener.openLink(activity, countUrlsList , customAd.link);
                }

                // Here the click counts only when the launch did not throw.
                sendClickCount();
            } catch (Exception e) {
                L.w("AdsMOGO SDK", "onclick open activity err:" + e);
            }
        }

        return true;
    }

    @Override
    public final void onLoad() {
        sendClickCount();
    }

    @Override
    public void changeCurrentActivity() {
        // A video ad is tied to the activity it was added to, so switching activity while a player
        // exists fails the request.
        if (videoPlayer != null) {
            sendInterstitialRequestResult(false);
        }
    }

    @Override
    public void clearCache() {
        // The web view's cache and content are cleared before the reference is dropped, and the
        // superclass clears its own state after that.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearView();
            webView = null;
        }
        if (videoPlayer != null) {
            videoPlayer = null;
        }
        super.clearCache();
    }


    @Override
    public Ration click() {
        return null;
    }

    @Override
    public void closeInterstitialAD() {
        // Both dialogs are closed when present. The rich-media view is notified first, and any
        // exception from that notice is ignored so the dismiss still happens.
        super.closeInterstitialAD();
        L.d("AdsMOGO SDK", "publicCustom closeInterstitialAD");
        if (fullScreenDialog != null) {
            if (webView instanceof AdWebView2) {
                ((AdWebView2) webView).tracker.trackClose();
            }
            fullScreenDialog.closeDialog();
        }
        if (overlayDialog != null) {
            if (webView != null) {
                try {
                    if (webView instanceof ProRMWebView) {
                        ((ProRMWebView) webView).onCloseFull();
                    }
                } catch (Exception ex) {
                }
            }
            overlayDialog.dismiss();
        }
    }

    @Override
    public final void onClose() {
    	// The repeat check needs a package name and is skipped for extended ads.
    	if(customAd==null || TextUtils.isEmpty(customAd.pn)){
    		return;
    	}
    	if(customAd.isExtend){
    		return;
    	}
    	
    	Activity activity = null;
        try {
            activity = ( (ProConfigInterface) (adsMogoConfigInterfaceReference.get() )).getActivityReference().get();
        } catch (Exception ex) {
        }
    	if (activity != null) {
			// The boolean from RepeatCheck is not used here; only the call's own effect matters.
			RepeatCheck.isAppRepeated(activity, customAd.pn);
		}
    }

    public final void sendRequestSuccess() {
        sendInterstitialRequestResult(true);
    }

    public final void sendCloseResult() {
        // Reports the ad as closed, with false passed to the superclass.
        sendInterstitialCloseed(false);
    }

    @Override
    public void finish() {
        // Dropping both listeners means later results and closes from this adapter reach no one.
        adsMogoCoreListener = null;
        adsMogoInterstitialCloseedListener = null;
        L.e("AdsMOGO SDK", "Ad Finished");
    }

    /**
     * Loads each handshake script into the web view as a javascript: URL, then builds and loads
     * the main handshake with impression and click URLs, size, ids and launch type.
     */
    public final void sendHandshakeJs() {
        if (webView != null) {
            // Scripts run in list order, before the main handshake built below.
            for (int i = 0; i < jsList.size(); i++) {
                String js = "javascript:" + (String) jsList.get(i);
                webView.loadUrl(js);
            }
            String adType = "";
            // The supported-type string depends on the activity cached in handle(): "24,25" when
            // extra types are supported, otherwise "25".
            if(ProUtil.supportsExtraAdType(currentActivity)){
            	adType = "24,25";
            }else{
            	adType = "25";
            }
            JSONArray imps = new JSONArray();
            try {
                // Empty or missing URL lists leave the JSON arrays empty; exceptions are swallowed
                // so the handshake still goes out.
                if (customAd != null && customAd.impUrls.size() > 0) {
                    ArrayList list = customAd.impUrls;
                    for (int i = 0; i < list.size(); i++) {
                        imps.put(list.get(i));
                    }
                }
            } catch (Exception ex) {
            }

            JSONArray clks = new JSONArray();
            try {
                if (customAd != null && customAd.clickUrls.size() > 0) {
                    ArrayList list = customAd.clickUrls;
                    for (int i = 0; i < list.size(); i++) {
                        clks.put(list.get(i));
                    }
                }
            } catch (Exception ex) {
            }

            // Doubles turned into strings keep a fraction, e.g. 640.0 gives "640.0".
            String width = screenWidthPx + "";
            String height = bannerHeightPx + "";
            String svr_id = "";
            if(customAd==null||TextUtils.isEmpty(customAd.cid)){
            	svr_id = "";
            }else{
            	svr_id = customAd.cid;
            }
            String launch_type = "0";
            // Launch type "3" is sent only for link type 2 with launch type 1, and "0" for
            // everything else.
            if(customAd.linkType==0x02&&customAd.launchType==1){
            	launch_type = "3";
            }
            // Request, impression and click endpoints share one host and a fixed {0} to {9}
            // placeholder layout, differing only in the path segment.
            final String insReq = "http://ins." + ProRequestDomain.getSecondDomain() + ProRequestDomain.getThirdDomain() + "/ins/req/{0}/{1}/{2}/{3}/{4}/{5}?mac={6}&imei={7}&androidid={8}{9}";
            final String insImp = "http://ins." + ProRequestDomain.getSecondDomain() + ProRequestDomain.getThirdDomain() + "/ins/imp/{0}/{1}/{2}/{3}/{4}/{5}?mac={6}&imei={7}&androidid={8}{9}";
            final String insClk = "http://ins." + ProRequestDomain.getSecondDomain() + ProRequestDomain.getThirdDomain() + "/ins/clk/{0}/{1}/{2}/{3}/{4}/{5}?mac={6}&imei={7}&androidid={8}{9}";
            
            // The current ad's key "cid|type" (e.g. "12|27") is added only for serialization and
            // removed right after, so the shared map is left as it was.
            HashMap oneinteractiveRib=RIBInterstitialCount.getNidAndType();
            if(oneinteractiveRib==null){
            	oneinteractiveRib = new HashMap();
            }
            oneinteractiveRib.put(svr_id+"|"+getRation().type, svr_id+"|"+getRation().type);
            String oneinteractivestr = ProUtil.mapToString(oneinteractiveRib);
            oneinteractiveRib.remove(svr_id+"|"+getRation().type);
            
            // The context is re-read through the weak reference, not taken from currentActivity.
            final String handshakeJs = ProUtil.buildHandshakeJs(
            		(Context) ((ProConfigInterface) adsMogoConfigInterfaceReference.get()).getActivityReference().get(),
            		adType,
            		6,
            		insReq,
            		insImp,
            		insClk,
            		"", 
            		oneinteractivestr, 
            		getRation().type+"",
            		getRation().nid,
            		((ProConfigInterface) adsMogoConfigInterfaceReference.get()).getProConfigCenter().getAppid(),
            		((ProConfigInterface) adsMogoConfigInterfaceReference.get()).getProConfigCenter().getCountryCode(), 
            		imps, 
            		clks, 
            		width, 
            		height,
            		launch_type);
            L.e("AdsMOGO SDK", "握手JS   " + handshakeJs);
            webView.loadUrl(handshakeJs);
        } else {
            L.d("AdsMOGO SDK", "记载JS，握手时webview为null");
        }
    }

    /**
     * Entry point: each missing piece returns silently, without reporting a result.
     */
    @Override
    public void handle() {
        configInterface3 = (ProConfigInterface) (adsMogoConfigInterfaceReference.get());
        if (configInterface3 == null) {
            return;
        }
        WeakReference activityReference3 = configInterface3.getActivityReference();
        if (activityReference3 == null) {
            return;
        }
        currentActivity = (Activity) activityReference3.get();
        // A finishing activity cannot host the dialog, so no request starts.
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        handled = true;
        if (configInterface3.getScheduler() == null) {
            return;
        }
        configCenter3 = configInterface3.getProConfigCenter();
        if (configCenter3 == null) {
            return;
        }
        try {
        	// extra.ach sets the close delay and extra.ib the show interval. A missing extra keeps
        	// the defaults, while an exception fails the request.
        	Extra extra = configCenter3.adsMogoConfigDataList.getCurConfigData().getExtra();
            if (extra != null) {
                closeDelay = extra.ach;
                showInterval = extra.ib;
            } else {
                L.e("AdsMOGO SDK", " publicCustom extra is null");
            }
        } catch (Exception ex) {
            L.e("AdsMOGO SDK", "publicCustom extra is null:" + ex);
            sendInterstitialRequestResult(false);
            return;
        }
        // The timeout is TIMEOUT_TIME plus 8000, longer than the HTTP timeout alone, so it covers
        // the fetch plus loading.
        startTimer(TIMEOUT_TIME + 8000);
        density = ProScreenCalc.getDensity(currentActivity);
        // The handshake size is a 320 by 50 area converted with the screen density.
        screenWidthPx = ProScreenCalc.convertToScreenPixels(
                320, density);
        bannerHeightPx = ProScreenCalc.convertToScreenPixels(
                50, density);
        boolean isShutdown = false;
        try {
            // The request work runs off the UI thread; only a failure to start that thread is
            // reported here.
            new Thread(new SchedulerTask(this)).start();
        } catch (Exception ex) {
            ex.printStackTrace();
            L.e("AdsMOGO SDK", "scheduler.schedule err:" + ex);
            isShutdown = true;
        }
        if (isShutdown) {
            L.e("AdsMOGO SDK", "isShutdown");
            sendInterstitialRequestResult(false);
        }
    }

    @Override
    public void mogoBrowserClose() {
        // These browser callbacks only forward to the tracker, and they do so only for an
        // AdWebView2.
        if (webView != null && webView instanceof AdWebView2) {
            ((AdWebView2) webView).tracker.onBrowserClose();
        }
    }

    @Override
    public void mogoBrowserFinish() {
        if (webView != null && webView instanceof AdWebView2) {
            ((AdWebView2) webView).tracker.onBrowserFinish();
        }
    }

    @Override
    public void mogoBrowserJump() {
        if (webView != null && webView instanceof AdWebView2) {
            ((AdWebView2) webView).tracker.onBrowserJump();
        }
    }

    @Override
    public boolean onClickCloseButton() {
        // The local handled shadows the field. Without a core the close button is reported as
        // unhandled.
        boolean handled = false;
        ProInterstitialCore core = ((ProInterstitialCore) adsMogoInterstitialCoreReference.get());
        if (core != null) {
            handled = core.handleCloseButton();
        }
        return handled;
    }

    @Override
    public void onInterstitialVideoEndSendResult() {
        super.onInterstitialVideoEndSendResult();
        L.e("AdsMOGO SDK", "onInterstitialVideoEndSendResult");
        // The play-end listener is one-shot: it is nulled after its first call.
        if (adsMogoCorePlayEndListener != null) {
            adsMogoCorePlayEndListener.playEnd();
            adsMogoCorePlayEndListener = null;
        }
    }

    @Override
    public boolean onInterstitialVideoSendClick() {
        // A click on the video goes through the same routing as a click on the web view.
        boolean scale = handleClick();
        return scale;
    }

    @Override
    public void onInterstitialVideoSendCloseed() {
        L.e("AdsMOGO SDK", "onInterstitialVideoSendCloseed");
        sendInterstitialCloseed(false);
    }

    @Override
    public void onInterstitialVideoSendResult(boolean success) {
        L.e("AdsMOGO SDK", "onInterstitialVideoSendResult  " + success);
        // On failure the adapter also leaves InterstitialCacheManager under the toString() key
        // that showInterstitialAd registered.
        if (success) {
            sendInterstitialShowSucceed();
        } else {
            sendInterstitialRequestResult(false);
            InterstitialCacheManager.init();
            try {
                InterstitialCacheManager.getAdapters().remove(toString());
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void openMogoBrowser() {
        if (webView != null && webView instanceof AdWebView2) {
            ((AdWebView2) webView).tracker.onBrowserOpen();
        }
    }

    @Override
    public void requestTimeOut() {
        L.e("AdsMOGO SDK", "html img load time out");
        sendInterstitialRequestResult(false);
    }

    @Override
    public void sendAdapterCancel() {
        if (webView != null && webView instanceof AdWebView2) {
            ((AdWebView2) webView).tracker.trackCancel();
        }
    }

    @Override
    public void sendAdapterIswait(boolean request) {
        super.sendAdapterIswait(request);
        if (webView != null && webView instanceof AdWebView2) {
            ((AdWebView2) webView).tracker.setWaiting(request);
        }
    }

    @Override
    protected void sendInterstitialRequestResult(boolean success) {
        // The result is stored and the timer stopped first, so a late timeout cannot report again.
        setRequestSucceed(success);
        shoutdownTimer();

        if (success && webView != null && webView instanceof AdWebView2) {
            ((AdWebView2) webView).tracker.trackRequestSuccess(webView, "", getRation().type + "");
        }
        // The listener is consumed after the first report, so repeated calls do not notify twice.
        if (adsMogoCoreListener != null) {
            if (RIBInterstitialCount != null) {
            	String svr_id = "";
            	if(customAd==null||TextUtils.isEmpty(customAd.cid)){
            		svr_id = "";
            	}else{
            		svr_id = customAd.cid;
            	}
                // This records the key "cid_type", e.g. "12_27", which stays in the map and so
                // appears in later handshake strings.
                RIBInterstitialCount.getNidAndType().put(svr_id+"_" + getRation().type, svr_id+"_" + getRation().type);
            }
            if (!success) {
                adsMogoCoreListener.requestAdFail(null);
            } else {
                // Success is passed on only for ad types 128 and 8, and then starts the stale
                // timer.
                if (configCenter3.getAdType() == 128 ||
                        configCenter3.getAdType() == 8) {
                    adsMogoCoreListener.requestAdSuccess(null, getRation().type);
                    startStaleDatedTimer();
                }
            }
            adsMogoCoreListener = null;
        } else if (!success && configCenter3.getAdType() == 8) {
            sendInterstitialCloseed(false);
        }
    }

    @Override
    protected void sendInterstitialShowSucceed() {
        // Each view type is told about the show: AdWebView2 logs it, and ProRMWebView switches to
        // full mode with its exceptions ignored.
        super.sendInterstitialShowSucceed();
        if (webView != null) {
            if (webView instanceof AdWebView2) {
                ((AdWebView2) webView).tracker.trackShow();
            }
            try {
                if (webView instanceof ProRMWebView) {
                    ((ProRMWebView) webView).onShowFull();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows the prepared ad as a confirmation dialog, a video screen in ProWebView, a rich-media
     * overlay or a sized full-screen dialog.
     */
    @Override
    public void showInterstitialAd() {
    	Activity activity = null;
        try {
            activity = ((ProConfigInterface) (adsMogoConfigInterfaceReference.get())).getActivityReference().get();
        } catch (Exception ex) {
        }
    	if (activity == null ||activity.isFinishing()) {
			return;
		}
        // The superclass runs only after the activity check passes.
        super.showInterstitialAd();
        
        if(customAd.isDialog){
        	confirmDialogHelper.showDialog(activity, 
        			customAd.title,
        			customAd.logo_h, 
        			customAd.logo_l, 
        			customAd.desc, 
        			customAd.confirm, 
        			customAd.cancel);
        }else {
        	
        	// Video resources open ProWebView with S2sVideoSettings. The adapter is cached under
        	// its toString() key, which travels as "adsMogoInterstitialSendCount".
        	if (customAd.ad_res_type == 8) {
        		if (activity.isFinishing()) {
        			return;
        		}
        		InterstitialCacheManager.init();
        		String index = toString();
        		try {
        			S2sVideoSettings s2s = new S2sVideoSettings();
        			s2s.setVideoUrl(customAd.ad_res_url);
        			s2s.setVideoClosable(customAd.ad_res_closable);
        			s2s.setVideoExt(customAd.ad_res_ext);
        			InterstitialCacheManager.getAdapters().put(index, this);
        			Intent s2sIntent = new Intent(activity, ProWebView.class);
        			Bundle sb = new Bundle();
        			sb.putSerializable("s2s", s2s);
        			sb.putBoolean("isItl", true);
        			sb.putString("adsMogoInterstitialSendCount", index);
        			s2sIntent.putExtras(sb);
        			activity.startActivity(s2sIntent);
        		} catch (Exception ex) {
        			// If the activity cannot start, the cache entry is removed and the request
        			// fails.
        			InterstitialCacheManager.getAdapters().remove(index);
        			Log.e("AdsMOGO SDK", "You havn't register ProWebView at AndroidManifest");
        			sendInterstitialRequestResult(false);
        		}
        	} else if (webView != null && customAd != null) {
        		if (richMedia) {
        			// The close button stays unless the rich-media content asks for its own close;
        			// a failing query keeps the button.
        			boolean hadCloseButton = true;
        			try {
        				if (((ProRMWebView) webView).getUseCustomClose()) {
        					hadCloseButton = false;
        				}
        			} catch (Exception ex) {
        			}
        			if (customAd.ach != 0) {
        				// The ad's close delay is in seconds and becomes milliseconds, e.g. 5
        				// becomes 5000.
        				closeDelay = customAd.ach * 1000;
        			}
        			overlayDialog = new FloatingVideoView(activity);
        			overlayDialog.setAdapter(this);
        			overlayDialog.setContent(webView, hadCloseButton);
        			overlayDialog.show();
        			sendInterstitialShowSucceed();
        		} else {
        			int[] screenSize = ProScreenCalc.getWidthAndHeight(activity);
        			// An unreadable screen size fails the request.
        			if (screenSize != null && screenSize.length >= 2) {
        				boolean isSmall = true;
        				// Ad size "6" selects the large layout; every other size is the small
        				// full-screen layout.
        				if (customAd.ad_size.equals("6")) {
        					isSmall = false;
        				} else {
        					isSmall = true;
        				}
        				fullScreenDialog = new ShowFullScreenDialog(activity, isSmall, closeDelay, showInterval);
        				fullScreenDialog.setProAdapter(this);
        				// The small layout scales a 640 by 1136 design to cover the screen, using
        				// the larger of the two scale factors so that no edge is left blank.
        				if (isSmall) {
        					double ratio;
        					// For 800 by 1280, 800/640 = 1.25 beats 1280/1136 ≈ 1.127, so the
        					// ratio is 1.25.
        					if (screenSize[0] / 640.f >= screenSize[1] / 1136.f) {
        						ratio = screenSize[0] / 640.f;
        					} else {
        						ratio = screenSize[1] / 1136.f;
        					}
        					int bigWidth = (int) (640.0 * ratio);
        					int bigHeight = (int) (1136.0 * ratio);
        					// In that example the design grows to 800 by 1420, so offsetWidth is 0
        					// and offsetHeight is 140.
        					int offsetWidth = (int) (bigWidth - screenSize[0]);
        					int offsetHeight = (int) (bigHeight - screenSize[1]);
        					if (horizontal) {
        						int horizontalPadding = 0;
        						int verticalPadding = 0;
        						// Only the larger overflow is split into padding, e.g. 140 gives a
        						// vertical padding of 70; with equal offsets both paddings stay 0.
        						if (offsetWidth > offsetHeight) {
        							horizontalPadding = offsetWidth / 2;
        						} else if (offsetHeight > offsetWidth) {
        							verticalPadding = offsetHeight / 2;
        						}
        						// Type 6 markup is shown at the raw screen size with no padding.
        						// In landscape the height is passed first, as in the other
        						// landscape calls.
        						if (customAd.type == 6) {
        							fullScreenDialog.showFullAdDialog(webView, true, screenSize[1], screenSize[0], 0, 0);
        							if (closeDelay != 0) {
        								fullScreenDialog.startThread();
        							}
        						} else {
        							// The landscape call swaps both the sizes and the paddings
        							// relative to the portrait call.
        							fullScreenDialog.showFullAdDialog(webView, true, bigHeight, bigWidth, verticalPadding, horizontalPadding);
        							if (closeDelay != 0) {
        								fullScreenDialog.startThread();
        							}
        						}
        					} else {
        						int horizontalPadding = 0;
        						int verticalPadding = 0;
        						if (offsetWidth > offsetHeight) {
        							horizontalPadding = offsetWidth / 2;
        						} else if (offsetHeight > offsetWidth) {
        							verticalPadding = offsetHeight / 2;
        						}
        						if (customAd.type == 6) {
        							fullScreenDialog.showFullAdDialog(webView, true, screenSize[0], screenSize[1], 0, 0);
        							if (closeDelay != 0) {
        								fullScreenDialog.startThread();
        							}
        						} else {
        							fullScreenDialog.showFullAdDialog(webView, true, bigWidth, bigHeight, horizontalPadding, verticalPadding);
        							if (closeDelay != 0) {
        								fullScreenDialog.startThread();
        							}
        						}
        					}
        				} else {
        					// The large layout fits the content inside 90% of the screen and then
        					// shrinks it by another 0.9.
        					if (horizontal) {
        						double ratio;
        						// Landscape uses the smaller of width/400 and height/780, each
        						// times 0.9. For 1280 by 720 the ratio is about 0.831, giving 700
        						// times 0.831 times 0.9 ≈ 523 by about 358.
        						if (screenSize[0] / 400.0f * 0.9f <= screenSize[1] / 780.0f * 0.9f) {
        							ratio = screenSize[0] / 400.0f * 0.9f;
        						} else {
        							ratio = screenSize[1] / 780.0f * 0.9f;
        						}
        						int width = (int) (700.0 * ratio * 0.9f);
        						int height = (int) (ratio * 480.0 * 0.9f);
        						fullScreenDialog.showFullAdDialog(webView, true, width, height);
        						if (closeDelay != 0) {
        							fullScreenDialog.startThread();
        						}
        					} else {
        						double ratio;
        						// Portrait uses the smaller of width/480 and height/700, each
        						// times 0.9. For 720 by 1280 the ratio is 1.35, giving about 583
        						// by 850.
        						if (screenSize[0] / 480.0f * 0.9f <= screenSize[1] / 700.0f * 0.9f) {
        							ratio = screenSize[0] / 480.0f * 0.9f;
        						} else {
        							ratio = screenSize[1] / 700.0f * 0.9f;
        						}
        						int width = (int) (ratio * 480.0 * 0.9f);
        						int height = (int) (ratio * 700.0 * 0.9f);
        						fullScreenDialog.showFullAdDialog(webView, true, width, height);
        						if (closeDelay != 0) {
        							fullScreenDialog.startThread();
        						}
        					}
        				}
        				// Show success is reported right after the dialog opens, whichever layout
        				// was used.
        				sendInterstitialShowSucceed();
        			} else {
        				sendInterstitialRequestResult(false);
        			}
        		}
        	}
        }
    }

    @Override
    public void startVideo() {
        // Starts playback once a player and label exist, reports the show, starts the stale timer
        // and reveals the label.
        super.startVideo();
        if (videoPlayer != null && videoLabel != null && !videoStarted) {
            videoStarted = true;
            new StaleDatedTimerTask(this).start();
            videoPlayer.start();
            sendInterstitialShowSucceed();
            videoLabel.setVisibility(View.VISIBLE);
        }
    }
}
