/*
 * Runs one splash ad rotation. requestRation asks RationManager for the next ration and posts a
 * ShowRationTask to the splash handler. buildAndRequestAdapter creates an adapter through
 * AdapterFactory, registers this object as its core and listener, and starts it. Adapters report
 * back through requestAdSuccess, requestAdFail, countClick, playEnd and ErrorPlayEnd, and the core
 * forwards these to the host listener. It also starts request, block, impression and click count
 * threads that all share one AdsCount. adapterMap holds weak references keyed by
 * adapter.toString(); currentAdKey marks the latest request and succeedKey the last success.
 */
package ch.garmevio.ledflashlight.free.splash;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import ch.garmevio.ledflashlight.free.adp.AdapterFactory;
import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.controller.count.AdsCount;
import ch.garmevio.ledflashlight.free.controller.listener.FreeCoreListener;
import ch.garmevio.ledflashlight.free.controller.RationManager;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.L;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Timer;

public class FreeSplashCore implements FreeCoreListener, FreeSplashListener {
	/**
	 * Never reassigned, so startRotate always requests with this same value.
	 */
	private int rationIndex = 1;
	private RationManager rationManager;
	private FreeSplashListener listener;
	FreeSplash splash;
	/**
	 * Reset on each requestAdSuccess, so only the first click per loaded ad is billed and reported
	 * as onSplashClickAd.
	 */
	private boolean clicked = false;

	// mogoAdapter个数
	LinkedHashMap adapterMap;

	private Timer retryTimer;

	// 当前正在请求的广告平台
	String currentAdKey;
	// 当前广告请求成功的广告平台
	private String succeedKey;

	AdsCount adsCount;

	public FreeSplashCore(FreeSplash tempacs, FreeSplashListener l) {
		splash = tempacs;
		listener = l;
		rationManager = new RationManager(splash.getFreeConfigCenter());

		adsCount = new AdsCount((Context) splash.getActivityReference().get());
		
		adapterMap = new LinkedHashMap();
	}

	public final void startRotate() {
		L.d_developer("AdsMOGO SDK", "core startRotate");
		try {
			requestRation(rationIndex);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "splash Core core err:" + e);
		}
	}

	private void requestRation(int currentRationIndex) {
		if (rationManager == null) {
			L.e("AdsMOGO SDK", "splash " + "core rationManager is null");
			if (listener != null) {
				listener.onSplashError("Gets the configuration failed msg : rationManager is null");
				listener.onSplashClose();
			}
			return;
		}
		// A false result from b() means no usable ads: the host gets onSplashError, then
		// onSplashClose, and nothing is requested.
		if ( !rationManager.b() ) {
			L.e("AdsMOGO SDK",
					"splash " + "Sum of ration weights is 0 - no ads to be shown");
			if (listener != null) {
				listener.onSplashError("Gets the configuration failed msg : no ads");
				listener.onSplashClose();
			}
			return;
		}

		// startRotate passes rationIndex itself, so on that path this flag is true when it is
		// handed to a().
		boolean isSuccess = (currentRationIndex == rationIndex);

		// 取得下一个广告
		Ration ration = null;
		try {
			ration = rationManager.a(isSuccess);
		} catch (Exception e) {
			L.e("AdsMOGO SDK",
					"full core" + " getNextRation err:" + e);
		}

		L.i("AdsMOGO SDK",
				"private void core" + " ration -->" + ration);

		if (ration != null) {
			// 切换广告
			splash.handler.post(new ShowRationTask(this, ration));
		} else {
			L.e("AdsMOGO SDK",
					"adsmogosplashcore" + " ration is null");
			// 空广告计数
			if(splash != null){
				// With no ration left, the adapter of the most recent request, if it is still
				// reachable and has a ration, gets a block count before the host is told to close.
				Context context = (Context) splash.getActivityReference().get();
				WeakReference<FreeAdapter> weakAdapter = (WeakReference<FreeAdapter>) adapterMap
						.get(currentAdKey);
				FreeAdapter requestedAdapter = weakAdapter != null ? weakAdapter.get() : null;
				if (requestedAdapter != null && requestedAdapter.getRation() != null && context != null) {
					countBlock(context,requestedAdapter.getRation());
				}
			}
			if (listener != null) {
				listener.onSplashError("Gets the configuration failed msg : ration is null");
				listener.onSplashClose();
			}
			return;
		}
	}

	void buildAndRequestAdapter(Ration ration) {
		L.d_developer("AdsMOGO SDK", "bulidAndRequestAdapter:  " + ration.name + "  " + ration.type);
		// A null adapter is handled like a failed request and goes through the retry in
		// requestAdFail.
		FreeAdapter adapter = AdapterFactory.createAdapter(splash, ration.clone(), false);
		if (adapter != null) {
			if (adsCount == null) {
				adsCount = new AdsCount((Context) splash.getActivityReference().get());
			}
			// For these six type values the adapter receives the shared AdsCount, and
			// requestAdSuccess skips the core's own impression count for the same values.
			if (9 == ration.type || 27 == ration.type || 45 == ration.type || 48 == ration.type
					|| 54 == ration.type || ration.type == 2000) {
				adapter.setAdCount(adsCount);
			}
			L.d_developer("AdsMOGO SDK",
					String.format("request ad info: \nkey: %s\nnid: %s\ntype: %s\nname:%s", ration.key,
							ration.nid, Integer.valueOf(ration.type), ration.name));
			// 结束上一个请求的广告平台
			if (adapterMap != null && adapterMap.size() > 0) {
				// LinkedHashMap iterates in insertion order, so the last key belongs to the
				// previously requested adapter, which is finished before the new one starts.
				Iterator iterator = adapterMap.keySet().iterator();
				String lastKey = null;
				while (iterator.hasNext()) {
					lastKey = (String) iterator.next();
				}
				if (!TextUtils.isEmpty(lastKey)) {
					FreeAdapter lastAdapter = (FreeAdapter) ((WeakReference) adapterMap.get(lastKey)).get();
					if (lastAdapter != null) {
						lastAdapter.finish();
					}
				}
			}
			// Keying by toString ties the entry to this adapter instance; currentAdKey is what the
			// later block, error and success lookups use.
			currentAdKey = adapter.toString();
			WeakReference<FreeAdapter> weakAdapter = new WeakReference<FreeAdapter>(adapter);
			adapterMap.put(currentAdKey, weakAdapter);
			// Listeners are attached before handle() so that callbacks fired during the request
			// already reach this core.
			adapter.setFreeCoreListener(this);
			adapter.setFreeSplashListener(this);
			adapter.setFreeSplashCore(this);
			adapter.handle();
			Context context = splash != null ? (Context) splash.getActivityReference().get() : null;
			if (ration == null) {
				L.e("AdsMOGO SDK", "Shlash" + " send Exrequest ration is null ");
			} else {
				L.i("AdsMOGO SDK", "Shlash" + " send Exrequest type:" + ration.type);
				try {
					adsCount.setAid(splash.configCenter.getAppid());
					adsCount.setNid(ration.nid);
					adsCount.setType(ration.type + "");
					// Counting runs on a new thread. adsCount is one shared object whose aid, nid
					// and type are overwritten by each count call before that call's thread
					// starts.
					new Thread(new RequestCountTask(this, context)).start();
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "Exception e:" + e.getMessage());
				}
			}
		} else {
			L.d_developer("AdsMOGO SDK", "Request Adapter is null");
			requestAdFail(null);
		}
	}
	
	private void countBlock(final Context context,final Ration ration) {
		if(ration == null){
			L.e("AdsMOGO SDK","Shlash" + " send countBlk ration is null ");
			return;
		}
		L.i("AdsMOGO SDK","Shlash" + " send countBlk type:" + ration.type);
		try {
			// The same shared AdsCount is filled here and then read by the BlockCountTask thread.
			adsCount.setAid(splash.configCenter.getAppid());
			adsCount.setNid(ration.nid);
			adsCount.setType(ration.type + "");
			new Thread(new BlockCountTask(this, context)).start();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "Exception e:" + e.getMessage());
		}
	}
	
	
	/**
	 * 广告拉取成功后的计数
	 */
	public final void countImpression(final Context context,final Ration ration) {
		if(ration == null){
			L.e("AdsMOGO SDK","Shlash" + " send Exmet ration is null ");
			return;
		}
		L.i("AdsMOGO SDK","Shlash" + " send Exmet type:" + ration.type);
		try {
			// 初始化参数
			adsCount.setAid(splash.configCenter.getAppid());
			adsCount.setNid(ration.nid);
			adsCount.setType(ration.type + "");
			new Thread(new ExposureTask(this, context)).start();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "Exception e:" + e.getMessage());
		}
	}
	

	/**
	 * 广告点击后的计数
	 */
	public final void countClickAction(final Ration ration, final Context context) {
		if(ration == null){
			L.e("AdsMOGO SDK","Shlash" + " send CountClick ration is null ");
			return;
		}
		try {
			// 初始化参数
			adsCount.setAid(splash.configCenter.getAppid());
			adsCount.setNid(ration.nid);
			adsCount.setType(ration.type + "");
			// Only the click count also sets the ration's action tag.
			adsCount.setActionTag(ration.tag);
			new Thread(new ClickCountTask(this, context)).start();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "Exception e:" + e.getMessage());
		}
	}

	public final void setSplashListener(FreeSplashListener l) {
		listener = l;
	}

	public final FreeSplashListener getSplashListener() {
		return listener;
	}

	@Override
	public void ErrorPlayEnd() {
		L.d("AdsMOGO SDK", "ErrorPlayEnd");
		try
		  {
		      // Any failure here, such as a missing map entry or a cleared adapter reference, is
		      // caught and logged, so onSplashClose below still fires.
		      if (splash != null)
		    	  countBlock((Context) splash.getActivityReference().get(), ((FreeAdapter) ((WeakReference) adapterMap.get(currentAdKey)).get()).getRation());
		    } catch (Exception e)
		    {	L.d("AdsMOGO SDK", "ErrorPlayEnd Exception :" + e.getMessage());}
		if (listener != null)
			listener.onSplashClose();
	}

	public void countClick(Ration ration) {
		// onSplashRealClickAd fires on every click, while onSplashClickAd and the billed ClickTask
		// fire once until the next requestAdSuccess.
		if (listener != null)
			listener.onSplashRealClickAd(ration.name);
		if (!clicked) {
			clicked = true;
			if (listener != null)
				listener.onSplashClickAd(ration.name);

			// 点击计费
			if (splash != null) {
				Context context = (Context) splash.getActivityReference().get();
				//点击计费
				new Thread(new ClickTask(this, ration, context)).start();
			}

		}
	}

	@Override
	public void onSplashClickAd(String adName) {
		if (listener != null) {
			listener.onSplashClickAd(adName);
		}
	}

	@Override
	public void onSplashClose() {
		if (listener != null) {
			listener.onSplashClose();
		}
	}

	@Override
	public void onSplashError(String msg) {
		if (listener != null) {
			listener.onSplashError(msg);
		}
	}

	@Override
	public void onSplashRealClickAd(String adName) {
		if (listener != null) {
			listener.onSplashRealClickAd(adName);
		}
	}

	@Override
	public void onSplashSucceed() {
		// The impression is counted for the adapter that last succeeded and is skipped if its
		// reference was cleared; the context passed on may be null.
		if (succeedKey != null) {
			WeakReference<FreeAdapter> weakAdapter = (WeakReference<FreeAdapter>) adapterMap
					.get(succeedKey);
			Context context = null;
			if (splash != null) {
				context = (Context) splash.getActivityReference().get();
			}
			if (weakAdapter != null && weakAdapter.get() != null ) {
				countImpression(context,weakAdapter.get().getRation());
			}
		}

		if (listener != null) {
			listener.onSplashSucceed();
		}
	}

	@Override
	public void playEnd() {
		if (listener != null) {
			listener.onSplashClose();
		}
	}

	@Override
	public void requestAdFail(ViewGroup mQiguoAdManager) {
		// Cancelling the previous timer leaves at most one pending retry; RetryTask runs
		// immediately on the new Timer's own thread, and the view argument is ignored.
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		retryTimer = new Timer();
		retryTimer.schedule(new RetryTask(this, 0),
				0);
	}

	@Override
	public void requestAdSuccess(ViewGroup mQiguoAdView, int adType) {
		clicked = false;
		// Records which request succeeded, so onSplashSucceed counts the impression against that
		// adapter.
		succeedKey = currentAdKey;
		if (9 == adType
				|| 27 == adType
				|| 45 == adType
				|| 48 == adType
				|| 54 == adType
				|| adType == 2000) {
			L.e("AdsMOGO SDK", "mogo");
			if (listener != null) {
				listener.onSplashSucceed();
			}
		} else {
			onSplashSucceed();
		}
	}

	@Override
	public void requestAdSuccess(ViewGroup mQiguoAdView, int adWidth,
			int adHeight, int transition) {
	}

}
