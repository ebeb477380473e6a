/*
 * Thin wrappers over android.util.Log. Only the priority form takes the caller's tag; the others
 * use the fixed tag AdLog.
 */
package logging;

import android.util.Log;

/**
 * The app's log: priority messages, breadcrumbs and caught exceptions, all written to the
 * Android log.
 */
public class AdLog {

	private static final String TAG = "AdLog";

	public static void log(int priority, String tag, String message) {
		Log.println(priority, tag, message);
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void logException(Throwable throwable) {
		// Written at warning level with the stack trace.
		Log.w(TAG, throwable);
	}
}
