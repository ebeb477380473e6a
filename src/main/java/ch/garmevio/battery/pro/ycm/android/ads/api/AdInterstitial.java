/*
 * Gives callers one interstitial ad slot. It hands display, start and stop to an AdItstController
 * and relays the controller's five events to an optional AdInterstitialListener. The constructor
 * creates the controller and registers an internal forwarder in the same step. Each forwarded
 * event reads mItstListener when it fires, so the listener can be set or swapped at any time, and
 * events with no listener set are lost. The public control methods are final, so subclasses cannot
 * change how they reach the controller.
 */
package ch.garmevio.battery.pro.ycm.android.ads.api;

import android.app.Activity;

import ch.garmevio.battery.pro.ycm.android.ads.controller.AdItstController;

/**
 * @ClassName: AdInterstitial
 * @Description: 插屏广告接口类
 */
public class AdInterstitial {
    /**
     * Package-private and null until set. A null value makes every forwarded event a no-op.
     */
    AdInterstitialListener mItstListener;
    /**
     * Set once in the constructor and never reassigned, so the delegating methods need no null
     * guard.
     */
    private AdItstController mController;

    /**
     * 简述： 初始化
     * 详述：插屏广告初始化
     *
     * @param context
     * @param adspaceId 广告位ID (必须值)
     */
    public AdInterstitial(Activity context, String adspaceId) {
        mController = new AdItstController(context, adspaceId);
        initListener();
    }

    private void initListener() {
        // The forwarder passes each controller event through unchanged when mItstListener is
        // non-null. No event carries data, so only the event kind reaches the caller.
        mController.setAdItstControllerListener(new AdItstController.AdItstControllerListener() {

            @Override
            public void onReceivedItstAd() {
                if (mItstListener != null) {
                    mItstListener.onReceivedItstAd();
                }
            }

            @Override
            public void onFailedToReceiveItstAd() {
                if (mItstListener != null) {
                    mItstListener.onFailedToReceiveItstAd();
                }

            }

            @Override
            public void onDisplayItst() {
                if (mItstListener != null) {
                    mItstListener.onDisplayItst();
                }

            }

            @Override
            public void onCloseItst() {
                if (mItstListener != null) {
                    mItstListener.onCloseItst();
                }
            }

            @Override
            public void onClickItst() {
                if (mItstListener != null) {
                    mItstListener.onClickItst();
                }
            }
        });
    }

    /**
     * 简述： 插屏广告事件监听器
     * 详述： 通过AdInterstitialListener事件接口，可以返回并处理插屏广告事场景中的相关事件.
     *
     * @param listener
     */
    public void setAdInterstitialListener(AdInterstitialListener listener) {
        // Replaces the listener in place. The forwarder already registered with the controller
        // picks up the new value on the next event.
        mItstListener = listener;
    }

    /**
     * 简述：展示插屏广告
     * 详述：展示插屏广告
     */
    public final void showItst() {
        // Delegates directly. This class keeps no loaded or shown flag, so repeat calls all reach
        // the controller.
        mController.showItst();
    }

    /**
     * 简述： 开启
     * 详述： 启动插屏广告加载功能。注意：这个方法必须跟 #stop 方法配对使用。
     */
    public final void start() {
        mController.start();
    }

    /**
     * 简述： 停止
     * 详述： 暂停插屏广告功能
     */
    public final void stop() {
        mController.stop();
    }

}
