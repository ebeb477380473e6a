/*
 * Base PreferenceActivity that runs the shared ActivityHooks after each superclass callback:
 * AsyncTask preloading on create and review-popup launch tracking on resume.
 */
package app.base;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public abstract class BasePreferenceActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActivityHooks.preloadAsyncTask(this, savedInstanceState);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityHooks.trackResume(this);
    }
}
