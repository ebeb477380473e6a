/*
 * Callbacks for one full-screen ad: load result, display, click, landing-page start and end, and
 * finish. AdFullScreen relays them from its controller.
 */
package ch.garmevio.battery.pro.ycm.android.ads.api;

/**
 * @ClassName: AdFsListener
 * @Description: 全屏广告事件监听接口
 */
public interface AdFsListener {

    void onReceiveFullScreenAd();

    void onFailedToReceiveFullScreenAd();

    void onDisplayFullScreenAd();

    void onClickFullScreenAd();

    void onStartFullScreenLandPage();

    void onFinishFullScreenAd();

    void onEndFullScreenLandpage();

}
