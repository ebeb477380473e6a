/*
 * Forwards onCreate and onResume of an AppCompatActivity to the shared SMTActivitiesHelper hooks,
 * after calling the superclass.
 */
package ch.garmevio.common.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

public class SMTBaseAppCompatActivity extends AppCompatActivity {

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
