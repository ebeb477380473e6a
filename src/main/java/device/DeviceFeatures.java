/*
 * Ties debug mode to the build's signing certificate through SignatureManager, and shows a fixed
 * English notice dialog for it.
 */
package device;

import android.app.Activity;
import android.app.AlertDialog;

import ch.garmevio.common.managers.SignatureManager;

/**
 * Debug mode of a device running a debug-signed build.
 */
public class DeviceFeatures {

	public static boolean isDebugDevice() {
		return SignatureManager.isDebug();
	}

	/**
	 * Tells the user that this build runs in debug mode.
	 */
	public static void showDebugInfo(Activity activity) {
		// The single OK button only dismisses the dialog.
		new AlertDialog.Builder(activity)
				.setMessage("Debug mode: this build is not for release.")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
