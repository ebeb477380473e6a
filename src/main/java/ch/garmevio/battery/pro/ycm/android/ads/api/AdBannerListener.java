/*
 * Callbacks a banner AdView raises for ad load success, load failure and clicks, each passing the
 * view itself.
 */
package ch.garmevio.battery.pro.ycm.android.ads.api;

/**
 * @ClassName: AdBannerListener
 * @Description:Banner广告事件监听接口
 */
public interface AdBannerListener {
    void onFailedToReceiveAd(AdView view);

    void onReceiveAd(AdView view);

    /**
     * AdView still forwards the controller's click event to this method, so implementations keep
     * receiving it despite the deprecation.
     */
    @Deprecated
    void onClickBanner(AdView view);
}
