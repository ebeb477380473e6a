/*
 * Static screen helpers: dip-to-pixel conversion, density and DPI lookup, a DPI bucket for image
 * size, orientation, and resolution normalized to portrait. Density is cached in a static field
 * after the first lookup.
 */
package ch.garmevio.ledflashlight.free.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class FreeScreenCalc {
	private static int pngSize = -1;
	private static int[] cachedWidthHeight;

	private static double density = -1.0;

	/**
	 * A non-positive density, including the unset -1.0, leaves dip unchanged; 50 dip at density
	 * 1.5 gives 75.
	 */
	public static double convertToScreenPixels(double dip, double density) {
		if (density > 0) {
			return (dip * density);
		} else {
			return dip;
		}
	}

	/**
	 * The cast truncates: 25 dip at 1.5 is 37.5, returned as 37.
	 */
	public static int convertToScreenPixels(int dip, double density) {
		return (int) convertToScreenPixels((double) dip, density);
	}

	/**
	 * 获得设备DPI信息
	 */
	public static int getDPI(Activity a) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = a.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		int densityDpi = metrics.densityDpi;
		return densityDpi;
	}

	/**
	 * Only the first call reads the display; later calls return the cached value whatever activity
	 * is passed. A failure caches 1.0 permanently.
	 */
	public static double getDensity(Activity activity) {
		if (density == -1.0) {
			try {
				DisplayMetrics m = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(m);
				density = m.density;
			} catch (Exception e) {
				Logger.e("AdsMOGO SDK", "get density error", e);
				density = 1.0;
			}
		}
		return density;
	}

	/**
	 * 根据设备DPI决定png大小: 1 小, 2 中, 3 大
	 */
	public static int getPngSize(Activity context) {
		// 120 dpi or below gives 1 and up to 160 gives 2, so a 240 dpi screen gives 3; the value
		// is recomputed on every call.
		int dpi = FreeScreenCalc.getDPI(context);
		if (dpi <= 120) {
			pngSize = 1;
		} else if (dpi <= 160) {
			pngSize = 2;
		} else {
			pngSize = 3;
		}
		return pngSize;
	}

	public static boolean getScreenIsHorizontal(Context context) {

		boolean isHor;
		int orienttion = context.getResources().getConfiguration().orientation;
		if (orienttion == Configuration.ORIENTATION_LANDSCAPE) {
			isHor = true;
		} else if (orienttion == Configuration.ORIENTATION_PORTRAIT) {
			isHor = false;
		} else {
			// Any orientation other than portrait, including undefined, counts as horizontal.
			isHor = true;
		}
		return isHor;
	}

	/**
	 * 获取设备屏幕分辨率，长宽按竖屏算
	 * 
	 * @return int[],长度为2，[0]为宽度，[1]为高度
	 */
	public static int[] getWidthAndHeight(Context context) {

		int w;
		int h;
		WindowManager wm = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		w = wm.getDefaultDisplay().getWidth();
		h = wm.getDefaultDisplay().getHeight();
		// The smaller side always goes first: a 1280 by 720 landscape display yields {720, 1280}.
		if (h > w) {
			cachedWidthHeight = new int[] { w, h };
		} else {
			cachedWidthHeight = new int[] { h, w };
		}
		return cachedWidthHeight;
	}
}
