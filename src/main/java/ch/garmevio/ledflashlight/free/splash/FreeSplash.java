/*
 * Builds a FrameLayout over the activity's content, then hands a SplashLoadTask to the scheduler
 * with a 0-second delay to load configuration for the given app id. Results come back through the
 * FreeConfigInterface callbacks. isReadyLoadAd creates a FreeSplashCore once per instance and
 * starts its rotation. isSplashNotGetInfo ends the splash through the listener. The listener and
 * the first-load flag are static, so every FreeSplash in the process shares them, and hideSplash
 * empties and hides the containers when the host is finished.
 */
package ch.garmevio.ledflashlight.free.splash;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ch.garmevio.ledflashlight.free.adp.FreeAdapter;
import ch.garmevio.ledflashlight.free.controller.adsmogoconfigsource.FreeConfigCenter;
import ch.garmevio.ledflashlight.free.itl.FreeConfigInterface;
import ch.garmevio.ledflashlight.free.util.CacheManager;
import ch.garmevio.ledflashlight.free.util.FreeScreenCalc;
import ch.garmevio.ledflashlight.free.util.FreeSplashMode;
import ch.garmevio.ledflashlight.free.util.FreeUtil;
import ch.garmevio.ledflashlight.free.util.FreeUtilTool;
import ch.garmevio.ledflashlight.free.util.L;
import ch.garmevio.ledflashlight.free.util.TaskScheduler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class FreeSplash implements FreeConfigInterface {

	/**
	 * Static, so only the first isReadyLoadAd call in the whole process queues an InfoFetchTask;
	 * later instances skip it.
	 */
	private static boolean firstLoad = true;

	final TaskScheduler scheduler = new TaskScheduler();

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs this object; FreeSplashCore posts its ShowRationTask through it.
	 */
	protected final Handler handler = new Handler();

	/**
	 * Weak so this object does not keep the top activity alive; every get() on it can return null.
	 */
	private WeakReference activityRef;
	protected FreeConfigCenter configCenter;

	private FreeSplashCore core;
	/**
	 * Static: setting it through any instance replaces it for all instances, and a core created
	 * later takes whatever value is here at that moment.
	 */
	public static FreeSplashListener listener = null;

	private ViewGroup splashContainer;
	private ViewGroup extraContainer;

	
	@Override
	public void addMogoView(ViewGroup mogoLayout, RelativeLayout.LayoutParams params) {
	}

	@Override
	public void setCloseButtonVisibility(int visibility) {
	}
	
	/**
	 * extraContainer keeps the caller's container so that hideSplash clears and hides it along
	 * with the created one.
	 */
	public FreeSplash(Activity activity, String appid, ViewGroup container, int louncherViewId, int viewSizeType,
			FreeSplashMode adsMogoSplashMode) {
		splashContainer = createContainer(activity, adsMogoSplashMode);
		extraContainer = container;
		loadSplash(activity, appid, splashContainer, container, louncherViewId, viewSizeType, adsMogoSplashMode);
	}
	
	/**
	 * Without a caller container the created FrameLayout also serves as the launcher view, with id
	 * and size type 0, and extraContainer stays null.
	 */
	public FreeSplash(Activity activity,String appid, FreeSplashMode adsMogoSplashMode) {
		splashContainer = createContainer(activity, adsMogoSplashMode);
		loadSplash(activity, appid, splashContainer, splashContainer, 0, 0, adsMogoSplashMode);
	}

	private static ViewGroup createContainer(Activity activity,
			FreeSplashMode adsMogoSplashMode) {
		FrameLayout container = new FrameLayout(activity);
		int gravity = Gravity.CENTER;
		int height = FrameLayout.LayoutParams.MATCH_PARENT;

		int [] screen = FreeScreenCalc.getWidthAndHeight(activity);
		// TOP and BOTTOM use 70% of one screen value: element 0 when getScreenIsHorizontal is
		// true, element 1 otherwise, e.g. 1920 * 0.7f gives 1344. With fewer than two elements the
		// height stays MATCH_PARENT; any other mode fills the screen and is centered.
		if (adsMogoSplashMode.equals(FreeSplashMode.TOP)) {
			gravity = Gravity.TOP;
			if(screen.length > 1){
				if(FreeScreenCalc.getScreenIsHorizontal(activity)){
					float w = screen[0];
					height = (int) (w * 0.7f);
				}else{
					float h = screen[1];
					height = (int) (h * 0.7f);
				}
			}
		} else if (adsMogoSplashMode.equals(FreeSplashMode.BOTTOM)) {
			gravity = Gravity.BOTTOM;
			if(screen.length > 1){
				if(FreeScreenCalc.getScreenIsHorizontal(activity)){
					float w = screen[0];
					height = (int) (w * 0.7f);
				}else{
					float h = screen[1];
					height = (int) (h * 0.7f);
				}
			}
		}
		FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		containerParam.gravity = gravity;
		// addContentView layers the container above the activity's existing content instead of
		// replacing it.
		activity.addContentView(container, containerParam);
		return container;
	}

	private void loadSplash(Activity activity, String appid,
			ViewGroup splashContainer, ViewGroup louncherView, int louncherViewId, int viewSizeType,
			FreeSplashMode adsMogoSplashMode) {
		// 获取最顶层的acticvity
		Activity topActivity = activity;
		try {
			// Nested activities report isChild, so walking getParent reaches the outermost one;
			// any exception falls back to the activity that was passed in.
			while (topActivity.isChild()) {
				topActivity = topActivity.getParent();
			}
		} catch (Exception e) {
			topActivity = activity;
		}
        // A static flag in FreeUtil records whether a fixed external-storage file exists, and it
        // is recomputed on every load.
        File f = new File("/sdcard/adwo/entryad");
        if(!f.exists()){
        	FreeUtil.isAdwoSplashSD = false;
        }else{
        	FreeUtil.isAdwoSplashSD = true;
        }
        
		L.d_developer("AdsMOGO SDK", "Welcome to use MogoSplash SDK 1.5.6"
				+ "\n" + "Your appId is "
				+ appid);
		L.d("AdsMOGO SDK", "Internal version number :330");

		activityRef = new WeakReference(topActivity);

		// The task receives this object twice, as FreeSplash and as FreeConfigInterface, together
		// with the top activity rather than the one passed in.
		scheduler.a(new SplashLoadTask(this,(FreeConfigInterface)this, topActivity, appid,
						splashContainer, louncherView, louncherViewId, viewSizeType, adsMogoSplashMode), 0, TimeUnit.SECONDS);

		FreeUtilTool.checkBaiduSdkVersion(activity);
	}
	
	public static void clear() {

		L.d_developer("AdsMOGO SDK", "cache Is Cleaning");
		CacheManager.a();
		FreeAdapter.mogoAdapterList.clear();
	}
	
	public void hideSplash() {
		// The null checks cover the one-argument constructor path, where extraContainer is never
		// set; child views are removed before the containers are hidden.
		if (splashContainer != null) {
			splashContainer.removeAllViews();
			splashContainer.setVisibility(View.GONE);
		}
		if (extraContainer != null) {
			extraContainer.removeAllViews();
			extraContainer.setVisibility(View.GONE);
		}
	}

	public void clearThread() {
		L.d("AdsMOGO SDK", "Thread Is Cleaning");
		if (scheduler != null) {
			scheduler.a();
			scheduler.b();
		}
	}

	@Override
	public void isSplashNotGetInfo() {
		L.e("AdsMOGO SDK",
				"rom and service not configured");
		// Missing configuration is reported only as a close, without onSplashError.
		if (listener != null)
			listener.onSplashClose();

	}

	@Override
	public void isReadyLoadAd() {
		L.d_developer("AdsMOGO SDK",
				"getInfo finish");
		if (firstLoad) {
			firstLoad = false;
			scheduler.a(new InfoFetchTask(this), 0,
					TimeUnit.SECONDS);
		}

		// 加载取得的广告
		if (core == null) {
			// The core is built once per instance and reused, so repeated ready callbacks restart
			// rotation on the same core and keep its adapter map and flags.
			core = new FreeSplashCore(this, listener);
		}
		core.startRotate();
	}

	@Override
	public boolean getIsOtherSizes() {
		return false;
	}

	@Override
	public boolean getDownloadIsShowDialog() {
		return false;
	}

	@Override
	public FreeConfigCenter getFreeConfigCenter() {
		return configCenter;
	}

	@Override
	public WeakReference getActivityReference() {
		return activityRef;
	}

	@Override
	public boolean isGetinfoRefresh() {
		return false;
	}

	@Override
	public TaskScheduler getScheduler() {
		return scheduler;
	}

	public void setFreeSplashListener(FreeSplashListener l) {
		listener = l;
		// The core adopts the new listener only when it has none; a core that already holds a
		// listener keeps it, even though the static field changes.
		if (core != null && core.getSplashListener() == null) {
			core.setSplashListener(l);
		}
	}

	@Override
	public Handler getHandler() {
		return handler;
	}
}
