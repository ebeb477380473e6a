/*
 * Requests one banner ad from a remote ad server over HTTP, parses the JSON reply into an AXdXwXo
 * object, and then acts on taps on that ad. handle() runs first: it gathers the activity,
 * scheduler and config center, sizes the banner, reads the WebView user agent and schedules
 * TimeoutTask2. requestAd() posts device and screen details, calls parseAd(), and on success posts
 * ShowAdRunnable to the config handler. Every outcome goes through notifyResult(), which delivers
 * at most one result per adapter. handleClick() opens the target that matches the ad's action
 * type, calls the charge and beacon URLs, and records a click. Three static fields carry each ad's
 * id and its shown and clicked flags into the next request.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.av.FreeWebView;
import ch.garmevio.ledflashlight.free.controller.ClickSingleton;
import ch.garmevio.ledflashlight.free.controller.FreeCore;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.controller.service.UpdateService;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.AXdXwXo;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.GetUserInfo;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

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

/**
 * Mediation adapter for one ad source; its state is filled in by handle() and parseAd() and read
 * by the static request and click helpers.
 */
public class AXdXwXoApiAdapter extends FreeAdapter
{
    /**
     * The three pending fields are shared by every instance. notifyResult() sets the id and the
     * shown flag, handleClick() sets the clicked flag, and requestAd() sends them once and then
     * clears them.
     */
    static String pendingAdId = "";
    static String pendingShowFlag = "";
    static String pendingClickFlag = "";
    /**
     * Set in handle() from the config interface's weak reference; when it is null, requestAd()
     * sends no parameters and handleClick() returns early.
     */
    Activity activity;
    FreeConfigInterface configInterface;
    FreeConfigCenter configCenter;
    WebView webView;
    /**
     * Banner size in pixels, worked out in handle() from 320 by 50 and the screen density, and
     * passed to requestAdSuccess.
     */
    private int bannerWidth;
    private int bannerHeight;
    private double density;
    /**
     * Default WebView user agent, already URL-encoded by handle(), sent as the "ua" parameter.
     */
    String userAgent;
    private WebView tempWebView;
    /**
     * Ad parsed from the last reply; parseAd() sets it to null whenever a required JSON key is
     * missing.
     */
    AXdXwXo adData;

    public AXdXwXoApiAdapter(FreeConfigInterface ci, Ration r)
    {
        super(ci, r);
        L.i("AdsMOGO SDK", "Create AXdXwXoApiAdapter");
    }

    /**
     * The click count goes to the core through a weak reference; once the core has been collected,
     * nothing is counted and no error is raised.
     */
    final void reportClick()
    {
        FreeCore c = (FreeCore)adsMogoCoreReference.get();
        if(c != null)
        {
            c.countClick(getRation());
        }
    }

    // Sends the device parameters to the ad server and shows the returned ad on the UI thread
    static void requestAd(AXdXwXoApiAdapter adapter, String pid)
    {
        // The connect timeout and the socket read timeout both use TIMEOUT_TIME, so a slow server
        // ends in an exception and a failure result.
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_TIME);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_TIME);
        HttpClient client = new DefaultHttpClient(params);
        if(TextUtils.isEmpty("http://a-ad.adwo.com:18080/adserver"))
        {
            L.w("AdsMOGO SDK", "axdxwxo request Fail at URl is null");
            adapter.notifyResult(false, null);
            return;
        }
        HttpPost post = new HttpPost("http://a-ad.adwo.com:18080/adserver");
        ArrayList<BasicNameValuePair> list = null;
        if(adapter.activity != null)
        {
            list = new ArrayList<BasicNameValuePair>();
            String ipAddress = GetUserInfo.getIpAddress();
            String imei = GetUserInfo.getImei(adapter.activity);
            String androidId = GetUserInfo.getAndroidId(adapter.activity);
            double screenDensity = FreeScreenCalc.getDensity(adapter.activity);
            // Flags are sent as "1" or "0"; the network flag is "1" only when getNetworkType
            // returns "2".
            String sdCard = GetUserInfo.IsCanUseSdCard() ? "1" : "0";
            String net = GetUserInfo.getNetworkType(adapter.activity).equals("2") ? "1" : "0";
            String osVersion = Build.VERSION.RELEASE;
            // Manufacturer and model are percent-encoded here, before UrlEncodedFormEntity encodes
            // the whole form body.
            String manufacturer = urlEncode(Build.MANUFACTURER);
            String model = urlEncode(Build.MODEL);
            String mccMnc = GetUserInfo.getMccInfo(adapter.activity) + "_" + GetUserInfo.getMncInfo(adapter.activity);
            String languageCountry = GetUserInfo.getLanguageCountry();
            String latitudeAndlongitude = adapter.configCenter.getLatitudeAndlongitude();
            String os = urlEncode("android");
            list.add(new BasicNameValuePair("pid", pid));
            list.add(new BasicNameValuePair("pit", "6"));
            list.add(new BasicNameValuePair("muip", ipAddress));
            list.add(new BasicNameValuePair("muid", imei));
            list.add(new BasicNameValuePair("aid", androidId));
            // The density is sent as its decimal string, e.g. 1.5 becomes "1.5".
            list.add(new BasicNameValuePair("s", "" + screenDensity));
            list.add(new BasicNameValuePair("ua", adapter.userAgent));
            list.add(new BasicNameValuePair("sd", sdCard));
            list.add(new BasicNameValuePair("net", net));
            list.add(new BasicNameValuePair("osv", osVersion));
            list.add(new BasicNameValuePair("manu", manufacturer));
            list.add(new BasicNameValuePair("bn", model));
            list.add(new BasicNameValuePair("mcc_mnc", mccMnc));
            // report of the previous ad: id, shown, clicked
            list.add(new BasicNameValuePair("ads", pendingAdId + "|" + pendingShowFlag + "|" + pendingClickFlag));
            // Clearing straight after use makes each report go out once. With nothing pending, the
            // next request sends "||"; after ad "A7" was shown and clicked, it sends "A7|1|1".
            pendingAdId = "";
            pendingShowFlag = "";
            pendingClickFlag = "";
            list.add(new BasicNameValuePair("l", languageCountry));
            list.add(new BasicNameValuePair("loc", latitudeAndlongitude));
            list.add(new BasicNameValuePair("os", os));
            // Width and height are added only when the helper returns at least two values.
            int[] widthAndHeight = FreeScreenCalc.getWidthAndHeight(adapter.activity);
            if(widthAndHeight.length > 1)
            {
                String width = "" + widthAndHeight[0];
                String height = "" + widthAndHeight[1];
                list.add(new BasicNameValuePair("w", width));
                list.add(new BasicNameValuePair("h", height));
            }
        }
        try
        {
            post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            // Blocks the calling thread until the server answers or a timeout throws.
            HttpResponse response = client.execute(post);
            if(response.getStatusLine().getStatusCode() == 200)
            {
                String json = EntityUtils.toString(response.getEntity());
                if(TextUtils.isEmpty(json))
                {
                    L.w("AdsMOGO SDK", "axdxwxo request Fail at json is null");
                    adapter.notifyResult(false, null);
                }else {
                    try
                    {
                        JSONObject object = new JSONObject(json);
                        String resultCode = object.getString("resultcode");
                        // Only the result code "1" counts as success; any other code is logged and
                        // reported as a failure.
                        if(resultCode.equals("1"))
                        {
                            // On any missing key, parseAd() leaves adData null, so the check below
                            // turns that into a failure.
                            adapter.parseAd(object.getJSONObject("ad"));
                        }else {
                            L.e("AdsMOGO SDK", "axdxwxo fail at:" + resultCode);
                            adapter.notifyResult(false, null);
                        }
                    }catch(JSONException e) {
                        L.w("AdsMOGO SDK", "axdxwxo analysis json Fail :" + e);
                        adapter.notifyResult(false, null);
                    }
                }
                // This check also runs after the failure branches above. A second notifyResult()
                // call there reaches no listener, because the first call has already cleared it.
                if(adapter.adData != null)
                {
                    if(adapter.configInterface != null)
                    {
                        Handler handler = adapter.configInterface.getHandler();
                        if(handler != null)
                        {
                            // Showing the ad is posted to the config handler rather than run here,
                            // so the view work runs on that handler's thread.
                            handler.post(new ShowAdRunnable(adapter, (byte) 0));
                        }
                    }
                    return;
                }
                L.e("AdsMOGO SDK", "axdxwxo fail at axdxwxo is null");
                adapter.notifyResult(false, null);
                return;
            }
            L.w("AdsMOGO SDK", "axdxwxo request Fail at StatusCode:" + response.getStatusLine().getStatusCode());
            adapter.notifyResult(false, null);
        }catch(Exception e) {
            L.w("AdsMOGO SDK", "axdxwxo request Fail :" + e);
            adapter.notifyResult(false, null);
        }
    }

    /**
     * Sends a GET to the URL and ignores the reply; errors are only logged. It runs on the
     * caller's thread.
     */
    public static void loadUrl(String url)
    {
        try
        {
            BasicHttpParams params = new BasicHttpParams();
            int timeoutConnection = TIMEOUT_TIME;
            HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
            int timeoutSocket = TIMEOUT_TIME;
            HttpConnectionParams.setSoTimeout(params, timeoutSocket);
            HttpClient t = new DefaultHttpClient(params);
            // HttpGet parses its string as a URI, which rejects '|' and spaces, so they are
            // escaped first: "a|b c" becomes "a%7Cb+c".
            HttpGet hGet = new HttpGet(url.replace("|", "%7C").replace(" ", "+"));
            t.execute(hGet);
        }catch(Exception e) {
            L.e("AdsMOGO SDK", "axdxwxo load URL err:"+e);
        }
    }

    /**
     * adData is assigned before its fields are set, so the catch must reset it. Any missing key,
     * or a beacon entry without "url", leaves adData null rather than half-filled.
     */
    private void parseAd(JSONObject s)
    {
        AXdXwXo object;
        JSONArray array;
        int i2;
        try
        {
            object = new AXdXwXo();
            this.adData = object;
            object.setActiontype(s.getString("actiontype"));
            object.setAdclickinfo(s.getString("adclickinfo"));
            object.setAdid(s.getString("adid"));
            object.setAdtype(s.getString("adtype"));
            object.setAdurl(s.getString("adurl"));
            object.setChargeurl(s.getString("chargeurl"));
            // Each element of the array must be an object with a "url" string; those strings are
            // copied in order.
            array = s.getJSONArray("showbeaconurl");
            i2 = array.length();
            String[] showbeaconurl = new String[i2];
            for(int i = 0; i<i2; i++)
            {
                showbeaconurl[i] = array.getJSONObject(i).getString("url");
            }
            object.setShowbeaconurl(showbeaconurl);
            array = s.getJSONArray("showbeaconurl");
            int beaconCount = array.length();
            String[] beaconurl = new String[beaconCount];
            for(int beaconIndex =0 ; beaconIndex<beaconCount; beaconIndex++)
            {
                beaconurl[beaconIndex] = array.getJSONObject(beaconIndex).getString("url");
            }
            object.setBeaconurl(beaconurl);
        }catch (Exception e) {
            this.adData = null;
            L.e("AdsMOGO SDK", "axdxwxo analysisAdsJson err :"+e);
        }
    }

    /**
     * The timer is stopped first, so a timeout cannot fire after a result. Nothing is delivered
     * when the activity is gone or finishing. The listener is set to null after use, so each
     * adapter reports success or failure at most once.
     */
    final void notifyResult(boolean b, ViewGroup view)
    {
        this.shoutdownTimer();
        if(activity != null)
        {
            if(!activity.isFinishing())
            {
                if(adsMogoCoreListener != null)
                {
                    if(!b)
                    {
                        adsMogoCoreListener.requestAdFail(view);
                    }else {
                        // A success with a parsed ad queues its id and the shown flag for the next
                        // request's "ads" report.
                        if(this.adData != null){
                            pendingAdId = this.adData.getAdid();
                            pendingShowFlag = "1";
                        }
                        adsMogoCoreListener.requestAdSuccess(view, 33, bannerWidth, bannerHeight);
                    }
                    adsMogoCoreListener = null;
                }
            }
        }
    }

    /**
     * If UTF-8 encoding is unsupported, the string is returned unencoded.
     */
    static String urlEncode(String s){
        try{
            s = URLEncoder.encode(s,"utf-8");
        }catch(UnsupportedEncodingException e){
            // the unencoded value is returned
        }
        return s;
    }

    // Opens the ad's target according to its action type and fires the beacons
    static void handleClick(AXdXwXoApiAdapter adapter)
    {
        // Both checks return before anything is sent, so no click is recorded and no beacon fires.
        if(adapter.activity == null)
        {
            L.e("AdsMOGO SDK", "axdxwxo click activity is null");
            return;
        }
        if(adapter.adData == null)
        {
            L.e("AdsMOGO SDK", "axdxwxo click axdxwxo is null");
            return;
        }
        // The charge URL is requested before the action type is checked, and this call blocks
        // until that request ends.
        String chargeurl = adapter.adData.getChargeurl();
        if(!TextUtils.isEmpty(chargeurl))
        {
            loadUrl(chargeurl);
        }
        String actiontype = adapter.adData.getActiontype();
        if(TextUtils.isEmpty(actiontype))
        {
            L.e("AdsMOGO SDK", "axdxwxo click actiontype is null");
            return;
        }
        String adclickinfo = adapter.adData.getAdclickinfo();
        // The clicked flag is set even when adclickinfo is empty and no target is opened.
        pendingClickFlag = "1";
        if(!TextUtils.isEmpty(adclickinfo))
        {
            // Type "1" opens the link in FreeWebView. The adapter is stored in ClickSingleton's
            // map under its toString() key, and that key is passed in the bundle. No click is
            // counted on this path here; onPageComplete() counts it.
            if(actiontype.equals("1"))
            {
                ClickSingleton.getInstance();
                String key = adapter.toString();
                try
                {
                    ClickSingleton.getClickMap().put(key, adapter);
                    Intent intent = new Intent(adapter.activity, FreeWebView.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("link", adclickinfo);
                    bundle.putString("sendClickSingleton", key);
                    intent.putExtras(bundle);
                    adapter.activity.startActivity(intent);
                }catch(Exception e) {
                    ClickSingleton.getClickMap().remove(key);
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(adclickinfo));
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                }
            }else if(actiontype.equals("3")) {
                // The suffix test ignores case, so "Game.APK" also goes to UpdateService as a
                // download. Other type "3" links open like type "1".
                if(adclickinfo.toLowerCase().endsWith(".apk"))
                {
                    try
                    {
                        Intent intent = new Intent(adapter.activity, UpdateService.class);
                        intent.putExtra("mogo_title", "APK");
                        intent.putExtra("mogo_link", adclickinfo);
                        adapter.activity.startService(intent);
                        adapter.reportClick();
                    }catch(Exception e) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(adclickinfo));
                        adapter.activity.startActivity(intent);
                        adapter.reportClick();
                    }
                }else {
                    ClickSingleton.getInstance();
                    String key = adapter.toString();
                    try
                    {
                        ClickSingleton.getClickMap().put(key, adapter);
                        Intent intent = new Intent(adapter.activity, FreeWebView.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("link", adclickinfo);
                        bundle.putString("sendClickSingleton", key);
                        intent.putExtras(bundle);
                        adapter.activity.startActivity(intent);
                    }catch(Exception e) {
                        ClickSingleton.getClickMap().remove(key);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(adclickinfo));
                        adapter.activity.startActivity(intent);
                        adapter.reportClick();
                    }
                }
            }else if(actiontype.equals("8")) {
                try
                {
                    // The number is prefixed with "tel:", e.g. "12345" becomes "tel:12345". The
                    // dialer is opened, but no call is placed.
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + adclickinfo));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                }catch(Exception e) {
                    L.e("AdsMOGO SDK", "Can't call");
                }
            }else if(actiontype.equals("9")) {
                // Only the first '|' segment is used, and it must hold "lat;lon": "31.2;121.5|x"
                // becomes "geo:31.2,121.5". Too few values returns before the beacons.
                String[] parts = adclickinfo.split("[|]");
                if(parts == null || parts.length <= 0)
                {
                    return;
                }
                String[] coordinates = parts[0].split(";");
                if(coordinates == null || coordinates.length < 2)
                {
                    return;
                }
                try
                {
                    Uri uri = Uri.parse("geo:" + coordinates[0] + "," + coordinates[1]);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                }catch(Exception e) {
                    L.e("AdsMOGO SDK", "Can't open map");
                }
            }else if(actiontype.equals("10")) {
                try
                {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.WEB_SEARCH");
                    intent.putExtra("query", adclickinfo);
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                }catch(Exception e) {
                    L.e("AdsMOGO SDK", "Can't search");
                }
            }else if(actiontype.equals("12")) {
                try
                {
                    String[] parts = adclickinfo.split("[|]");
                    // The format is "number|body"; with fewer than two parts nothing opens and no
                    // click is counted, but the beacons below still fire.
                    if(parts.length >= 2)
                    {
                        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + parts[0]));
                        intent.putExtra("sms_body", parts[1]);
                        adapter.activity.startActivity(intent);
                        adapter.reportClick();
                    }
                }catch(Exception e) {
                    L.e("AdsMOGO SDK", "Cannot send a message");
                }
            }else if(actiontype.equals("13")) {
                // The format is "address|subject|body"; with fewer than three parts the method
                // returns before the beacons.
                String[] parts = adclickinfo.split("[|]");
                if(parts.length < 3)
                {
                    return;
                }
                try
                {
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setData(Uri.parse("mailto:" + parts[0]));
                    intent.putExtra("android.intent.extra.TEXT", parts[2]);
                    intent.putExtra("android.intent.extra.SUBJECT", parts[1]);
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                }catch(Exception e) {
                    L.e("AdsMOGO SDK", "Can't send email");
                }
            }else if(actiontype.equals("14")) {
                try
                {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(adclickinfo));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // setDataAndType replaces the data set in the constructor and adds a MIME
                    // type, so a video player handles the URI; type "15" does the same for audio.
                    intent.setDataAndType(Uri.parse(adclickinfo), "video/*");
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                }catch(Exception e) {
                    L.w("AdsMOGO SDK", "onclick open activity err:" + e);
                }
            }else if(actiontype.equals("15")) {
                try
                {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(adclickinfo));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse(adclickinfo), "audio/*");
                    adapter.activity.startActivity(intent);
                    adapter.reportClick();
                }catch(Exception e) {
                    L.w("AdsMOGO SDK", "onclick open activity err:" + e);
                }
            }
        }
        // Reached for every click that passes the action type check, including unknown types and
        // empty adclickinfo. The beacon URLs are called on a separate thread.
        String[] beaconurl = adapter.adData.getBeaconurl();
        int length = beaconurl.length;
        new BeaconThread(adapter, length, beaconurl).start();
    }

    /**
     * Drops the reference after clearing it, so a later timeout passes a null view to
     * notifyResult().
     */
    @Override public void clearCache()
    {
        if(webView != null)
        {
            webView.clearView();
            webView = null;
        }
    }

    @Override public Ration click()
    {
        return null;
    }

    @Override public void finish()
    {
        return;
    }

    /**
     * Each missing piece (interface, activity, scheduler, config center) makes the method return
     * silently: no result is sent, and no timer is started.
     */
    @Override public void handle()
    {
        configInterface = (FreeConfigInterface)adsMogoConfigInterfaceReference.get();
        if(configInterface != null)
        {
            WeakReference activityWeakReference = configInterface.getActivityReference();
            if(activityWeakReference != null)
            {
                activity = (Activity)activityWeakReference.get();
                if(activity != null)
                {
                    TaskScheduler ts = configInterface.getScheduler();
                    if(ts != null)
                    {
                        configCenter = configInterface.getFreeConfigCenter();
                        if(configCenter != null)
                        {
                            // Only ad type 2 is supported; any other type fails at once.
                            if(configCenter.getAdType() == 2)
                            {
                                // The timer is set longer than TIMEOUT_TIME, so the HTTP timeouts
                                // usually report first; requestTimeOut() covers the rest.
                                this.startTimer(TIMEOUT_TIME+8000);
                                this.density = FreeScreenCalc.getDensity(this.activity);
                                this.bannerHeight = FreeScreenCalc.convertToScreenPixels(50, this.density);
                                this.bannerWidth = FreeScreenCalc.convertToScreenPixels(320, this.density);
                                String userAgentString = "";
                                if(activity != null)
                                {
                                    // A throwaway WebView is built only to read its default user
                                    // agent string, then dropped.
                                    tempWebView = new WebView(activity);
                                    userAgentString = tempWebView.getSettings().getUserAgentString();
                                    tempWebView = null;
                                    userAgentString =  urlEncode(userAgentString);
                                }
                                userAgent =  userAgentString ;
                                // A true result from schedule() is treated as a failure and
                                // reported at once.
                                if(ts.schedule(new TimeoutTask2(this, this.getRation()), 0L, TimeUnit.SECONDS))
                                {
                                    notifyResult(false, null);
                                }
                            }else {
                                L.e("AdsMOGO SDK", "nonsupport type");
                                notifyResult(false, null);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts the click for the in-app FreeWebView path, which does not count it when the page is
     * launched.
     */
    @Override public void onPageComplete()
    {
        reportClick();
        return;
    }

    /**
     * Because notifyResult() clears the listener, a network reply that arrives after this timeout
     * reaches no listener.
     */
    @Override public void requestTimeOut()
    {
        L.e("AdsMOGO SDK", "axdxwxo API time out");
        notifyResult(false, webView);
        return;
    }
}
