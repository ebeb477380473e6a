/*
 * Holds static lifecycle hooks that the base activity classes call after their superclass methods.
 * onCreate registers the crash manager and loads AsyncTask early. onStart opens an analytics
 * session that onStop closes, and onResume does nothing. getCrittercismId reads a value from the
 * application's manifest meta-data.
 */
package ch.garmevio.common.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.CrashManager;
import ch.garmevio.common.managers.FlurryManager;

public class SMTActivitiesHelper {

    private static final String METADATA_CRITTIRCISM_ID = "CRITTERCISM_ID";

    /**
     * Empty, though each base activity calls it from onResume.
     */
    protected static void onResume(Activity activity) {
    }

    /**
     * Each started activity holds an analytics session open until it stops.
     */
    protected static void onStart(Activity activity) {
        FlurryManager.startSession(activity, GarmevioApp.getAppContext().getThisApp());
    }

    /**
     * Ends the analytics session that onStart opened for the same activity.
     */
    protected static void onStop(Activity activity) {
        FlurryManager.endSession(activity);
    }

    /**
     * Returns null when the manifest has no meta-data, lacks the key, or the package lookup fails.
     * In the last case the stack trace is printed.
     */
    private static String getCrittercismId(Context context) {
        String crittercismId = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            if (aBundle != null) {
                if (aBundle.containsKey(METADATA_CRITTIRCISM_ID)) {
                    crittercismId = aBundle.getString(METADATA_CRITTIRCISM_ID, null);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return crittercismId;
    }

    protected static void onCreate(Activity activity, Bundle savedInstanceState) {
        CrashManager.registerCrashManager(activity, GarmevioApp.getAppContext().getThisApp());
        // load the AsyncTask class early; any failure is ignored
        try {
            // Class.forName loads and initializes the class on the thread running onCreate.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignored) {
        }
    }

}
