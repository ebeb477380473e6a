/*
 * Base AppCompatActivity that calls super first. It then preloads the AsyncTask class in onCreate
 * and reports each resume to the review popup manager.
 */
package app.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseAppCompatActivity extends AppCompatActivity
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
