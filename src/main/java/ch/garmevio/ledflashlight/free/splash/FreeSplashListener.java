/*
 * Host-side callbacks that FreeSplashCore forwards for load success, errors, clicks and the end of
 * the splash.
 */
package ch.garmevio.ledflashlight.free.splash;

public interface FreeSplashListener {

	// splash加载成功时调用
	public void onSplashSucceed();
	
	//splash加载失败时调用
	public void onSplashError(String error);
	
	//splash点击时调用
	public void onSplashClickAd(String adName);
	
	//splash真实点击时调用
	public void onSplashRealClickAd(String adName);
	
	//splash播放完成后调用
	public void onSplashClose();
}
