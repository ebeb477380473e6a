/*
 * Requests one banner ad over HTTP from a fixed ad server, then drives showing it, handling its
 * click and reporting the outcome to the core listener. handle() runs on the caller's thread: it
 * resolves the activity and config, starts the timeout, sizes the banner and reads the user agent,
 * then schedules a RequestRunnable. requestAd posts device parameters, and parseAdJson fills
 * adData; on success a ShowAdRunnable is posted to the config handler. handleClick performs the
 * ad's action and sends beacons. finishRequest reports once per request, and the static fields
 * carry the last ad's id and click state into the next request.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.av.ProWebView;
import ch.garmevio.battery.pro.controller.AdapterRegistry;
import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.controller.service.UpdateService;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.AXdXwXo;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.GetUserInfo;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AXdXwXoApiAdapter extends ProAdapter {
    /**
     * These three static fields are shared by every adapter instance and sent together as the
     * "ads" parameter, joined by "|". For example, after a successful ad "A7" that was clicked,
     * the next request sends "A7|1|1"; with no history it sends "||". requestAd clears all three
     * after reading them.
     */
    static String lastAdId = "";
    static String lastAdFlag = "";
    static String clickFlag = "";


    WebView webView;
    String userAgent;
    /**
     * density, adWidth and adHeight are computed in handle() and are the size passed to
     * requestAdSuccess.
     */
    private double density;
    private int adHeight;
    private int adWidth;
    /**
     * Holds a WebView only long enough to read its default user agent string, then is set back to
     * null.
     */
    private WebView userAgentWebView;
    ProConfigInterface configInterface;
    Activity activity;
    ProConfigCenter configCenter;
    /**
     * Filled by parseAdJson, and set back to null if any required key is missing; requestAd and
     * handleClick both test it for null.
     */
    AXdXwXo adData;


    public AXdXwXoApiAdapter(ProConfigInterface configInterface, Ration ration) {
        super(configInterface, ration);
        L.i("AdsMOGO SDK", "Create AXdXwXoApiAdapter");
    }

    /**
     * The core comes from a weak reference, so the click is counted only while the core object is
     * still reachable.
     */
    final void reportClick() {
        ProCore proCore = (ProCore) adsMogoCoreReference.get();
        if (proCore != null) {
            proCore.countClick(this.getRation());
        }
    }

    // Posts the device parameters to the ad server and parses the returned ad
    static void requestAd(AXdXwXoApiAdapter adapter, String pid) {
        // Both timeouts use TIMEOUT_TIME. handle() arms the request timer at TIMEOUT_TIME plus
        // 8000, so the request timer fires later than these socket limits.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
        HttpClient httpClient = new DefaultHttpClient(httpParams);
        if (TextUtils.isEmpty("http://a-ad.adwo.com:18080/adserver")) {
            L.w("AdsMOGO SDK", "axdxwxo request Fail at URl is null");
            adapter.finishRequest(false, null);
            return;
        }
        HttpPost httpPost = new HttpPost("http://a-ad.adwo.com:18080/adserver");
        try {
            ArrayList<BasicNameValuePair> params = null;
            // Device parameters are gathered only when an activity is present, because most
            // lookups need it as a context.
            if (adapter.activity != null) {
                params = new ArrayList<>();
                String ipAddress = GetUserInfo.getIpAddress();
                String imei = GetUserInfo.getImei(adapter.activity);
                String androidId = GetUserInfo.getAndroidId(adapter.activity);
                double screenDensity = ProScreenCalc.getDensity(adapter.activity);
                String sdCardFlag = GetUserInfo.IsCanUseSdCard() ? "1" : "0";
                // The net flag is "1" only when getNetworkType returns "2"; any other value sends
                // "0".
                String networkFlag = GetUserInfo.getNetworkType(adapter.activity).equals("2") ? "1" : "0";
                String osVersion = Build.VERSION.RELEASE;
                String manufacturer = encodeUtf8(Build.MANUFACTURER);
                String model = encodeUtf8(Build.MODEL);
                String mccMnc = GetUserInfo.getMccInfo(adapter.activity) + "_" + GetUserInfo.getMncInfo(adapter.activity);
                String languageCountry = GetUserInfo.getLanguageCountry();
                String latitudeAndlongitude = adapter.configCenter.getLatitudeAndlongitude();
                String os = encodeUtf8("android");
                params.add(new BasicNameValuePair("pid", pid));
                params.add(new BasicNameValuePair("pit", "6"));
                params.add(new BasicNameValuePair("muip", ipAddress));
                params.add(new BasicNameValuePair("muid", imei));
                params.add(new BasicNameValuePair("aid", androidId));
                params.add(new BasicNameValuePair("s", "" + screenDensity));
                params.add(new BasicNameValuePair("ua", adapter.userAgent));
                params.add(new BasicNameValuePair("sd", sdCardFlag));
                params.add(new BasicNameValuePair("net", networkFlag));
                params.add(new BasicNameValuePair("osv", osVersion));
                params.add(new BasicNameValuePair("manu", manufacturer));
                params.add(new BasicNameValuePair("bn", model));
                params.add(new BasicNameValuePair("mcc_mnc", mccMnc));
                // The previous ad's id, shown flag and click flag are sent once and then reset, so
                // a later request that has no new ad or click reports empty fields.
                params.add(new BasicNameValuePair("ads", lastAdId + "|" + lastAdFlag + "|" + clickFlag));
                lastAdId = "";
                lastAdFlag = "";
                clickFlag = "";
                params.add(new BasicNameValuePair("l", languageCountry));
                params.add(new BasicNameValuePair("loc", latitudeAndlongitude));
                params.add(new BasicNameValuePair("os", os));
                int[] widthAndHeight = ProScreenCalc.getWidthAndHeight(adapter.activity);
                // Width and height are sent only when the helper returns at least two values.
                if (widthAndHeight.length > 1) {
                    String width = "" + widthAndHeight[0];
                    String height = "" + widthAndHeight[1];
                    params.add(new BasicNameValuePair("w", width));
                    params.add(new BasicNameValuePair("h", height));
                }
            }
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                String json = EntityUtils.toString(response.getEntity());
                if (TextUtils.isEmpty(json)) {
                    L.w("AdsMOGO SDK", "axdxwxo request Fail at json is null");
                    adapter.finishRequest(false, null);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String resultCode = jsonObject.getString("resultcode");
                        // Only resultcode "1" leads to parsing. Any other code, an empty body, bad
                        // JSON or a non-200 status ends the request as failed.
                        if (resultCode.equals("1")) {
                            adapter.parseAdJson(jsonObject.getJSONObject("ad"));
                        } else {
                            L.e("AdsMOGO SDK", "axdxwxo fail at:" + resultCode);
                            adapter.finishRequest(false, null);
                        }
                    } catch (JSONException e) {
                        L.w("AdsMOGO SDK", "axdxwxo analysis json Fail :" + e);
                        adapter.finishRequest(false, null);
                    }
                }
                // A non-null adData posts a ShowAdRunnable to the UI handler, and this method does
                // not call finishRequest on that path. After a parse failure, finishRequest may
                // already have run once; the second call returns early once the listener has been
                // cleared.
                if (adapter.adData != null) {
                    if (adapter.configInterface != null) {
                        Handler handler = adapter.configInterface.getHandler();
                        if (handler != null) {
                            handler.post(new ShowAdRunnable(adapter, (byte) 0));
                        }
                    }
                    return;
                }
                L.e("AdsMOGO SDK", "axdxwxo fail at axdxwxo is null");
                adapter.finishRequest(false, null);
                return;
            }
            L.w("AdsMOGO SDK",
                    "axdxwxo request Fail at StatusCode:" + response.getStatusLine().getStatusCode());
            adapter.finishRequest(false, null);
        } catch (Exception e) {
            L.w("AdsMOGO SDK", "axdxwxo request Fail :" + e);
            adapter.finishRequest(false, null);
        }
    }


    /**
     * Sends a GET to a tracking URL and ignores the response. Any failure, including a malformed
     * URL, is caught and only logged, so callers go on. It runs on the calling thread.
     */
    public static void loadUrl(String reportUrl) {
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_TIME);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_TIME);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            // HttpGet parses its string into a java.net.URI, which rejects raw "|" and spaces.
            // These two replacements make, for example, "a b|c" become "a+b%7Cc".
            reportUrl = reportUrl.replace("|", "%7C");
            reportUrl = reportUrl.replace(" ", "+");
            HttpGet httpGet = new HttpGet(reportUrl);
            httpClient.execute(httpGet);
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "axdxwxo load URL err:" + e);
        }
    }


    /**
     * Every listed key is read with a getter that throws JSONException when the key is absent. Any
     * missing field, or an array entry without "url", leaves adData null, and requestAd then
     * treats the result as a failure.
     */
    private void parseAdJson(JSONObject json) {
        try {
            adData = new AXdXwXo();
            adData.setActiontype(json.getString("actiontype"));
            adData.setAdclickinfo(json.getString("adclickinfo"));
            adData.setAdid(json.getString("adid"));
            adData.setAdtype(json.getString("adtype"));
            adData.setAdurl(json.getString("adurl"));
            adData.setChargeurl(json.getString("chargeurl"));

            JSONArray showbeaconurlArray = json.getJSONArray("showbeaconurl");

            // Each array element must be an object with a "url" string; the URLs are copied in
            // order.
            String[] showbeaconurl = new String[showbeaconurlArray.length()];
            for (int i = 0; i < showbeaconurlArray.length(); i++) {
                showbeaconurl[i] = showbeaconurlArray.getJSONObject(i).getString("url");
            }
            adData.setShowbeaconurl(showbeaconurl);

            // The beacon array is also read from the "showbeaconurl" key, so both arrays hold the
            // same URLs.
            JSONArray beaconurlArray = json.getJSONArray("showbeaconurl");
            String[] beaconurl = new String[beaconurlArray.length()];
            for (int i = 0; i < beaconurlArray.length(); i++) {
                beaconurl[i] = beaconurlArray.getJSONObject(i).getString("url");
            }
            adData.setBeaconurl(beaconurl);
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "axdxwxo analysisAdsJson err :" + e);
            adData = null;
        }
    }

    // Performs the click action of the current ad and sends its beacons
    static void handleClick(AXdXwXoApiAdapter adapter) {
        if (adapter.activity == null) {
            L.e("AdsMOGO SDK", "axdxwxo click activity is null");
            return;
        }
        if (adapter.adData == null) {
            L.e("AdsMOGO SDK", "axdxwxo click axdxwxo is null");
            return;
        }
        // The charge URL is requested before the action type is checked, so it is sent even when
        // the click ends early for an empty action type.
        String chargeurl = adapter.adData.getChargeurl();
        if (!TextUtils.isEmpty(chargeurl)) {
            loadUrl(chargeurl);
        }
        String actiontype = adapter.adData.getActiontype();
        if (TextUtils.isEmpty(actiontype)) {
            L.e("AdsMOGO SDK", "axdxwxo click actiontype is null");
            return;
        }
        String adclickinfo = adapter.adData.getAdclickinfo();
        // clickFlag is set before any action runs, so the next request reports the click even if
        // the action that follows fails.
        clickFlag = "1";
        if (!TextUtils.isEmpty(adclickinfo)) {
            // Type "1" opens the link in ProWebView and registers the adapter under its toString()
            // key, so that screen can look the adapter up. On this path reportClick is not called
            // here; onPageComplete is where this class counts it. If starting the screen throws,
            // the key is removed, the link goes to a VIEW intent and the click is counted at once.
            if (actiontype.equals("1")) {
                AdapterRegistry.getInstance();
                String key = adapter.toString();
                try {
                    AdapterRegistry.getAdapters().put(key, adapter);
                    Intent intent = new Intent(adapter.activity, ProWebView.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("link", adclickinfo);
                    bundle.putString("sendClickSingleton", key);
                    intent.putExtras(bundle);
                    adapter.activity.startActivity(intent);
                } catch (Exception e) {
                    AdapterRegistry.getAdapters().remove(key);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(adclickinfo));
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                }
            } else if (actiontype.equals("3")) {
                // A link ending in ".apk", in any letter case, is handed to UpdateService as a
                // download. Other type "3" links follow the same web view path as type "1".
                if (adclickinfo.toLowerCase().endsWith(".apk")) {
                    try {
                        Intent intent = new Intent(adapter.activity, UpdateService.class);
                        intent.putExtra("mogo_title", "APK");
                        intent.putExtra("mogo_link", adclickinfo);
                        adapter.activity.startService(intent);
                        adapter.reportClick();
                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(adclickinfo));
                        adapter.activity.startActivity(intent);
                        adapter.reportClick();
                    }
                } else {
                    AdapterRegistry.getInstance();
                    String key = adapter.toString();
                    try {
                        AdapterRegistry.getAdapters().put(key, adapter);
                        Intent intent = new Intent(adapter.activity, ProWebView.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("link", adclickinfo);
                        bundle.putString("sendClickSingleton", key);
                        intent.putExtras(bundle);
                        adapter.activity.startActivity(intent);
                    } catch (Exception e) {
                        AdapterRegistry.getAdapters().remove(key);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(adclickinfo));
                        adapter.activity.startActivity(intent);
                        adapter.reportClick();
                    }
                }
            } else if (actiontype.equals("8")) {
                try {
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + adclickinfo));
                    intent.addFlags(268435456);
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                } catch (Exception e) {
                    L.e("AdsMOGO SDK", "Can't call");
                }
            } else if (actiontype.equals("9")) {
                // For type "9", adclickinfo is "lat;lon|..." and only the first "|" part is used.
                // For example, "39.9;116.4|shop" opens "geo:39.9,116.4". With fewer than two
                // coordinates the method returns here, so no beacons are sent.
                String[] parts = adclickinfo.split("[|]");
                if (parts == null || parts.length <= 0) {
                    return;
                }
                String[] coordinates = parts[0].split(";");
                if (coordinates == null || coordinates.length < 2) {
                    return;
                }
                try {
                    Uri uri = Uri.parse("geo:" + coordinates[0] + "," + coordinates[1]);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                } catch (Exception e) {
                    L.e("AdsMOGO SDK", "Can't open map");
                }
            } else if (actiontype.equals("10")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.WEB_SEARCH");
                    intent.putExtra("query", adclickinfo);
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                } catch (Exception e) {
                    L.e("AdsMOGO SDK", "Can't search");
                }
            } else if (actiontype.equals("12")) {
                try {
                    // Type "12" expects "number|body", for example "123|hello". With fewer than
                    // two parts, nothing opens and no click is counted, but the beacons are still
                    // sent.
                    String[] parts = adclickinfo.split("[|]");
                    if (parts.length >= 2) {
                        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + parts[0]));
                        intent.putExtra("sms_body", parts[1]);
                        adapter.activity.startActivity(intent);
                        adapter.reportClick();
                    }
                } catch (Exception e) {
                    L.e("AdsMOGO SDK", "Cannot send a message");
                }
            } else if (actiontype.equals("13")) {
                // Type "13" expects "address|subject|body". With fewer than three parts the method
                // returns here, before the beacons are sent.
                String[] parts = adclickinfo.split("[|]");
                if (parts.length < 3) {
                    return;
                }
                try {
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setData(Uri.parse("mailto:" + parts[0]));
                    intent.putExtra("android.intent.extra.TEXT", parts[2]);
                    intent.putExtra("android.intent.extra.SUBJECT", parts[1]);
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                } catch (Exception e) {
                    L.e("AdsMOGO SDK", "Can't send email");
                }
            } else if (actiontype.equals("14")) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(adclickinfo));
                    intent.addFlags(268435456);
                    // setDataAndType replaces the data given to the constructor and adds the MIME
                    // type. Type "14" opens the link as video and type "15" as audio.
                    intent.setDataAndType(Uri.parse(adclickinfo), "video/*");
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                } catch (Exception e) {
                    L.w("AdsMOGO SDK", "onclick open activity err:" + e);
                }
            } else if (actiontype.equals("15")) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(adclickinfo));
                    intent.addFlags(268435456);
                    intent.setDataAndType(Uri.parse(adclickinfo), "audio/*");
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                } catch (Exception e) {
                    L.w("AdsMOGO SDK", "onclick open activity err:" + e);
                }
            }
        }
        // Beacons are sent for every action type that reaches this point, including unknown types
        // and an empty adclickinfo, which run no action at all.
        String[] beaconurl = adapter.adData.getBeaconurl();
        int length = beaconurl.length;
        new BeaconThread(adapter, length, beaconurl).start();
    }


    @Override
    public Ration click() {
        return null;
    }

    @Override
    public void clearCache() {
        // Clears the shown content and drops the reference.
        if (webView != null) {
            webView.clearView();
            webView = null;
        }
    }

    @Override
    public void finish() {

    }

    /**
     * Each lookup that finds null returns without calling finishRequest. Such an early return
     * reports nothing to the listener, and no timer has been started yet.
     */
    @Override
    public void handle() {
        configInterface = (ProConfigInterface) adsMogoConfigInterfaceReference.get();
        if (configInterface == null) {
            return;
        }
        WeakReference activityWeakReference = configInterface.getActivityReference();
        if (activityWeakReference == null) {
            return;
        }
        activity = (Activity) activityWeakReference.get();
        if (activity == null) {
            return;
        }
        TaskScheduler scheduler = configInterface.getScheduler();
        if (scheduler == null) {
            return;
        }

        configCenter = configInterface.getProConfigCenter();
        if (configCenter == null) {
            return;
        }
        int adType = configCenter.getAdType();
        // Only ad type 2 is supported here; any other type fails the request at once.
        if (adType != 2) {
            L.e("AdsMOGO SDK", "nonsupport type");
            finishRequest(false, null);
            return;
        }
        // The timer is started before the request is scheduled, so a stalled request still ends
        // through requestTimeOut.
        startTimer(TIMEOUT_TIME + 8000);

        density = ProScreenCalc.getDensity(activity);
        // The banner size is 320 by 50 units scaled through the screen density.
        adHeight = ProScreenCalc.convertToScreenPixels(50, density);
        adWidth = ProScreenCalc.convertToScreenPixels(320, density);

        userAgent = "";
        if (activity != null) {
            userAgentWebView = new WebView(activity);
            // The user agent is URL-encoded once here, then sent as the "ua" parameter, which is
            // form-encoded again with the other parameters.
            userAgent = userAgentWebView.getSettings().getUserAgentString();
            userAgent = encodeUtf8(userAgent);
            userAgentWebView = null;
        }
        Runnable runnable = new RequestRunnable(this, getRation());
        // When schedule returns true, the request is finished as failed at once.
        if (scheduler.schedule(runnable, 0L, TimeUnit.SECONDS) == true) {
            finishRequest(false, null);
        }
    }

    /**
     * The timer is shut down first, so it cannot fire after a result has been reported. Because
     * the listener is cleared at the end, each request reports at most once, and later calls such
     * as a late timeout do nothing. When the activity is gone or finishing, the method returns
     * before reporting, and the listener is left set.
     */
    final void finishRequest(boolean success, ViewGroup adView) {
        shoutdownTimer();
        if (activity == null || activity.isFinishing() == true) {
            return;
        }
        if (adsMogoCoreListener == null) {
            return;
        }
        if (success == false) {
            adsMogoCoreListener.requestAdFail(adView);
        } else {
            // On success the ad id is saved with shown flag "1", to be reported in the next
            // request's "ads" parameter.
            if (adData != null) {
                lastAdId = adData.getAdid();
                lastAdFlag = "1";
            }
            adsMogoCoreListener.requestAdSuccess(adView, 33, adWidth, adHeight);
        }
        adsMogoCoreListener = null;
    }

    @Override
    public void onPageComplete() {
        // This is the click count for the web view path in handleClick, which does not count it
        // when the screen opens.
        reportClick();
    }

    @Override
    public void requestTimeOut() {
        L.e("AdsMOGO SDK", "axdxwxo API time out");
        finishRequest(false, webView);
    }

    /**
     * Returns the input unchanged if encoding throws, though UTF-8 is always available on the Java
     * platform. URLEncoder turns spaces into "+", so "Galaxy S" becomes "Galaxy+S".
     */
    static String encodeUtf8(String key) {
        try {
            key = URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return key;
    }
}
