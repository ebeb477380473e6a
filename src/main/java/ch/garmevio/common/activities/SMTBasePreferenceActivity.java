/*
 * Forwards onCreate and onResume of a PreferenceActivity to the shared SMTActivitiesHelper hooks,
 * after calling the superclass.
 */
package ch.garmevio.common.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SMTBasePreferenceActivity extends PreferenceActivity {

    @Override
    protected void onResume() {
        super.onResume();

        SMTActivitiesHelper.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SMTActivitiesHelper.onCreate(this, savedInstanceState);
    }
}
