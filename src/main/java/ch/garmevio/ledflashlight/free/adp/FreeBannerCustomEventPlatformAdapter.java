/*
 * Adapter base for banner custom event platforms. handle starts the full-screen timer and then the
 * subclass's startRequestBannerAd. The subclass passes its view to addAdView and reports the
 * outcome through notifyAdsmogoAdRequestAdSuccess or notifyAdsmogoAdRequestAdFail.
 * notifyRequestResult stops the timer and calls the core listener once, and only while the
 * Activity is still alive. App IDs are read from the ration key as JSON, and clearCache
 * unregisters the adapter before calling the subclass's onFinishClearCache.
 */
package ch.garmevio.ledflashlight.free.adp;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class FreeBannerCustomEventPlatformAdapter extends FreeAdapter {

	public FreeBannerCustomEventPlatformAdapter(FreeConfigInterface adsMogoInterface,
			Ration ration) {
		super(adsMogoInterface, ration);
		L.d("AdsMOGO SDK", "FreeBannerCustomEventPlatform start,name:" + ration.name);
		
	}

	/**
     *启动
     */
    public abstract void startRequestBannerAd();
    
    /**
     * Called by clearCache after this adapter has left the shared list.
     */
    public abstract void onFinishClearCache();
    /**
     * 通知成功
     */
    protected void notifyAdsmogoAdRequestAdSuccess(){
    	L.d("AdsMOGO SDK", "FreeBannerCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
   	 	// Success is ignored until addAdView has stored a view, so addAdView must come first.
   	 	// Otherwise the timer keeps running and a timeout later reports failure.
   	 	if(adView!=null){
   	 		notifyRequestResult(true);
   	 	}
    }
    
    /**
     * 通知失败
     */
    protected void notifyAdsmogoAdRequestAdFail(){
    	L.d("AdsMOGO SDK", "FreeBannerCustomEventPlatform notifyAdsmogoAdRequestAdFail");
   	 	notifyRequestResult(false);
    }
    
    /**
     * The timer always stops. If the Activity is gone or finishing, the listener is neither called
     * nor cleared.
     */
    private void notifyRequestResult(boolean isSucceed) {
    	shoutdownTimer();
    	Activity act = getFreeActivity();
    	if (act != null && !act.isFinishing()) {
            if(adsMogoCoreListener!=null){
                if(!isSucceed){
                    adsMogoCoreListener.requestAdFail(adView);
                }else{
                    adsMogoCoreListener.requestAdSuccess(adView, getRation().type);
                }
                // One-shot: later results, including a timeout, reach no listener.
                adsMogoCoreListener=null;
            }
		}
    }

    private ViewGroup adView = null;
    
    public void addAdView(ViewGroup layout){
    	L.d("AdsMOGO SDK", "FreeBannerCustomEventPlatform adView:" + layout);
    	this.adView = layout;
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is the value of RelativeLayout.TRUE, enabling the centering rule.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        
        FreeConfigInterface config = (FreeConfigInterface)adsMogoConfigInterfaceReference.get();
        // With the config gone, notifyRequestResult finds no config through getFreeActivity and
        // returns null. Net effect: only the timer stops, and no listener is called.
        if(config == null){
        	notifyRequestResult(false);
        	return;
        }
        config.addMogoView(adView, layoutParams);
    }



    /**
     * 获取广告平台名字
     */
    protected String getAdsPlatformName() {
    	// Returns an empty string when there is no ration.
    	String name = "";
    	if (getRation() != null) {
			name = getRation().name;
		}
    	L.d("AdsMOGO SDK", "FreeBannerCustomEventPlatform getAdsPlatformName:" + name);
        return name;
    }

    /**
     * 获取Activity
     * 重要
     * Activity 已失效时 无法回调 仅停止定时器
     */
    protected Activity getFreeActivity() {
        // Every path that cannot reach an Activity stops the timer before returning null.
        L.d("AdsMOGO SDK", "FreeBannerCustomEventPlatform getFreeActivity");
    	FreeConfigInterface config = (FreeConfigInterface)adsMogoConfigInterfaceReference.get();
        WeakReference mogoActivityWeakReference = null;
        if (config != null) {
        	mogoActivityWeakReference = config.getActivityReference();
		}else {
			shoutdownTimer();
			return null;
		}
        
        Activity act = null;
        if (mogoActivityWeakReference != null) {
			act = (Activity) mogoActivityWeakReference.get();
			if (act == null) {
				shoutdownTimer();
			}
		} else {
			shoutdownTimer();
		}

        return act;
    }

    
    /**
     * 获取key
     * @param key
     */
    private String getAppIdByKey(String key){
    	// The ration key must be a JSON object string. Bad JSON, a null key or a missing field is
    	// caught and yields "". For example, a key of {"APPID-1":"abc"} gives "abc" for getAPPID_1
    	// and "" for getAPPID_2.
    	L.d("AdsMOGO SDK", "FreeBannerCustomEventPlatform getAPPID");
    	String result = "";
    	try {
			JSONObject obj = new JSONObject(getRation().key);
			result = obj.getString(key);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "CustomEventPlatform getAPPID error:" + e.getMessage());
		}
		return result;
    }
    
    /**
     * 获取第一个key
     */
    public String getAPPID_1(){
    	L.d("AdsMOGO SDK", "FreeBannerCustomEventPlatform getAPPID_1");
    	return getAppIdByKey("APPID-1");
    }
    
    /**
     * 获取第二个key
     */
    public String getAPPID_2(){
    	L.d("AdsMOGO SDK", "FreeBannerCustomEventPlatform getAPPID_2");
    	return getAppIdByKey("APPID-2");
    }

    /**
     * 请求超时，通知请求失败
     */
    @Override
    public void requestTimeOut() {
        super.requestTimeOut();
        L.e("AdsMOGO SDK", "ad : " + getAdsPlatformName() + " time out");
        // A timeout is reported as a failure through the same single-use listener path.
        notifyRequestResult(false);
    }
    
	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		
	}
	
	@Override
	public void handle() {
		// Banners use the full-screen timeout (the ration timeOut, or the shared fullTimeOut), not
		// the default one.
		startFullTimer();
		L.d("AdsMOGO SDK", "FreeBannerCustomEventPlatform startRequestBannerAd");
		startRequestBannerAd();
	}

	 
    @Override
    public void clearCache() {
    	// The adapter is unregistered from the shared list before the subclass cleanup hook runs.
    	L.d("AdsMOGO SDK", "FreeBannerCustomEventPlatform onFinishClearCache");
    	super.clearCache();
		onFinishClearCache();
    }
	
	
}
