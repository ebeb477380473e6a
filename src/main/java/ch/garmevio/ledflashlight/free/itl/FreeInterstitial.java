/*
 * Public entry point for interstitial and video ads. Construction resolves the top-level activity,
 * checks manifest registrations and queues an InitTask on this instance's scheduler. Once
 * isReadyLoadAd is invoked, the FreeInterstitialCore is created, receives any state listener
 * stored earlier, and starts rotating unless manual refresh applies. Show, cancel, close, pause
 * and refresh then delegate to the core and do nothing while it is still null. The activity is
 * held only through a WeakReference and can be swapped with changeCurrentActivity.
 */
package ch.garmevio.ledflashlight.free.itl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.av.FreeWebView;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.controller.service.CountService;
import ch.garmevio.ledflashlight.free.controller.service.UpdateService;
import ch.garmevio.ledflashlight.free.util.CacheManager;
import ch.garmevio.ledflashlight.free.util.FreeUtil;
import ch.garmevio.ledflashlight.free.util.FreeUtilTool;
import ch.garmevio.ledflashlight.free.util.Logger;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class FreeInterstitial implements FreeConfigInterface {
    /**
     * This stays null until isReadyLoadAd runs, and each method that delegates to it checks for
     * null first.
     */
    private FreeInterstitialCore core;
    
    /**
     * This class never assigns it. isReadyLoadAd, refreshAd and changeCurrentVideoViewGroup read
     * it, and isReadyLoadAd does not auto-start rotation while it is null.
     */
    public FreeConfigCenter configCenter;
    
    public WeakReference activityReference;

    public final Handler handler = new Handler();

    public final TaskScheduler scheduler = new TaskScheduler();

    private FreeInterstitialListener listener;
    
    /**
     * isReadyLoadAd sets this, and refreshAd refuses to do anything until it is true.
     */
    private boolean getInfoFinished = false;
    
    /**
     * Because it is static, ReadyTask is queued only on the first isReadyLoadAd call across all
     * instances in the process.
     */
    private static boolean isFirstLoad = true;
    
    /**
     * This holds a state listener set before the core exists, and isReadyLoadAd hands it over when
     * it creates the core.
     */
    private FreeInterstitialStateListener stateListener;
    

    /**
     * Interstitial form: type 1, with no view group. paramBoolean goes on to InitTask.
     */
    public FreeInterstitial(Activity paramAdActivity, String paramKey, boolean paramBoolean) {
        Logger.i("AdsMOGO SDK", "FreeInterstitial isManualRefresh：" + paramBoolean);
        init(paramAdActivity, paramKey, paramBoolean, 1, null);
    }
    
    /**
     * Video form: type 3, and the view group goes on to InitTask.
     */
    public FreeInterstitial(Activity paramAdActivity, String paramKey, ViewGroup paramViewGroup, boolean paramBoolean) {
        init(paramAdActivity, paramKey, paramBoolean, 3, paramViewGroup);
    }

    // type: 1 插屏, 3 视频
    private void init(Activity paramAdActivity, String paramKey, boolean paramBoolean, int type, ViewGroup paramViewGroup) {
        Logger.i("AdsMOGO SDK", "FreeInterstitial isManualRefresh：" + paramBoolean);
        Activity localAdActivity = paramAdActivity;
        try {
            // This walks up getParent() while the activity is embedded as a child, so the weak
            // reference holds the top-level activity. Any exception keeps the activity that was
            // passed in.
            Activity localAdActivity2 = paramAdActivity;
            while (localAdActivity2.isChild())
                localAdActivity2 = localAdActivity2.getParent();
            localAdActivity = localAdActivity2;
        } catch (Exception localException2) {
        }
        if (type == 3) 
            Logger.d_developer("AdsMOGO SDK", "Welcome to use MogoVideo SDK 1.5.6"
                    + "\nYour appId is " + paramKey);
        if (type == 1)
            Logger.d_developer("AdsMOGO SDK", "Welcome to use MogoInterstitial SDK 1.5.6"
                    + "\nYour appId is " + paramKey);
        Logger.d("AdsMOGO SDK", "Internal version number :330");
        this.activityReference = new WeakReference(localAdActivity);
        // A missing FreeWebView registration only produces log lines and a toast, and
        // initialisation carries on.
        if (paramAdActivity != null) {
            try {
                // 判断AndroidManifest是否配置FreeWebView
                Intent intent = new Intent(paramAdActivity, FreeWebView.class);
                if (paramAdActivity.getPackageManager().resolveActivity(intent, 0) == null) {
                    Log.e("AdsMOGO SDK", "You havn't register FreeWebView at AndroidManifest");
                    Log.e("AdsMOGO SDK", "You havn't register FreeWebView at AndroidManifest");
                    Log.e("AdsMOGO SDK", "You havn't register FreeWebView at AndroidManifest");
                    Log.e("AdsMOGO SDK", "You havn't register FreeWebView at AndroidManifest");
                    Log.e("AdsMOGO SDK", "You havn't register FreeWebView at AndroidManifest");
                    Log.e("AdsMOGO SDK", "You havn't register FreeWebView at AndroidManifest");
                    Toast.makeText(paramAdActivity, "You havn't register FreeWebView at AndroidManifest", Toast.LENGTH_LONG).show();
                }
              } catch (Exception ex) {
              }
        }
        Intent intent = new Intent(paramAdActivity, UpdateService.class);
        Intent intent2 = new Intent(paramAdActivity, CountService.class);
        // FreeUtil.cpaState becomes "0" only when both UpdateService and CountService resolve, and
        // "1" otherwise. It is a static value shared by all instances.
        if ( (paramAdActivity.getPackageManager().resolveService(intent, 0) != null) && 
             (paramAdActivity.getPackageManager().resolveService(intent2, 0) != null)) {
            Logger.d("AdsMOGO SDK", "cpaServiec  is  configured");
            FreeUtil.cpaState = "0";
        } else {
            Logger.e("AdsMOGO SDK", "cpaServiec  is not configured");
            FreeUtil.cpaState = "1";
        }
        // The setup work runs as InitTask with zero delay on this scheduler, so the constructor
        // returns before any configuration has loaded.
        this.scheduler.schedule(new InitTask(this, this, paramKey, paramBoolean, type, paramViewGroup), 0L, TimeUnit.SECONDS);
        FreeUtilTool.checkBaiduSdkVersion(paramAdActivity);
      }
    /**
     * 清空缓存
     */
    public static void clear() {
        // This is static: it empties the shared ad cache and the static adapter list, which
        // affects every instance.
        Logger.d_developer("AdsMOGO SDK", "cache Is Cleaning");
        if (FreeConfigCenter.adCache != null && !FreeConfigCenter.adCache.isEmpty()) {
            FreeConfigCenter.adCache.clear();
        }
        CacheManager.a();
        FreeAdapter.mogoAdapterList.clear();
    }
    
    public final void startInterstitial() {
        if (this.core != null) {
            Logger.d("AdsMOGO SDK", "interstitialMogoS");
            this.core.startRotate();
        }
    }

    @Override
    public void addMogoView(ViewGroup contentView, RelativeLayout.LayoutParams rLayoutParams) {

    }

    public final FreeInterstitialListener getInterstitialListener() {
        return listener;
    }

    /**
     * The top-level activity is resolved the same way as in init. The reference is replaced and
     * the current ad ended only when that activity differs from the held one or the held one was
     * collected. Passing the same activity again does nothing.
     */
    public void changeCurrentActivity(Activity paramAdActivity) {
        if (paramAdActivity == null)
            return;
        Activity localAdActivity = paramAdActivity;
        try {
            Activity localAdActivity2 = paramAdActivity;
            while (localAdActivity2.isChild())
                localAdActivity2 = localAdActivity2.getParent();
            localAdActivity = localAdActivity2;
        } catch (Exception localException3) {
        }
        if ( (this.activityReference == null) || (this.activityReference.get() == null) ||
             (this.activityReference.get() != localAdActivity)) {
            this.activityReference = null;
            this.activityReference = new WeakReference(localAdActivity);
            if (this.core != null) {
                Logger.i("AdsMOGO SDK", "changeCurrentActivity");
                this.core.endCurrentAd();
            }
        }
    }

    public void changeCurrentVideoViewGroup(ViewGroup paramViewGroup) {
        Logger.i("AdsMOGO SDK", "changeCurrentVideoViewGroup");
        // This does nothing for null or when no config center exists, and it calls setView only
        // when the group differs from the current view.
        if (paramViewGroup != null) {
            if (this.configCenter == null)
                return;
            if (this.configCenter.getView() != paramViewGroup)
                this.configCenter.setView(paramViewGroup);
        }
    }

    /**
     * 清空线程
     */
    public void clearThread() {
        Logger.d("AdsMOGO SDK", "Thread Is Cleaning");
        // Queued tasks are cancelled first, and then the scheduler this instance uses for InitTask
        // and ReadyTask is shut down.
        if (this.scheduler != null) {
            this.scheduler.cancelAll();
            this.scheduler.shutdown();
        }
    }

    public void closeFreeInterstitial() {
        if (this.core != null)
            this.core.closeInterstitialAd();
    }

    @Override
    public WeakReference getActivityReference() {
        return this.activityReference;
    }

    /**
     * This and getIsOtherSizes both return a fixed false here.
     */
    @Override
    public boolean getDownloadIsShowDialog() {
        return false;
    }

    @Override
    public FreeConfigCenter getFreeConfigCenter() {
        return configCenter;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean getIsOtherSizes() {
        return false;
    }

    /**
     * 返回core的等待状态；core还未初始化时返回false。
     */
    public boolean getSateIsWait() {
        return (this.core != null) ? this.core.isWaiting() : false;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    public void interstitialCancel() {
        if (this.core != null) {
            Logger.d("AdsMOGO SDK", "InterstitialCancel");
            // This clears the waiting flag that getSateIsWait reads, then cancels the core's
            // adapter.
            this.core.setWaiting(false);
            this.core.cancelAdapter();
        }
    }

    public void interstitialShow(boolean paramBoolean) {
        if (this.core != null) {
            // The flag goes straight to core.showInterstitial and is logged as the wait flag.
            Logger.d("AdsMOGO SDK", "InterstitialShow isWait" + paramBoolean);
            this.core.showInterstitial(paramBoolean);
        }
    }

    @Override
    public boolean isGetinfoRefresh() {
        try {
            // A null reference, a collected activity, a finishing activity or any exception each
            // give false.
            if ( (this.activityReference != null) && (this.activityReference.get() != null) && 
                !((Activity)this.activityReference.get()).isFinishing()) {
                return true;
            }
        } catch (Exception localException) {
        }
        return false;
    }

    @Override
    public void isReadyLoadAd() {
        Logger.i("AdsMOGO SDK", "getInfo finish");
        if(isFirstLoad){
            isFirstLoad = false;
            scheduler.schedule(new ReadyTask(this), 0L, TimeUnit.SECONDS);
        }
        // The flag is set before the rotation decision, so refreshAd is enabled even if reading
        // the configuration below throws.
        getInfoFinished = true;
        // The core is built once and reused on later calls.
        if (this.core == null) {
            this.core = new FreeInterstitialCore(this);
            this.core.setStateListener(stateListener);
        }
        try {
            // Rotation starts automatically unless manual refresh is on and the current extra insc
            // is at least 30000. For example, manual refresh with insc 20000 still auto-rotates. A
            // null config center falls to the else branch and does not start rotation.
            if ((this.configCenter != null) && 
                (!this.configCenter.isManualRefresh()|| this.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().insc<30000)) {
                Logger.i("AdsMOGO SDK", "Interstitial is not ManualRefresh mode ！");
                this.core.startRotate();
            }
            else {
                Logger.i("AdsMOGO SDK", "Interstitial is ManualRefresh mode ！");
            }
        } catch (Exception ex) {
            // Any exception while reading the configuration falls back to starting rotation.
            core.startRotate();
        }
        // onInitFinish fires on every call, after the rotation decision.
        if (listener != null)
            listener.onInitFinish();
    }
    
    @Override
    public void isSplashNotGetInfo() {}

    public void pauseVideoAD() {
        if (this.core != null)
            this.core.pauseImpAdapter();
    }

    /**
     * 刷新广告
     */
    public void refreshAd() {
        try {
            if (!this.getInfoFinished) {
                Logger.e("AdsMOGO SDK", "getInfoFinishFlag is false,call refreshAd fail");
                return;
            }
            //仅在手动刷新模式下允许刷新
            if ((configCenter != null) && 
                (configCenter.isManualRefresh()&&configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().insc>=30000)) {
                if ((this.core != null) && (this.core.isStop)) {
                    this.core.startRotate();
                    return;
                }
                Logger.e("AdsMOGO SDK", "interstitial is requesting, call refreshAd fail");
                return;
            }
            Logger.e("AdsMOGO SDK", "interstitial is not ManualRefresh mode,call refreshAd fail");
        } catch (Exception e) {
            // Exceptions, such as those from reading the config data, are logged and not rethrown.
            Logger.e("AdsMOGO SDK", "interstitial refreshAd Exception:" + e.getMessage());
        }
    }

    public void resumeVideoAD() {
        if (this.core != null)
            this.core.resumeImpAdapter();
    }
    
    public void setFreeInterstitialListener(FreeInterstitialListener paramAdsMogoInterstitialListener) {
        listener = paramAdsMogoInterstitialListener;
    }
    
    public void setFreeInterstitialStateListener(FreeInterstitialStateListener listener) {
        // A listener set after the core exists goes straight to the core and does not update the
        // stored field.
        if (core != null) {
            core.setStateListener(listener);
        }
        else {
            this.stateListener = listener;
        }
    }

    /**
     * Left empty: this class adds no view in addMogoView and ignores close-button visibility.
     */
    @Override
    public void setCloseButtonVisibility(int visibility) {
        
    }

}
