/*
 * Hosts a rotating banner ad inside a RelativeLayout. Each constructor, XML inflation included,
 * ends in initAds, which fills weak references to the activity and to the layout itself and queues
 * an InitAdsTask on the scheduler. Once isReadyLoadAd marks setup as finished, changeAdViewState
 * checks five flags (window focus, window visibility, own visibility, setup finished, activity
 * state): when all hold it posts a RefreshAdTask to the handler, and otherwise it stops the
 * ProCore. New ad views arrive through pushSubView, which swaps them in with a configured
 * transition, adds an optional close button and notifies any embedded AdWebView2 callback.
 * onInterceptTouchEvent detects taps on that close button, and clearThread tears down the
 * scheduler and the core.
 */
package ch.garmevio.battery.pro.av;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import ch.garmevio.battery.pro.adp.AdLinkOpener;
import ch.garmevio.battery.pro.animation.TransitionAnimation;
import ch.garmevio.battery.pro.controller.ProCore;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.controller.listener.ProListener;
import ch.garmevio.battery.pro.controller.service.CountService;
import ch.garmevio.battery.pro.controller.service.UpdateService;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.Extra;
import ch.garmevio.battery.pro.util.AdCache;
import ch.garmevio.battery.pro.util.CacheHelper;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProLayoutPosition;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.util.ProUtil;
import ch.garmevio.battery.pro.util.ProUtilTool;
import ch.garmevio.battery.pro.util.RepeatCheck;
import ch.garmevio.battery.pro.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class ProLayout extends RelativeLayout implements ProConfigInterface {
    /**
     * Static, so it is shared by every ProLayout in the process: only the first isReadyLoadAd call
     * clears it and schedules FirstLoadTask.
     */
    private static boolean firstLoadPending = true; //是否为第一次请求广告
    /**
     * Static switch that initAds reads once to make each new layout VISIBLE or GONE; changing it
     * later does not touch layouts already built.
     */
    private static boolean allAdEnabled = true;

    ProCore adsMogoCore;
    ProListener proListener; //广告和应用的监听事件

    public ProConfigCenter configCenter; //广告配置信息中心
    /**
     * Held weakly so the layout does not keep a finished activity alive; every reader must handle
     * get() returning null.
     */
    public WeakReference activityReference; //activity的弱引用
    public WeakReference adsMogoLayoutReference; //ProLayout的弱引用
    /**
     * Points at this layout itself; pushSubView casts what it returns back to ProLayout and adds
     * ad views to it.
     */
    public WeakReference superViewReference; //superView的弱引用

    /**
     * Holds the Timer created by startTransitionTimer; cancelRefreshTimer cancels it and sets it
     * to null before any replacement.
     */
    Timer refreshTimer;

    /**
     * Starts false, so changeAdViewState refuses to refresh until onWindowVisibilityChanged
     * reports VISIBLE.
     */
    private boolean windowVisibilityFlag = false; //窗体是否可见
    private boolean windowFocusFlag = true; //窗体是否获得焦点
    private boolean adViewVisibilityFlag = true; //adView是否可见
    /**
     * Package-visible and never written in this class; it is the fifth flag that changeAdViewState
     * and refreshAd require.
     */
    boolean activityStateFlag = true; //父类是否退出
    /**
     * Set only by isReadyLoadAd; until then changeAdViewState never posts a refresh and refreshAd
     * logs a failure.
     */
    private boolean getInfoFinishFlag = false; //是否初始化完成
    public final Handler handler = new Handler();
    public final TaskScheduler scheduler = new TaskScheduler();
    /**
     * The ad view most recently passed to pushSubView; the touch handler searches it for an
     * AdWebView2 to tell about a close.
     */
    private ViewGroup subView;  //广告条
    BitmapDrawable closeButtonBackground;//关闭按钮背景
    Button closeButton;
    /**
     * Built once, on the first pushSubView that needs a regular close button, and reused
     * afterwards.
     */
    RelativeLayout.LayoutParams closeButtonParams;
    RelativeLayout closeButtonLayout;
    private LayoutParams adLayoutParams;
    private boolean adEnabled = true;
    public boolean downloadIsShowDialog = false;//用来标识下载提示框是否弹出
    public boolean isOtherSizes = true;
    private boolean closeButtonVisible = true;
    /**
     * Formatted with a name to build the XML namespace under which the inflation constructor looks
     * up its custom attributes.
     */
    private String urlTemplate = "http://www.%s.com";
    /**
     * The view shown before the current one; pushSubView updates it near the end of each call.
     */
    ViewGroup lastSubView = null;
    /**
     * True while a whole-layout transition animation runs; resetTransitionRunning clears it.
     */
    boolean transitionRunning = false;

    /**
     * Plain banner: ad type 2, adSize 0, automatic refresh.
     */
    public ProLayout(Activity activity, String appId) {
        super(activity);
        initAds(activity, appId, 2, false, 0, false);
    }

    /**
     * Uses ad type 16 with a caller-chosen width and height; manualRefresh is passed in the flag
     * parameter.
     */
    public ProLayout(Activity activity, String appId, int width, int height,
                     boolean manualRefresh) {
        super(activity);

        initAds(activity, appId, 16, false, width, height, manualRefresh, 0,
                false);
    }

    public ProLayout(Activity activity, String appId, int adSize) {
        super(activity);
        initAds(activity, appId, 2, false, adSize, false);
    }

    public ProLayout(Activity activity, String appId, int adSize,
                     boolean manualRefresh) {
        super(activity);
        initAds(activity, appId, 2, false, adSize,
                manualRefresh);
    }

    public ProLayout(Activity activity, String appId, boolean manualRefresh) {
        super(activity);
        initAds(activity, appId, 2, false, 0, manualRefresh);
    }


    /**
     * Inflation constructor: reads appid, adsize and manualRefresh from the custom XML namespace,
     * accepting either a literal value or a resource reference for the first two.
     */
    public ProLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        String appId = null;
        int adSize = 0;
        boolean manualRefresh = false;
        // A non-zero key means the attribute points at a string resource; zero means the value was
        // given inline, so the raw attribute string is read instead.
        int appIdKey = attrs.getAttributeResourceValue(String.format(urlTemplate,
                "adsmogo"), "appid", 0);
        if (appIdKey == 0) {
            appId = attrs.getAttributeValue(String.format(urlTemplate,
                    "adsmogo"), "appid");
        } else {
            appId = this.getResources().getString(appIdKey);
        }

        // A missing appId is only logged; initialisation still goes ahead with it.
        if (TextUtils.isEmpty(appId)) {
            L.e("AdsMOGO SDK", "You forget input appId for xml type!!");
        }

        int adSizeKey = attrs.getAttributeResourceValue(String.format(
                urlTemplate, "adsmogo"), "adsize", 0);
        String adSizeStr = null;
        if (adSizeKey == 0) {
            adSizeStr = attrs.getAttributeValue(
                    String.format(urlTemplate, "adsmogo"), "adsize");
        } else {
            adSizeStr = this.getResources().getString(adSizeKey);
        }

        manualRefresh = attrs.getAttributeBooleanValue(
                String.format(urlTemplate, "adsmogo"), "manualRefresh", false);

        // Maps the four known size names to 0 to 3 in order; a missing or unrecognised name keeps
        // the default 0, so the medium name yields 1 while a misspelled name yields 0.
        if (!TextUtils.isEmpty(adSizeStr)) {
            if (adSizeStr.equals("AdsMoGoBanner")) {
                adSize = 0;
            } else if (adSizeStr.equals("AdsMoGoMediumBanner")) {
                adSize = 1;
            } else if (adSizeStr.equals("AdsMoGoLargerBanner")) {
                adSize = 2;
            } else if (adSizeStr.equals("ProAutomaticScreen")) {
                adSize = 3;
            }
        }

        // Inflating from a non-Activity context throws ClassCastException here; it is logged, and
        // the layout stays uninitialised, with no scheduler task and no lifecycle callback.
        try {
            Activity activity = (Activity) context;
            initAds(activity, appId, 2, false, adSize, manualRefresh);
        } catch (ClassCastException cce) {
            L.e("AdsMOGO SDK", "Use inflater Must be in Activity", cce);
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "init error", e);
        }

    }

    /**
     * Delegates to AdLinkOpener, passing the activity from the weak reference, which may already
     * be null.
     */
    private Animation createAnimation(ViewGroup view, int transition, boolean in) {
        AdLinkOpener linkOpener = new AdLinkOpener();
        return linkOpener.createAnimation(transition, view, (Activity) activityReference.get(), in);
    }


    /**
     * Static cleanup of the shared config cache, AdCache and CacheHelper; it stops no running
     * layout, which clearThread does per instance.
     */
    public static void clear() {
        L.d_developer("AdsMOGO SDK", "cache Is Cleaning");
        if (ProConfigCenter.configCache != null && !ProConfigCenter.configCache.isEmpty()) {
            ProConfigCenter.configCache.clear();
        }
        AdCache.clear();
        CacheHelper.clear();
    }

    public static boolean isAllADEnable() {
        return allAdEnabled;
    }


    /**
     * Affects only layouts initialised after the call, since initAds reads the flag once.
     */
    public static void setAllADEnable(boolean allAdEnable) {
        ProLayout.allAdEnabled = allAdEnable;
    }

    /**
     * Replaces any pending timer, so at most one TransitionTimerTask waits at a time; it fires 820
     * ms later on the Timer's own thread, not on the UI thread.
     */
    static void startTransitionTimer(ProLayout layout, ViewGroup group) {
        layout.cancelRefreshTimer();
        layout.refreshTimer = new Timer();
        layout.refreshTimer.schedule(new TransitionTimerTask(layout, group), 820L);
    }

    /**
     * Clears transitionRunning and returns false whatever value is passed in.
     */
    static boolean resetTransitionRunning(ProLayout layout, boolean running) {
        layout.transitionRunning = false;
        return false;
    }

    /**
     * Skips the lookup once the activity has been collected.
     */
    static void refreshInstalledApps(ProLayout layout) {
        Context context = (Context) layout.activityReference.get();
        if (context != null) {
            RepeatCheck.getInstalledApps(context);
        }
    }


    /**
     * Shared setup for every constructor: sets visibility from the static switch, registers
     * lifecycle callbacks, fills the weak references, queues InitAdsTask with no delay and records
     * whether the two services are declared.
     */
    private void initAds(Activity activity, String appId, int adType, boolean test, int width, int height, boolean flag, int materialType, boolean isCpm) {
        if (allAdEnabled) {
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }

        L.d_developer("AdsMOGO SDK", "Welcome to use Mogo SDK 1.5.6" + "\nYour appId is " + appId + "\n adtype is " + adType);
        L.d("AdsMOGO SDK", "Internal version number :" + "330");
        //兼容4.0
        if (Build.VERSION.SDK_INT >= 14) {
            // registerActivityLifecycleCallbacks exists only from API 14, hence the guard; the
            // listener is handed this layout.
            activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this));
        }
        // Both layout references point at this object; pushSubView reads superViewReference and
        // the touch handler reads adsMogoLayoutReference.
        adsMogoLayoutReference = new WeakReference(this);
        superViewReference = new WeakReference(this);// the base layer
        activityReference = new WeakReference(activity);
        InitAdsTask initAdsTask = new InitAdsTask(this, this, activity, appId, adType, test, width, height, flag, materialType, isCpm);
        // Queued after the references above are set, so the task never sees them empty.
        scheduler.schedule(initAdsTask, 0, TimeUnit.SECONDS);
        //用来判断是否集成了CPA广告

        Intent intentUpdate = new Intent(activity, UpdateService.class);
        Intent intentCount = new Intent(activity, CountService.class);
        // The flag becomes "0" only when both UpdateService and CountService resolve from the
        // manifest, and "1" if either is missing; it is static on ProUtil, so the most recently
        // initialised layout sets it.
        if (activity.getPackageManager().resolveService(intentUpdate, 0) != null && activity.getPackageManager().resolveService(intentCount, 0) != null) {//已经在清单文件中集成了CPA广告
            ProUtil.cpaServiceFlag = "0";
            L.e("AdsMOGO SDK", "cpaService  is  configured");
        } else {
            ProUtil.cpaServiceFlag = "1";
            L.e("AdsMOGO SDK", "cpaService  is not configured");
        }

        //判断百度SDK的版本及混淆情况
        ProUtilTool.checkBaiduSdkVersion(activity);

    }

    /**
     * Forwards to the nine-argument form with fixed ad type 2, zero width and height and flag
     * true, placing adSize and manualRefresh in the last two parameter slots.
     */
    private void initAds(Activity activity, String appId, int adType, boolean test, int adSize, boolean manualRefresh) {
        this.initAds(activity, appId, 2, false, 0, 0, true, adSize, manualRefresh);
    }

    /*
     * This method is called to change the state of the AdView
     */
    final void changeAdViewState() {

        L.d("AdsMOGO SDK", "ProLayout changeAdviewState");
        L.d("AdsMOGO SDK", "windowFocusChangedFlag>" + windowFocusFlag + "<windowVisibilityFlag>" + windowVisibilityFlag + "<activityStateFlag>" + activityStateFlag + "<adViewVisibilityFlag>" + adViewVisibilityFlag +
                "<getInfoFinishFlag>" + getInfoFinishFlag
                + "<adsMogoCore>" + adsMogoCore);
        if (adsMogoCore != null) {
            L.d("AdsMOGO SDK", "ProLayout isStop " + adsMogoCore.isStop);
        }
        // Refresh only when all five flags hold; any false flag, such as the window losing focus,
        // stops the core instead, so a hidden banner does not keep cycling.
        if (windowFocusFlag && windowVisibilityFlag && adViewVisibilityFlag && getInfoFinishFlag && activityStateFlag) {

            // A running core is left alone, so another state change while ads are cycling does not
            // start a second refresh.
            if (null == adsMogoCore || (adsMogoCore != null && adsMogoCore.isStop)) {

                try {
                    // Manual mode counts only with a cycle time of at least 30000; a manual config
                    // with cycleTime 20000 still auto-refreshes. A null configCenter also takes
                    // the manual branch and posts nothing.
                    if (configCenter == null || configCenter.isManualRefresh() && configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().cycleTime >= 30000) {
                        L.i("AdsMOGO SDK", "Banner is ManualRefresh mode ！");
                    } else {
                        L.i("AdsMOGO SDK", "Banner is not ManualRefresh mode ！");
                        handler.post(new RefreshAdTask(this));
                    }
                } catch (Exception e) {
                    // If reading the config throws, the code falls back to posting the refresh.
                    handler.post(new RefreshAdTask(this));
                }
            }
        } else {
            if (adsMogoCore != null) {
                adsMogoCore.stop();
            }
        }
    }


    /**
     * A second call finds refreshTimer null and does nothing.
     */
    final void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Queues ThirtyMinutesTask on the scheduler to run at once; any repetition is left to the
     * caller.
     */
    public final void refreshThirtyMinutes() {

        L.d("AdsMOGO SDK", "banner thirtyMinutesRefresh");

        ThirtyMinutesTask thirtyMinutesTask = new ThirtyMinutesTask(this);
        scheduler.schedule(thirtyMinutesTask, 0, TimeUnit.SECONDS);
    }


    /**
     * Swaps view in as the displayed ad: removes other children except view and lastView, picks a
     * transition, inserts view behind existing children, animates, attaches a close button when
     * enabled and tells an embedded AdWebView2 callback at each stage. newWidth and newHeight size
     * the inserted view, and retData is compared with the core's current type.
     */
    public final void pushSubView(ViewGroup lastView, ViewGroup view, int retData, int newWidth, int newHeight) {
        // Does nothing at all once the root layout has been collected.
        RelativeLayout parent = (RelativeLayout) superViewReference.get();
        if (parent != null) {//跟布局存在
            subView = view;
            boolean exist = false;
            // Iterates backwards because removeView shifts later indices; lastView is kept so it
            // can animate out.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {//遍历子布局
                View oldView = parent.getChildAt(i);
                if (view == oldView) {
                    exist = true; //新view存在
                } else if (lastView == null || lastView != oldView) { //去除原来的布局
                    parent.removeView(oldView);
                }
            }
            int transition = ((ProLayout) parent).configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().transition;
            // Transition 8 means random: nextInt modulo 9 plus 1 gives 1 to 9, and values above 7
            // are bumped by one, so the result is one of 1 to 7, 9 or 10 and never 8; for example
            // a raw 8 becomes 9 and a raw 9 becomes 10.
            if (transition == 8) {
                Random generator = new Random();
                transition = Math.abs(generator.nextInt()) % 9 + 1;
                if (transition > 7) {
                    ++transition;
                }
            }
            if (adsMogoCore != null) {
                // When both the core's current type and retData are 35, the swap is forced to be
                // instant.
                if (adsMogoCore.getCurrentType() == 35) {
                    if (retData == 35) {
                        transition = 0;
                    }
                }
            }
            // Transition 0 removes the old view right away; the other transitions keep it until
            // its animation has run.
            if (transition == 0) {
                removeView(lastView);
            } else if (!(view instanceof AdWebView2)) {
                int count = view.getChildCount();
                for (int i = 0; i < count; i++) {
                    View childView = view.getChildAt(i);
                    if (childView instanceof AdWebView2) {
                        AdWebView2 webView = (AdWebView2) childView;
                        webView.callback.onTransitionStart(webView, transition, getTransitionResult());
                        break;
                    }
                }

            } else {
                AdWebView2 webView = (AdWebView2) view;
                webView.callback.onTransitionStart(webView, transition, getTransitionResult());
            }
            // A view already present was left in place above; a new one is first detached from any
            // old parent, since a view can have only one parent, then inserted at index 0 so the
            // close button layout stays on top.
            if (!exist) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, newHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                try {
                    ViewParent viewParent = view.getParent();
                    if (viewParent != null) {
                        ((ViewGroup) viewParent).removeView(view);
                    }
                    parent.addView(view, 0, params);
                } catch (Exception e) {
                    L.e("AdsMOGO SDK", "adsmogolayout pushSubView err: " + e);
                }
            }
            if (transition != 0) {
                // Transitions 9, 10, 1 and 2 animate the whole layout once, with the start
                // listener given lastView; every other transition animates the old view out and
                // the new view in separately.
                if (transition == 9 || transition == 10 || transition == 1 || transition == 2) {
                    Animation animation = ((ProLayout) parent).createAnimation(parent, transition, true);
                    parent.clearAnimation();
                    ((TransitionAnimation) animation).setTransitionListener(new TransitionStartListener(this, lastView));
                    animation.setAnimationListener(new TransitionEndListener(this, null));
                    ((TransitionAnimation) animation).setFillAfter(true);
                    // Set before startAnimation, so the flag is already true when the animation
                    // listeners run.
                    transitionRunning = true;
                    parent.startAnimation(animation);
                } else {
                    if (lastView != null) {
                        Animation animation = ((ProLayout) parent).createAnimation(lastView, transition, false);
                        lastSubView.clearAnimation();
                        lastView.startAnimation(animation);
                    }

                    if (view != null) {
                        Animation animation = ((ProLayout) parent).createAnimation(view, transition, true);
                        // This end listener receives lastView, while the whole-layout path passes
                        // null.
                        animation.setAnimationListener(new TransitionEndListener(this, lastView));
                        view.clearAnimation();
                        view.startAnimation(animation);
                    }
                }
            }

            L.d("AdsMOGO SDK", "Added subview");
            Extra extra = configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();

            // A close button is offered only for ad types 2 and 16, and only when closeAdOn is 1.
            if (extra.closeAdOn == 1 && configCenter.getAdType() == 2 || extra.closeAdOn == 1 && configCenter.getAdType() == 16) {//如果关闭按钮打开
                try {
                    Activity activity = (Activity) activityReference.get();
                    if (activity != null && closeButtonBackground != null && view != null && parent != null) {
                        int viewWidth = newWidth;
                        int viewHeight = newHeight;
                        boolean isOhterSize = false;
                        // Size fallbacks: the requested size first, then the laid-out size, then
                        // the measured size; a view counts as sized only above 100 by 20. For
                        // example newWidth 0 with a laid-out 320 by 50 view passes on the second
                        // step.
                        if (viewWidth <= 100 || viewHeight <= 20) {
                            viewWidth = view.getWidth();
                            viewHeight = view.getHeight();
                            if (viewWidth <= 100 || viewHeight <= 20) {
                                viewWidth = view.getMeasuredWidth();
                                viewHeight = view.getMeasuredHeight();
                            }
                        }
                        if (viewWidth > 100 && viewHeight > 20) { //当前adView有宽高
                            isOhterSize = false;
                            adLayoutParams = null;
                            adLayoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                            adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                                    RelativeLayout.TRUE);
                        } else {
                            // Too small to size: the view gets id 10001 so the close layout can
                            // span the parent's width and align its right edge with the ad.
                            isOhterSize = true;
                            view.setId(10001);
                            adLayoutParams = null;
                            adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                                    RelativeLayout.TRUE);
                            adLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, 10001);
                        }
                        // The old button is detached first so it can be added to the new
                        // container.
                        if (closeButtonLayout != null && closeButton != null) {
                            closeButtonLayout.removeView(closeButton);
                        }

                        if (isOhterSize) { //宽高过小单独处理
                            closeButtonLayout = null;
                            // The small-size case hands construction to CloseButtonView, which
                            // receives the ad view and the root.
                            closeButtonLayout = new CloseButtonView(this, activity, view, parent, activity);
                        } else {
                            closeButtonLayout = null;
                            closeButtonLayout = new RelativeLayout(activity);
                            // An 18 dp square pinned to the right edge; at density 2.0 that is 36
                            // px. Created once and reused on later swaps.
                            if (closeButtonParams == null) {
                                if (configCenter.getAdType() == 2) {
                                    closeButtonParams = new RelativeLayout.LayoutParams((int) (18.0 * ProScreenCalc.getDensity(activity)), (int) (18.0 * ProScreenCalc.getDensity(activity)));
                                    closeButtonParams.addRule(ALIGN_PARENT_RIGHT, -1);
                                    closeButtonParams.setMargins(0, 0, 0, 0);
                                } else if (configCenter.getAdType() == 16) {
                                    closeButtonParams = new RelativeLayout.LayoutParams((int) (18.0 * ProScreenCalc.getDensity(activity)), (int) (18.0 * ProScreenCalc.getDensity(activity)));
                                    closeButtonParams.addRule(ALIGN_PARENT_RIGHT, -1);
                                    closeButtonParams.setMargins(0, 0, 0, 0);
                                }
                            }
                            // The button is created once; on later calls its previous container is
                            // emptied so the button can be added again.
                            if (closeButton == null) {
                                closeButton = null;
                                closeButton = new Button(activity);
                                closeButton.setBackgroundDrawable(closeButtonBackground);
                            } else {
                                ViewParent viewParent = closeButton.getParent();
                                if (viewParent != null) {
                                    ((RelativeLayout) viewParent).removeAllViews();
                                }
                            }
                            closeButtonLayout.addView(closeButton, closeButtonParams);
                        }
                        // Added after the ad view, which sits at index 0, so the close button
                        // draws above the ad.
                        parent.addView(closeButtonLayout, adLayoutParams);
                        // Also sets closeButtonVisible to true, which the touch handler requires
                        // before checking for a tap.
                        setCloseButtonVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any failure while building the close button is only printed, and the rest of
                    // the swap continues.
                    e.printStackTrace();
                }
            }

            // Remembered as the previous view for the next swap.
            lastSubView = view;
            if (!(view instanceof AdWebView2)) {
                int count = view.getChildCount();
                for (int i = 0; i < count; i++) {
                    View childView = view.getChildAt(i);
                    if (childView instanceof AdWebView2) {
                        AdWebView2 webView = (AdWebView2) childView;
                        webView.callback.onShown();
                        break;
                    }
                }
            } else {
                AdWebView2 webView = (AdWebView2) view;
                webView.callback.onShown();
            }

            //开启广告展示校验
            if (adsMogoCore != null) {
                // The display check thread starts only when a core exists and a view was given.
                if (view != null) {
                    new AdViewCheckThread(this, view).start();
                }
            }

            // onTransitionEnd is sent right after the animations start, not when they finish;
            // transition 0 sends neither the start nor the end event.
            if (transition != 0) {
                if (!(view instanceof AdWebView2)) {
                    int count = view.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View childView = view.getChildAt(i);
                        if (childView instanceof AdWebView2) {
                            AdWebView2 webView = (AdWebView2) childView;
                            webView.callback.onTransitionEnd(webView, transition, getTransitionResult());
                            break;
                        }
                    }

                } else {
                    AdWebView2 webView = (AdWebView2) view;
                    webView.callback.onTransitionEnd(webView, transition, getTransitionResult());
                }
            }
        }
    }

    /**
     * Inserts at index 0, behind any existing children such as the close button layout.
     */
    @Override
    public void addMogoView(ViewGroup view, RelativeLayout.LayoutParams params) {
        addView(view, 0, params);
    }


    /**
     * transitionResult 3 picks 0 or 1 at random, 2 maps to 1, and every other value passes through
     * unchanged, so 0 stays 0 and 1 stays 1.
     */
    public final int getTransitionResult() {
        int result = 0;
        Extra extra = configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
        result = extra.transitionResult;
        if (result == 3) {
            Random generator = new Random();
            result = Math.abs(generator.nextInt()) % 2;
        } else if (result == 2) {
            result = 1;
        }
        return result;
    }

    /**
     * Only forwards to the listener; without one nothing happens.
     */
    public final void closeMogoDialog() {
        if (proListener != null) {
            proListener.onCloseMogoDialog();
        }
    }

    public final ProListener getProListener() {
        return proListener;
    }

    @Override
    public WeakReference getActivityReference() {
        return activityReference;
    }


    @Override
    public boolean getIsOtherSizes() {
        return isOtherSizes;
    }

    @Override
    public ProConfigCenter getProConfigCenter() {
        return configCenter;
    }

    public boolean isADEnable() {
        return adEnabled;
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
    public boolean getDownloadIsShowDialog() {

        return downloadIsShowDialog;
    }

    /**
     * True only while this layout and its activity are both reachable and the activity is not
     * finishing; a missing reference or any thrown exception yields false.
     */
    @Override
    public boolean isGetinfoRefresh() {
        try {
            if (adsMogoLayoutReference != null) {
                if (adsMogoLayoutReference.get() != null) {
                    if (activityReference != null) {
                        if (activityReference.get() != null) {
                            if (((Activity) activityReference.get()).isFinishing()) {
                                return false;
                            } else {
                                return true;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Marks setup as finished; the static firstLoadPending makes FirstLoadTask run once per
     * process, not once per layout. The listener hears onInitFinish before changeAdViewState may
     * post the first refresh.
     */
    @Override
    public void isReadyLoadAd() {
        L.d_developer("AdsMOGO SDK", "getInfo finish");
        if (firstLoadPending) {
            firstLoadPending = false;
            FirstLoadTask firstLoadTask = new FirstLoadTask(this, this);
            this.scheduler.schedule(firstLoadTask, 0, TimeUnit.SECONDS);
        }
        getInfoFinishFlag = true;
        if (proListener != null) {
            proListener.onInitFinish();
        }
        changeAdViewState();
    }

    /**
     * Empty here; this interface call has no effect on the banner layout.
     */
    @Override
    public void isSplashNotGetInfo() {

    }

    /**
     * Cancels and shuts down the scheduler, then cancels, destroys and drops the core, and finally
     * clears CacheHelper.
     */
    public void clearThread() {
        L.d("AdsMOGO SDK", "Thread Is Cleaning");
        if (scheduler != null) {
            scheduler.cancelAll();
            scheduler.shutdown();
        }
        if (adsMogoCore != null) {
            adsMogoCore.cancelTasks();
            adsMogoCore.destroy();
            adsMogoCore = null;
        }
        CacheHelper.clear();
    }

    /**
     * Acts only on ACTION_DOWN and never consumes the event: every path returns the superclass
     * result, so children still receive the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (adsMogoLayoutReference != null) {
                ProLayout adsMogoLayout = null;
                Extra extra = null;
                try {
                    adsMogoLayout = ((ProLayout) adsMogoLayoutReference.get());
                    if (adsMogoLayout != null) {
                        extra = adsMogoLayout.configCenter
                                .adsMogoConfigDataList.getCurConfigData()
                                .getExtra();
                    }
                } catch (Exception e1) {
                    extra = null;
                }
                if (extra != null) {
                    if (adsMogoLayout != null) {
                        if (extra.closeAdOn == 1) {
                            if (closeButtonVisible) {
                                if (closeButton != null) {
                                    Rect closeButtonRect = new Rect();
                                    closeButton.getGlobalVisibleRect(closeButtonRect);
                                    Rect adsmogolayoutRect = new Rect();
                                    adsMogoLayout.getGlobalVisibleRect(adsmogolayoutRect);
                                    // The button's global rect is shifted into this layout's
                                    // coordinates so it can be compared with the event's local x
                                    // and y; for example a button left of 700 and a layout left of
                                    // 20 give left 680.
                                    float top = closeButtonRect.top
                                            - adsmogolayoutRect.top;
                                    float bottom = closeButtonRect.bottom
                                            - adsmogolayoutRect.top;
                                    float left = closeButtonRect.left
                                            - adsmogolayoutRect.left;
                                    float right = closeButtonRect.right
                                            - adsmogolayoutRect.left;
                                    float x = event.getX();
                                    float y = event.getY();
                                    if (y >= top && y <= bottom) {
                                        if (x >= left && x <= right) {
                                            // The listener's onCloseAd result decides: true keeps
                                            // the layout visible, while false or no listener hides
                                            // it with GONE.
                                            boolean shouldOpenUrl = false;
                                            if (proListener != null) {
                                                shouldOpenUrl = proListener.onCloseAd();
                                            }
                                            if (!shouldOpenUrl) {
                                                adsMogoLayout.setVisibility(View.GONE);
                                            }

                                            if (!(subView instanceof AdWebView2)) {
                                                int count = subView
                                                        .getChildCount();
                                                for (int i = 0; i < count; i++) {
                                                    View childView = subView
                                                            .getChildAt(i);
                                                    if (childView instanceof AdWebView2) {
                                                        AdWebView2 webView = (AdWebView2) childView;
                                                        webView.callback.onClose(shouldOpenUrl);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                AdWebView2 webView = (AdWebView2) subView;
                                                webView.callback.onClose(shouldOpenUrl);
                                            }
                                            // A close-button tap returns early, so the core's
                                            // onTouchDown is not called for it.
                                            return super.onInterceptTouchEvent(event);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Any other press, including one outside the button, is reported to the core.
            if (adsMogoCore != null) {
                adsMogoCore.onTouchDown();
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Each of the three visibility callbacks updates its own flag and re-runs
        // changeAdViewState, which then starts or stops refreshing.
        windowFocusFlag = hasWindowFocus;
        L.d("AdsMOGO SDK", "layout onWindowFocusChanged");
        changeAdViewState();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        L.d("AdsMOGO SDK", "layout onWindowVisibilityChanged");
        windowVisibilityFlag = visibility == View.VISIBLE;
        changeAdViewState();

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        L.d("AdsMOGO SDK", "layout onVisibilityChanged");
        // Only VISIBLE counts; INVISIBLE and GONE both stop the core. The value is the changed
        // view's visibility, and that view may be an ancestor rather than this layout.
        adViewVisibilityFlag = (visibility == View.VISIBLE);
        changeAdViewState();
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Manual refresh entry point: works only when setup has finished, the config is in manual mode
     * with cycleTime of at least 30000, no request is running and all flags hold; each refusal is
     * logged, never thrown.
     */
    public void refreshAd() {
        try {
            if (!getInfoFinishFlag) {
                L.e("AdsMOGO SDK", "getInfoFinishFlag is false,call refreshAd fail");
            } else if (configCenter != null && configCenter.isManualRefresh()
                    && configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().cycleTime >= 30000) {
                if (adsMogoCore != null && !adsMogoCore.isStop) {
                    L.e("AdsMOGO SDK", "Banner is requesting, call refreshAd fail");
                } else if (windowFocusFlag && windowVisibilityFlag && adViewVisibilityFlag && activityStateFlag && getInfoFinishFlag) {
                    handler.post(new RefreshAdTask(this));
                    L.i("AdsMOGO SDK", "Banner call refreshAd success");
                } else {
                    L.e("AdsMOGO SDK", "windowFocusChangedFlag:" + windowFocusFlag + ",activityStateFlag:" + activityStateFlag
                            + ",windowVisibilityFlag:" + windowVisibilityFlag + ",adViewVisibilityFlag:" + adViewVisibilityFlag
                            + ",getInfoFinishFlag:" + getInfoFinishFlag + ", call refreshAd fail");
                }
            } else {
                L.e("AdsMOGO SDK", "Banner is not ManualRefresh mode,call refreshAd fail");
            }
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "Banner refreshAd Exception:" + e.getMessage());
        }
    }

    /**
     * Per-instance switch, unlike the static setAllADEnable; it only changes visibility, which in
     * turn stops or allows refreshing through onVisibilityChanged.
     */
    public void setADEnable(boolean adEnable) {
        adEnabled = adEnable;
        if (adEnabled) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        L.d("AdsMOGO SDK", "adsmogoLayout setVisibility" + visibility);
        // Any running animation is cleared first, so a fill-after transition does not stay applied
        // to a hidden or re-shown layout.
        clearAnimation();
        super.setVisibility(visibility);
    }

    @Override
    public void setCloseButtonVisibility(int visibility) {
        // With no button yet the call is ignored and closeButtonVisible keeps its value.
        if (closeButton != null) {
            closeButton.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                closeButtonVisible = true;
            } else {
                closeButtonVisible = false;
            }
        }
    }

    /**
     * 设置广告和应用等事件的监听器
     */
    public void setProListener(ProListener proListener) {
        // The core receives the listener only if it has none; a replacement listener reaches this
        // layout but not a core that already holds one.
        this.proListener = proListener;
        if (adsMogoCore != null && adsMogoCore.getProListener() == null) {
            adsMogoCore.setProListener(proListener);
        }
    }

    /**
     * Builds a banner and attaches it straight to the activity's content view, sized to its
     * content and placed by position; an unmatched position leaves the default gravity.
     */
    public ProLayout(Activity activity, String appId, ProLayoutPosition position, int adSize, boolean manualRefresh) {
        super(activity);
        initAds(activity, appId, 2, false, adSize, manualRefresh);
        Activity mActivity = null;
        if (activityReference != null) {
            mActivity = (Activity) activityReference.get();
        }
        // Reached only if initAds left no live activity in the reference.
        if (mActivity == null) {
            L.d("AdsMOGO SDK", "addContentView failure error: activity is null");
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            if (position == ProLayoutPosition.LEFT_TOP) {
                params.gravity = Gravity.LEFT | Gravity.TOP;
            } else if (position == ProLayoutPosition.CENTER_TOP) {
                params.gravity = Gravity.CENTER | Gravity.TOP;
            } else if (position == ProLayoutPosition.RIGHT_TOP) {
                params.gravity = Gravity.RIGHT | Gravity.TOP;
            } else if (position == ProLayoutPosition.LEFT_MIDDLE) {
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            } else if (position == ProLayoutPosition.CENTER_MIDDLE) {
                params.gravity = Gravity.CENTER;
            } else if (position == ProLayoutPosition.RIGHT_MIDDLE) {
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            } else if (position == ProLayoutPosition.LEFT_BOTTOM) {
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
            } else if (position == ProLayoutPosition.CENTER_BOTTOM) {
                params.gravity = Gravity.CENTER | Gravity.BOTTOM;
            } else if (position == ProLayoutPosition.RIGHT_BOTTOM) {
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            }
            mActivity.addContentView(this, params);
        }
    }

}
