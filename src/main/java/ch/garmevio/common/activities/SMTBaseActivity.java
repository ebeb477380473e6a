/*
 * Forwards onCreate and onResume of a plain Activity to the shared SMTActivitiesHelper hooks,
 * after the superclass call.
 */
package ch.garmevio.common.activities;

import android.app.Activity;
import android.os.Bundle;

public class SMTBaseActivity extends Activity {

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
