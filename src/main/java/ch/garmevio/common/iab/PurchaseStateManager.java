package ch.garmevio.common.iab;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ch.garmevio.common.app.GarmevioApp;

/**
 * Reads the purchase flag from the default SharedPreferences of the GarmevioApp instance captured
 * when the enum is first loaded.
 */
public enum PurchaseStateManager {
    INSTANCE;

    private Context context;

    PurchaseStateManager() {
        context = GarmevioApp.getAppContext();
    }

    public boolean isPurchased() {
        // Only a stored value of 1 counts as purchased; a missing key reads as -1.
        return getPreferences().getInt("status", -1) == 1 ;
    }

    private SharedPreferences getPreferences(){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
