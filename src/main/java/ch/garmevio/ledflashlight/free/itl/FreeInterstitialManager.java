/*
 * Process-wide registry of FreeInterstitial objects, held in static fields behind a lazily created
 * singleton. Callers first set the Activity, a ViewGroup for video, and the manual-refresh flag.
 * Lookups then create an instance on first use and cache it by app key, with video instances
 * stored under the key plus Video. The default key routes the convenience show, cancel and remove
 * calls. Removal cancels, stops and destroys an instance before dropping it.
 */
package ch.garmevio.ledflashlight.free.itl;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import ch.garmevio.ledflashlight.free.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FreeInterstitialManager {
	private static FreeInterstitialManager instance = null;
	private static Activity initActivity = null;
	private static String defaultInitAppKey = null;
	private static boolean defaultInitManualRefresh = false;
	private static ViewGroup initViewGroup = null;
	private static HashMap interstitialMap = null;

	private FreeInterstitialManager() {
		super();
	}

	/**
	 * Removes each listed key through the single-key path, then empties the list the caller passed
	 * in.
	 */
	private void removeInstancesByAppKeys(ArrayList keyList) {
		if (keyList != null && keyList.size() > 0) {
			for (Iterator iterator = keyList.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				removeInterstitialInstanceByAppKey(key);
			}
			keyList.clear();
		}
	}

	public static void setDefaultInitAppKey(String initAppKey) {
		if (TextUtils.isEmpty(initAppKey)) {
			L.e("AdsMOGO SDK", "setDefaultInitAppKey appkey is null");
		} else {
			// The new key is taken unless a default already exists and the new key is already
			// cached: with default A and a cache holding B, passing B keeps A, while passing C
			// switches to C.
			if (TextUtils.isEmpty(defaultInitAppKey) || interstitialMap == null
					|| interstitialMap.size() <= 0
					|| !interstitialMap.containsKey(initAppKey)) {
				defaultInitAppKey = initAppKey;
			}
		}
	}

	public static void setDefaultInitManualRefresh(
			boolean defaultInitautoRefresh) {
		// Read only when a new instance is created, so it does not change instances that are
		// already cached.
		defaultInitManualRefresh = defaultInitautoRefresh;
	}

	/**
	 * Must be set before the first lookup of a key, or that lookup returns null and caches
	 * nothing.
	 */
	public static void setInitActivity(Activity initActivity) {
		if (initActivity == null) {
			L.e("AdsMOGO SDK", "setInitActivity Activity is null");
		} else {
			FreeInterstitialManager.initActivity = initActivity;
		}
	}


	public static void setInitVideoViewGroup(ViewGroup viewGroup) {
		if (viewGroup == null) {
			L.e("AdsMOGO SDK", "setInitVideoViewGroup ViewGroup is null");
		} else {
			FreeInterstitialManager.initViewGroup = viewGroup;
		}
	}

	public static FreeInterstitialManager shareInstance() {
		if (instance == null) {
			instance = new FreeInterstitialManager();
		}
		return instance;
	}

	public FreeInterstitial adsMogoInterstitialByAppKey(String appKey) {
		FreeInterstitial adsMogoInterstitial = null;
		if (TextUtils.isEmpty(appKey)) {
			L
					.e("AdsMOGO SDK",
							"adsMogoInterstitialByAppKey appKey is null");
		} else {
			// Creates an instance only on a cache miss; later calls with the same key return the
			// cached object even if the Activity has changed since.
			if (interstitialMap == null || interstitialMap.size() <= 0
					|| !interstitialMap.containsKey(appKey)) {
				if (initActivity == null) {
					L.e("AdsMOGO SDK",
							"defaultInterstitial initActivity is null");
					return adsMogoInterstitial;
				}
				adsMogoInterstitial = new FreeInterstitial(initActivity,
						appKey, defaultInitManualRefresh);
				if (interstitialMap == null) {
					interstitialMap = new HashMap();
				}
				interstitialMap.put(appKey, adsMogoInterstitial);
			}
			adsMogoInterstitial = (FreeInterstitial) interstitialMap.get(appKey);
		}
		return adsMogoInterstitial;
	}

	public FreeInterstitial adsMogoVideoByAppKey(String appKey) {
		FreeInterstitial adsMogoInterstitial = null;
		if (!TextUtils.isEmpty(appKey)) {
			if (interstitialMap == null || interstitialMap.size() <= 0
					|| !interstitialMap.containsKey(appKey + "Video")) {
				if (initActivity == null) {
					L.e("AdsMOGO SDK",
							"defaultInterstitial initActivity is null");
					return adsMogoInterstitial;
				}
				// Video instances also need the ViewGroup; without it nothing is created or
				// cached.
				if (initViewGroup == null) {
					L.e("AdsMOGO SDK",
							"defaultInterstitial initViewGroup is null");
					return adsMogoInterstitial;
				}
				adsMogoInterstitial = new FreeInterstitial(initActivity,
						appKey, initViewGroup, defaultInitManualRefresh);
				if (interstitialMap == null) {
					interstitialMap = new HashMap();
				}
				// The Video suffix lets a plain and a video instance share one app key without
				// replacing each other.
				interstitialMap.put(appKey + "Video", adsMogoInterstitial);
			}
			adsMogoInterstitial = (FreeInterstitial) interstitialMap.get(appKey
					+ "Video");
		}
		return adsMogoInterstitial;
	}

	public boolean containDefaultInterstitia() {
		return containInterstitiaByAppKey(defaultInitAppKey);
	}

	public boolean containInterstitiaByAppKey(String appKey) {
		boolean contain = false;
		if (TextUtils.isEmpty(appKey)) {
			L.e("AdsMOGO SDK",
					"containInterstitiaByAppKey appkey is null");
		} else {
			if (interstitialMap != null && interstitialMap.size() > 0
					&& interstitialMap.containsKey(appKey)) {
				contain = true;
			}
		}
		return contain;
	}

	public boolean containVideoByAppKey(String appKey) {
		boolean contain = false;
		if (TextUtils.isEmpty(appKey)) {
			L.e("AdsMOGO SDK",
					"containVideoByAppKey appkey is null");
		} else {
			contain = containInterstitiaByAppKey(appKey + "Video");
		}
		return contain;
	}

	public FreeInterstitial defaultInterstitial() {

		FreeInterstitial defaultInterstitial = null;
		if (TextUtils.isEmpty(defaultInitAppKey)) {
			L.e("AdsMOGO SDK",
					"defaultInterstitial defaultInitAppKey is null");
		} else {
			defaultInterstitial = adsMogoInterstitialByAppKey(defaultInitAppKey);
		}
		return defaultInterstitial;
	}

	/**
	 * Cancel and show act only on an already cached default instance; unlike defaultInterstitial,
	 * they never create one.
	 */
	public void defaultInterstitialCancel() {
		if (containDefaultInterstitia()) {
			defaultInterstitial().interstitialCancel();
		}
	}

	public void defaultInterstitialShow(boolean isHorizontal) {
		if (containDefaultInterstitia()) {
			defaultInterstitial().interstitialShow(isHorizontal);
		}
	}

	/**
	 * Fills the cache ahead of time by creating the default instance when the default key and the
	 * Activity are set.
	 */
	public void initDefaultInterstitial() {
		this.defaultInterstitial();
	}

	public void removeAllInterstitialInstance() {
		if (interstitialMap != null && interstitialMap.size() > 0) {
			// Keys are copied out first because each removal changes the map, which this entry
			// iterator cannot survive.
			Iterator iterator = interstitialMap.entrySet().iterator();
			ArrayList keyList = new ArrayList();
			while (iterator.hasNext()) {
				keyList.add(((Map.Entry) iterator.next()).getKey().toString());
			}
			removeInstancesByAppKeys(keyList);
		}
	}

	public void removeDefaultInterstitialInstance() {
		removeInterstitialInstanceByAppKey(defaultInitAppKey);
	}

	public void removeInterstitialInstanceByAppKey(String appKey) {
		if (TextUtils.isEmpty(appKey)) {
			L.e("AdsMOGO SDK",
					"removeInterstitialInstanceByAppKey appKey is null");
		} else {
			if (interstitialMap != null && interstitialMap.size() > 0
					&& interstitialMap.containsKey(appKey)) {
				// Teardown order: cancel the display, stop its thread, destroy it, then call the
				// class-wide FreeInterstitial.clear, which runs on every removal.
				FreeInterstitial removeInterstitial = ((FreeInterstitial) interstitialMap
						.remove(appKey));
				removeInterstitial.interstitialCancel();
				removeInterstitial.clearThread();
				removeInterstitial.destroy();
				FreeInterstitial.clear();
				WeakReference<FreeInterstitial> weak = new WeakReference<FreeInterstitial>(
						removeInterstitial);
				weak.clear();
			}
		}
	}

	public void removeVideoInstanceByAppKey(String appKey) {
		if (TextUtils.isEmpty(appKey)) {
			L.e("AdsMOGO SDK",
					"removeVideoInstanceByAppKey appKey is null");
		} else {
			// Same teardown as for plain instances, applied to the key plus Video.
			removeInterstitialInstanceByAppKey(appKey + "Video");
		}
	}
}
