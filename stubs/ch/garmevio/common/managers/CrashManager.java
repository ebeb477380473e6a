package ch.garmevio.common.managers;

import android.app.Activity;

import logging.AdLog;

/**
 * Stand-in for the crash-reporting service, which cannot be had: registering installs, once, a
 * handler that writes an uncaught crash to the app's log before the platform handles it.
 */
public class CrashManager {

	private static boolean registered;

	public static void registerCrashManager(Activity activity, int appNo) {
		if (registered) {
			return;
		}
		registered = true;
		final Thread.UncaughtExceptionHandler platformHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				AdLog.logException(throwable);
				if (platformHandler != null) {
					platformHandler.uncaughtException(thread, throwable);
				}
			}
		});
	}
}
