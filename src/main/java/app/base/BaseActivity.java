/*
 * Base FragmentActivity that, after each superclass callback, runs the shared hooks: it preloads
 * AsyncTask in onCreate and tracks resumes in onResume.
 */
package app.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity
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
