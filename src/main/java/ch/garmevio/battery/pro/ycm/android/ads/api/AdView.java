/*
 * A LinearLayout that hosts a banner ad and can be built in code or inflated from XML. Both paths
 * meet in init, which creates an AdBannerController bound to this view, wires a forwarder that
 * relays the controller's three events to an optional AdBannerListener with this view as argument,
 * passes the debug flag to AdManager.setLogMode, and starts loading when autoStart is set. When
 * inflated with a null attribute set, init never runs and the controller stays null. Every public
 * control method checks for that, so such a view silently does nothing. Window visibility changes
 * pause and resume the controller, and detaching from the window stops it.
 */
package ch.garmevio.battery.pro.ycm.android.ads.api;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ch.garmevio.battery.pro.ycm.android.ads.common.AdManager;
import ch.garmevio.battery.pro.ycm.android.ads.controller.AdBannerController;
import ch.garmevio.battery.pro.ycm.android.ads.util.LogUtil;

/**
 * @ClassName: AdView
 * @Description: Banner广告接口类。
 */
public class AdView extends LinearLayout {

    /**
     * Package-private and null until set. With autoStart true, the controller is started inside
     * the constructor, before any caller can set this field, so events that fire before
     * setAdBannerListener are dropped.
     */
    AdBannerListener mBannerListener;
    /**
     * Null when the XML constructor received no attributes. The public methods test it for that
     * reason.
     */
    private AdBannerController mController;
    /**
     * Remembers the view's own visibility from the last time the window went GONE, so it can be
     * restored when the window returns. Starting at GONE means a VISIBLE window event before any
     * GONE event restores and resumes nothing.
     */
    private int mOriginVisibility = View.GONE;

    /**
     * 简述：创建Banner广告
     * 详述：Banner广告参数定义:
     *
     * @param activity  Context依赖. (必须值)
     * @param adspaceId 广告位ID. (必须值)
     * @param autoStart 启动预加载标识; true:让AdView自启动，false:AdView不自启动，而是通过AdView的start和stop来控制其启动。
     * @param isDebug   程序测试标识; true:打开程序日志，false:关闭程序日志。
     */
    public AdView(Activity activity, String adspaceId, boolean autoStart, boolean isDebug) {
        super(activity);
        // The controller is not created until this call, so it must not move ahead of super.
        init(activity, adspaceId, autoStart, isDebug);
    }

    /**
     * 简述：Banner广告
     * 详述：xml布局
     *
     * @param context
     */
    public AdView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        loadAdAttributes(context, attrSet);
    }

    /**
     * Order matters: the forwarder is registered before start, so the controller already has a
     * target when loading begins. The log mode is also set before loading starts.
     */
    private void init(Context activity, String adspaceId, boolean autoStart, boolean isDebug) {
        mController = new AdBannerController(activity, adspaceId, this);
        initListener();
        AdManager.setLogMode(isDebug);
        if (autoStart) {
            start();
        }
    }

    private void initListener() {
        // Each forwarder method adds AdView.this as the argument, since the controller's own
        // callbacks carry no view.
        mController.setAdBannerControllerListener(new AdBannerController.AdBannerControllerListener() {

            @Override
            public void onReceiveAd() {
                if (mBannerListener != null) {
                    mBannerListener.onReceiveAd(AdView.this);
                }
            }

            @Override
            public void onFailedToReceiveAd() {
                if (mBannerListener != null) {
                    mBannerListener.onFailedToReceiveAd(AdView.this);
                }

            }

            @Override
            public void onClickBanner() {
                if (mBannerListener != null) {
                    mBannerListener.onClickBanner(AdView.this);
                }
            }
        });
    }


    /**
     * 初始化AdView属性
     *
     * @param attrSet
     */
    private void loadAdAttributes(Context context, AttributeSet attrSet) {
        if (attrSet != null) {
            // Attributes are read with a null namespace, so they must appear unprefixed in the
            // layout XML. A missing adspace_id yields null, and the null is passed on to the
            // controller.
            String adspaceId = attrSet.getAttributeValue(null, "adspace_id");
            // Both flags default to false when absent, so an XML banner neither starts nor logs
            // unless it asks to.
            boolean autoStart = attrSet.getAttributeBooleanValue(null,
                    "autoStart", false);
            boolean isDebug = attrSet.getAttributeBooleanValue(null, "log",
                    false);

            init(context, adspaceId, autoStart, isDebug);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtil.addLog("AdView stop");
        // Stopping on detach means a banner removed from the hierarchy stops through the
        // controller. A later reattach must call start again.
        stop();
    }

    /**
     * Only VISIBLE and GONE are handled. Window INVISIBLE changes fall through to super with no
     * pause or resume.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            // Trace: the view is VISIBLE and the window goes GONE, so mOriginVisibility becomes
            // VISIBLE, the view becomes INVISIBLE and parse pauses. When the window returns
            // VISIBLE, the view is made VISIBLE again and resume runs.
            if (mOriginVisibility == View.VISIBLE) {
                this.setVisibility(View.VISIBLE);
                resume();
            }
        } else if (visibility == View.GONE) {
            // If the view was already hidden by the app, for example INVISIBLE, that value is
            // stored, and the later VISIBLE window event leaves the view hidden and paused.
            if (this.getVisibility() != View.VISIBLE) {
                mOriginVisibility = this.getVisibility();
            } else {
                mOriginVisibility = View.VISIBLE;
                this.setVisibility(View.INVISIBLE);
                parse();
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * 暂停逻辑（如不可见时）
     */
    public void parse() {
        if (mController != null) {
            // The controller method names are used as they stand. Null-guarded for the XML case
            // without attributes.
            mController.visibileParse();
        }
    }

    /**
     * 恢复暂停的逻辑（可见时）
     */
    public void resume() {
        if (mController != null) {
            mController.visibileResume();
        }
    }

    /**
     * 简述：屏幕广告事件监听器
     * 详述：通过AdBannerListener事件接口，可以返回并处理屏幕广告事场景中的相关事件。
     *
     * @param listener
     */
    public void setAdBannerListener(AdBannerListener listener) {
        mBannerListener = listener;
    }

    /**
     * 简述：设置屏幕广告尺寸
     * 详述：设置屏幕广告基准尺寸
     *
     * @param width
     * @param height
     */
    public void setAdReferenceSize(int width, int height) {
        // Both sizes must be positive. For example, (320, 0) or (-1, 50) is ignored and the
        // controller keeps its previous reference size.
        if (width > 0 && height > 0) {
            if (mController != null) {
                mController.setAdReferenceSize(width, height);
            }
        }
    }

    /**
     * 简述：设置刷新时间间隔
     * 详述：设置刷新时间间隔
     *
     * @param refreshTime 刷新时间间隔
     */
    public void setAdRefreshTime(int refreshTime) {
        if (mController != null) {
            // Passes the value through unchecked. Any range rules and units are up to the
            // controller.
            mController.setRefreshTime(refreshTime);
        }
    }

    /**
     * 简述：开启
     * 详述：开启屏幕广告加载功能。
     * 注意：这个方法必须跟stop()方法配对使用。
     */
    public void start() {
        if (mController != null) {
            mController.start();
        }
    }

    /**
     * 简述：停止
     * 详述：暂停屏幕广告功能
     */
    public void stop() {
        if (mController != null) {
            mController.stop();
        }
    }
}
