/*
 * Keeps the app's pro or free state as a single int in the default shared preferences. writeStatus
 * accepts only the two status constants, and the two readers turn the stored int into booleans. A
 * missing value counts as free. Callers can subscribe to preference changes to react when the
 * status is written.
 */
package ch.garmevio.common.iab;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * The THE ONLY functionalicy to give out PRO status is placed here. You send
 * the request of status values, this helper does the rest.
 * 
 */
public class ProStatus {

    private static final String TAG = "BILLINGFACTORY";

    public static final String PREF_KEY = "mambojumbo";
    public static final int STATUS_PRO = 444;
    public static final int STATUS_FREE = -444;
    /**
     * Until a status is written, isStatusPro returns false and isStatusFree returns true.
     */
    private static final int STATUS_DEFAULT = STATUS_FREE;

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void writeStatus(Context context, int status) {
        // Rejecting any other value before writing means a value stored here is always one of the
        // two constants.
        if (status != STATUS_PRO && status != STATUS_FREE) {
            throw new IllegalArgumentException(
                    "Permited values are only STATUS_PRO and STATUS_FREE");
        }
        // commit writes synchronously and notifies the registered change listeners with PREF_KEY.
        getPrefs(context).edit().putInt(PREF_KEY, status).commit();

        Log.d(TAG, "status " + status + " persisted");
    }

    public static boolean isStatusPro(Context context) {
        int status = getPrefs(context).getInt(PREF_KEY, STATUS_DEFAULT);
        boolean isStatusPro = (status == STATUS_PRO);
        Log.d(TAG, "reading PRO status. status is " + isStatusPro);
        return isStatusPro;
    }

    /**
     * A stored int equal to neither constant would make both isStatusPro and isStatusFree return
     * false.
     */
    public static boolean isStatusFree(Context context) {
        int status = getPrefs(context).getInt(PREF_KEY, STATUS_DEFAULT);
        boolean isStatusFree = (status == STATUS_FREE);
        Log.d(TAG, "reading FREE status. status is " + isStatusFree);
        return isStatusFree;
    }

    public static void registerListener(Context context,
            OnSharedPreferenceChangeListener listener) {
        // Listeners are called for every key in the default preferences, not only PREF_KEY, so
        // they must filter on the key themselves.
        getPrefs(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(Context context,
            OnSharedPreferenceChangeListener listener) {
        getPrefs(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
