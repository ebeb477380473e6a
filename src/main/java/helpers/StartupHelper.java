/*
 * Holds the one start-up step of the LED app: starting the monitor service when its setting says
 * so.
 */
package helpers;

import android.app.Application;

import ch.garmevio.ledflashlight.core.Settings;
import ch.garmevio.ledflashlight.core.ledlight.LedStateDetectorService;
import logging.AdLog;

/**
 * Start-up work of the LED app, run at the end of the Application's onCreate.
 */
public class StartupHelper {

	/**
	 * Starts the LED state monitor again when its setting is on, so it survives a process restart.
	 */
	public static void init(Application app) {
		if (Settings.isLedStateMonitorEnabled()) {
			try {
				// On Android 12 and later the refusal is
				// ForegroundServiceStartNotAllowedException, a subclass of IllegalStateException,
				// so the catch covers it and start-up goes on.
				LedStateDetectorService.start(app);
			} catch (IllegalStateException e) {
				// From Android 12 a process started in the background may not start a foreground
				// service; the Settings screen starts the monitor again when it is next opened.
				AdLog.logException(e);
			}
		}
	}
}
