package app.base;

import android.app.Activity;
import android.os.Bundle;

import ch.garmevio.common.reviewpopup.ReviewPopupManager;

public abstract class ActivityHooks {
	protected static void preloadAsyncTask(final Activity activity, final Bundle savedInstanceState) {
		// Loads the AsyncTask class from onCreate, so it is initialized on the main thread.
		try {
			// Failure to load the class is ignored, so onCreate continues regardless.
			Class.forName("android.os.AsyncTask");
		}
		catch (Throwable ignored) {
		}
	}

	protected static void trackResume(final Activity activity) {
		// Reports every resume of an activity derived from these base classes.
		ReviewPopupManager.INSTANCE.onAppLaunched();
	}
}
