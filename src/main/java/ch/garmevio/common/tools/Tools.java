/*
 * Stateless static helpers: unit conversion and clamping, touch tests, toasts and dialogs, stream
 * and network reads, resource lookup, version and date text, and screen and device queries.
 * Nothing is cached; each form without a Context fetches the application context through
 * getContext on every call.
 */
package ch.garmevio.common.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.garmevio.common.app.GarmevioApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers shared by the apps. The forms without a Context use the application context.
 */
public class Tools {

	private static Context getContext() {
		return GarmevioApp.getAppContext();
	}

	public static double clamp(double value, double min, double max) {
		// If min exceeds max the result is min. For example, clamp(5, 0, 10) gives 5 and clamp(-2,
		// 0, 10) gives 0.
		return Math.max(min, Math.min(max, value));
	}

	public static float dpToPx(float dp) {
		// Scales by the display density, so 16 dp at density 2.0 is 32 px; pxToDp divides by the
		// same factor.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
	}

	public static float pxToDp(float px) {
		return px / getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * True when the event's position lies inside the view's own bounds.
	 */
	public static boolean isInsideView(MotionEvent event, View view) {
		// getX and getY are relative to the view that got the event, so only its size is tested.
		// The right and bottom edges count as outside.
		return event.getX() >= 0 && event.getX() < view.getWidth() && event.getY() >= 0 && event.getY() < view.getHeight();
	}

	public static void showToast(int resId) {
		Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A message box with an OK button; without an activity to show it in, a toast.
	 */
	public static void showMessage(Context context, String message) {
		if (context instanceof Activity) {
			new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
		} else {
			// The toast uses the application context, not the one passed in.
			showToast(getContext(), message);
		}
	}

	public static void log(String message) {
		Log.d("Tools", message);
	}

	/**
	 * Sends the action through the app's local broadcast manager, where its receivers listen.
	 */
	public static void sendBroadcast(Context context, String action) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
	}

	public static String readStream(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// read returns -1 only at the end of the stream, and count may be smaller than the buffer,
		// so only that many bytes are copied.
		while ((count = stream.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		stream.close();
		// The whole content is held in memory and decoded as UTF-8.
		return out.toString("UTF-8");
	}

	/**
	 * Opens a resource looked up by name and type, for example ("about_credits", "raw"); null
	 * when there is none.
	 */
	public static InputStream openResource(String name, String type) {
		// getIdentifier returns 0 for an unknown name, which the next line turns into null.
		int id = getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
		return id == 0 ? null : getContext().getResources().openRawResource(id);
	}

	public static String downloadText(String url) throws IOException {
		// Does blocking network I/O on the caller's thread, so it must not run on the main thread,
		// where Android throws NetworkOnMainThreadException.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			return readStream(connection.getInputStream());
		} finally {
			// disconnect runs even when the read throws.
			connection.disconnect();
		}
	}

	public static String getAppVersion() {
		try {
			return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of the app's own package gives an empty string instead of an
			// exception.
			return "";
		}
	}

	public static String getYear() {
		return Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
	}

	public static String formatDateYYYY_MM_DD(GregorianCalendar date, String separator) {
		// Calendar.MONTH counts from 0, hence the +1. The fields are zero-padded, so month field 0
		// prints as 01.
		return String.format("%04d%s%02d%s%02d", date.get(Calendar.YEAR), separator,
				date.get(Calendar.MONTH) + 1, separator, date.get(Calendar.DAY_OF_MONTH));
	}

	public static boolean isInstalledOnExternalStorage() {
		return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
	}

	public static boolean isScreenSmall() {
		// The size bits are masked out of screenLayout before comparing, because the same int
		// holds other layout flags.
		return (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_SMALL;
	}

	public static boolean isTablet() {
		// The size values rise from small to xlarge, so >= LARGE is true for large and xlarge. An
		// undefined size (0) is not a tablet.
		return (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * A maker whose models the flash workaround table lists by rule (app.camera.quirks: LG,
	 * Samsung, Motorola, Sony Ericsson): its torch is driven through the camera, so a rooted device
	 * of it is not searched for a "flashlight" LED.
	 */
	public static boolean isWellKnownBrand() {
		// String.valueOf turns a null manufacturer into "null" instead of throwing. "motorola" and
		// "moto" must match exactly, while the other names may appear anywhere in the string.
		String manufacturer = String.valueOf(AndroidOsBuild.getManufacturer()).toLowerCase();
		return manufacturer.contains("lge") || manufacturer.contains("samsung") || manufacturer.equals("motorola")
				|| manufacturer.equals("moto") || manufacturer.contains("sony");
	}

	public static boolean isOrientationPortrait() {
		// Square and undefined orientations also count as portrait, since only landscape is
		// excluded.
		return getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Transparent WebViews draw black with hardware acceleration on Android 3.x.
	 */
	public static boolean hasBug_WebViewTransparency_On_HardwareAcceleration() {
		// SDK 11 up to and including 13.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Screen facts for reports: size and density qualifiers, diagonal in inches, pixel size and
	 * the exact dpi on both axes.
	 */
	public static Map<String, String> getScreenInfo() {
		Configuration configuration = getContext().getResources().getConfiguration();
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		Map<String, String> info = new HashMap<String, String>();
		switch (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL: info.put("sizeQualifier", "small"); break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL: info.put("sizeQualifier", "normal"); break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE: info.put("sizeQualifier", "large"); break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE: info.put("sizeQualifier", "xlarge"); break;
			default: info.put("sizeQualifier", "undefined");
		}
		info.put("densityQualifier", metrics.densityDpi + "dpi");
		// Physical width and height in inches. For example, 1080 x 1920 px at 400 dpi on both axes
		// gives 2.7 x 4.8 in and a diagonal of 5.5.
		double width = metrics.widthPixels / (double) metrics.xdpi;
		double height = metrics.heightPixels / (double) metrics.ydpi;
		// %.1f follows the default locale, so the decimal mark may be a comma.
		info.put("diagonal", String.format("%.1f\"", Math.sqrt(width * width + height * height)));
		info.put("pixelSize", metrics.widthPixels + "x" + metrics.heightPixels);
		info.put("xdpi", Float.toString(metrics.xdpi));
		info.put("ydpi", Float.toString(metrics.ydpi));
		return info;
	}

	/**
	 * Minutes as hours and minutes, for example 135 gives "2 h 15 min".
	 */
	public static String formatTime(int minutes) {
		// Integer division and remainder: 59 gives "0 h 59 min". A negative count gives negative
		// parts, so -75 gives "-1 h -15 min".
		return minutes / 60 + " h " + minutes % 60 + " min";
	}

	/**
	 * A touch with more than one finger on the screen is ignored by controls that follow a
	 * single finger.
	 */
	public static boolean isIgnoredTouch(MotionEvent event) {
		// A pointer count above one, for example two fingers, marks the whole event as ignored.
		return event.getPointerCount() > 1;
	}
}
