/*
 * Single-method callback that tells the host whether an interstitial is ready.
 */
package ch.garmevio.ledflashlight.free.itl;

public interface FreeInterstitialStateListener {
	/**
	 * 广告状态改变
	 */
	public void onInterstitialStateChange(boolean isReady);
}
