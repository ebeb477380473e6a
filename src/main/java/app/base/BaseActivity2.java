/*
 * Gives a plain Activity the same hooks as the other base activities: onCreate preloads AsyncTask
 * and onResume reports the resume, each after super.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity2 extends Activity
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
