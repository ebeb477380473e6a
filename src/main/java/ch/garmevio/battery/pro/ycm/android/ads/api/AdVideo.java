/*
 * Gives callers one video ad slot. It hands showVideo, start and stop to an AdVideoController and
 * relays six controller events to an optional AdVideoListener. The controller is created and the
 * internal forwarder registered inside the constructor, before any caller method can run. The
 * forwarder reads mVideoListener at event time, so the listener may be attached after
 * construction. Any event that fires while no listener is set is dropped rather than queued. Load
 * failure and playback failure arrive as separate callbacks, so callers can tell a missing ad from
 * one that could not play.
 */
package ch.garmevio.battery.pro.ycm.android.ads.api;

import android.app.Activity;

import ch.garmevio.battery.pro.ycm.android.ads.controller.AdVideoController;

/**
 * @ClassName: AdVideo
 * @Description: 视频广告接口类
 */
public class AdVideo {
    /**
     * Package-private and null until setAdVideoListener. Null silently discards events.
     */
    AdVideoListener mVideoListener;
    /**
     * Non-null from the constructor onward and never replaced.
     */
    private AdVideoController mController;

    /**
     * 简述： 初始化
     * 详述： 视频广告初始化
     *
     * @param context
     * @param adspaceId 广告位ID (必须值)
     */
    public AdVideo(Activity context, String adspaceId) {
        mController = new AdVideoController(context, adspaceId);
        initListener();
    }

    private void initListener() {
        // Each callback forwards to the same-named AdVideoListener method only when a listener is
        // present. Otherwise it does nothing.
        mController.setAdVideoControllerListener(new AdVideoController.AdVideoControllerListener() {

            @Override
            public void onReceiveVideoAd() {
                if (mVideoListener != null) {
                    mVideoListener.onReceiveVideoAd();
                }
            }

            @Override
            public void onFinishVideo() {
                if (mVideoListener != null) {
                    mVideoListener.onFinishVideo();
                }
            }

            @Override
            public void onFailedToReceiveVideoAd() {
                if (mVideoListener != null) {
                    mVideoListener.onFailedToReceiveVideoAd();
                }
            }

            @Override
            public void onFailedToPlayVideoAd() {
                if (mVideoListener != null) {
                    mVideoListener.onFailedToPlayVideoAd();
                }
            }

            @Override
            public void onPlayVideoAd() {
                if (mVideoListener != null) {
                    mVideoListener.onPlayVideoAd();
                }
            }

            @Override
            public void onClickVideo() {
                if (mVideoListener != null) {
                    mVideoListener.onClickVideo();
                }
            }
        });
    }

    /**
     * 简述： 视频广告事件监听器
     * 详述： 通过AdVideoListener事件接口，可以返回并处理视频广告场景中的相关事件。
     *
     * @param listener
     */
    public void setAdVideoListener(AdVideoListener listener) {
        // Swapping listeners takes effect on the next event, because the forwarder reads this
        // field each time.
        mVideoListener = listener;
    }

    /**
     * 展示视频广告
     */
    public void showVideo() {
        // Delegates to the controller. This class adds no check that a video was received first.
        mController.showVideo();
    }

    /**
     * 简述： 开启
     * 详述： 启动视频广告加载功能。注意：这个方法必须跟 #stop 方法配对使用。
     */
    public void start() {
        mController.start();
    }

    /**
     * 简述： 停止
     * 详述： 暂停视频广告功能
     */
    public void stop() {
        mController.stop();
    }

}
