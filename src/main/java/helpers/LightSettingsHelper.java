/*
 * Adjusts an activity's window flags in one call.
 */
package helpers;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window settings of a screen that lights: the screen stays on, and a full-screen window may
 * draw under the system bars.
 */
public class LightSettingsHelper {

	public static void apply(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		// The flags are read back after the keep-on flag is added. FLAG_FULLSCREEN must already be
		// set on the window before apply runs, or the no-limits layout is skipped.
		if ((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}
}
