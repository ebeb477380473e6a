/*
 * Static pass-through getters for the android.os.Build device fields and the SDK level, so callers
 * read them through one class.
 */
package ch.garmevio.common.tools;

import android.os.Build;

public class AndroidOsBuild {

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static int getVersionSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDevice() {
		return Build.DEVICE;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

}
