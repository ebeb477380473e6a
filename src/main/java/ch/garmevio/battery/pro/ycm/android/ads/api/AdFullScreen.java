/*
 * Gives callers one full-screen ad slot. It hands loading, display, start and stop to an
 * AdFsController and relays that controller's seven events to an optional AdFsListener. The
 * constructor builds the controller and at once registers one internal forwarder, so the
 * controller never holds the caller's listener directly. The forwarder reads mFsListener when each
 * event fires. A listener set or replaced after construction therefore gets every later event, and
 * events that fire while no listener is set are dropped.
 */
package ch.garmevio.battery.pro.ycm.android.ads.api;

import android.app.Activity;

import ch.garmevio.battery.pro.ycm.android.ads.controller.AdFsController;


/**
 * @ClassName: AdFullScreen
 * @Description: 全屏广告接口类
 */
public class AdFullScreen {
    /**
     * Package-private and null until setAdFsListener runs. Null is a valid state and means
     * controller events are discarded.
     */
    AdFsListener mFsListener;
    /**
     * Assigned once in the constructor and never replaced, so the delegating methods below skip
     * any null check.
     */
    private AdFsController mController;

    /**
     * 简述： 初始化
     * 详述： 全屏广告初始化
     *
     * @param context
     * @param adspaceId 广告位ID (必须值)
     */
    public AdFullScreen(Activity context, String adspaceId) {
        mController = new AdFsController(context, adspaceId);
        // Must run after the controller exists, because it dereferences mController to register
        // the forwarder.
        initListener();
    }

    private void initListener() {
        // One anonymous forwarder covers every controller callback. Each method checks mFsListener
        // for null and otherwise calls the method of the same name, with no arguments.
        mController.setAdFsControllerListener(new AdFsController.AdFsControllerListener() {

            @Override
            public void onEndFullScreenLandpage() {
                if (mFsListener != null) {
                    mFsListener.onEndFullScreenLandpage();
                }
            }

            @Override
            public void onStartFullScreenLandPage() {
                if (mFsListener != null) {
                    mFsListener.onStartFullScreenLandPage();
                }
            }

            @Override
            public void onReceiveFullScreenAd() {
                if (mFsListener != null) {
                    mFsListener.onReceiveFullScreenAd();
                }
            }

            @Override
            public void onFinishFullScreenAd() {
                if (mFsListener != null) {
                    mFsListener.onFinishFullScreenAd();
                }
            }

            @Override
            public void onFailedToReceiveFullScreenAd() {
                if (mFsListener != null) {
                    mFsListener.onFailedToReceiveFullScreenAd();
                }
            }

            @Override
            public void onDisplayFullScreenAd() {
                if (mFsListener != null) {
                    mFsListener.onDisplayFullScreenAd();
                }
            }

            @Override
            public void onClickFullScreenAd() {
                if (mFsListener != null) {
                    mFsListener.onClickFullScreenAd();
                }
            }
        });
    }

    /**
     * 简述： 屏幕广告事件监听器
     * 详述： 通过AdFsListener事件接口，可以返回并处理屏幕广告场景中的相关事件。
     *
     * @param listener
     */
    public void setAdFsListener(AdFsListener listener) {
        // Passing null mutes the forwarding without unregistering anything from the controller.
        // The forwarder simply finds no listener.
        mFsListener = listener;
    }

    /**
     * 展示屏幕广告
     */
    public void showFs() {
        // Pure delegation. This class tracks nothing about whether an ad was received, so calling
        // it before onReceiveFullScreenAd leaves the outcome to the controller.
        mController.showFs();
    }

    /**
     * 简述： 开启
     * 详述： 启动屏幕广告加载功能。注意：这个方法必须跟 #stop 方法配对使用。
     */
    public void start() {
        mController.start();
    }

    /**
     * 简述： 停止
     * 详述： 暂停屏幕广告功能
     */
    public void stop() {
        mController.stop();
    }

}
