/*
 * Callbacks for one video ad: load success or failure, play start, play failure, finish and click.
 */
package ch.garmevio.battery.pro.ycm.android.ads.api;

/**
 * @ClassName: AdVideoListener
 * @Description:视频广告事件监听接口
 */
public interface AdVideoListener {

    void onReceiveVideoAd();

    void onFailedToReceiveVideoAd();

    void onFinishVideo();

    void onPlayVideoAd();

    void onFailedToPlayVideoAd();

    void onClickVideo();
}
