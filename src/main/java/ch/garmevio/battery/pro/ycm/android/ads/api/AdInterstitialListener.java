/*
 * Callbacks for one interstitial ad: received, load failed, clicked, closed and displayed.
 * AdInterstitial relays them from its controller.
 */
package ch.garmevio.battery.pro.ycm.android.ads.api;

/**
 * @ClassName: AdInterstitialListener
 * @Description: 插屏广告事件监听接口
 */

public interface AdInterstitialListener {

    void onReceivedItstAd();

    void onFailedToReceiveItstAd();

    void onClickItst();

    void onCloseItst();

    void onDisplayItst();
}
