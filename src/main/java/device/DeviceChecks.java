/*
 * Answers two questions about the device from the file system and the activity manager, without
 * running any command or keeping state.
 */
package device;

import android.app.ActivityManager;
import android.content.Context;

import ch.garmevio.common.app.GarmevioApp;

import java.io.File;

/**
 * Checks on the device itself.
 */
public class DeviceChecks {

	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"};

	/**
	 * Rooted when an su binary is present; nothing is run.
	 */
	public static boolean isRooted() {
		for (String path : SU_PATHS) {
			// Any one listed path being present is enough for true.
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isLowEndDevice() {
		ActivityManager activityManager = (ActivityManager) GarmevioApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		// A missing ActivityManager counts as not low end instead of throwing.
		return activityManager != null && activityManager.isLowRamDevice();
	}
}
