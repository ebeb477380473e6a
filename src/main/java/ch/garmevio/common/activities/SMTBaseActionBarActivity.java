/*
 * Base activity that, after each of the onCreate, onStart, onResume and onStop superclass calls,
 * passes itself to SMTActivitiesHelper so that subclasses share the same lifecycle handling.
 */
package ch.garmevio.common.activities;

import android.app.Activity;
import android.os.Bundle;

public class SMTBaseActionBarActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        SMTActivitiesHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SMTActivitiesHelper.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SMTActivitiesHelper.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper gets the same saved-state bundle, which is null on a fresh launch.
        SMTActivitiesHelper.onCreate(this, savedInstanceState);
    }
}
