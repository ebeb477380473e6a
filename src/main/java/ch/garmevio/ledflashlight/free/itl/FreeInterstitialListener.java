/*
 * Callbacks that the interstitial host implements: lifecycle and close notices, the window view to
 * show, show and click events keyed by nid, a staleness check by type, and the adapter class for
 * each custom platform.
 */
package ch.garmevio.ledflashlight.free.itl;

import android.view.View;

import ch.garmevio.ledflashlight.free.adp.FreeCustomEventPlatformEnum;

public interface FreeInterstitialListener {
	/**
	 * 初始化完成后调用
	 */
	void onInitFinish();

	/**
	 * 通知关闭广告状态
	 * 
	 * @param isClick
	 *            是否点击关闭按钮
	 */
	void onInterstitialCloseAd(boolean isClick);

	/**
	 * 返回adsmogointerstitial窗口视图
	 */
	View onInterstitialGetView();

	void onShowInterstitialScreen(String nid);

	/**
	 * 点击关闭按钮触发
	 */
	boolean onInterstitialClickCloseButton();

	/**
	 * 分发click事件监听
	 */
	void onInterstitialClickAd(String nid);

	void onInterstitialRealClickAd(String nid);

	/**
	 * 过时了，返回true
	 */
	boolean onInterstitialStaleDated(String type);

	Class getCustomEvemtPlatformAdapterClass(FreeCustomEventPlatformEnum adNetWorkName);

}
