/*
 * Single-method callback that tells the host when an interstitial has been shown.
 */
package ch.garmevio.ledflashlight.free.itl;

public interface FreeInterstitialShowListener {
	/**
	 * 弹出小窗口后调用
	 */
	public void onInterstitialShowed();
}
