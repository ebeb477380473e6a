/*
 * Runs banner ad rotation. It picks a ration from RationManager, builds an adapter for it through
 * AdapterFactory, and keeps the adapter in adapterMap under requestAdKey. The adapter reports back
 * through requestAdSuccess or requestAdFail, which either post the ad view to the layout's handler
 * or schedule the next attempt. A java.util.Timer runs a RotateTask that carries a state, and
 * rotate(core, state) feeds that state into handleRequestState; a second timer calls
 * layout.refresh every refreshMinutes. Pause and start calls toggle rotationPaused, and while
 * paused a successful result is parked in pendingAdModel until startRotate replays it.
 */
package ch.garmevio.ledflashlight.free.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import ch.garmevio.ledflashlight.free.adp.AdapterFactory;
import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.av.FreeLayout;
import ch.garmevio.ledflashlight.free.av.ShowAdViewTask;
import ch.garmevio.ledflashlight.free.controller.count.AdsCount;
import ch.garmevio.ledflashlight.free.controller.listener.FreeCoreListener;
import ch.garmevio.ledflashlight.free.controller.listener.FreeListener;
import ch.garmevio.ledflashlight.free.model.obj.AdModel;
import ch.garmevio.ledflashlight.free.model.obj.Ration;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.GetUserInfo;
import ch.garmevio.ledflashlight.free.util.L;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements FreeCoreListener so that each adapter built here, after setFreeCoreListener(this),
 * reports success, failure and playback end back to this object.
 */
public class FreeCore implements FreeCoreListener {

	/**
	 * 当前是否在AdsMOGOLayout的Focus即全局开关
	 */
	private boolean adWindowFocus = true;
	/**
	 * 当前是否在AdsMOGO的Start即局部开关
	 */
	private boolean adMogoStarted = true;
	/**
	 * 成功状态
	 */
	private int successState = 1;
	/**
	 * 失败状态
	 */
	private int failState = 0;
	/**
	 * 是否停止轮播
	 */
	public boolean rotationPaused = true;

	/**
	 * 自定义广告是否单独轮播
	 */
	private boolean definedAdNoRotate = false;

	/**
	 * Key of the adapter whose ad is on screen; requestAdKey is the one in flight, and
	 * rotateToNextAd copies it here once the ad is shown.
	 */
	private String currentAdKey;// 包存当前Adapter的Key

	/**
	 * 包存请求Adapter的Key
	 */
	private String requestAdKey;

	/**
	 * 包存请求失败Adapter的Key
	 */
	private String failedAdKey;

	/**
	 * Reset on every rotation, so only the first click on each shown ad is reported.
	 */
	private boolean clickCounted = false;// 是否已经给点击计数

	private Timer timer;// 轮播数广告定时器

	/**
	 * Together with pauseTime, lets startRotate work out how much of the cycle was left when
	 * rotation was paused.
	 */
	long scheduleStartTime = -1;

	private Timer refreshTimer;// 刷新timer

	private TimerTask refreshTimerTask;// 刷新timerTask

	/**
	 * -1 means no pause since the last schedule; scheduleNextRation resets it.
	 */
	private long pauseTime = -1;

	public FreeLayout layout;// 传递layout对象

	private AdsCount adsCount;// counti对象

	private FreeListener listener;

	private RationManager rationManager;// 轮播管理器

	/**
	 * 创建的广告容器，防重复加载
	 */
	private LinkedHashMap adapterMap;

	// 轮播暂停时请求成功、等待恢复后展现的Model
	private AdModel pendingAdModel = null;
	/**
	 * 请求结果状态（-1：无效状态）
	 */
	private int requestResult = 0;

	/**
	 * 刷新时间(默认30分钟)
	 */
	private int refreshMinutes = 30;

	/**
	 * 广告尺寸
	 */
	private int adSize = 0;

	/**
	 * Needs a layout whose configCenter and activityReference are set; adSize is read once here so
	 * each request can restore it after a size check has lowered it to 0.
	 */
	public FreeCore(FreeLayout layout, FreeListener listener) {
		super();
		this.layout = layout;
		this.listener = listener;
		rationManager = new RationManager(this.layout.configCenter);
		this.adSize = layout.configCenter.getAdSize();

		// Created up front so pauseRotate and adwoPuseRotate can cancel it before anything has
		// been scheduled.
		timer = new Timer();

		adsCount = new AdsCount(layout.activityReference.get());

		// Values are WeakReference<FreeAdapter>, so get() may return null; insertion order lets
		// buildAndRequestAdapter find the newest adapter by iterating to the end.
		adapterMap = new LinkedHashMap();
	}

	/**
	 * Called with successState or failState; on success the manager is told first, then, unless
	 * paused or all weights are zero, the next ration is posted as a ShowAdTask, or the cycle
	 * restarts when none is available.
	 */
	private void handleRequestState(int success) {
		L.i("AdsMOGO SDK", "core requestState:"
				+ (success == failState ? "AdRequestStateFail"
						: "AdRequestStateSuccess"));
		if (rationManager == null) {
			L.e("AdsMOGO SDK", "Core core rationManager is null");
			return;
		}
		boolean state = false;
		if (success == successState) {
			state = true;
		}
		/* Notify manager of request status */
		if (state == true)
			rationManager.onRequestSuccess();
		// The success notice comes before this check so the manager sees every success even while
		// rotation is halted.
		if (rotationPaused) {
			return;
		}
		/* Check for zero weights. If all weights zero, don't rotate */
		if (!rationManager.hasWeights()) {
			L.e("AdsMOGO SDK",
					"Sum of ration weights is 0 - no ads to be shown");
			rotationPaused = true;
			return;
		}
		Ration ration = null;
		// An exception leaves ration null, which takes the restart-after-cycle branch below.
		try {
			ration = rationManager.getNextRation(state);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getNextRation err:" + e);
		}
		L.i("AdsMOGO SDK", "private void core ration -->" + ration);
		if (ration != null) {
			layout.handler.post(new ShowAdTask(this, ration));
		} else {// 没有可用的ration，按轮播周期重新开始
			if (layout != null && layout.configCenter != null) {

				// cycleTime is stored in seconds, so 30 becomes a 30000 ms delay; successState
				// lets a manual-refresh config stop rotation here.
				scheduleNextRation(
						layout.configCenter.adsMogoConfigDataList
								.getCurConfigData().getExtra().cycleTime * 1000,
						successState);
			}

			// Counts are flushed only when some were gathered; setBk(1) is applied before
			// resetAdsCount so the reported clone carries it, and only then is onFailedReceiveAd
			// sent.
			if (adsCount != null && adsCount.getNidAndType().size() > 0) {
				adsCount.setBk(1);
				resetAdsCount();

				if (listener != null) {
					listener.onFailedReceiveAd();
				}
			}
		}
	}

	/**
	 * Keeps at most one pending RotateTask: a cancelled java.util.Timer cannot schedule again, so
	 * each schedule cancels the old timer and builds a new one.
	 */
	private void scheduleNextRation(int delay, int state) {

		if (timer != null) {
			timer.cancel();
		}
		try {
			// A failure (state 0) always reschedules; a success stops rotation when there is no
			// configCenter or when manual refresh is on with a cycleTime value of at least 30000,
			// and clearing requestAdKey makes startRotate send a fresh request.
			if (state != 0
					&& (layout.configCenter == null || (layout.configCenter
							.isManualRefresh() && layout.configCenter.adsMogoConfigDataList
							.getCurConfigData().getExtra().cycleTime >= 30000))) {

				rotationPaused = true;
				this.requestAdKey = null;
			} else {
				// The lock is taken on the timer just cancelled; the field is replaced inside the
				// block.
				synchronized (timer) {
					timer = new Timer();
					timer.schedule(new RotateTask(this, state), delay);
					// The start time is recorded so startRotate can subtract the time already
					// elapsed in this cycle.
					scheduleStartTime = System.currentTimeMillis();
					pauseTime = -1;
				}
			}
		} catch (Exception e) {
			synchronized (timer) {
				timer = new Timer();
				timer.schedule(new RotateTask(this, state), delay);
				scheduleStartTime = System.currentTimeMillis();
				pauseTime = -1;
			}
			L.e("AdsMOGO SDK", "getNextRationWithDelayAndState Exception:"
					+ e.getMessage());
		}
	}

	// 刷新时间到达时调用，重新开始刷新计时
	static void refreshTimeout(FreeCore core) {
		L.d("AdsMOGO SDK", "banner core thirtyMinutesRefreshTimeOut");
		// A Timer task runs only once, so each timeout rebuilds the timer and task for the next
		// period; with no layout the refresh chain is torn down.
		if (core.layout != null) {
			core.layout.refresh();
			core.initRefreshTimer();
			core.initRefreshTimerTask();
			core.startRefreshTimer();
		} else {
			core.destroyRefresh();
		}
	}

	// 轮播定时器到达时调用
	static void rotate(FreeCore core, int state) {
		// Timer-thread entry point that hands a scheduled state to handleRequestState.
		core.handleRequestState(state);
	}

	// ready Refresh Timer
	final void initRefreshTimer() {
		L.i("AdsMOGO SDK", "initThirtyMinutesRefreshTimer");
		// The previous refresh timer is cancelled before it is replaced, so only one refresh timer
		// thread stays active.
		if (refreshTimer != null) {
			cancelRefreshTimer();
			refreshTimer = null;
		}
		refreshTimer = new Timer();
	}

	// ready RefreshTimerTask
	final TimerTask initRefreshTimerTask() {
		L.i("AdsMOGO SDK", "initThirtyMinutesRefreshTimerTask");
		if (refreshTimerTask == null) {
			cancelRefreshTimerTask();
			refreshTimerTask = null;
		}
		// Always builds a new RefreshTask, because a TimerTask cannot be scheduled twice.
		refreshTimerTask = new RefreshTask(this);
		return refreshTimerTask;
	}

	// start timer
	final void startRefreshTimer() {
		L.d("AdsMOGO SDK", "banner core startThirtyMinutesRefreshTimer");
		if (refreshTimer != null) {
			if (this.layout != null) {
				try {
					// By default 30 * 60 * 1000 = 1800000 ms; Timer.schedule throws
					// IllegalStateException on a cancelled timer, which is printed, and then no
					// refresh is scheduled.
					refreshTimer.schedule(initRefreshTimerTask(),
							refreshMinutes * 60 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Without a layout there is nothing to refresh, so both refresh objects are
				// dropped.
				destroyRefresh();
			}
		}
	}

	private void cancelRefreshTimer() {
		// Errors while cancelling are ignored; the caller nulls the field either way.
		try {
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
		} catch (Exception e) {
		}

	}

	private void cancelRefreshTimerTask() {
		try {
			if (refreshTimerTask != null) {
				refreshTimerTask.cancel();
			}
		} catch (Exception e) {
		}

	}

	// 重置AdsCount
	private void resetAdsCount() {
		// Maps configCenter ad type to a report code (8→11, 16→10, 128→6, anything else →1), fills
		// the remaining fields and reports on a new thread.
		if (adsCount != null && adsCount.getNidAndType().size() > 0) {
			int adtype = 1;
			switch (layout.configCenter.getAdType()) {
			case 8:
				adtype = 11;
				break;
			case 16:
				adtype = 10;
				break;
			case 128:
				adtype = 6;
				break;

			default:
				break;
			}
			adsCount.setAid(layout.configCenter.getAppid());
			adsCount.setCn(layout.configCenter.adsMogoConfigDataList
					.getCurConfigData().getCn());
			adsCount.setAdtype(adtype);
			adsCount.setLc(layout.configCenter.getCityName());
			Context mContext = layout != null ? layout.activityReference
					.get() : null;
			// A clone is handed to the thread so the AdsCount created below can start collecting
			// without touching the data being sent.
			new Thread(new ReportAdsCountTask(this, adsCount.clone(), mContext))
					.start();
		}
		adsCount = null;
		// Replaced whether or not anything was reported, so the next rotation starts with empty
		// counts.
		adsCount = new AdsCount(layout.activityReference.get());
	}

	@Override
	public void ErrorPlayEnd() {

	}

	@Override
	public void playEnd() {

	}

	/**
	 * After this, startRefreshTimer does nothing until initRefreshTimer creates a timer again.
	 */
	public final void destroyRefresh() {
		L.i("AdsMOGO SDK", "destroyThirtyMinutesRefresh");

		if (refreshTimerTask != null) {
			cancelRefreshTimerTask();
			refreshTimerTask = null;
		}
		if (refreshTimer != null) {
			cancelRefreshTimer();
			refreshTimer = null;
		}
	}

	/**
	 * Called once the requested ad is on screen: drops the old adapter, promotes requestAdKey to
	 * current, settles counts, resets the click flag, schedules the next rotation and tells the
	 * listener.
	 */
	public final void rotateToNextAd(ViewGroup mobView) {

		// The previous adapter is removed from the map and its view removal is posted before the
		// new key replaces it.
		if (!TextUtils.isEmpty(currentAdKey)) {
			WeakReference<FreeAdapter> currentAdapter = (WeakReference<FreeAdapter>) this.adapterMap
					.remove(currentAdKey);
			if (currentAdapter != null && layout != null)
				layout.handler.post(new RemoveAdapterTask(this, currentAdapter,
						true));
		}

		currentAdKey = requestAdKey;

		if (!TextUtils.isEmpty(currentAdKey)) {
			WeakReference<FreeAdapter> currentAdapter = (WeakReference<FreeAdapter>) this.adapterMap
					.get(currentAdKey);

			FreeAdapter adapter = currentAdapter != null ? currentAdapter.get() : null;
			if (adapter != null && layout != null) {
				Ration ration = adapter.getRation();
				L.e("AdsMOGO SDK", layout.configCenter
						.getIsJsCount()
						+ " +++BANNER+++  "
						+ ration.type);
				// With JS counting on, types 9, 27, 45, 48, 54 and any type above 1000 do their
				// own counting, so the collected counts are dropped; buildAndRequestAdapter
				// recreates the object on the next request.
				if (layout.configCenter
						.getIsJsCount()
						&& (ration.type == 9 || ration.type == 27
								|| ration.type == 45 || ration.type == 48
								|| ration.type == 54 || ration.type > 1000)) {
					adsCount = null;
				} else {
					// 轮播成功，counti统计
					resetAdsCount();
				}

			}
		}

		clickCounted = false;

		int cycleTime = layout.configCenter.adsMogoConfigDataList
				.getCurConfigData().getExtra().cycleTime * 1000;

		L.d("AdsMOGO SDK", "After " + cycleTime + "ms in rotation");

		// successState means a manual-refresh config can halt rotation here instead of scheduling
		// a timer.
		scheduleNextRation(cycleTime, successState);

		if (listener != null) {
			WeakReference<FreeAdapter> adapterRef;

			String adName = "";
			if (adapterMap != null
					&& (adapterRef = (WeakReference<FreeAdapter>) adapterMap
							.get(currentAdKey)) != null) {
				FreeAdapter adapter = adapterRef.get();
				if (adapter != null) {
					Ration cRation = adapter.getRation();
					if (cRation != null) {
						// A blank ration name is reported to the listener as "补余".
						adName = cRation.name.equals("") ? "补余"
								: cRation.name;
					}
				}
			}
			listener.onReceiveAd(mobView, adName);
		}
	}

	public final void setListener(FreeListener adViewListener) {
		this.listener = adViewListener;
	}

	/**
	 * 构造并请求Adapter
	 * 
	 * @param ration
	 */
	protected final void buildAndRequestAdapter(Ration ration) {
		// The factory receives a clone, so the adapter's ration is separate from the one in the
		// manager; a null adapter goes to requestAdFail, which schedules an immediate retry.
		FreeAdapter adapter = AdapterFactory
				.getAdapter(layout, ration.clone(), true);

		L.d_developer("AdsMOGO SDK", "bulidAndRequestAdapter:  "
				+ ration.name + "  " + ration.type);
		if (adapter != null) {
			// Recreated here if rotateToNextAd dropped it for a JS-counted type.
			if (adsCount == null) {
				adsCount = new AdsCount(layout.activityReference.get());
			}
			// These types and server-to-server adapters get the whole AdsCount and count for
			// themselves; all others are recorded as a "nid|type" entry whose key and value are
			// equal, so a repeat only overwrites.
			if (ration.type == 9
					|| ration.type == 27
					|| ration.type == 45
					|| ration.type == 48
					|| ration.type == 54
					|| ration.type == 2000
					|| adapter.isS2s()) {
				adapter.setAdCount(adsCount);
			} else {
				if (!adapter.isS2s() && ration.isS2s) {
					int type = ration.type;
					// Only types 1000 to 1499 are shifted, e.g. 1030 is recorded as 30 while 1500
					// stays 1500.
					if (type >= 1000 && type < 1500) {
						type = type - 1000;
					}
					adsCount.getNidAndType().put(ration.nid + "|" + type,
							ration.nid + "|" + type);
				} else {
					adsCount.getNidAndType().put(ration.nid + "|" + ration.type,
							ration.nid + "|" + ration.type);
				}

			}
			// Type 108 also gets the AdsCount, on top of the entry it was given above.
			if (ration.type == 108) {
				adapter.setAdCount(adsCount);
			}

			L.d_developer(
					"AdsMOGO SDK",
					String.format(
							"request ad info: \nkey: %s\nnid: %s\ntype: %s\nname:%s",
							ration.key, ration.nid, ration.type, ration.name));
			// 取出Map中最后一个Adapter实例
			if (adapterMap != null && adapterMap.size() > 0) {
				Set keySet = adapterMap.keySet();
				Iterator iterator = keySet.iterator();
				String lastAdapterKey = null;
				while (iterator.hasNext()) {
					lastAdapterKey = (String) iterator.next();
				}

				if (!TextUtils.isEmpty(lastAdapterKey)) {
					WeakReference<FreeAdapter> adapterRef = (WeakReference<FreeAdapter>) this.adapterMap
							.get(lastAdapterKey);
					FreeAdapter lastAdapter = adapterRef.get();
					if (lastAdapter != null) {
						lastAdapter.finish();
					}
				}
			}
			if (listener != null) {
				
				String adName = "";

				if (ration != null) {
					adName = ration.name.equals("") ? "补余" : ration.name;
				}
				listener.onRequestAd(adName);
			}

			// The adapter's toString is the key later used by requestAdFail, rotateToNextAd and
			// the pause and start checks.
			requestAdKey = adapter.toString();

			WeakReference<FreeAdapter> weakRef = new WeakReference<FreeAdapter>(
					adapter);
			adapterMap.put(requestAdKey, weakRef);
			{
				// Restores the size read at construction, since the checks below may have set it
				// to 0 for an earlier request.
				layout.configCenter.setAdSize(adSize);
			}

			adapter.setFreeCoreListener(this);
			adapter.setFreeCore(this);
			L.d_developer("AdsMOGO SDK", ration.name + " is handle");

			// Adapter 修改尺寸
			GetUserInfo.getScreenSize(layout.activityReference.get());
			FreeScreenCalc.getDensity(layout.activityReference.get());
			boolean isOtherSizes = layout.getIsOtherSizes();
			// Only with other sizes allowed: size 1 checks 468 and size 2 checks 728, converted
			// for density, against width (rotation 0) or height (rotation 1); if it is larger, the
			// size falls back to 0, and other rotations keep it.
			if (isOtherSizes) {
				String screenSizes = GetUserInfo.getScreenSize(layout.activityReference
						.get());
				double density = FreeScreenCalc.getDensity(layout.activityReference
						.get());
				// The screen size has the form "W*H"; the asterisk is escaped because split takes
				// a regex.
				String[] split = screenSizes.split("\\*");
				int width = Integer.parseInt(split[0]);
				int height = Integer.parseInt(split[1]);
				int rotation = GetUserInfo.getScreenOrientation(layout.activityReference
						.get());
				if (layout.configCenter.getAdSize() != 0) {

					if (layout.configCenter.getAdSize() == 1) {
						switch (rotation) {
						case 0:
							if (FreeScreenCalc.convertToScreenPixels(
									468,
									density) > width) {
								layout.configCenter
										.setAdSize(0);
							}
							break;
						case 1:
							if (FreeScreenCalc.convertToScreenPixels(
									468,
									density) > height) {
								layout.configCenter
										.setAdSize(0);
							}
							break;
						default:
							break;

						}

					} else if (layout.configCenter.getAdSize() == 2) {
						switch (rotation) {
						case 0:
							if (FreeScreenCalc.convertToScreenPixels(
									728, density) > width) {
								layout.configCenter
										.setAdSize(0);
							}
							break;
						case 1:
							if (FreeScreenCalc.convertToScreenPixels(
									728, density) > height) {
								layout.configCenter
										.setAdSize(0);
							}
							break;
						default:
							break;

						}

					}
				}
			}
			// end adapter

			adapter.handle();

		} else {
			L.d_developer("AdsMOGO SDK", "Request Adapter is null");
			// Also clears the entry for requestAdKey and schedules a retry with no delay.
			requestAdFail(null);
		}
	}

	/**
	 * 应用内停止轮播
	 */
	public void adwoPuseRotate() {
		// Clears the local switch; the timer is stopped only when the requested ad has become
		// current or has failed, so a request still in flight keeps its timer.
		adMogoStarted = false;
		L.d("AdsMOGO SDK", "core adwoPuseRotate");
		if (this.currentAdKey != null && requestAdKey != null
				&& this.currentAdKey == requestAdKey) {
			rotationPaused = true;
			timer.cancel();
			pauseTime = System.currentTimeMillis();
		}else if(failedAdKey!= null && requestAdKey!= null && failedAdKey == requestAdKey){
			rotationPaused = true;
			timer.cancel();
			pauseTime = System.currentTimeMillis();
		}

	}

	/**
	 * 获取当前广告类型
	 * 
	 * @return
	 */
	public final int getCurrentAdType() {
		// Returns 0 when no ad is current or its adapter has been collected.
		int result = 0;
		if (!TextUtils.isEmpty(currentAdKey)) {
			WeakReference<FreeAdapter> currentAdapter = (WeakReference<FreeAdapter>) adapterMap
					.get(currentAdKey);
			if (currentAdapter != null) {
				FreeAdapter adapter = currentAdapter.get();
				if (adapter != null) {
					Ration curRation = adapter.getRation();
					if (curRation != null) {
						result = curRation.type;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 广告停止轮询并且缓存Adapter，切换到后台
	 */
	public final void pauseRotate() {
		// Clears the global switch; pauseTime lets startRotate resume with the remaining part of
		// the cycle.
		adWindowFocus = false;
		if (!rotationPaused) {
			L.i("AdsMOGO SDK", "core puseRotate");
			rotationPaused = true;
			timer.cancel();
			pauseTime = System.currentTimeMillis();
		}
	}

	/**
	 * onRealClickAd fires on every click on the current ad, while onClickAd and the
	 * ClickReportTask thread fire only on the first click since the last rotation.
	 */
	public void countClick(Ration ration) {
		if (!TextUtils.isEmpty(currentAdKey) && adapterMap != null
				&& !adapterMap.isEmpty()) {
			if (listener != null) {
				listener.onRealClickAd();
			}
			WeakReference<FreeAdapter> currentAdapter = (WeakReference<FreeAdapter>) adapterMap
					.get(currentAdKey);
			if (currentAdapter != null) {
				FreeAdapter adapter = currentAdapter.get();
				if (adapter != null) {

						if (!clickCounted
								) {
							clickCounted = true;
							if (listener != null) {
								String adName = "";

								if (ration != null) {
									adName = ration.name.equals("") ? "补余"
											: ration.name;
								}
								listener.onClickAd(adName);
							}
							new Thread(new ClickReportTask(this, layout,
									ration,adapter.getRIBAdcount())).start();
						}
				}
			}
		}

	}

	/**
	 * 点击当前广告
	 */
	public final void clickCurrentAd() {
		// adapter.click() returns the ration to count; a null result counts nothing.
		if (!TextUtils.isEmpty(currentAdKey) && adapterMap != null
				&& !adapterMap.isEmpty()) {
			WeakReference<FreeAdapter> currentAdapter = (WeakReference<FreeAdapter>) adapterMap
					.get(currentAdKey);
			if (currentAdapter != null) {
				FreeAdapter adapter = currentAdapter.get();
				if (adapter != null) {
					Ration ration = adapter.click();
					if (ration != null) {
						countClick(ration);
					}

				}
			}
		}

	}

	public final FreeListener getListener() {

		return this.listener;
	}

	// free memory
	@SuppressWarnings("unchecked")
	public final void releaseAdapters() {
		// Each live adapter is finished and its cache cleared, then the map is emptied, so later
		// lookups by currentAdKey find nothing.
		if (adapterMap != null && adapterMap.size() > 0) {
			for (String key : (Set<String>) adapterMap.keySet()) {
				if (!TextUtils.isEmpty(key)) {
					WeakReference<FreeAdapter> currentAdapter = (WeakReference<FreeAdapter>) adapterMap
							.get(key);
					FreeAdapter adapter = currentAdapter.get();
					if (adapter != null) {
						adapter.finish();
						adapter.clearCache();
					}
				}
			}
			adapterMap.clear();
		}
		System.gc();
	}

	@Override
	public void requestAdFail(ViewGroup adView) {

		// A failure view is shown only when one is passed; buildAndRequestAdapter passes null.
		if (adView != null && layout != null) {
			layout.handler.post(new ShowFailedAdTask(this, adView));
		}

		// The entry is removed even when its reference is null, and the removal task is posted
		// with whatever was found.
		WeakReference<FreeAdapter> adapterRef = (WeakReference<FreeAdapter>) this.adapterMap
				.remove(this.requestAdKey);
		if (layout != null)
			layout.handler.post(new RemoveFailedAdapterTask(this,
					adapterRef));

		requestResult = 1;

		// Recording the failed key lets adwoPuseRotate stop the timer and startRotate replay the
		// failure after a pause.
		failedAdKey = requestAdKey;

		// With failState and zero delay, the RotateTask runs at once and handleRequestState asks
		// for the next ration without sending a success notice.
		scheduleNextRation(0, failState);

	}

	/**
	 * While paused (unless ad type is 128) the view is parked with -3 width and height as a marker
	 * that startRotate replays through this overload; otherwise type 16 without its rotate flag
	 * stops after showing, and the view is posted.
	 */
	@Override
	public void requestAdSuccess(ViewGroup adView, int timeout2) {
		requestResult = 1;

		FreeLayout adsMogolayout = layout.adsMogoLayoutReference.get();

		if (rotationPaused
				&& adsMogolayout.configCenter.getAdType() != 128) {
			pendingAdModel = new AdModel(-3, -3);
			pendingAdModel.setAdView(adView);
			pendingAdModel.setType(timeout2);

		} else {
			if (adsMogolayout.configCenter.getAdType() == 16
					&& !adsMogolayout.configCenter.isRotate_DEFINED_AD()) {
				L.i("AdsMOGO SDK",
						"GETINFO_DEFINED_AD not Rotate");
				rotationPaused = true;
				definedAdNoRotate = true;
			} else {
				rotationPaused = false;
				definedAdNoRotate = false;
			}
			pendingAdModel = null;
			adsMogolayout.handler.post(new ShowAdViewTask(adsMogolayout,
					adView, timeout2));
		}

	}

	/**
	 * Same as the two-argument form but keeps the size; returns silently if the layout reference
	 * has been collected.
	 */
	@Override
	public void requestAdSuccess(ViewGroup adView, int timeout2, int w, int h) {
		requestResult = 1;

		FreeLayout adsMogolayout = layout.adsMogoLayoutReference.get();
		if (adsMogolayout == null) {
			return;
		}
		if (rotationPaused && adsMogolayout.configCenter.getAdType() != 128) {
			pendingAdModel = new AdModel(w, h);
			pendingAdModel.setAdView(adView);
			pendingAdModel.setType(timeout2);
		} else {
			if (adsMogolayout.configCenter.getAdType() == 16
					&& !adsMogolayout.configCenter.isRotate_DEFINED_AD()) {
				L.i("AdsMOGO SDK",
						"GETINFO_DEFINED_AD not Rotate");
				rotationPaused = true;
				definedAdNoRotate = true;
			} else {
				rotationPaused = false;
				definedAdNoRotate = false;
			}
			pendingAdModel = null;

			adsMogolayout.handler.post(new ShowAdViewTask(adsMogolayout, adView,
					timeout2, w, h));
		}
	}

	/**
	 * 应用恢复前台时，start轮播
	 */
	public void startRotate(boolean isWindowFocus) {
		// A true argument sets the global switch and false sets the local one; rotation resumes
		// only when both are set, it was paused, and a type-16 ad is not held still.
		long surplusTime = 0;
		L.d_developer("AdsMOGO SDK", "startRotate");
		L.d("AdsMOGO SDK", "isWindowFocus :" + isWindowFocus);
		L.d("AdsMOGO SDK", "adWindowFocus :" + adWindowFocus
				+ " adMOGOStart:" + adMogoStarted);
		if (isWindowFocus) {
			adWindowFocus = true;
		} else {
			adMogoStarted = true;
		}
		if (adWindowFocus && adMogoStarted) {
			L.d("AdsMOGO SDK", "core startRotate");
			if (!rotationPaused) {
				L.i("AdsMOGO SDK", "startRotate not Stop");
				return;
			}

			if (layout.configCenter.getAdType() == 16
					&& !layout.configCenter.isRotate_DEFINED_AD()
					&& definedAdNoRotate) {
				L.i("AdsMOGO SDK",
						"GETINFO_DEFINED_AD not Rotate");
				return;
			}

			rotationPaused = false;// define rotation is working
			// No outstanding result (no request key, result -1, or the request already shown):
			// resume the timer or request at once; otherwise replay the parked success or failure.
			if (requestResult == -1
					|| requestAdKey == null || currentAdKey == requestAdKey) {

				boolean improveClick = layout.configCenter.adsMogoConfigDataList
						.getCurConfigData().getExtra().improveClick == 1;
				// Example: cycleTime 30, scheduled at 0 and paused at 12000 ms gives 30000 - 12000
				// = 18000 ms; paused after 35000 ms gives -5000, clamped to 0; with improveClick
				// set, a new request is made at once.
				if (pauseTime != -1 && !improveClick) {
					surplusTime = this.layout.configCenter.adsMogoConfigDataList
							.getCurConfigData().getExtra().cycleTime
							* 1000
							- (pauseTime - this.scheduleStartTime);
					L.v("AdsMOGO SDK", "surplusTime > " + surplusTime);
					surplusTime = (surplusTime < 0 ? 0 : surplusTime);
					L.v("AdsMOGO SDK", "surplus Time > " + surplusTime);
					scheduleNextRation((int) surplusTime, this.successState);
				} else {
					L.v("AdsMOGO SDK", "this core");
					try {
						// rotationPaused was just cleared, so this posts the next ration instead
						// of returning early, and the refresh countdown restarts from full.
						handleRequestState(successState);
						// 重新开始刷新计时
						initRefreshTimer();
						initRefreshTimerTask();
						startRefreshTimer();
					} catch (Exception e) {
						L.e("AdsMOGO SDK", "Core core err:" + e);
					}
				}

			} else {

				// 有新广告需要刷新
				if (pendingAdModel != null) {
					// The model is cleared before the replay; since rotation is no longer paused,
					// the replay shows the view, and sizes above -3 choose the sized overload.
					synchronized (pendingAdModel) {
						int reqModelWidth = pendingAdModel.getWidth();
						int reqModelHeight = pendingAdModel.getHeight();
						ViewGroup currentView = pendingAdModel.getAdView();
						int type = pendingAdModel.getType();
						L.v("AdsMOGO SDK", "adModel is not null,type > "
								+ type);
						pendingAdModel = null;
						if (reqModelWidth > -3 && reqModelHeight > -3) {
							requestAdSuccess(currentView, type, reqModelWidth,
									reqModelHeight);
						} else {
							requestAdSuccess(currentView, type);
						}
					}
				} else if (!TextUtils.isEmpty(failedAdKey)
						&& failedAdKey.equals(requestAdKey)) {
					L.v("AdsMOGO SDK",
							"curFailAdapterKey = curReqAdapterKey");
					requestAdFail(null);
				}
			}

		}

	}

}
