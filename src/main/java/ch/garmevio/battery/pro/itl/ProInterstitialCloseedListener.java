package ch.garmevio.battery.pro.itl;

/**
 * 插屏广告关闭监听接口
 * 
 */
public interface ProInterstitialCloseedListener {
	/**
	 * 视频自动跳过
	 * */
	public void onInterstitialAutomaticClosingCloseed();
	/**
	 * 视频关闭
	 * */
	public void onInterstitialCloseed();
	/** 视频播放结束 */
	public void onInterstitialEnd();
}
