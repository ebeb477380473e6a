/*
 * Runs one interstitial ad through a WebView. handle() reads the activity and config, starts the
 * load timer, gets the WebView user agent and screen density, then starts an AdRequestTask on a
 * new thread. loadAdHtml builds the ad WebView, wraps the returned HTML in a script that reports
 * image loads through a custom URL scheme, and attaches SmaatoWebViewClient2. That client turns
 * those reports, page finishes and errors into onAdLoaded, onPageComplete or a failed request
 * result. showInterstitialAd then hands the stored WebView and reported size to
 * ShowFullScreenDialog.
 */
package ch.garmevio.ledflashlight.free.adp.a2;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.av.ShowFullScreenDialog;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SXmXaXaXtXoInterstitialAdapter extends FreeAdapter {
	/**
	 * Static, so every adapter instance shares it; it holds a WebView only while initAd reads the
	 * user agent, and is null again right after.
	 */
	private static WebView uaWebView;

	/**
	 * The five %s slots are filled in this order: adspace, pub, device, dimension, ownid.
	 */
	static String requestUrlFormat =  "http://soma.smaato.net/oapi/reqAd.jsp?adspace=%s&pub=%s&beacon=true&device=%s&dimension=%s&client=somaapi-401&format=img&response=HTML&ownid=%s&formatstrict=TRUE";
	Activity activity;
	private ShowFullScreenDialog fullScreenDialog;
	String userAgent = "";
	double density;
	/**
	 * Goes true on the first script report or the first finished http page. After that, finished
	 * http pages count as page completions rather than loads.
	 */
	boolean adLoaded = false;
	/**
	 * Filled from the script's width and height for the last image, then cast to int when the
	 * dialog is shown.
	 */
	double adWidth;
	double adHeight;

	FreeConfigInterface configInterface;
	private FreeConfigCenter configCenter;
	/**
	 * Holds the adapter through a WeakReference, so the WebView client does not keep it alive.
	 * Every callback checks for null and skips the adapter when it is gone.
	 */
	private static class SmaatoWebViewClient2 extends WebViewClient {

		private WeakReference<SXmXaXaXtXoInterstitialAdapter> adapterRef;

		private SmaatoWebViewClient2(
				SXmXaXaXtXoInterstitialAdapter adapter) {

			this.adapterRef = new WeakReference<SXmXaXaXtXoInterstitialAdapter>(adapter);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Detaches the WebView from any parent view group after each page finishes, so the
			// dialog can attach it again later.
			if (view != null && view.getParent() != null) {
				if (view.getParent() instanceof ViewGroup) {
					ViewGroup parent = (ViewGroup) view.getParent();
					parent.removeView(view);
				}
			}
			
			// Only http and https pages count. The first such finish reports a load; any later one
			// counts as a page completion.
			if(url.startsWith("http:")||url.startsWith("https:")){
				SXmXaXaXtXoInterstitialAdapter adapter = adapterRef.get();
				if (adapter != null) {
					if (!adapter.adLoaded) {
						adapter.onAdLoaded();
					} else {
						adapter.onPageComplete();
					}
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The injected script reports image loads and failures through this scheme
			if (url.indexOf("adsmogo://adsmogo.maato.com") > -1) {
				SXmXaXaXtXoInterstitialAdapter adapter = adapterRef.get();
				if (adapter != null) {
					adapter.adLoaded = true;
					Map<String,String> map  = getQueryMap(url);
					double width = 0;
					if(map.get("width")!=null){
						width = Double.parseDouble(map.get("width"));
					}
					double height =0;
					if(map.get("height")!=null){
						 height = Double.parseDouble(map.get("height"));
					}
					// Missing keys stay 0. A report with neither length nor index, and no fail
					// action, therefore matches index == total and counts as loaded with size 0x0.
					int total =0;
					if(map.get("length")!=null){
					total = Integer.parseInt(map.get("length"));
					}
					int index = 0;
					if(map.get("index")!=null){
					index = Integer.parseInt(map.get("index"));
					}
					// A fail action reports failure. Otherwise only the report whose index equals
					// length, the last image, stores the size and reports a load; with length=2,
					// the index=1 report is ignored.
					if("fail".equals(map.get("action")))
					adapter.sendInterstitialRequestResult(false);
					else if(index ==total){
						adapter.adWidth = width;
						adapter.adHeight = height;
						adapter.onAdLoaded();
					}
					
				
				}
				// Returning true keeps the WebView from trying to open the custom scheme itself.
				return true;
			}
			// Ordinary web links are announced through onPageStarted, and returning false lets the
			// WebView load them in place.
			if (view != null && url != null
					&& ((url.toLowerCase().startsWith("http:")) || (url.toLowerCase().startsWith("https:"))) ) {

				SXmXaXaXtXoInterstitialAdapter adapter = adapterRef.get();
				if (adapter != null) {
					adapter.onPageStarted(url);
				}

				return false;
			}

			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error in the ad WebView is reported as a failed request.
			SXmXaXaXtXoInterstitialAdapter adapter = adapterRef.get();
			if (adapter != null) {
				adapter.sendInterstitialRequestResult(false);
			}
		}
	}
	
	// Splits the query part of a URL into key/value pairs
	private static Map<String,String> getQueryMap(String url) {
		// Only the text between the first and second '?' is parsed; anything after a second '?' is
		// dropped.
		if (!url.contains("?")) {
			return null;
		}
		String[] vars = url.split("\\?");
		String queryStr = vars[1];
		String[] v = queryStr.split("&");
		if (v == null) {
			return null;
		} else {
			Map<String,String> p = new HashMap<String, String>();
			for (int i = 0; i < v.length; i++) {
				String str = v[i];;
				String[] param = str.split("=");
				// Pairs without exactly one '=' are skipped, such as "flag" or "a=b=c", so a value
				// that contains '=' is lost.
				if(param==null||param.length!=2){
					continue;
				}
				p.put(param[0], param[1]);
			}
			return p;
		}
	}
	
	public SXmXaXaXtXoInterstitialAdapter(
			FreeConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
	}

	@Override

	public void closeInterstitialAD() {
		super.closeInterstitialAD();
		ch.garmevio.ledflashlight.free.util.L .d("AdsMOGO SDK",
				"smaato api closeInterstitialAD");
		if (fullScreenDialog != null)
			fullScreenDialog.closeDialog();
	}

	@Override
	public void finish() {
		ch.garmevio.ledflashlight.free.util.L .d("AdsMOGO SDK", "Smaato Finished");
		// Clearing the listener stops any later callbacks on this adapter from reaching the core.
		adsMogoCoreListener = null;

	}

	@Override
	public void handle() {
		initAd();
		}
	private void initAd(){
		// Each missing dependency ends the load quietly, with no request result sent.
		configInterface = (FreeConfigInterface) adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return ;
		}
		WeakReference contextWeakReference = configInterface.getActivityReference();
		if (contextWeakReference == null) {
			return;
		}
		activity = (Activity)contextWeakReference.get();
		if(activity == null){
			return;
		}
		 configCenter = configInterface .getFreeConfigCenter();
		 if(configCenter==null){
			 return;
		 }
		// Only ad type 128 is handled; any other type is reported at once as a failed request.
		if (configCenter.getAdType() !=  128) {
			ch.garmevio.ledflashlight.free.util.L 
			.e("AdsMOGO SDK", "nonsupport type");
			sendInterstitialRequestResult(false);
			return ;
		}
		fullScreenDialog = new ShowFullScreenDialog(activity);
		fullScreenDialog.setFreeAdapter(this);
		 // The timer allows 15000 ms more than TIMEOUT_TIME, the same span the injected script
		 // waits for images before reporting failure.
		 startTimer(TIMEOUT_TIME+15000);
		
		
		 // A temporary WebView only supplies the user agent string
		 uaWebView = new WebView(activity);
		 // The user agent is URL-encoded, so it can go straight into a query string.
		 userAgent = (activity == null) ? "" : urlEncode(uaWebView.getSettings().getUserAgentString());
         uaWebView = null;

        density = FreeScreenCalc.getDensity(activity);
		try {
			
			// The request runs off the UI thread. Only an exception while creating or starting the
			// thread is turned into a failure here.
			new Thread(new AdRequestTask(this, this, getRation())).start();
		} catch (Exception e) {
			sendInterstitialRequestResult(false);
		}
		
		
	}
	@Override
	public Ration click() {
		return null;
	}
	
	/**
	 * If the UTF-8 encoding throws, the raw string is returned unchanged.
	 */
	private static String urlEncode(String url) {
        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException ignore) {
        }
        return url;
    }
	@Override
	public void onPageComplete() {
		// A finished http page after the load counts as a click.
		sendInterstitialClickCount();
		
	}

	
	@Override
	public void requestTimeOut() {
		ch.garmevio.ledflashlight.free.util.L .e("AdsMOGO SDK", "smaato API time out");
		sendInterstitialRequestResult(false);
		
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		// Nothing happens if the activity is gone or finishing. A missing dialog or WebView
		// reports a failed request instead of showing.
		if (activity != null&&!activity.isFinishing()) {
			if(fullScreenDialog!=null&&adWebView!=null){
				fullScreenDialog.showFullAdDialog(adWebView, true, (int)adWidth, (int)adHeight);
				sendInterstitialShowSucceed();
			}else{
				sendInterstitialRequestResult(false);
			}				 
		}
	}
	private WebView adWebView;
	public final void onAdLoaded() {
		// Sets the flag before reporting, so later page finishes go to onPageComplete.
		adLoaded = true;
		sendInterstitialRequestResult(true);
	}
	
	/**
	 * Does nothing without an activity, so adWebView then stays null and showInterstitialAd
	 * reports failure.
	 */
	public final void loadAdHtml(String html){
		if (activity != null) {
			ch.garmevio.ledflashlight.free.util.L
					.d("AdsMOGO SDK", "Serving Smaato type: Interstitial");
			adWebView = new WebView(activity);
			WebSettings webSettings = adWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			adWebView.setHorizontalScrollBarEnabled(false);
			adWebView.setVerticalScrollBarEnabled(false);
			// Wraps the ad HTML with a script that reports image sizes, or failure after a timeout
			String MOGO_SMAATO_JS = "<style type='text/css'>*{padding:0px;margin:0px;}</style><body >" +html +
					"<script language='javascript' type='text/javascript'>var timer;function loadAdTimeOut(){" +
					"window.location.href='adsmogo://adsmogo.maato.com/?action=fail'}function clearAdTimeout(){clearTimeout(timer);}" +
					"var imgs = document.getElementsByTagName('img');if(imgs.length<1){window.location.href='adsmogo://adsmogo.maato.com/?action=fail'}else{" +
					"timer = setTimeout('loadAdTimeOut()',15000);for(i = 0;i < imgs.length; i++){imgs[i].imgIndex = i+1;" +
					"imgs[i].onload=function(){if(this.imgIndex==imgs.length){clearAdTimeout();}with(new Image){src = this.src;window.location.href=" +
					"'adsmogo://adsmogo.maato.com/?action=onload&width='+width+'&height='+height+'&length='+imgs.length+'&index='+this.imgIndex;" +
					"}}}}</script></body>";
			
			adWebView.loadData(MOGO_SMAATO_JS, "text/html", "UTF-8");
			adWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			adWebView.setWebViewClient(new SmaatoWebViewClient2(this));
		}
	}
	

}
