/*
 * Banner adapter that wraps the AdView from the ycm package. handle resolves the config, activity
 * and config center, sets global AdManager options and rejects ad types other than 2. It then
 * starts the timer, builds an AdView from the ration key, sizes it by getAdSize, adds it centred
 * to the host view, registers itself as listener and starts it. onReceiveAd, onFailedToReceiveAd
 * and requestTimeOut all go through notifyRequestResult, which delivers one result and then drops
 * the listener.
 */
package ch.garmevio.battery.pro.adp.a2;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ch.garmevio.battery.pro.adp.ProAdapter;
import ch.garmevio.battery.pro.controller.adsmogoconfigsource.ProConfigCenter;
import ch.garmevio.battery.pro.itl.ProConfigInterface;
import ch.garmevio.battery.pro.model.obj.Ration;
import ch.garmevio.battery.pro.util.L;
import ch.garmevio.battery.pro.util.ProScreenCalc;
import ch.garmevio.battery.pro.ycm.android.ads.api.AdBannerListener;
import ch.garmevio.battery.pro.ycm.android.ads.api.AdView;
import ch.garmevio.battery.pro.ycm.android.ads.common.AdManager;

import java.lang.ref.WeakReference;

public class AXdXCXhXiXnXaApiAdapter extends ProAdapter implements AdBannerListener {

	private AdView adView;

	private ProConfigCenter configCenter;

	private ProConfigInterface configInterface;

	private Activity activity;
	private boolean canNotify = true;

	public AXdXCXhXiXnXaApiAdapter(ProConfigInterface proConfigInterface,
			Ration ration) {
		super(proConfigInterface, ration);
	}

	/**
	 * 通知请求广告结果
	 * 
	 * @param isSuccess
	 *            是否成功
	 * @param adsMogoLayout
	 *            请求的广告
	 */
	private void notifyRequestResult(boolean isSuccess, ViewGroup adsMogoLayout) {
		// If the activity is finishing the method returns early and the listener is kept. A
		// failure also clears the interstitial-closed listener, and success is sent with 21.
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		if (!isSuccess) {
			if (adsMogoInterstitialCloseedListener != null) {
				adsMogoInterstitialCloseedListener = null;
			}
			adsMogoCoreListener.requestAdFail(adsMogoLayout);
		} else {
			adsMogoCoreListener.requestAdSuccess(adsMogoLayout,
					21);
		}
		adsMogoCoreListener = null;
	}

	@Override
	public void clearCache() {
		super.clearCache();
		L.d("AdsMOGO SDK", "ycm banner clearCache");
		if (adView != null) {
			adView.removeAllViews();
			adView = null;
		} 
		adsMogoCoreListener = null;
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "ycm banner finish");
	}

	@Override
	public void handle() {
		L.i("AdsMOGO SDK","ycm banner api handle");
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> ref = configInterface.getActivityReference();
		if (ref == null) {
			return;
		}
		activity = ref.get();
		if (activity == null) {
			return;
		}
		configCenter = configInterface.getProConfigCenter();
		if (configCenter == null) {
			return;
		}
		// AdManager settings are global; any exception here fails the request before the timer is
		// started.
		try {
			AdManager.setAnimation(false);
			// 设置定位管理器
			AdManager
					.setLocationManager((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
			// 调试模式 调试完成后关闭(true:画面上会显示DEBUG信息, false: 不会显示)
			AdManager.setDebugMode(false);

			AdManager.setLogMode(true);
		} catch (Exception e) {
			L.e("AdsMOGO SDK","adhcina err :" + e);
			notifyRequestResult(false, null);
			return;
		}
		try {
			// Only ad type 2 is supported; the check comes before startTimer so a rejected type
			// never starts the timer.
			if (configCenter.getAdType() != 2) {
				L.e("AdsMOGO SDK","nonsupport type");
				notifyRequestResult(false, null);
				return;
			}
			startTimer();
			adView = new AdView(activity, getRation().key, true, false);
			double density = ProScreenCalc.getDensity(activity);
			RelativeLayout.LayoutParams layoutParams = null;
			// Size 0 is a fixed 320x50 dp converted to pixels. Sizes 1 and 2 fail unless
			// getIsOtherSizes is true, and size 3 has no such check. Sizes 1 to 3 all use
			// wrap_content and enable screen-rotate handling.
			if (configCenter.getAdSize() == 0) {
				int width = ProScreenCalc.convertToScreenPixels(320,density);
				int height = ProScreenCalc.convertToScreenPixels(50,density);
				layoutParams = new RelativeLayout.LayoutParams(width,
						height);
			} else if (configCenter.getAdSize() == 1) {
				if (!configInterface.getIsOtherSizes()) {
					notifyRequestResult(false, adView);
					return;
				}
				AdManager.setRelateScreenRotate(activity, true);
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			} else if (configCenter.getAdSize() == 2) {
				if (!configInterface.getIsOtherSizes()) {
					notifyRequestResult(false, adView);
					return;
				}
				AdManager.setRelateScreenRotate(activity, true);
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			} else if (configCenter.getAdSize() == 3) {
				AdManager.setRelateScreenRotate(activity, true);
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			// Centres the banner in its parent.
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.TRUE);
			// The view is added to the host layout before the listener is set and loading starts.
			configInterface.addMogoView(adView, layoutParams);
			canNotify = true;

			// 设置AdWebView的刷新时间(单位秒)
			adView.setAdRefreshTime(-1);

			// The listener is registered before start(), so callbacks fired once loading begins
			// reach this adapter.
			adView.setAdBannerListener(this);
			// 广告接口初始化完成后调用
			adView.start();

		} catch (IllegalArgumentException e) {
			// Only IllegalArgumentException is caught here; any other exception leaves handle
			// without reporting a result.
			notifyRequestResult(false, adView);
			L.e("AdsMOGO SDK","ycm banner err :" + e);
		}
	}

	@Override
	public void onClickBanner(AdView view) {
	}

	@Override
	public void onFailedToReceiveAd(AdView view) {
		L.d("AdsMOGO SDK","ycm banner onFailedToReceiveAd");

		// The result is sent before the view's drawing cache is destroyed.
		notifyRequestResult(false, adView);
		view.destroyDrawingCache();
	}

	@Override
	public void onReceiveAd(AdView view) {
		L.d_developer("AdsMOGO SDK","ycm banner BannerAd success");
		// While the activity is finishing, no success is reported.
		if (!activity.isFinishing()) {
			notifyRequestResult(true, view);
		}
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK","ycm banner Time out");
		// Reported as a failure; if a result was already sent, the listener is null and this does
		// nothing.
		notifyRequestResult(false, adView);
	}

}
