/*
 * Entry point for interstitial and video ads. The constructors resolve the top-level parent
 * Activity, check manifest entries, set a static service flag and schedule InitTask on the
 * TaskScheduler. When isReadyLoadAd runs, it lazily creates the ProInterstitialCore and decides
 * whether to start rotation automatically. Most public API methods forward to that core and do
 * nothing while it is still null. The Activity is held only weakly and can be swapped through
 * changeCurrentActivity, which notifies the core.
 */
package ch.garmevio.battery.pro.itl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.av.ProWebView;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.controller.service.CountService;
import ch.garmevio.battery.pro.controller.service.UpdateService;
import ch.garmevio.battery.pro.util.CacheHelper;
import ch.garmevio.battery.pro.util.Logger;
import ch.garmevio.battery.pro.util.ProUtil;
import ch.garmevio.battery.pro.util.ProUtilTool;
import ch.garmevio.battery.pro.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Mogo Interstitial and video ad entry class.
 */
public class ProInterstitial implements ProConfigInterface {
    /**
     * Receives onInitFinish at the end of isReadyLoadAd, so it must be set before that point to
     * hear it.
     */
    private ProInterstitialListener listener;
    /**
     * Holds a state listener only while the core does not exist; once the core is created it is
     * handed over, and later listeners go straight to the core.
     */
    private ProInterstitialStateListener stateListener;
    /**
     * Becomes true in isReadyLoadAd; refreshAd refuses to act while it is false.
     */
    private boolean infoFinished = false;
    /**
     * Null until isReadyLoadAd first runs, so loading, showing, cancelling and video calls made
     * earlier are silently ignored.
     */
    private ProInterstitialCore core;

    /**
     * Weak reference to the last Activity
     */
    public WeakReference activityReference;

    /**
     * The configuration center
     */
    public ProConfigCenter configCenter;

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so this object must be
     * created on a thread that has one.
     */
    public final Handler handler = new Handler();

    /**
     * The scheduler
     */
    public final TaskScheduler scheduler = new TaskScheduler();
    /**
     * Static, so it is shared by every instance in the process: only the first instance to reach
     * isReadyLoadAd schedules FirstLoadTask.
     */
    private static boolean isFirstLoad = true;


    /**
     * Mogo Interstitial structure
     *
     * @param activity        Access to context
     * @param appId           Assigned app id
     * @param isManualRefresh Whether to manually establish a way.
     */
    public ProInterstitial(Activity activity, String appId,
                           boolean isManualRefresh) {
        Logger.i("AdsMOGO SDK", "ProInterstitial isManualRefresh：" + isManualRefresh);
        // Flag 1 selects interstitial mode with no view group.
        initialize(activity, appId, isManualRefresh, 1, null);
    }

    /**
     * Mogo Video structure
     *
     * @param activity        Access to context
     * @param appId           Assigned app id
     * @param video           That was passed in the parent View
     * @param isManualRefresh Whether to manually establish a way.
     */
    public ProInterstitial(Activity activity, String appId, ViewGroup video,
                           boolean isManualRefresh) {
        // Flag 3 selects video mode, with the given ViewGroup passed on to InitTask.
        initialize(activity, appId, isManualRefresh, 3, video);
    }

    /**
     * Establish the construction area
     *
     * @param activity        Access to context
     * @param appId           Assigned app id
     * @param isManualRefresh Whether to manually establish a way.
     * @param flag            3 for video, 1 for interstitial
     * @param video           ad ViewGroup
     */
    private void initialize(Activity activity, String appId,
                            boolean isManualRefresh, int flag, ViewGroup video) {
        Logger.i("AdsMOGO SDK", "ProInterstitial isManualRefresh：" + isManualRefresh);
        Activity activityPar = activity;
        // 进行父类判断，找不到就用传过来的activity
        try {
            // Climbs the getParent chain to the top-level Activity; if anything throws, the
            // original activity is used instead.
            while (activityPar.isChild()) {
                activityPar = activityPar.getParent();
            }
        } catch (Exception e) {
            activityPar = activity;
        }
        if (flag == 3) {
            Logger.d_developer("AdsMOGO SDK",
                    "Welcome to use MogoVideo SDK 1.5.6\nYour appId is " + appId);
        } else if (flag == 1) {
            Logger.d_developer("AdsMOGO SDK",
                    "Welcome to use MogoInterstitial SDK 1.5.6\nYour appId is " + appId);
        }
        Logger.d("AdsMOGO SDK", "Internal version number :330");
        // The reference is weak so this object does not keep the Activity alive.
        activityReference = new WeakReference(activityPar);
        // 检查是否加入webview
        if (activity != null) {
            try {
                Intent intent = new Intent(activity,
                        ProWebView.class);
                // A null result means ProWebView is not declared in the manifest; this only logs
                // and shows a toast, initialization still continues, and any exception here is
                // swallowed.
                if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                    Log.e("AdsMOGO SDK", "You havn't register ProWebView at AndroidManifest");
                    Log.e("AdsMOGO SDK", "You havn't register ProWebView at AndroidManifest");
                    Log.e("AdsMOGO SDK", "You havn't register ProWebView at AndroidManifest");
                    Log.e("AdsMOGO SDK", "You havn't register ProWebView at AndroidManifest");
                    Log.e("AdsMOGO SDK", "You havn't register ProWebView at AndroidManifest");
                    Log.e("AdsMOGO SDK", "You havn't register ProWebView at AndroidManifest");
                    Toast.makeText(activity, "You havn't register ProWebView at AndroidManifest", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }

        // 检查是否加入cpa服务
        Intent cpaIntent = new Intent(activity,
                UpdateService.class);
        Intent cpaIntent1 = new Intent(activity,
                CountService.class);
        // 设置cpaService标识
        if (activity.getPackageManager().resolveService(cpaIntent, 0) != null
                && activity.getPackageManager().resolveService(cpaIntent1, 0) != null) {
            Logger.d("AdsMOGO SDK", "cpaServiec  is  configured");
            ProUtil.cpaServiceFlag = "0";
        } else {
            Logger.e("AdsMOGO SDK", "cpaServiec  is not configured");
            ProUtil.cpaServiceFlag = "1";
        }


        // Scheduled with zero delay, so initialization runs on the scheduler rather than inside
        // the constructor.
        scheduler.schedule(new InitTask(this, this, appId, isManualRefresh,
                        flag, video), 0, TimeUnit.SECONDS);
        ProUtilTool.checkBaiduSdkVersion(activity);
    }

    /**
     * Static reset of process-wide state, so it affects every instance: the config cache,
     * CacheHelper and the adapter list.
     */
    public static void clear() {
        Logger.d_developer("AdsMOGO SDK", "cache Is Cleaning");
        // Only the config cache is null-checked; the adapter list is cleared unconditionally.
        if (ProConfigCenter.configCache != null && !ProConfigCenter.configCache.isEmpty()) {
            ProConfigCenter.configCache.clear();
        }
        CacheHelper.clearCache();
        ProAdapter.mogoAdapterList.clear();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // /////////////////////////////API//////////////////////////
    // ///////////////////////////////////////////////////////////////////////////
    /**
     * Loads the interstitial advertising once the core exists.
     */
    public final void loadInterstitial() {

        if (core != null) {
            Logger.d("AdsMOGO SDK", "interstitialMogoS");
            // Passes true to the core's loadInterstitial.
            core.loadInterstitial(true);
        }
    }

    /**
     * Show interstitial advertising methods. Hide with
     * ProInterstitial.interstitialCancel ();
     *
     * @param isWait Whether to wait
     */
    public void interstitialShow(boolean isWait) {
        if (core != null) {
            Logger.d("AdsMOGO SDK", "InterstitialShow isWait" + isWait);
            core.showInterstitial(isWait);
        }
    }

    /**
     * Cancels the prepared interstitial advertising.
     */
    public void interstitialCancel() {
        if (core != null) {
            Logger.d("AdsMOGO SDK", "InterstitialCancel");
            core.setShowRequested(false);
            core.cancelInterstitial();
        }
    }

    /**
     * Resumes the current video playback.
     */
    public void resumeVideoAD() {
        if (core != null) {
            core.resumeVideo();
        }
    }

    /**
     * Deliberately empty; this class does not attach a view through this hook.
     */
    @Override
    public void addMogoView(ViewGroup adv,
                            RelativeLayout.LayoutParams layoutParam) {

    }

    /**
     * Pauses the current video playback.
     */
    public void pauseVideoAD() {
        if (core != null) {
            core.pauseVideo();
        }
    }

    /**
     * Sets the current Activity used as context for the ads.
     *
     * @param activity Current Activity
     */
    public void changeCurrentActivity(Activity activity) {
        if (activity != null) {
            Activity activityPar = activity;
            // 进行父类判断，找不到就用传过来的activity
            try {
                // If walking up the parents throws, the assignment below is skipped and the
                // Activity passed in is kept.
                while (activityPar.isChild()) {
                    activityPar = activityPar.getParent();
                }
                activity = activityPar;
            } catch (Exception e) {
            }
            // Replaces the reference when the stored Activity has been collected or differs from
            // the new one; passing the same Activity does nothing.
            if ((activityReference == null
                    | activityReference.get() == null | activityReference
                    .get() != activity)) {
                activityReference = null;
                activityReference = new WeakReference(activity);
                // The core is told about the change only if it already exists.
                if (core != null) {
                    Logger.i("AdsMOGO SDK", "changeCurrentActivity");
                    core.onActivityChanged();
                }
            }
        }
    }

    /**
     * Sets the current video viewGroup in the configuration center.
     *
     * @param viewGroup Current viewGroup
     */
    public void changeCurrentVideoViewGroup(ViewGroup viewGroup) {
        Logger.i("AdsMOGO SDK", "changeCurrentVideoViewGroup");
        // Ignored until the config center exists, and also when the same view group is passed
        // again.
        if (viewGroup != null && configCenter != null
                && configCenter.getView() != viewGroup) {
            configCenter.setView(viewGroup);

        }
    }

    /**
     * Stops the scheduler and cleans up its tasks.
     */
    public void clearThread() {
        Logger.d("AdsMOGO SDK", "Thread Is Cleaning");
        if (scheduler != null) {
            // Cancels the pending tasks before shutting the scheduler down.
            scheduler.cancelTasks();
            scheduler.shutdown();
        }

    }

    /**
     * Returns the listener set by setProInterstitialListener.
     */
    public final ProInterstitialListener getProInterstitialListener() {
        return this.listener;
    }

    /**
     * See getProInterstitialListener
     *
     * @param listener
     * @see #getProInterstitialListener()
     */
    public void setProInterstitialListener(
            ProInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the state listener; it is kept until the core is created.
     *
     * @param listener
     */
    public void setProInterstitialStateListener(
            ProInterstitialStateListener listener) {
        // Before the core exists, the listener is kept and applied when isReadyLoadAd creates the
        // core.
        if (core != null) {
            core.setStateListener(listener);
        } else {
            this.stateListener = listener;
        }

    }

    public void closeProInterstitial() {
        if (core != null) {
            core.closeInterstitial();
        }
    }

    public boolean getSateIsWait() {
        // Reports false while the core is null.
        return core != null ? core.isStateWait() : false;
    }

    /**
     * 获取上次使用的Activity
     */
    @Override
    public WeakReference getActivityReference() {
        return activityReference;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ProConfigCenter getProConfigCenter() {
        return configCenter;
    }

    @Override
    public boolean getIsOtherSizes() {
        // Always false: this class never asks for non-standard ad sizes.
        return false;
    }

    /**
     * 广告提示
     */
    @Override
    public boolean getDownloadIsShowDialog() {
        // Always false: downloads start without a confirmation prompt.
        return false;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void setCloseButtonVisibility(int currentState) {


    }

    @Override
    public boolean isGetinfoRefresh() {
        try {
            // False when there is no reference, the Activity has been collected or it is
            // finishing; any exception also counts as false.
            if (activityReference == null || activityReference.get() == null || ((Activity) activityReference.get()).isFinishing()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void isReadyLoadAd() {
        Logger.i("AdsMOGO SDK", "getInfo finish");
        // Uses the static flag, so FirstLoadTask is scheduled once per process, not once per
        // instance.
        if (isFirstLoad) {
            isFirstLoad = false;
            scheduler.schedule(new FirstLoadTask(this), 0,
                    TimeUnit.SECONDS);
        }
        infoFinished = true;
        // The core is created only once; repeated calls reuse it but still rerun the rotation
        // decision and the listener callback.
        if (core == null) {
            core = new ProInterstitialCore(this);
            core.setStateListener(stateListener);
        }
        try {
            // Rotation starts automatically unless manual refresh is on and the current config's
            // insc is at least 30000. For example, manual mode with insc 20000 still rotates on
            // its own, while manual mode with insc 45000 waits for refreshAd.
            if (configCenter != null
                    && (!configCenter.isManualRefresh()
                    || configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().insc < 30000)) {
                Logger.i("AdsMOGO SDK",
                        "Interstitial is not ManualRefresh mode ！");
                core.startRotate();
            } else {
                Logger.i("AdsMOGO SDK",
                        "Interstitial is ManualRefresh mode ！");
            }
        } catch (Exception e) {
            // If reading the config chain throws, rotation starts anyway by default.
            core.startRotate();
        }
        if (listener != null) {
            listener.onInitFinish();
        }

    }

    @Override
    public void isSplashNotGetInfo() {
    }

    /**
     * 用户主动调用刷新广告方法
     */
    public void refreshAd() {
        try {
            // Refresh needs finished info, manual mode with insc of at least 30000 (the same
            // threshold as in isReadyLoadAd) and an idle core; each failing case only logs an
            // error.
            if (!infoFinished) {
                Logger.e("AdsMOGO SDK",
                        "getInfoFinishFlag is false,call refreshAd fail");
            } else if ((configCenter != null
                    && configCenter.isManualRefresh() && configCenter.adsMogoConfigDataList
                    .getCurConfigData().getExtra().insc >= 30000)) {
                if (core != null && core.isIdle) {
                    core.startRotate();
                } else {
                    Logger.e("AdsMOGO SDK",
                            "interstitial is requesting, call refreshAd fail");
                }
            } else {
                Logger.e("AdsMOGO SDK",
                        "interstitial is not ManualRefresh mode,call refreshAd fail");
            }
        } catch (Exception e) {
            Logger.e("AdsMOGO SDK",
                    "interstitial refreshAd Exception:" + e.getMessage());
        }
    }
}
