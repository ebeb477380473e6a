/*
 * Registers the crash manager, passing the given activity and the app object taken from the shared
 * app context; it keeps no state, and each call registers again.
 */
package startup;

import android.app.Activity;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.CrashManager;

/**
 * Start-up work that every activity runs before it is set up: crash reporting is registered for
 * the app, as the older base activities did in SMTActivitiesHelper.onCreate.
 */
public class AppInitializer {

	public static void init(Activity activity) {
		CrashManager.registerCrashManager(activity, GarmevioApp.getAppContext().getThisApp());
	}
}
