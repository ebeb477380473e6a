/*
 * Forwards onCreate and onResume of a ListActivity to the shared SMTActivitiesHelper hooks, after
 * the superclass call.
 */
package ch.garmevio.common.activities;

import android.app.ListActivity;
import android.os.Bundle;

public class SMTBaseListActivity extends ListActivity {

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
