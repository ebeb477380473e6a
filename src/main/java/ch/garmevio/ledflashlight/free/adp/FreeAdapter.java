/*
 * Base class for ad-source adapters: each one holds a Ration, weak references to the config, core,
 * interstitial core and splash core objects, a set of listeners, and two java.util.Timer
 * instances. One timer fires a TimeOutTimerTask after a request delay; the other fires a
 * CloseTimerTask after STALE_DATED minutes to mark a loaded ad as stale. Subclasses implement
 * handle, finish and click. The result methods (sendInterstitialRequestResult,
 * sendInterstitialCloseed, coreSendInterstitialEnd, sendInterstitialShowSucceed) stop both timers
 * and update requestSucceed before notifying. The static adapter list and timeout values are
 * shared by every instance: constructing an adapter registers it, and clearCache unregisters it.
 */
package ch.garmevio.ledflashlight.free.adp;

import android.text.TextUtils;

import ch.garmevio.ledflashlight.free.controller.FreeCore;
import ch.garmevio.ledflashlight.free.controller.count.AdsCount;
import ch.garmevio.ledflashlight.free.controller.listener.FreeCoreListener;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.itl.FreeInterstitialCloseedListener;
import ch.garmevio.ledflashlight.free.itl.FreeInterstitialCore;
import ch.garmevio.ledflashlight.free.itl.FreeInterstitialCount;
import ch.garmevio.ledflashlight.free.itl.FreeInterstitialShowListener;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.splash.FreeSplashCore;
import ch.garmevio.ledflashlight.free.splash.FreeSplashListener;
import ch.garmevio.ledflashlight.free.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

public abstract class FreeAdapter {
	
	/**
	 * Request timer; startTimer replaces it and shoutdownTimer nulls it, so at most one timeout is
	 * pending per adapter.
	 */
	private Timer timer;
	
	private Ration ration = null;
	/**
	 * Integer codes for ad sources. The list is not sorted and skips values, so a code's position
	 * here says nothing about its number.
	 */
	public static final int NETWORK_TYPE_ADMOB = 1;
    public static final int NETWORK_TYPE_JUMPTAP = 2;
    public static final int NETWORK_TYPE_VIDEOEGG = 3;
    public static final int NETWORK_TYPE_MEDIALETS = 4;
    public static final int NETWORK_TYPE_LIVERAIL = 5;
    public static final int NETWORK_TYPE_MILLENNIAL = 6; 
    public static final int NETWORK_TYPE_GREYSTRIP = 7;
    public static final int NETWORK_TYPE_QUATTRO = 8; 
    public static final int NETWORK_TYPE_CUSTOM = 9;
    public static final int NETWORK_TYPE_ADMOGO = 10;
    public static final int NETWORK_TYPE_MOBCLIX = 11;
    public static final int NETWORK_TYPE_MDOTM = 12;
    public static final int NETWORK_TYPE_4THSCREEN = 13;
    public static final int NETWORK_TYPE_ADSENSE = 14;
    public static final int NETWORK_TYPE_DOUBLECLICK = 15;
    public static final int NETWORK_TYPE_EVENT = 17;
    public static final int NETWORK_TYPE_INMOBI = 18;
    public static final int NETWORK_TYPE_ZESTADZ = 20;
    public static final int NETWORK_TYPE_ADCHINA = 21;
    public static final int NETWORK_TYPE_WIYUN = 22;
    public static final int NETWORK_TYPE_OWBO = 23;
    public static final int NETWORK_TYPE_YOUMI = 24;
    public static final int NETWORK_TYPE_SMART = 26;
    public static final int NETWORK_TYPE_MOGO = 27 ;
    public static final int NETWORK_TYPE_ADTOUCH = 28 ;
    public static final int NETWORK_TYPE_DOMOB = 29;
    public static final int NETWORK_TYPE_VPON = 30;
    public static final int NETWORK_TYPE_MOBISAGE = 31;
    public static final int NETWORK_TYPE_AIRAD = 32;
    public static final int NETWORK_TYPE_ADWO = 33;
    public static final int NETWORK_TYPE_LSENSE = 34;
    public static final int NETWORK_TYPE_SMAATO = 35;
    public static final int NETWORK_TYPE_APPMEDIA = 36;
    public static final int NETWORK_TYPE_ADMORE = 39;
    public static final int NETWORK_TYPE_IZP = 40;
    public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_1 = 81;
    public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_2 = 82;
    public static final int NETWORK_TYPE_CUSTOM_EVENT_PLATFORM_3 = 83;
    public static final int NETWORK_TYPE_LOMARK = 85;
    public static final int NETWORK_TYPE_OTOMOD = 104;
    /**
     * These reuse the numbers 1 and 2 that other constant groups also use, so a bare value does
     * not tell which group it belongs to.
     */
    public static final int MOGO_TYPE_BANNER = 1;
    public static final int MOGO_TYPE_ICON = 2;
    public static final int NETWORK_TYPE_WEIQIAN = 56;
    public static final int NETWORK_TYPE_ADER = 57;
    public static final int NETWORK_TYPE_API = 66;
    public static final int NETWORK_TYPE_Midi = 63;
    public static final int NETWORK_TYPE_ALIMAMA = 55;
    public static final int NETWORK_TYPE_RECOMMENDAD = 54;
    public static final int NETWORK_TYPE_MOBWIN = 53;
    public static final int NETWORK_TYPE_WINSMEDIA = 52;
    public static final int NETWORK_TYPE_BAIDU = 44;
    public static final int NETWORK_TYPE_EXCHANGE = 45;
    public static final int NETWORK_TYPE_LMMOB = 46;
    public static final int NETWORK_TYPE_ZHIDIAN = 47;
    public static final int NETWORK_TYPE_PREMIUMAD = 48;
    public static final int NETWORK_TYPE_FRACTAL = 50;
    public static final int NETWORK_TYPE_CHARBOOST = 74;
    public static final int NETWORK_TYPE_GUOMENG = 75;
    public static final int NETWORK_TYPE_YJF = 77;
    public static final int NETWORK_TYPE_ADUU = 60;
    public static final int NETWORK_TYPE_WWWUMENG = 62;
    public static final int NETWORK_TYPE_MOMARK = 69;
    public static final int NETWORK_TYPE_ADFONIC = 70;
    public static final int NETWORK_TYPE_JUDIAN = 67;
    public static final int NETWORK_TYPE_LEADBOLT = 89;
    public static final int NETWORK_TYPE_MIX = 88;
    public static final int NETWORK_TYPE_MOBFOX = 90;
    public static final int NETWORK_TYPE_ADSAME = 108;
    public static final int NETWORK_TYPE_GUANGDIANTONG = 107;
    public static final int NETWORK_TYPE_IISENSE = 106;
    public static final int NETWORK_TYPE_VUNGLE = 92;
    public static final int NETWORK_TYPE_4399YUANCHUANG = 135;
    public static final int NETWORK_TYPE_ZMEDIA = 145;
    public static final int NETWORK_TYPE_RENREN = 110;
    public static final int NETWORK_TYPE_ADWALKER = 114;
    public static final int NETWORK_TYPE_BEIJINGMOBILE = 115;
    public static final int NETWORK_TYPE_HAOBAI = 95;
    public static final int NETWORK_TYPE_ADARRIVE = 99;
    public static final int NETWORK_TYPE_PINGCOO = 80;
    public static final int NETWORK_TYPE_PUNCHBOX = 79;
    public static final int NETWORK_TYPE_MOJIVA = 91;
    public static final int NETWORK_TYPE_ALLYES = 59;
    public static final int NETWORK_TYPE_MOBGI = 168;
    
    public static final int NETWORK_TYPE_DYD = 166;
    
    public static final int NETWORK_TYPE_S2S = 20000;
    
    
    /**
     * The declaration order does not follow the values: 1, 3, 6, 2, 7.
     */
    public static final int CUSTOM_TYPE_BANNER = 1;
    public static final int CUSTOM_TYPE_FULL = 3;
    public static final int CUSTOM_TYPE_HTML = 6;
    public static final int CUSTOM_TYPE_ICON = 2;
    public static final int CUSTOM_TYPE_GIF = 7;
	
	/**
	 * Static, untyped list shared by all adapters. The constructor appends each new adapter and
	 * clearCache removes it, so every adapter stays strongly reachable from here until clearCache
	 * runs.
	 */
	public static  ArrayList mogoAdapterList=new ArrayList ();
	
	/**
	 * Static, so any ration with a nonzero timeOut overwrites it for all adapters; the last one
	 * constructed wins.
	 */
	public static int TIMEOUT_TIME = 15000;
	
	/**
	 * Weak reference, so get() returns null once the config object is collected; callers must
	 * handle null.
	 */
	public final WeakReference adsMogoConfigInterfaceReference;
	
	public WeakReference adsMogoCoreReference;
	
	public WeakReference adsMogoInterstitialCoreReference;

	/**
	 * Set to true only by sendInterstitialRequestResult(true); every other path that touches it
	 * resets it to false.
	 */
	private boolean requestSucceed = false;//请求广告是否成功

	/**
	 * Static and overwritten by startTimer/startFullTimer. For example, if adapter A's ration has
	 * timeOut 5000, defaultTimeOut becomes 5000, and a later adapter B whose ration has timeOut 0
	 * also waits 5000 instead of 8000.
	 */
	private static int fullTimeOut = 15000;
	private static int defaultTimeOut = 8000;
	/**
	 * Splash delay is fixed; no ration value overrides it.
	 */
	private static int splashTimeOut = 3000;
	
	/**
	 * A value of zero or less disables the stale timer in startStaleDatedTimer; any ration with
	 * ate > 0 overwrites this static value for all adapters.
	 */
	protected static int STALE_DATED = -1;//广告过期时间（分钟）
	
	private Timer staleDatedTimer;//陈旧广告 的 定时器
	private boolean staleDated = false;//是否是陈旧广告
	
	/**
	 * Only stored and returned through isS2s/setS2s.
	 */
	private boolean s2s = false;
	/**
	 * When false, startStaleDatedTimer returns early, so no stale timer runs for this adapter.
	 */
	private boolean supportLoad = true;
	
	/**
	 * The ration must be non-null, because its fields are read unconditionally below.
	 */
	public FreeAdapter(FreeConfigInterface adsMogoInterface, Ration ration) {
		super();
		adsMogoConfigInterfaceReference = new WeakReference(adsMogoInterface);
		this.ration = ration;
		
		if (mogoAdapterList != null) {
			mogoAdapterList.add(this);
		}
		
		// A ration timeOut of 0 leaves the shared value as it was, e.g. still 15000 if no earlier
		// ration set it.
		if (ration.timeOut != 0) {
			TIMEOUT_TIME = ration.timeOut;
		}
		if (ration.ate > 0) {
			STALE_DATED = ration.ate;
		}
		
		
	}
	
	/**
	 * Default no-op hooks that subclasses override as needed.
	 */
	public void ResumeVideo(){
	}
	
	public void PauseVideo(){
	}
	
    public void changeCurrentActivity(){
    }

	/**
	 * 广告请求结果
	 * 请求成功 返回 true
	 * 请求异常或者失败 返回 false
	 */
	public boolean isRequestSucceed() {
		return requestSucceed;
	}
	
	/**
	 * 设置广告请求结果
	 * 请求成功 为 true
	 * 请求异常或者失败 为 false
	 */
	public void setRequestSucceed(boolean result) {
		this.requestSucceed = result;
	}
	
	public Ration getRation() {
		return ration;
	}
	
	public void setRation(Ration ration) {
		this.ration = ration;
	}
	
	/**
	 * 取消定时器
	 */
	public void cancelTimer() {
		// The result is reset before the timers stop, so a later startStaleDatedTimer call sees
		// requestSucceed false.
		setRequestSucceed(false);
		shoutdownTimer();
		shoutdownStaleDatedTimer();
    }
	
	/**
	 * 开启默认定时器
	 * 如果广告配置了超时时间 则取该时间作为定时器时间
	 */
	public void startTimer() {
		// A nonzero ration timeOut is copied into the static default before use, so it persists
		// for later adapters.
		if (getRation().timeOut != 0) {
			defaultTimeOut = getRation().timeOut;
		} 
		startTimer(defaultTimeOut);
	}
	
	/**
	 * 开启闪屏定时器
	 */
	public void startSplashTimer() {
		startTimer(splashTimeOut);
	}
	
	/**
	 * 开启全屏定时器
	 */
	public void startFullTimer() {
		if (getRation().timeOut != 0) {
			fullTimeOut = getRation().timeOut;
		} 
		startTimer(fullTimeOut);
	}
	
	/**
	 * 开启自定义时间定时器
	 */
	public void startTimer(int time) {
		L.i("AdsMOGO SDK", "startTimer time:" + time);
		// Negative delays are rejected; zero is accepted and the task is scheduled to run
		// immediately.
		if (time < 0) {
			L.e("AdsMOGO SDK", "startTimer time < 0");
			return;
		}
		
		// The old Timer is cancelled before a new one is created, so a restarted request cannot
		// receive a leftover timeout.
		if (timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimeOutTimerTask(this), time);
	}
	
	/**
	 * 开启 广告时效计算
	 */
	protected void startStaleDatedTimer(){
		// Once an ad has gone stale and no new request has succeeded, the timer is not restarted.
		// After a fresh success (requestSucceed true) it can run again.
		if (staleDated && !requestSucceed) {//广告已过时且未请求成功 则不再开启该定时器
			return;
		}
		
		if (!supportLoad) {//不支持 提前请求广告
			return;
		}
		
		if (STALE_DATED <= 0) {
			return;
		}
		
		L.d("AdsMOGO SDK", "startStaleDatedTimer");
		shoutdownStaleDatedTimer();
		staleDatedTimer = new Timer();
		// Minutes are converted to milliseconds; for example, STALE_DATED 30 gives 30 * 60 * 1000
		// = 1,800,000 ms.
		staleDatedTimer.schedule(new CloseTimerTask(this), STALE_DATED  * 60 * 1000);
	}
	
	/**
	 * stop staleDatedTimer
	 */
	protected void shoutdownStaleDatedTimer() {
		// Safe to call repeatedly; it does nothing when no stale timer exists.
		if (staleDatedTimer != null) {
			L.i("AdsMOGO SDK", "shoutdownStaleDatedTimer");
			staleDatedTimer.cancel();
			staleDatedTimer = null;
		}
	}
	
	/**
	 * Stop Timer
	 */
	public void shoutdownTimer() {
		L.i("AdsMOGO SDK", "shoutdownTimer");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	
	/**
	 * finish Adapter
	 * 属于基类  子类需要继承并实现 
	 */
	public abstract void finish();

	/**
	 * 子类 需要 实现
	 */
	public abstract void handle();

	/**
	 * Returns the Ration to attribute a click to; the banner subclass returns its own ration.
	 */
	public abstract Ration click();

	/**
	 * 请求超时
	 * 子类按需实现
	 */
	public void requestTimeOut() {
	}
	
	/**
	 * 广告过时  标记为陈旧广告 并通知插屏 core
	 */
	protected void onStaleDatedTimeOut(){ 
		// The stale flag is set first, so startStaleDatedTimer refuses to restart until a new
		// request succeeds. setFreeInterstitialCore must have been called, because the reference
		// is dereferenced directly.
		L.d("AdsMOGO SDK", "onStaleDatedTimeOut");
		setStaleDated(true);
		FreeInterstitialCore core = (FreeInterstitialCore) adsMogoInterstitialCoreReference.get();
		if (core != null) {
			// An empty ration name is replaced by a fixed label, so the core always receives a
			// non-empty name.
			core.handleStaleAd(TextUtils.isEmpty(getRation().name) ? "补余" : getRation().name);
			
		}
	}
	
    public void onInterstitialVideoEndSendResult(){
		
	}
		
	public void onInterstitialVideoSendResult(boolean isvideoInterstititial){
		
	}
	

    /**
     * Splash, core and interstitial listeners are injected through the setters below and read by
     * subclasses.
     */
    protected WeakReference adsmogosplashCoreReference;//闪屏core
	
    protected FreeSplashListener adsMogoSplashListener;//闪屏ad监听
    
    protected FreeCoreListener adsMogoCoreListener;//core监听
    
    protected FreeCoreListener adsMogoCorePlayEndListener;//core播放结束监听
    
    protected FreeInterstitialCloseedListener adsMogoInterstitialCloseedListener;//插屏 关闭 监听

    protected AdsCount RIBAdcount;//轮显统计

    protected FreeInterstitialShowListener adsMogoInterstitialShowListener;//插屏 显示 监听

    protected FreeInterstitialCount RIBInterstitialCount;//插屏 轮显统计
    
    /**
     * Both timers stop first. On success the stale timer is restarted, and because requestSucceed
     * is now true the staleDated check in startStaleDatedTimer does not block it.
     */
    public void sendInterstitialRequestResult(boolean result) {
		setRequestSucceed(result);
		shoutdownTimer();
		shoutdownStaleDatedTimer();
		if (adsMogoCoreListener != null) {
			if (!result) {
				// Marking the ad closed on failure stops a later sendInterstitialShowSucceed from
				// forwarding a show.
				isInterstitialClosed = true;
				adsMogoCoreListener.requestAdFail(null);
				adsMogoInterstitialCloseedListener = null;
			}else {
			  adsMogoCoreListener.requestAdSuccess(null, this.getRation().type);
			  startStaleDatedTimer();
			}
			
			// The core listener is one-shot: after one result it is cleared, and later results
			// take the else branch.
			adsMogoCoreListener = null;
			
		}else {
			// Without a core listener, a failure ends the interstitial round through
			// coreSendInterstitialEnd; a success is not forwarded anywhere.
			if (!result) {
				coreSendInterstitialEnd();
			}
			
		}
		
		
	}

    
    /**
     * 是否是陈旧广告
     */
	public boolean isStaleDated() {
		return staleDated;
	}

	public void setStaleDated(boolean staleDated) {
		this.staleDated = staleDated;
	}
    
   
    
    /**
     * 调用插屏 回调无渲染
     */
	public void coreSendInterstitialFailure() {
		// The failure path runs the full sendInterstitialRequestResult(false) sequence.
		sendInterstitialRequestResult(false);

	}
    
    /**
     * Guards sendInterstitialShowSucceed against forwarding twice. It is set by the failure,
     * close, end and show paths.
     */
    private boolean isInterstitialClosed = false;

    
    /**
	 * 发送插屏 关闭 消息
	 */
	public void sendInterstitialCloseed(boolean isClickAutoCloseed) {
		isInterstitialClosed = true;
		setRequestSucceed(false);
		shoutdownStaleDatedTimer();
		shoutdownTimer();
		// Chooses the automatic-close callback or the manual one. The listener is cleared in both
		// branches, so a second close notifies nobody.
		if (isClickAutoCloseed) {
			if (adsMogoInterstitialCloseedListener != null) {
				adsMogoInterstitialCloseedListener
						.onInterstitialAutomaticClosingCloseed();
			}
			adsMogoInterstitialCloseedListener = null;
		} else {
			if (adsMogoInterstitialCloseedListener != null) {
				adsMogoInterstitialCloseedListener.onInterstitialCloseed();
			}
			adsMogoInterstitialCloseedListener = null;
		}
	}
    
    
    
    /**
     * 插屏 关闭, 轮播 进入下一下
     */
    public void coreSendInterstitialEnd() {
		// Same cleanup as a close, but reports onInterstitialEnd so the rotation can move on.
		isInterstitialClosed = true;
		setRequestSucceed(false);
		shoutdownTimer();
		shoutdownStaleDatedTimer();
		if (adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialEnd();
		}
		adsMogoInterstitialCloseedListener = null;
	}
    
    /**
     * 插屏 展示成功 回调
     */
    public void sendInterstitialShowSucceed() {
    	shoutdownTimer();
    	shoutdownStaleDatedTimer();
    	// A shown ad counts as consumed, so the request result is reset to false.
    	setRequestSucceed(false);
    	// Only the first show after a request reaches the interstitial core.
    	// getFreeInterstitialCore() must be non-null here.
    	if (!isInterstitialClosed) {//避免重复向上调用
    		isInterstitialClosed = true;
    		FreeInterstitialCore core = (FreeInterstitialCore) getFreeInterstitialCore().get();
    		if (core != null) {
        		core.sendInterstitialShowSucceed(getRation()); 
    		}
    	}
    	// The flag ends up true except for ration type 107, which resets it to false so that a
    	// later show call for that type is forwarded again.
    	isInterstitialClosed = true;
    	try {
			if (getRation() != null) {
				if (getRation().type == 107) {
					isInterstitialClosed = false;
					L.d("AdsMOGO SDK", "show type is gdt");
				}
			}
		} catch (Exception e) {
			
		}
    	
    }
    

    /**
     * 发送插屏 点击 消息
     */
    public void sendInterstitialClickCount() {
    	L.d("AdsMOGO SDK", "sendInterstitialClickCount");
    	try {
    		// Any exception, including a missing interstitial core reference, is printed and
    		// swallowed, so the click count is simply skipped.
    		FreeInterstitialCore core = (FreeInterstitialCore) adsMogoInterstitialCoreReference.get();
    		if (core != null) {
        		core.countClick(getRation());
    		}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		
    	}
    }
    
	public void sendAdapterCancel(){
	}
	
	public void sendAdapterIswait(boolean dismiss){
	}
	
	public void closeInterstitialAD(){
	}
	
	public void showInterstitialAd(){
		// The base implementation only resets the result; subclasses override this to do the
		// actual display.
		setRequestSucceed(false);
	}
	
	public void startVideo(){
		setRequestSucceed(false);
	}
	
	public void onInterstitialVideoSendCloseed(){
	}
	
	public boolean onInterstitialVideoSendClick() {
		return false;
	} 
	
	public boolean onClickCloseButton(){
		// Returns false when the interstitial core has been collected.
		FreeInterstitialCore core = (FreeInterstitialCore) adsMogoInterstitialCoreReference.get();
		if (core != null) {
			return core.handleCloseButtonClick();
		}
		return false;
	}
	
	
    public void clearCache(){
    	// Removes only this instance, so the static list no longer holds it.
    	if(mogoAdapterList!=null) mogoAdapterList.remove(this);
    }
    
    /**
     * Shallow copy: the clone shares the timers, listeners, references and Ration, and is not
     * added to mogoAdapterList. If the runtime class is not Cloneable, the stack trace is printed
     * and null is returned.
     */
    @Override
    public Object clone() {
		FreeAdapter o = null;
		try {
			o = (FreeAdapter) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	
	public void onPageComplete() {
		
	}
	
	
	


	/**
	 * core 获取闪屏监听
	 */
	public FreeSplashListener getFreeSplashListener() {
		return adsMogoSplashListener;
	}

	/**
	 * core 设置闪屏监听
	 */
	public void setFreeSplashListener(FreeSplashListener adsMogoSplashListener) {
		this.adsMogoSplashListener = adsMogoSplashListener;
	}
	
    public  void mogoBrowserFinish(){
    	

    }
    
    public  void mogoBrowserJump(){


    }
    
    public  void mogoBrowserClose(){
    	
    }
		
	public void openMogoBrowser(){
		
	}
	
	public void setAdCount(AdsCount adcount) {
		this.RIBAdcount = adcount;
	}

	public boolean isS2s() {
		return s2s;
	}

	public void setS2s(boolean s2s) {
		this.s2s = s2s;
	}
	
		/**
	 * 设置 时候 支持 提前请求 广告
	 * @param supportLoad
	 */
	public void setSupportLoad(boolean supportLoad) {
		this.supportLoad = supportLoad;
	}

	/**
	 * 当前 广告商 时候 支持  提前请求广告
	 */
	public boolean isSupportLoad() {
		return supportLoad;
	}

	@Override
	protected void finalize(){
		// Reads getRation().type, so it expects a ration to still be set.
		L.v("AdsMOGO SDK", "FreeAdapter finalize,type:" + getRation().type);
	}

	public void setRIBInterstitialCount(FreeInterstitialCount rIBInterstitialCount) {
		RIBInterstitialCount = rIBInterstitialCount;
	}

	/**
	 * 获取 Core
	 */
	public WeakReference getFreeCore() {
		return adsMogoCoreReference;
	}

	/**
	 * 设置 Core
	 * @param adsMogoCore
	 */
	public void setFreeCore(FreeCore adsMogoCore) {
		// A null argument is ignored, so the previous reference is kept rather than cleared.
		if (adsMogoCore != null) {
			adsMogoCoreReference = new WeakReference(adsMogoCore);
		}
	}

	/**
	 * 获取 Core Listener
	 */
	public FreeCoreListener getFreeCoreListener() {
		return adsMogoCoreListener;
	}

	/**
	 * 设置 Core Listener
	 * @param adsMogoCoreListener
	 */
	public void setFreeCoreListener(FreeCoreListener adsMogoCoreListener) {
		this.adsMogoCoreListener = adsMogoCoreListener;
	}

	/**
	 * 获取 Core PlayEnd Listener
	 */
	public FreeCoreListener getFreeCorePlayEndListener() {
		return adsMogoCorePlayEndListener;
	}

	/**
	 * 设置 Core PlayEnd Listener
	 * @param adsMogoCorePlayEndListener
	 */
	public void setFreeCorePlayEndListener(
			FreeCoreListener adsMogoCorePlayEndListener) {
		this.adsMogoCorePlayEndListener = adsMogoCorePlayEndListener;
	}

	/**
	 * 获取 插屏 Core
	 */
	public WeakReference getFreeInterstitialCore() {
		return adsMogoInterstitialCoreReference;
	}

	/**
	 * 设置 插屏 Core
	 * @param adsMogoInterstitialCore
	 */
	public void setFreeInterstitialCore(
			FreeInterstitialCore adsMogoInterstitialCore) {
		// A null argument is ignored, so the previous reference is kept.
		if (adsMogoInterstitialCore != null) {
			adsMogoInterstitialCoreReference = new WeakReference(adsMogoInterstitialCore);
		}
	}

	/**
	 * 获取 插屏 关闭 Listener
	 */
	public FreeInterstitialCloseedListener getFreeInterstitialCloseedListener() {
		return adsMogoInterstitialCloseedListener;
	}

	/**
	 * 设置 插屏 关闭 Listener
	 * @param adsMogoInterstitialCloseedListener
	 */
	public void setFreeInterstitialCloseedListener(
			FreeInterstitialCloseedListener adsMogoInterstitialCloseedListener) {
		this.adsMogoInterstitialCloseedListener = adsMogoInterstitialCloseedListener;
	}

	/**
	 * 获取 广告商 自身统计 接口
	 */
	public AdsCount getRIBAdcount() {
		return RIBAdcount;
	}

	/**
	 * 获取 插屏 统计 接口
	 */
	public FreeInterstitialCount getRIBInterstitialCount() {
		return RIBInterstitialCount;
	}

	/**
	 * 获取 插屏 Show Listener
	 */
	public FreeInterstitialShowListener getFreeInterstitialShowListener() {
		return adsMogoInterstitialShowListener;
	}

	/**
	 * 设置 插屏 Show Listener
	 * @param adsMogoInterstitialShowListener
	 */
	public void setFreeInterstitialShowListener(
			FreeInterstitialShowListener adsMogoInterstitialShowListener) {
		this.adsMogoInterstitialShowListener = adsMogoInterstitialShowListener;
	}

	/**
	 * 获取 闪屏 Core
	 */
	public WeakReference getFreeSplashCore() {
		return adsmogosplashCoreReference;
	}

	/**
	 * 设置 闪屏 Core
	 * @param adsmogoSplashCore
	 */
	public void setFreeSplashCore(FreeSplashCore adsmogoSplashCore) {
		// A null argument is ignored, so the previous reference is kept.
		if (adsmogoSplashCore != null) {
			adsmogosplashCoreReference = new WeakReference(adsmogoSplashCore);
		}
	}
	
}
