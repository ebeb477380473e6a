/*
 * Hosts a rotating banner ad inside a RelativeLayout and drives when it refreshes, how each new ad
 * view is swapped in, and how taps are handled. Every constructor ends in setupAds, which stores
 * weak references to the layout and activity, registers lifecycle callbacks and schedules an
 * InitTask; once loading finishes, isReadyLoadAd sets infoLoaded. updateAdViewState posts a
 * RefreshTask only while five visibility and state flags all hold, and pauses rotation otherwise.
 * pushSubView replaces the shown ad view, runs the transition, attaches the close button and
 * starts the new view's refresh. onInterceptTouchEvent turns touch-downs into close actions or ad
 * clicks; core and configCenter are read here, and this class only ever clears core.
 */
package ch.garmevio.ledflashlight.free.av;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ch.garmevio.ledflashlight.free.adp.TransitionAnimationFactory;
import ch.garmevio.ledflashlight.free.animation.TransitionAnimation;
import ch.garmevio.ledflashlight.free.controller.FreeCore;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.controller.listener.FreeListener;
import ch.garmevio.ledflashlight.free.controller.service.CountService;
import ch.garmevio.ledflashlight.free.controller.service.UpdateService;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.model.obj.Extra;
import ch.garmevio.ledflashlight.free.util.FreeLayoutPosition;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.FreeUtil;
import ch.garmevio.ledflashlight.free.util.FreeUtilTool;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.util.LocalCache;
import ch.garmevio.ledflashlight.free.util.RepeatCheck;
import ch.garmevio.ledflashlight.free.util.SessionCache;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class FreeLayout extends RelativeLayout implements FreeConfigInterface {

    /**
     * Log tag used by every log call in this class.
     */
    private static final String UNION_NAME = "AdsMOGO SDK";

    /**
     * Starts false, so no refresh is posted until onWindowVisibilityChanged reports VISIBLE.
     */
    private boolean windowVisible = false;
    /**
     * Together with the next four flags, this gates refreshing in updateAdViewState; all five must
     * be true.
     */
    private boolean windowFocused = true;
    private boolean adViewVisible = true;
    /**
     * Package-private so the lifecycle callbacks can flip it when the activity pauses or resumes.
     */
    boolean activityActive = true;
    /**
     * Set only by isReadyLoadAd; refreshAd and updateAdViewState both refuse to refresh while it
     * is false.
     */
    private boolean infoLoaded = false;
    /**
     * Static, so across all layouts in the process only the first isReadyLoadAd call schedules an
     * InfoTask.
     */
    private static boolean firstInfoLoaded = true;

    /**
     * Bound to the looper of the thread that constructs the layout; RefreshTask instances are
     * posted here.
     */
    public final Handler handler = new Handler();
    public final TaskScheduler scheduler = new TaskScheduler();

    /**
     * Holds at most one pending SubViewTimerTask; scheduleSubViewTask cancels any earlier timer
     * before creating a new one.
     */
    Timer refreshTimer;
    FreeListener listener;
    public WeakReference activityReference;
    /**
     * Points at this layout; pushSubView reads it as the parent for ad views and the close button.
     */
    public WeakReference superViewReference;
    public WeakReference adsMogoLayoutReference;
    /**
     * Static switch read only in setupAds, so changing it affects the visibility of layouts set up
     * afterwards, not existing ones.
     */
    private static boolean allADEnable = true;
    FreeCore core;
    public FreeConfigCenter configCenter;
    /**
     * Created lazily in pushSubView and reused across ad swaps; the touch hit test measures this
     * button's on-screen rectangle.
     */
    Button closeButton = null;
    /**
     * Built once, when the first large ad is shown, and reused after that.
     */
    RelativeLayout.LayoutParams closeButtonParams = null;
    /**
     * Rebuilt on every pushSubView that shows the close button; the next push removes it along
     * with the other stale children.
     */
    RelativeLayout closeButtonContainer = null;
    private RelativeLayout.LayoutParams closeContainerParams = null;
    /**
     * Written by setADEnable and read by isADEnable; nothing else in this class reads it.
     */
    private boolean adEnabled = true;
    public boolean downloadIsShowDialog = false;
    public boolean isOtherSizes = true;
    BitmapDrawable closeIcon;
    /**
     * Mirrors the last visibility passed while a button existed; the close-tap test in
     * onInterceptTouchEvent requires it to be true.
     */
    private boolean closeButtonVisible = true;
    /**
     * Format pattern that, once filled with a fixed word, gives the XML attribute namespace read
     * by the inflation constructor.
     */
    private String urlTemplate = "http://www.%s.com";
    /**
     * The view most recently passed to pushSubView; a close tap notifies the AdSubView controller
     * found through it.
     */
    private ViewGroup subView;
    ViewGroup lastSubView = null;
    /**
     * Set true while a whole-layout transition animation runs; resetTransitioning clears it.
     */
    boolean transitioning = false;

    /**
     * Does nothing until pushSubView has created the button; otherwise it applies the visibility
     * and records whether it is now VISIBLE, which enables close-tap detection.
     */
    @Override
    public void setCloseButtonVisibility(int visible) {
        if (closeButton != null) {
            closeButton.setVisibility(visible);
            if (visible == View.VISIBLE)
                closeButtonVisible = true;
            else
                closeButtonVisible = false;
        }
    }

    /**
     * Every visibility change, including the ones from setupAds and setADEnable, first cancels any
     * running animation on this layout, so a fill-after transition cannot keep drawing over the
     * new state.
     */
    @Override
    public void setVisibility(int visibility) {
        L.d(UNION_NAME, "adsmogoLayout setVisibility" + visibility);
        clearAnimation();
        super.setVisibility(visibility);
    }

    /**
     * Creates the ad layout for an activity and an app id.
     *
     * @param context Activity
     * @param appId   app id of the ad service
     */
    public FreeLayout(Activity context, String appId) {
        super(context);

        // Uses the default size type 0 with automatic refresh.
        setupAdsSimple(context, appId, 2, false, 0, false);
    }


    /**
     * Creates the ad layout for an activity, an app id and a size type.
     *
     * @param context        Activity
     * @param appId          app id of the ad service
     * @param adViewAreaType size type of the ad
     */
    public FreeLayout(Activity context, String appId, int adViewAreaType) {
        super(context);

        setupAdsSimple(context, appId, 2, false, adViewAreaType, false);
    }


    /**
     * Creates the ad layout with a given width and height.
     *
     * @param context   Activity
     * @param appId     app id of the ad service
     * @param width     width of the ad
     * @param height    height of the ad
     * @param autoStart auto start
     */
    public FreeLayout(Activity context, String appId, int width, int height,
                      boolean autoStart) {
        super(context);

        // The only constructor that passes a width and height and its own autoStart flag; ad type
        // 16 is forwarded to setupAds as given.
        setupAds(context, appId, 16, false, width, height, autoStart, 0, false);

    }

    /**
     * Creates the ad layout for an activity, an app id, a size type and the refresh mode.
     *
     * @param context        Activity
     * @param appId          app id of the ad service
     * @param adViewAreaType size type of the ad
     * @param manualRefresh  is manual refresh
     */
    public FreeLayout(Activity context, String appId, int adViewAreaType, boolean manualRefresh) {

        super(context);

        setupAdsSimple(context, appId, 2, false, adViewAreaType, manualRefresh);

    }


    /**
     * Creates the ad layout and adds it to the activity's content at the given position.
     *
     * @param context        Activity
     * @param appId          app id of the ad service
     * @param position       position of the ad in the content view
     * @param adViewAreaType size type of the ad
     * @param manualRefresh  is manual refresh
     */
    public FreeLayout(Activity context, String appId, FreeLayoutPosition position, int adViewAreaType, boolean manualRefresh) {

        super(context);


        setupAdsSimple(context, appId, 2, false, adViewAreaType, manualRefresh);

        // setupAds has just set activityReference, so the null check only catches an activity that
        // has already been collected.
        Activity activity = null;
        if (activityReference != null)
            activity = (Activity) activityReference.get();
        if (activity == null) {
            L.d(UNION_NAME, "addContentView failure error: activity is null");
            return;
        }
        // Wrap-content params; each FreeLayoutPosition maps to one gravity pair, and any other
        // value keeps the default gravity.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (position == FreeLayoutPosition.LEFT_TOP)
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        else if (position == FreeLayoutPosition.CENTER_TOP)
            layoutParams.gravity = Gravity.CENTER | Gravity.TOP;
        else if (position == FreeLayoutPosition.RIGHT_TOP)
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        else if (position == FreeLayoutPosition.LEFT_MIDDLE)
            layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        else if (position == FreeLayoutPosition.CENTER_MIDDLE)
            layoutParams.gravity = Gravity.CENTER;
        else if (position == FreeLayoutPosition.RIGHT_MIDDLE)
            layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        else if (position == FreeLayoutPosition.LEFT_BOTTOM)
            layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        else if (position == FreeLayoutPosition.CENTER_BOTTOM)
            layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        else if (position == FreeLayoutPosition.RIGHT_BOTTOM)
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // Adds this layout on top of the activity's existing content rather than into a layout
        // file.
        activity.addContentView(this, layoutParams);
    }

    /**
     * Creates the ad layout for an activity, an app id and the refresh mode.
     *
     * @param context       Activity
     * @param appId         app id of the ad service
     * @param manualRefresh is manual refresh
     */
    public FreeLayout(Activity context, String appId, boolean manualRefresh) {
        super(context);

        setupAdsSimple(context, appId, 2, false, 0, manualRefresh);
    }


    /**
     * Used when the layout is inflated from XML; appid and adsize may be given either as resource
     * references or as literal strings.
     */
    public FreeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A nonzero result is a resource id to resolve; 0 means the attribute was a literal string
        // or was absent.
        int appIdint = attrs.getAttributeResourceValue(String.format(urlTemplate, "adsmogo"), "appid", 0);

        String appId = null;
        if (appIdint == 0) {
            appId = attrs.getAttributeValue(String.format(urlTemplate, "adsmogo"), "appid");
        } else {
            appId = getResources().getString(appIdint);
        }
        // A missing appId is only logged; setup still runs with the empty or null id.
        if (TextUtils.isEmpty(appId)) {
            L.e(UNION_NAME, "You forget input appId for xml type!!");
        }
        int adSizeid = attrs.getAttributeResourceValue(String.format(urlTemplate, "adsmogo"), "adsize", 0);
        String adSize = null;
        if (adSizeid == 0) {
            adSize = attrs.getAttributeValue(String.format(urlTemplate, "adsmogo"), "adsize");
        } else {
            adSize = getResources().getString(adSizeid);
        }

        boolean mfr = attrs.getAttributeBooleanValue(String.format(urlTemplate, "adsmogo"), "manualRefresh", false);
        // An empty or unrecognized adsize, or the banner name, keeps size type 0; the three other
        // known names map to 1, 2 and 3.
        int sizeType = 0;
        if (TextUtils.isEmpty(adSize)) {
        } else if (adSize.equals("AdsMoGoBanner")) {
        } else if (adSize.equals("AdsMoGoMediumBanner")) sizeType = 1;
        else if (adSize.equals("AdsMoGoLargerBanner")) sizeType = 2;
        else if (adSize.equals("FreeAutomaticScreen")) sizeType = 3;

        // setupAds needs an Activity, so inflating with any other Context hits the
        // ClassCastException branch and leaves the layout unset.
        try {
            setupAdsSimple((Activity) context, appId, 2, false, sizeType, mfr);
        } catch (ClassCastException ce) {
            L.e(UNION_NAME, "Use inflater Must be in Activity", ce);
        } catch (Exception e) {
            L.e(UNION_NAME, "init error", e);
        }
    }

    /**
     * The activity comes from a weak reference, so the factory can receive null once the activity
     * has been collected.
     */
    private Animation createTransitionAnimation(ViewGroup currentView, int transition, boolean isIn) {
        return new TransitionAnimationFactory().createAnimation(transition, currentView,
                (Activity) activityReference.get(), isIn);
    }

    /**
     * Shared by every constructor: it applies the global enable switch, stores the references,
     * registers lifecycle tracking and queues initialization at once on the scheduler.
     */
    private void setupAds(Activity activity, String appId, int adType,
                          boolean statusBarVisibility, int width, int height,
                          boolean autoStart, int sizeType, boolean isManualRefresh) {
        if (allADEnable) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
        L.d_developer(UNION_NAME, "Welcome to use Mogo SDK 1.5.6"
                + "\nYour appId is " + appId
                + "\n adtype is " + adType);// display the SDK version
        L.d(UNION_NAME, "Internal version number :330");
        // Activity lifecycle callbacks only exist from API 14, so older devices get no
        // activity-state tracking.
        if (Build.VERSION.SDK_INT>=14) {
            Application application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(new LifecycleCallbacks(this));
        }
        // Both layout references point at this view, and the activity is held weakly so the layout
        // does not keep a destroyed activity alive.
        adsMogoLayoutReference = new WeakReference(this);
        superViewReference = new WeakReference(this);
        activityReference = new WeakReference(activity);
        // InitTask runs with zero delay on the scheduler, so setupAds returns before
        // initialization has finished.
        scheduler.schedule(new InitTask(this, this, activity,
                        appId, adType, statusBarVisibility, width, height,
                        autoStart, sizeType, isManualRefresh),
                0, TimeUnit.SECONDS);

        // Checks whether both services are declared in the manifest; the result is stored in the
        // shared FreeUtil.cpaState as "0" when both resolve and "1" otherwise.
        Intent intentUpdate = new Intent(activity, UpdateService.class);
        Intent intentCount = new Intent(activity, CountService.class);
        ResolveInfo infoupdate = activity.getPackageManager().resolveService(intentUpdate, 0);
        ResolveInfo infocount = activity.getPackageManager().resolveService(intentCount, 0);
        if (infoupdate != null && infocount != null)
        //cpa服务已添加到AndroidManifest中
        {
            FreeUtil.cpaState = "0";
            L.e(UNION_NAME, "cpaService  is  configured");
        }
        //cpa没有配置
        else {
            FreeUtil.cpaState = "1";
            L.e(UNION_NAME, "cpaService  is not configured");
        }
        // Runs last, after the service check has finished.
        FreeUtilTool.checkBaiduSdkVersion(activity);
    }

    /**
     * Uses only sizeType and isManualRefresh from its arguments; it always forwards ad type 2, no
     * status bar, a 0 by 0 size and autoStart true.
     */
    private void setupAdsSimple(Activity activity, String appId, int adType,
                                boolean statusBarVisibility, int sizeType, boolean isManualRefresh) {
        setupAds(activity, appId, 2, false, 0, 0, true,
                sizeType, isManualRefresh);
    }

    // restarts the timer that runs the sub view task after 820 ms
    static void scheduleSubViewTask(FreeLayout layout, ViewGroup group) {
        // Cancelling first guarantees only one sub view task is pending; calling twice within 820
        // ms leaves just the second.
        layout.cancelRefreshTimer();
        layout.refreshTimer = new Timer();
        layout.refreshTimer.schedule(new SubViewTimerTask(layout, group), 820L);
    }

    // always clears the transition flag and returns false
    static boolean resetTransitioning(FreeLayout layout, boolean value) {
        // The value argument is not read.
        layout.transitioning = false;
        return false;
    }

    static void loadInstalledApps(FreeLayout layout) {
        // The activity may already have been collected, in which case the installed-app scan is
        // skipped.
        Context context = (Context) layout.activityReference.get();
        if (context != null) {
            RepeatCheck.getInstalledApps(context);
        }
    }

    /**
     * Static, so it wipes the config, local and session caches shared by every layout in the
     * process.
     */
    public static void clear() {
        L.d_developer(UNION_NAME, "cache Is Cleaning");
        if (FreeConfigCenter.configCache != null && !FreeConfigCenter.configCache.isEmpty()) {
            FreeConfigCenter.configCache.clear();
        }
        LocalCache.clear();
        SessionCache.clear();
    }

    /**
     * Stops scheduled work, releases the core's adapters and refresh, and drops core; a later
     * updateAdViewState with all flags true then takes the core == null branch and posts a new
     * RefreshTask.
     */
    public void clearThread() {
        L.d(UNION_NAME, "Thread Is Cleaning");
        if (scheduler != null) {
            scheduler.cancelTasks();
            scheduler.shutdown();
        }
        if (core != null) {
            core.releaseAdapters();
            core.destroyRefresh();
            core = null;
        }
        SessionCache.clear();
    }

    /**
     * Called after every flag change, and decides whether to resume the refresh cycle or pause it.
     */
    final void updateAdViewState() {
        L.d(UNION_NAME, "FreeLayout changeAdviewState");
        L.d(UNION_NAME, "windowFocusChangedFlag>" + windowFocused
                + "<windowVisibilityFlag>" + windowVisible
                + "<activityStateFlag>" + activityActive
                + "<adViewVisibilityFlag>" + adViewVisible
                + "<getInfoFinishFlag>" + infoLoaded + "<adsMogoCore>" + core);
        if (core != null) {
            L.d(UNION_NAME, "FreeLayout isStop " + core.rotationPaused);
        }
        // Example: if the window loses focus while the other four flags hold, the else branch
        // pauses rotation; regaining focus re-enters this branch.
        if (windowFocused && windowVisible && adViewVisible && infoLoaded
                && activityActive) {
            // A running, unpaused core is left alone, so repeated calls do not stack RefreshTasks.
            if (core == null
                    || (core != null && core.rotationPaused)) {
                try {

                    // Manual refresh counts only when the current cycleTime is at least 30000 ms;
                    // in that case nothing is posted and refreshAd must be called. A null
                    // configCenter also posts nothing.
                    if (configCenter == null
                            || (configCenter.isManualRefresh() && configCenter
                            .adsMogoConfigDataList.getCurConfigData()
                            .getExtra().cycleTime >= 30 * 1000)) {
                        L.i(UNION_NAME, "Banner is ManualRefresh mode ！");
                    } else {
                        L.i(UNION_NAME, "Banner is not ManualRefresh mode ！");
                        handler.post(new RefreshTask(this));
                    }

                } catch (Exception e) {
                    // If reading the config throws, for example because no current config data
                    // exists yet, refresh still proceeds.
                    handler.post(new RefreshTask(this));
                }
            }
        } else {
            if (core != null) {
                core.pauseRotate();
            }
        }
    }

    /**
     * Safe to call repeatedly; the timer is nulled so the next schedule creates a fresh one.
     */
    final void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Fires when this view or an ancestor changes visibility; the flag follows the visibility
     * value passed in.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        L.d(UNION_NAME, "layout onVisibilityChanged");
        // The flag is updated before the state check, since updateAdViewState reads it.
        adViewVisible = visibility == View.VISIBLE;
        updateAdViewState();
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        L.d(UNION_NAME, "layout onWindowVisibilityChanged");
        // Any window visibility other than VISIBLE, such as INVISIBLE or GONE, counts as not
        // visible.
        windowVisible = visibility == View.VISIBLE;
        updateAdViewState();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        windowFocused = hasWindowFocus;
        L.d(UNION_NAME, "layout onWindowFocusChanged");
        updateAdViewState();
    }

    public static boolean isAllADEnable() {
        return allADEnable;
    }

    /**
     * Stores the value only; see the field for when it takes effect.
     */
    public static void setAllADEnable(boolean allADEnable) {
        FreeLayout.allADEnable = allADEnable;
    }

    /**
     * Manual trigger that refreshes only when info is loaded, manual mode is active with a
     * cycleTime of at least 30000 ms, and no rotation is running; each refusal is logged, and
     * nothing is thrown.
     */
    public void refreshAd() {
        try {
            if (!infoLoaded) {
                L.e(UNION_NAME,
                        "getInfoFinishFlag is false,call refreshAd fail");
            } else if (configCenter == null
                    || !configCenter.isManualRefresh()
                    || configCenter.adsMogoConfigDataList.getCurConfigData()
                    .getExtra().cycleTime < 30 * 1000) {
                // Example: manual mode with a cycleTime of 20000 ms counts as automatic here, so
                // the call is refused.
                L.e(UNION_NAME,
                        "Banner is not ManualRefresh mode,call refreshAd fail");
            } else if (core == null || core.rotationPaused) {
                // The same five flags that gate updateAdViewState are required here as well.
                if (windowFocused && windowVisible && adViewVisible
                        && activityActive && infoLoaded) {
                    handler.post(new RefreshTask(this));
                    L.i(UNION_NAME, "Banner call refreshAd success");
                } else {
                    L.e(UNION_NAME, "windowFocusChangedFlag:"
                            + windowFocused + ",activityStateFlag:"
                            + activityActive + ",windowVisibilityFlag:"
                            + windowVisible + ",adViewVisibilityFlag:"
                            + adViewVisible + ",getInfoFinishFlag:"
                            + infoLoaded + ", call refreshAd fail");
                }
            } else {
                // Reached when the core exists and is not paused, meaning a rotation is already
                // running.
                L.e(UNION_NAME,
                        "Banner is requesting, call refreshAd fail");
            }
        } catch (Exception e) {
            L.e(UNION_NAME, "Banner refreshAd Exception:" + e.getMessage());
        }
    }

    /**
     * Method for Set advertisement enable or disable. <br>
     *
     * @param enable true ||false
     */
    public void setADEnable(boolean enable) {
        // The ad itself is not stopped here; only the layout's visibility changes.
        adEnabled = enable;

        if (adEnabled) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the ad info has been fetched; it marks the layout ready, notifies the listener,
     * then re-evaluates the refresh state.
     */
    @Override
    public void isReadyLoadAd() {
        L.d_developer(UNION_NAME, "getInfo finish");

        // Reading and clearing the static flag lets only the first layout in the process schedule
        // the InfoTask.
        if (firstInfoLoaded) {
            firstInfoLoaded = false;
            scheduler.schedule(new InfoTask(this, this), 0,
                    TimeUnit.SECONDS);
        }
        // Must be set before updateAdViewState, which refuses to refresh while it is false.
        infoLoaded = true;
        if (listener != null) {
            listener.onInitFinish();
        }
        updateAdViewState();
    }

    /**
     * Reports true only while this layout and its activity are still reachable and the activity is
     * not finishing; any exception yields false.
     */
    @Override
    public boolean isGetinfoRefresh() {
        boolean bRefresh = false;

        try {
            if (adsMogoLayoutReference != null
                    && adsMogoLayoutReference.get() != null
                    && activityReference != null
                    && activityReference.get() != null
                    && !((Activity) activityReference.get()).isFinishing()) {
                bRefresh = true;
            }
        } catch (Exception e) {
        }

        return bRefresh;
    }

    /**
     * Schedules the task with zero delay; any thirty-minute spacing has to come from the caller.
     */
    public final void refreshThirtyMinutes() {
        L.d(UNION_NAME, "banner thirtyMinutesRefresh");
        scheduler.schedule(new ThirtyMinuteRefreshTask(this), 0, TimeUnit.SECONDS);
    }

    /**
     * Replaces the shown ad view with currentViewGroup, keeping lastViewGroup only long enough for
     * its exit animation.
     */
    public final void pushSubView(ViewGroup lastViewGroup,
                            ViewGroup currentViewGroup, int adType, int width, int height) {

        // A collected layout reference makes the whole method do nothing.
        RelativeLayout adsmogoLayout = (RelativeLayout) superViewReference.get();

        if (adsmogoLayout != null) {
            subView = currentViewGroup;
            boolean currentInAry = false;
            int childCount = adsmogoLayout.getChildCount();
            // Walks the children backwards so that removing one does not shift the indexes still
            // to be visited; every child except the current and last views is removed, including
            // any old close-button container.
            for (int i = childCount - 1; i >= 0; i--) {

                View childView = adsmogoLayout.getChildAt(i);
                if (currentViewGroup == childView) {
                    currentInAry = true;
                } else {
                    if (lastViewGroup == null || lastViewGroup != childView)
                        adsmogoLayout.removeView(childView);
                }
            }
            // Transition code from the current config; 0 means swap without animation.
            int transition = ((FreeLayout) adsmogoLayout).configCenter
                    .adsMogoConfigDataList.getCurConfigData()
                    .getExtra().transition;

            // 随机动画过渡
            if (transition == 8) {
                // The random value covers 1 to 9, and anything above 7 is shifted up by one,
                // giving 1 to 7, 9 or 10; for example, 8 becomes 9 and 9 becomes 10.
                transition = Math.abs(new Random().nextInt()) % 9 + 1;
                if (transition > 7) {
                    transition++;
                }
            }
            // When ad type 35 follows itself, the swap is done without animation.
            if (core != null && core.getCurrentAdType() == adType
                    && adType == 35) {
                transition = 0;
            }
            // With no transition the old view is removed right away; otherwise it stays until its
            // animation listener handles it.
            if (transition == 0) {
                removeView(lastViewGroup);
            } else {
                // The controller can sit on the pushed view itself or on its first direct child
                // that is an AdSubView; only that first one is notified.
                if (!(currentViewGroup instanceof AdSubView)) {
                    int childCountCurr = currentViewGroup.getChildCount();
                    for (int s = 0; s < childCountCurr; s++) {
                        View currChild = currentViewGroup.getChildAt(s);
                        if (currChild instanceof AdSubView) {
                            AdSubView currAdSubview = (AdSubView) currChild;
                            currAdSubview.controller.enterTransition(
                                    currAdSubview, transition,
                                    getTransitionResult());
                            break;
                        }

                    }
                } else {
                    AdSubView currAdSubview = (AdSubView) currentViewGroup;
                    currAdSubview.controller.enterTransition(currAdSubview,
                            transition, getTransitionResult());

                }

            }

            // A new view is centered at the requested size and inserted at index 0, beneath the
            // close-button container added later.
            if (!currentInAry) {
                RelativeLayout.LayoutParams smallParam = new RelativeLayout.LayoutParams(
                        width, height);
                smallParam.addRule(RelativeLayout.CENTER_IN_PARENT,
                        RelativeLayout.TRUE);
                try {
                    // A view can have only one parent, so it is detached from any previous parent
                    // first.
                    ViewParent temp = currentViewGroup.getParent();
                    if (temp != null) {
                        ((ViewGroup) temp).removeView(currentViewGroup);
                    }
                    adsmogoLayout.addView(currentViewGroup, 0, smallParam);
                } catch (Exception e) {
                    L.e(UNION_NAME, "adsmogolayout pushSubView err: " + e);
                }
            }

            Animation animation = null;
            // Transitions 1, 2, 9 and 10 animate the whole layout; every other nonzero value
            // animates the old view out and the new view in separately.
            if (transition != 0) {
                // 切换动画
                if (transition == 9
                        || transition == 10
                        || transition == 1
                        || transition == 2) {

                    animation = ((FreeLayout) adsmogoLayout).createTransitionAnimation(adsmogoLayout, transition,
                            true);
                    // The fill-after animation keeps its final frame, and the end callback
                    // receives lastViewGroup so the old view can be dealt with when it finishes.
                    adsmogoLayout.clearAnimation();
                    ((TransitionAnimation) animation).setTransitionEndCallback(new TransitionEndCallback(this, lastViewGroup));
                    animation
                            .setAnimationListener(new AnimationEndListener(this, null));
                    ((TransitionAnimation) animation).setFillAfter(true);
                    // Marks a whole-layout animation in progress until resetTransitioning clears
                    // it.
                    transitioning = true;
                    adsmogoLayout.startAnimation(animation);
                } else {
                    // With no previous view there is nothing to animate out, and only the entry
                    // animation runs.
                    if (lastViewGroup != null) {
                        // 移除上一个视图
                        animation = ((FreeLayout) adsmogoLayout).createTransitionAnimation(lastViewGroup,
                                transition, false);
                        lastSubView.clearAnimation();
                        lastViewGroup.startAnimation(animation);
                    }

                    if (currentViewGroup != null) {
                        // 显现新的视图
                        animation = ((FreeLayout) adsmogoLayout).createTransitionAnimation(currentViewGroup,
                                transition, true);

                        // The end listener for the entry animation carries lastViewGroup, which is
                        // still attached at this point.
                        animation.setAnimationListener(new AnimationEndListener(this, lastViewGroup));
                        currentViewGroup.clearAnimation();
                        // 设置动画
                        currentViewGroup.startAnimation(animation);
                    }
                }
            }

            L.d(UNION_NAME, "Added subview");

            // The close button is shown only when closeAdOn is 1 and the config ad type is 2 or
            // 16.
            Extra currentExtra = configCenter.adsMogoConfigDataList
                    .getCurConfigData().getExtra();
            if (currentExtra.closeAdOn == 1
                    && configCenter.getAdType() == 2
                    || currentExtra.closeAdOn == 1
                    && configCenter.getAdType() == 16) {
                try {
                    Activity activity = (Activity) activityReference.get();
                    if (activity != null && closeIcon != null
                            && currentViewGroup != null
                            && adsmogoLayout != null) {
                        // The size is taken from the arguments, then the view's laid-out size,
                        // then its measured size; for example, a call with a 0 by 0 size on a view
                        // laid out at 320 by 50 uses 320 by 50.
                        if (width > 100 && height > 20) {

                        } else {
                            width = currentViewGroup.getWidth();
                            height = currentViewGroup.getHeight();
                            if (width > 100 && height > 20) {

                            } else {
                                width = currentViewGroup.getMeasuredWidth();
                                height = currentViewGroup.getMeasuredHeight();
                            }
                        }

                        // Above 100 by 20 the container is sized and centered over the ad;
                        // otherwise it spans the width and aligns right with the ad view.
                        boolean isClrclyClose = width > 100 && height > 20;
                        if (isClrclyClose) {
                            closeContainerParams = null;
                            closeContainerParams = new RelativeLayout.LayoutParams(
                                    width, height);
                            closeContainerParams
                                    .addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        } else {
                            // Gives the ad view a fixed id so that ALIGN_RIGHT can point at it.
                            currentViewGroup.setId(10001);
                            closeContainerParams = null;
                            closeContainerParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.FILL_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            closeContainerParams
                                    .addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            closeContainerParams
                                    .addRule(RelativeLayout.ALIGN_RIGHT, 10001);
                        }

                        // Detaches the shared button from the previous container before a new one
                        // is built.
                        if (closeButtonContainer != null
                                && closeButton != null) {
                            closeButtonContainer.removeView(closeButton);
                        }
                        if (!isClrclyClose) {
                            closeButtonContainer = null;
                            // Small ads get a CloseButtonContainer, which receives the ad view and
                            // this layout.
                            closeButtonContainer = new CloseButtonContainer(
                                    this, activity, currentViewGroup,
                                    adsmogoLayout, activity);

                        } else {
                            closeButtonContainer = null;
                            // Large ads get a plain RelativeLayout with the button in its
                            // top-right corner.
                            closeButtonContainer = new RelativeLayout(activity);
                            if (closeButtonParams == null) {
                                if (configCenter
                                        .getAdType() == 16) {
                                    closeButtonParams = new LayoutParams(
                                            (int) (18.0 * FreeScreenCalc
                                                    .getDensity(activity)),
                                            (int) (18.0 * FreeScreenCalc
                                                    .getDensity(activity)));
                                    // An 18 dp square; for example, with a density of 2.0 it is 36
                                    // by 36 pixels. The rule value -1 equals RelativeLayout.TRUE.
                                    closeButtonParams
                                            .addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                                    closeButtonParams.setMargins(0, 0, 0, 0);
                                } else if (configCenter
                                        .getAdType() == 2) {
                                    closeButtonParams = new LayoutParams(
                                            (int) (18.0 * FreeScreenCalc
                                                    .getDensity(activity)),
                                            (int) (18.0 * FreeScreenCalc
                                                    .getDensity(activity)/* density */));
                                    closeButtonParams
                                            .addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                                    closeButtonParams.setMargins(0, 0, 0, 0);
                                }

                            }
                            // The button is created once with the close icon; after that, its old
                            // parent is emptied so it can be added again.
                            if (closeButton == null) {
                                closeButton = null;
                                closeButton = new Button(activity);
                                closeButton
                                        .setBackgroundDrawable(closeIcon);
                            } else {
                                ViewParent parent = closeButton.getParent();
                                if (parent != null) {
                                    ((RelativeLayout) parent).removeAllViews();
                                }
                            }
                            closeButtonContainer
                                    .addView(closeButton, closeButtonParams);

                        }
                        // Added after the ad view, so the container draws above it.
                        adsmogoLayout
                                .addView(closeButtonContainer, closeContainerParams);
                        setCloseButtonVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            // Remembered so that the next push can clear the animation on this view.
            lastSubView = currentViewGroup;
            // Starts refresh on the same AdSubView that got the enter transition: the view itself
            // or its first AdSubView child.
            if (!(currentViewGroup instanceof AdSubView)) {

                int childCountCurr = currentViewGroup.getChildCount();
                for (int i = 0; i < childCountCurr; i++) {

                    View currChild = currentViewGroup.getChildAt(i);

                    if (currChild instanceof AdSubView) {

                        AdSubView currAdSubview = (AdSubView) currChild;

                        currAdSubview.controller.startRefresh();

                        break;
                    }
                }
            } else {
                ((AdSubView) currentViewGroup).controller.startRefresh();
            }
            // A watcher thread runs only while a core exists.
            if (core != null && currentViewGroup != null) {
                new ViewCheckThread(this, currentViewGroup).start();
            }

            // The exit transition is sent to the newly pushed view's controller, after refresh has
            // started.
            if (transition != 0) {
                if (!(currentViewGroup instanceof AdSubView)) {
                    int childCountCurr = currentViewGroup.getChildCount();
                    for (int j = 0; j < childCountCurr; j++) {

                        View currChild = currentViewGroup.getChildAt(j);

                        if (currChild instanceof AdSubView) {

                            AdSubView currAdSubview = (AdSubView) currChild;

                            currAdSubview.controller.exitTransition(currAdSubview,
                                    transition, getTransitionResult());
                            break;
                        }
                    }
                } else {
                    ((AdSubView) currentViewGroup).controller.exitTransition(
                            ((AdSubView) currentViewGroup), transition,
                            getTransitionResult());
                }
            }
        }
    }

    /**
     * Maps the configured transitionResult to the value passed to controllers: 3 picks 0 or 1 at
     * random, 2 becomes 1, and every other value passes through unchanged.
     */
    public final int getTransitionResult() {
        int viewGroupTransitionResult = 0;
        Extra currentExtra = configCenter
                .adsMogoConfigDataList.getCurConfigData().getExtra();
        if (currentExtra.transitionResult == 3) {
            viewGroupTransitionResult = Math.abs(new Random().nextInt()) % 2;
        } else {
            if (currentExtra.transitionResult == 2) {
                viewGroupTransitionResult = 1;
            } else {
                viewGroupTransitionResult = currentExtra.transitionResult;
            }
        }
        return viewGroupTransitionResult;
    }

    /**
     * Inserts at index 0, so the ad view sits beneath any close-button container.
     */
    @Override
    public void addMogoView(ViewGroup adMogoAdView,
                            RelativeLayout.LayoutParams layoutParams) {
        addView(adMogoAdView, 0, layoutParams);
    }

    /**
     * Only ACTION_DOWN is examined, and the event is never consumed here; the result always comes
     * from the superclass.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (adsMogoLayoutReference != null) {
                FreeLayout adsMoGoLayout = null;
                Extra currentExtra = null;
                try {
                    // Any failure while reading the config, such as missing config data, is
                    // treated as having no close settings.
                    adsMoGoLayout = (FreeLayout) adsMogoLayoutReference
                            .get();
                    if (adsMoGoLayout != null)
                        currentExtra = adsMoGoLayout.configCenter
                                .adsMogoConfigDataList.getCurConfigData()
                                .getExtra();
                } catch (Exception e) {
                    currentExtra = null;
                }

                if (currentExtra != null && adsMoGoLayout != null) {
                    // Close-tap detection needs closeAdOn set to 1, a visible button and a button
                    // that already exists.
                    if (currentExtra.closeAdOn == 1 && closeButtonVisible) {
                        if (closeButton != null) {
                            // The button's screen rectangle is shifted by the layout's screen
                            // origin into layout coordinates, which match the event's x and y.
                            // Example: button at 300,50 to 336,86 and layout at 0,40 give 300,10
                            // to 336,46, so a tap at 310,20 hits.
                            Rect closeButtonRect = new Rect();
                            closeButton.getGlobalVisibleRect(closeButtonRect);
                            Rect adRect = new Rect();
                            adsMoGoLayout.getGlobalVisibleRect(adRect);
                            float closeButtonRect_Top = closeButtonRect.top
                                    - adRect.top;
                            float closeButtonRect_bottom = closeButtonRect.bottom
                                    - adRect.top;
                            float closeButtonRect_left = closeButtonRect.left
                                    - adRect.left;
                            float closeButtonRect_right = closeButtonRect.right
                                    - adRect.left;
                            if ((ev.getY() >= closeButtonRect_Top && ev.getY() <= closeButtonRect_bottom)
                                    && (ev.getX() >= closeButtonRect_left && ev
                                    .getX() <= closeButtonRect_right)) {

                                // A listener that returns true handles the close itself; otherwise
                                // the layout is hidden.
                                boolean closed = false;
                                if (listener != null) {
                                    closed = listener.onCloseAd();
                                }
                                if (!closed) {
                                    adsMoGoLayout.setVisibility(View.GONE);
                                }

                                // The controller is told whether the listener handled the close,
                                // using the same first-AdSubView lookup as pushSubView.
                                if (!(subView instanceof AdSubView)) {

                                    int childCount = subView.getChildCount();
                                    for (int i = 0; i < childCount; i++) {
                                        View childView = subView.getChildAt(i);
                                        if (childView instanceof AdSubView) {
                                            ((AdSubView) childView).controller
                                                    .onCloseClicked(closed);
                                            break;
                                        }

                                    }
                                } else {
                                    ((AdSubView) subView).controller
                                            .onCloseClicked(closed);

                                }

                                // A close tap returns early, so it is not reported as an ad click.
                                return super.onInterceptTouchEvent(ev);
                            }

                        }

                    }
                }
            }
            // Every other touch-down reaches the core as a click on the current ad.
            if (core != null) {
                core.clickCurrentAd();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * Forwards the dialog-closed event; without a listener it does nothing.
     */
    public final void notifyCloseDialog() {
        if (listener != null) {
            listener.onCloseMogoDialog();
        }
    }

    /**
     * The core receives the listener only if it has none yet, so a listener already on the core is
     * not replaced.
     */
    public void setFreeListener(FreeListener listener) {
        this.listener = listener;
        if (core != null && core.getListener() == null) {
            core.setListener(listener);
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public boolean getIsOtherSizes() {
        return isOtherSizes;
    }

    public final FreeListener getListener() {
        return listener;
    }

    @Override
    public boolean getDownloadIsShowDialog() {
        return downloadIsShowDialog;
    }

    @Override
    public WeakReference getActivityReference() {
        return activityReference;
    }

    public boolean isADEnable() {
        return adEnabled;
    }

    @Override
    public FreeConfigCenter getFreeConfigCenter() {
        return configCenter;
    }

    /**
     * Left empty on purpose; the banner layout has no splash path to handle.
     */
    @Override
    public void isSplashNotGetInfo() {

    }

}
