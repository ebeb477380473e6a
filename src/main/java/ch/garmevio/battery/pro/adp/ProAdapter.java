/*
 * Provides the shared base for ad adapters. Each instance wraps one Ration, registers itself in a
 * static list when constructed, and reports request, show, close and click outcomes to core
 * objects and listeners that callers hand it through setters. Core objects are held through weak
 * references. Listeners are held strongly, and the core and close listeners are set to null once
 * notified, so each of those outcomes is reported once. Two java.util.Timer fields run beside a
 * request: a timeout timer started by the startTimer family, and a stale timer started after a
 * successful interstitial result. Subclasses implement handle, finish and click, and may override
 * the many empty hooks.
 */
package ch.garmevio.battery.pro.adp;

import android.text.TextUtils;

import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.count.AdsCount;
import ch.garmevio.battery.pro.controller.listener.ProCoreListener;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.itl.ProInterstitialCloseedListener;
import ch.garmevio.battery.pro.itl.ProInterstitialCore;
import ch.garmevio.battery.pro.itl.ProInterstitialCount;
import ch.garmevio.battery.pro.itl.ProInterstitialShowListener;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.splash.ProSplashCore;
import ch.garmevio.battery.pro.splash.ProSplashListener;
import ch.garmevio.battery.pro.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

public abstract class ProAdapter {
	/**
	 * Final weak reference to the config object; subclasses read it to reach the current Activity,
	 * and it yields null once that object is collected.
	 */
	public final WeakReference adsMogoConfigInterfaceReference;
	protected ProCoreListener adsMogoCoreListener;
	protected ProInterstitialShowListener adsMogoInterstitialShowListener;
	protected ProInterstitialCloseedListener adsMogoInterstitialCloseedListener;
	protected ProSplashListener adsMogoSplashListener;
	protected ProCoreListener adsMogoCorePlayEndListener;

	public WeakReference adsMogoCoreReference;
	public WeakReference adsMogoInterstitialCoreReference;
	protected WeakReference adsmogosplashCoreReference;
	/**
	 * Count objects are only stored and returned here, through setAdCount and
	 * setRIBInterstitialCount.
	 */
	protected AdsCount RIBAdcount;
	protected ProInterstitialCount RIBInterstitialCount;
	private Timer timer;
	private Timer staleDatedTimer;
	/**
	 * Guards notifyShowSucceed in sendInterstitialShowSucceed: once true, later show calls skip
	 * the notification. The request failure, close and end paths all set it to true.
	 */
	private boolean interstitialClosed = false;
	private Ration ration = null;
	/**
	 * True only from a successful interstitial request result until the next show, close, end,
	 * cancelTimer, showInterstitialAd or startVideo call, each of which clears it.
	 */
	private boolean requestSucceed = false;
	private boolean staleDated = false;
	private boolean s2s = false;
	/**
	 * Static and shared by every adapter, so a constructor that sees a nonzero ration.timeOut
	 * changes it for all instances.
	 */
	public static int TIMEOUT_TIME = 15*1000;
	/**
	 * Stale period in minutes; the default -1 keeps startStaleDatedTimer from scheduling anything,
	 * because that method requires a value above zero.
	 */
	protected static int STALE_DATED = -1;
	/**
	 * Static millisecond defaults. A nonzero ration.timeOut overwrites fullTimeOut or
	 * defaultTimeOut, and the new value stays in force for later adapters; splashTimeOut is never
	 * changed.
	 */
	private static int fullTimeOut = 15*1000;
	private static int defaultTimeOut = 8*1000;
	private static int splashTimeOut = 3*1000;
	/**
	 * Static registry of adapters: the constructor adds each instance and clearCache removes it.
	 */
	public static ArrayList mogoAdapterList = new ArrayList();
	/**
	 * When false, startStaleDatedTimer does nothing.
	 */
	private boolean supportLoad = true;
	public static final int CUSTOM_TYPE_BANNER =1;
	public static final int CUSTOM_TYPE_ICON = 2;
	public static final int CUSTOM_TYPE_FULL = 3;
	public static final int CUSTOM_TYPE_GIF = 7;
	public static final int CUSTOM_TYPE_HTML = 6;

	public static final int MOGO_TYPE_BANNER =1;
	public static final int MOGO_TYPE_ICON = 2;

	/**
	 * Network type codes compared against Ration.type, as sendInterstitialShowSucceed does with
	 * NETWORK_TYPE_GUANGDIANTONG.
	 */
	public static final int NETWORK_TYPE_QUATTRO = 8;
	public static final int NETWORK_TYPE_LIVERAIL = 5;
	public static final int NETWORK_TYPE_VIDEOEGG = 3;
	public static final int NETWORK_TYPE_JUMPTAP = 2;
	public static final int NETWORK_TYPE_ADMOB = 1;
	public static final int NETWORK_TYPE_MILLENNIAL = 6;
	public static final int NETWORK_TYPE_MEDIALETS = 4;
	public static final int NETWORK_TYPE_ADMOGO = 10;
	public static final int NETWORK_TYPE_4THSCREEN = 13;
	public static final int NETWORK_TYPE_GREYSTRIP = 7;
	public static final int NETWORK_TYPE_CUSTOM = 9;
	public static final int NETWORK_TYPE_MDOTM = 12;
	public static final int NETWORK_TYPE_MOBCLIX = 11;
	public static final int NETWORK_TYPE_ADSENSE = 14;
	public static final int NETWORK_TYPE_DOUBLECLICK = 15;
	public static final int NETWORK_TYPE_IZP = 40;
	public static final int NETWORK_TYPE_EVENT = 17;
	public static final int NETWORK_TYPE_INMOBI = 18;
	public static final int NETWORK_TYPE_ZESTADZ = 20;
	public static final int NETWORK_TYPE_ADCHINA = 21;
	public static final int NETWORK_TYPE_ADWALKER = 114;
	public static final int NETWORK_TYPE_WIYUN = 22;
	public static final int NETWORK_TYPE_OWBO = 23;
	public static final int NETWORK_TYPE_YOUMI = 24;
	public static final int NETWORK_TYPE_SMART = 26;
	public static final int NETWORK_TYPE_MOGO = 27;
	public static final int NETWORK_TYPE_ADTOUCH = 28;
	public static final int NETWORK_TYPE_DOMOB = 29;
	public static final int NETWORK_TYPE_VPON = 30;
	public static final int NETWORK_TYPE_MOBISAGE = 31;
	public static final int NETWORK_TYPE_AIRAD = 32;
	public static final int NETWORK_TYPE_ADWO = 33;
	public static final int NETWORK_TYPE_LSENSE = 34;
	public static final int NETWORK_TYPE_SMAATO = 35;
	public static final int NETWORK_TYPE_APPMEDIA = 36;
	public static final int NETWORK_TYPE_ADMORE = 39;
	public static final int NETWORK_TYPE_EXCHANGE = 45;
	public static final int NETWORK_TYPE_PREMIUMAD = 48;
	public static final int NETWORK_TYPE_ZHIDIAN = 47;
	public static final int NETWORK_TYPE_LMMOB = 46;
	public static final int NETWORK_TYPE_WINSMEDIA = 52;
	public static final int NETWORK_TYPE_BAIDU = 44;	
	public static final int NETWORK_TYPE_FRACTAL = 50;
	public static final int NETWORK_TYPE_MOBWIN = 53;
	public static final int NETWORK_TYPE_RECOMMENDAD = 54;
	public static final int NETWORK_TYPE_ALIMAMA = 55;
	public static final int NETWORK_TYPE_WEIQIAN = 56;
	public static final int NETWORK_TYPE_ADER = 57;
	public static final int NETWORK_TYPE_ALLYES = 59;
	public static final int NETWORK_TYPE_ADUU = 60;
	public static final int NETWORK_TYPE_WWWUMENG = 62;
	public static final int NETWORK_TYPE_Midi = 63;
	public static final int NETWORK_TYPE_OTOMOD = 104;
	public static final int NETWORK_TYPE_IISENSE = 106;
	public static final int NETWORK_TYPE_GUANGDIANTONG = 107;
	public static final int NETWORK_TYPE_ADSAME = 108;
	public static final int NETWORK_TYPE_RENREN = 110;
	public static final int NETWORK_TYPE_BEIJINGMOBILE = 115;
	public static final int NETWORK_TYPE_ZMEDIA = 145;
	public static final int NETWORK_TYPE_4399YUANCHUANG = 135;
	public static final int NETWORK_TYPE_DYD = 166;
	public static final int NETWORK_TYPE_MOBGI = 168;

	public static final int NETWORK_TYPE_ADFONIC = 70;
	public static final int NETWORK_TYPE_MOMARK = 69;
	public static final int NETWORK_TYPE_JUDIAN = 67;
	public static final int NETWORK_TYPE_API = 66;
	public static final int NETWORK_TYPE_CHARBOOST = 74;

	public static final int NETWORK_TYPE_GUOMENG = 75; 
	public static final int NETWORK_TYPE_YJF = 77;
	public static final int NETWORK_TYPE_PUNCHBOX = 79;
	public static final int NETWORK_TYPE_PINGCOO = 80;
	public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_1 = 81;
	public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_2 = 82;
	public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_3 = 83;
	public static final int NETWORK_TYPE_LOMARK = 85;

	public static final int NETWORK_TYPE_MIX = 88;
	public static final int NETWORK_TYPE_LEADBOLT = 89;

	public static final int NETWORK_TYPE_MOBFOX = 90;
	public static final int NETWORK_TYPE_MOJIVA = 91;
	public static final int NETWORK_TYPE_VUNGLE = 92;

	public static final int NETWORK_TYPE_ADARRIVE = 99;
	public static final int NETWORK_TYPE_HAOBAI = 95;

	/**
	 * This code is separate from the s2s flag, which only setS2s changes.
	 */
	public static final int NETWORK_TYPE_S2S = 20000;

	/**
	 * r must not be null, because its fields are read directly. Example: ration.timeOut 5000 sets
	 * TIMEOUT_TIME to 5000 for every adapter, while ration.ate 0 leaves STALE_DATED as it was.
	 */
	public ProAdapter(final ProConfigInterface adsMogoConfigInterface, final Ration r) {
		this.adsMogoConfigInterfaceReference = new WeakReference(adsMogoConfigInterface);
		this.ration = r;
		if (mogoAdapterList != null)
			mogoAdapterList.add(this);
		if(ration.timeOut != 0) TIMEOUT_TIME = ration.timeOut;
		if(ration.ate > 0) STALE_DATED = ration.ate;
	}

	/**
	 * Entry point for the adapter's work; the banner subclass starts its full timer here and then
	 * its request.
	 */
	public abstract void handle();

	public void requestTimeOut(){};

	/**
	 * Removes this adapter from the shared registry; subclasses that override it call super first.
	 */
	public void clearCache(){
		if (mogoAdapterList != null)
			mogoAdapterList.remove(this);
	};

	public abstract void finish();

	public abstract Ration click();
	

	/**
	 * Logs the ration type when the adapter is garbage collected.
	 */
	@Override
	protected void finalize() {
		L.v("AdsMOGO SDK", "ProAdapter finalize,type:"+getRation().type);
	}

	/**
	 * Marks the adapter stale and tells the interstitial core, passing the ration name or a fixed
	 * fallback label when the name is empty.
	 */
	protected void onStaleDatedTimeOut(){
		L.d("AdsMOGO SDK", "onStaleDatedTimeOut");
		setStaleDated(true);
		ProInterstitialCore adsMogoInterstitialCore = (ProInterstitialCore)adsMogoInterstitialCoreReference.get();
		if(adsMogoInterstitialCore != null) adsMogoInterstitialCore.notifyStaleDated(!TextUtils.isEmpty(getRation().name)?getRation().name:"补余");
	}


	/**
	 * Stops both timers and clears requestSucceed before notifying the interstitial core. The core
	 * is notified only while interstitialClosed is false, so repeated calls notify once.
	 */
	public void sendInterstitialShowSucceed() {
		shoutdownTimer();
		shoutdownStaleDatedTimer();
		setRequestSucceed(false);
		if(!interstitialClosed){
			interstitialClosed = true;
			ProInterstitialCore adsMogoInterstitialCore = (ProInterstitialCore)adsMogoInterstitialCoreReference.get();
			if(adsMogoInterstitialCore != null) adsMogoInterstitialCore.notifyShowSucceed(getRation());
			 
		}
		interstitialClosed = true;
		try{
			// For this network type the guard is reset to false, so every later show call notifies
			// the core again.
			if(getRation()!=null && getRation().type == NETWORK_TYPE_GUANGDIANTONG){
				 interstitialClosed = false;
				 L.d("AdsMOGO SDK", "show type is gdt");
			}
		}catch(Exception e){

		}
	}

	/**
	 * The closing mode picks which callback runs. The listener is set to null in both branches, so
	 * a second close call notifies nobody.
	 */
	public void sendInterstitialCloseed(boolean isAutomaticClosing) {
		interstitialClosed = true;
		setRequestSucceed(false);
		shoutdownStaleDatedTimer();
		shoutdownTimer();
		if (isAutomaticClosing) {
			if (adsMogoInterstitialCloseedListener != null){
				adsMogoInterstitialCloseedListener.onInterstitialAutomaticClosingCloseed();
			}
			adsMogoInterstitialCloseedListener = null;
		}else {
			if (adsMogoInterstitialCloseedListener != null){
				adsMogoInterstitialCloseedListener.onInterstitialCloseed();
			}
			adsMogoInterstitialCloseedListener = null;
		}
	}

	/**
	 * With a core listener present, the result goes to it once and the listener is then cleared.
	 * On failure the close listener is dropped as well; on success the stale timer starts.
	 */
	public void sendInterstitialRequestResult(boolean isSucceed) {
		setRequestSucceed(isSucceed);
		shoutdownTimer();
		shoutdownStaleDatedTimer();
		if (adsMogoCoreListener != null) {
			if (!isSucceed) {
				interstitialClosed = true;
				adsMogoCoreListener.requestAdFail(null);
				adsMogoInterstitialCloseedListener = null;
			}else {
				adsMogoCoreListener.requestAdSuccess(null, getRation().type);
				// requestSucceed was set true above, so the first stale timer condition passes
				// even when the adapter is already stale.
				startStaleDatedTimer();
			}
			adsMogoCoreListener = null;
		}else if(!isSucceed){
			coreSendInterstitialEnd();
		}
	}

	public void coreSendInterstitialFailure(){
		sendInterstitialRequestResult(false);
	}

	/**
	 * Resets all request state and stops both timers before the close listener's onInterstitialEnd
	 * runs once.
	 */
	public void coreSendInterstitialEnd() {
		interstitialClosed = true;
		setRequestSucceed(false);
		shoutdownTimer();
		shoutdownStaleDatedTimer();
		if (adsMogoInterstitialCloseedListener != null) 
			adsMogoInterstitialCloseedListener.onInterstitialEnd();
		adsMogoInterstitialCloseedListener = null;

	}

	/*************   Timer Methods  ****************/

	protected void startStaleDatedTimer(){
		// Example: STALE_DATED 30 with supportLoad true schedules the task after 30*1000*60 =
		// 1,800,000 ms. Any earlier stale timer is cancelled first.
		if((!staleDated || requestSucceed)
				&& supportLoad
				&& (STALE_DATED>0)){
			L.d("AdsMOGO SDK", "startStaleDatedTimer");
			shoutdownStaleDatedTimer();
			staleDatedTimer = new Timer();
			staleDatedTimer.schedule(new StaleDatedTask(this), STALE_DATED*1000*60);
		}
	}

	public void startFullTimer(){
		// Writes the static fullTimeOut, so a nonzero ration value carries over to later adapters
		// that have timeOut 0.
		if(getRation().timeOut != 0)fullTimeOut = getRation().timeOut;
		startTimer(fullTimeOut);
	}

	/**
	 * Always uses the fixed 3000 ms and ignores the ration's timeOut.
	 */
	public void startSplashTimer(){
		startTimer(splashTimeOut);
	}

	public void startTimer(){
		if(getRation().timeOut != 0)defaultTimeOut = getRation().timeOut;
		startTimer(defaultTimeOut);
	}

	/**
	 * A negative time is logged and ignored, while 0 schedules the task at once. Any pending timer
	 * is cancelled first, so at most one timeout task is scheduled per adapter.
	 */
	public void startTimer(int time){
		L.i("AdsMOGO SDK", "startTimer time:"+time);
		if(time < 0){
			L.e("AdsMOGO SDK","startTimer time < 0");
			return;
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimeOutTask(this), time);

	}


	/**
	 * Safe to call repeatedly; it does nothing once the timer is null.
	 */
	public void shoutdownTimer(){
		L.i("AdsMOGO SDK", "shoutdownTimer");
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

	protected void shoutdownStaleDatedTimer(){
		if(staleDatedTimer != null){
			L.i("AdsMOGO SDK", "shoutdownStaleDatedTimer");
			staleDatedTimer.cancel();
			staleDatedTimer = null;
		}
	}

	/*************   Getter Methods  ****************/

	public Ration getRation() {
		return ration;
	}

	public boolean isStaleDated() {
		return staleDated;
	}

	public boolean isRequestSucceed() {
		return requestSucceed;
	}

	public boolean isS2s() {
		return s2s;
	}

	public boolean isSupportLoad() {
		return supportLoad;
	}
	/*************   Setter Methods  ****************/
	
	public void setRation(Ration ration) {
		this.ration = ration;
	}

	public void setStaleDated(boolean staleDated) {
		this.staleDated = staleDated;
	}

	public void setRequestSucceed(boolean requestSucceed) {
		this.requestSucceed = requestSucceed;
	}

	public void setS2s(boolean s2s) {
		this.s2s = s2s;
	}

	public void setSupportLoad(boolean supportLoad) {
		this.supportLoad = supportLoad;
	}
	
	/**
	 * A null argument is ignored and keeps any earlier reference.
	 */
	public void setProCore(ProCore adsMogoCore){
		if(adsMogoCore != null){
			adsMogoCoreReference = new WeakReference(adsMogoCore);
		}
	}
	
	public ProCoreListener getProCoreListener() {
		return adsMogoCoreListener;
	}

	public void setProCoreListener(ProCoreListener adsMogoCoreListener) {
		this.adsMogoCoreListener = adsMogoCoreListener;
	}

	public ProInterstitialShowListener getProInterstitialShowListener() {
		return adsMogoInterstitialShowListener;
	}

	public void setProInterstitialShowListener(
			ProInterstitialShowListener adsMogoInterstitialShowListener) {
		this.adsMogoInterstitialShowListener = adsMogoInterstitialShowListener;
	}

	public ProInterstitialCloseedListener getProInterstitialCloseedListener() {
		return adsMogoInterstitialCloseedListener;
	}

	public void setProInterstitialCloseedListener(
			ProInterstitialCloseedListener adsMogoInterstitialCloseedListener) {
		this.adsMogoInterstitialCloseedListener = adsMogoInterstitialCloseedListener;
	}

	public ProCoreListener getProCorePlayEndListener() {
		return adsMogoCorePlayEndListener;
	}

	public void setProCorePlayEndListener(ProCoreListener adsMogoCorePlayEndListener) {
		this.adsMogoCorePlayEndListener = adsMogoCorePlayEndListener;
	}

	public WeakReference getProCore(){
		return adsMogoCoreReference;
	}

	public void setProInterstitialCore(ProInterstitialCore adsMogoInterstitialCore){
		if(adsMogoInterstitialCore != null){
			adsMogoInterstitialCoreReference = new WeakReference(adsMogoInterstitialCore);
		}
	}

	public WeakReference getProInterstitialCore(){
		return adsMogoInterstitialCoreReference;
	}

	public void setProSplashCore(ProSplashCore adsMogoSplashCore){
		if(adsMogoSplashCore != null){
			adsmogosplashCoreReference = new WeakReference(adsMogoSplashCore);
		}
	}

	public WeakReference getProSplashCore(){
		return adsmogosplashCoreReference;
	}

	public ProSplashListener getProSplashListener() {
		return adsMogoSplashListener;
	}

	public void setProSplashListener(ProSplashListener adsMogoSplashListener) {
		this.adsMogoSplashListener = adsMogoSplashListener;
	}

	// 广告展示、点击计数埋点
	public void setAdCount(AdsCount adCount) {
		this.RIBAdcount = adCount;
	}

	public AdsCount getRIBAdcount() {
		return this.RIBAdcount;
	}

	public void setRIBInterstitialCount(ProInterstitialCount RIBInterstitialCount) {
		this.RIBInterstitialCount = RIBInterstitialCount;
	}

	public ProInterstitialCount getRIBInterstitialCount() {
		return this.RIBInterstitialCount;
	}
	
	/**
	 * Any exception is caught and printed, including the one thrown when the interstitial core
	 * reference was never set.
	 */
	public void sendInterstitialClickCount(){
		L.d("AdsMOGO SDK", "sendInterstitialClickCount");
		try {
			ProInterstitialCore adsMogoInterstitialCoreListener = (ProInterstitialCore) adsMogoInterstitialCoreReference.get();
			if(null != adsMogoInterstitialCoreListener){
				adsMogoInterstitialCoreListener.countClick(getRation());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Default hook returning false; subclasses may override it.
	 */
	public boolean onInterstitialVideoSendClick() {
		return false;
	}

	public void onInterstitialVideoSendResult(boolean isSucceed) {
		
	}
	
	public void onInterstitialVideoSendCloseed() {
		
	}
	
	public void onInterstitialVideoEndSendResult() {
		
	}
	
	/**
	 * Returns the core's answer, or false when the core has been collected.
	 */
	public boolean onClickCloseButton() {
		ProInterstitialCore adsMogoInterstitialCore = (ProInterstitialCore)adsMogoInterstitialCoreReference.get();
		if(adsMogoInterstitialCore != null){
			return adsMogoInterstitialCore.onCloseButtonClicked();
		}
		return false;
	}

	public void sendAdapterCancel() {
		
	}

	public void sendAdapterIswait(boolean b) {
		
	}

	public void openMogoBrowser() {
		
	}
	
	public void closeInterstitialAD() {
	
		
	}
	
	public void changeCurrentActivity() {
	
		
	}
	
	/**
	 * Stops both timers and clears requestSucceed without notifying any listener.
	 */
	public void cancelTimer() {
		setRequestSucceed(false);
		shoutdownTimer();
        shoutdownStaleDatedTimer();
	}

	public void mogoBrowserClose() {
		
	}

	public void mogoBrowserFinish() {
		
	}

	public void mogoBrowserJump() {
		
	}

	public void onPageComplete() {
		
	}

	public void showInterstitialAd() {
		setRequestSucceed(false);
		
	}

	/**
	 * Shallow copy through Object.clone, so the copy shares listeners, references and the ration.
	 * Returns null when cloning is not supported.
	 */
	@Override
	public Object clone() {  
	       Object o = null;  
	       try {  
	         o = (ProAdapter)super.clone();  
	       }  
	       catch(CloneNotSupportedException e) {  
	          e.printStackTrace();  
	       }  
	       return o;  
	     }  

	public void startVideo() {
		setRequestSucceed(false);
		
	}

	public void PauseVideo() {
		
	}

	public void ResumeVideo() {
		
	}
}
