/*
 * Base activity that calls super first in onCreate, onStart, onResume and onStop, then passes
 * itself to the matching SMTActivitiesHelper method.
 */
package ch.garmevio.common.activities;

import android.app.Activity;
import android.os.Bundle;

public class SMTBaseFragmentActivity extends Activity
{
	@Override
	protected void onStart()
	{
		super.onStart();
		SMTActivitiesHelper.onStart( this );
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		SMTActivitiesHelper.onStop( this );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SMTActivitiesHelper.onResume( this );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		SMTActivitiesHelper.onCreate( this, savedInstanceState );
    }
	
}
