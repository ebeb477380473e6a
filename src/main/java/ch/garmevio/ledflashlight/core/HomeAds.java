/*
 * Home screen that adds an ad container to BaseHome and forwards the create, resume, pause and
 * configuration-change steps to AdMediationSingleton. Every ad call is guarded by adsEnabled, so
 * with ads off the container is never looked up or touched.
 */
package ch.garmevio.ledflashlight.core;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.ledflashlight.R;

public class HomeAds extends BaseHome
{
	/**
	 * Assigned only in findViews, so the ad calls need findViews to have run first; with ads
	 * disabled it stays null.
	 */
	private ViewGroup mForAdMediation;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		if( GarmevioApp.getAppContext().adsEnabled() )
		{
			// The singleton receives the container that it fills with ads.
			AdMediationSingleton.INSTANCE.onCreate( mForAdMediation );
			mForAdMediation.setBackgroundColor( getResources().getColor( R.color.ad_block_bg ) );
		}
	}

	@Override
	protected void findViews()
	{
		super.findViews();
		if( GarmevioApp.getAppContext().adsEnabled() )
			mForAdMediation = (ViewGroup) findViewById( R.id.mForAdMediation );
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged( newConfig );
		if( GarmevioApp.getAppContext().adsEnabled() )
			AdMediationSingleton.INSTANCE.onConfigurationChanged( mForAdMediation );
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if( GarmevioApp.getAppContext().adsEnabled() )
			AdMediationSingleton.INSTANCE.onResume( mForAdMediation );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if( GarmevioApp.getAppContext().adsEnabled() )
			AdMediationSingleton.INSTANCE.onPause( mForAdMediation );
	}

	@Override
	protected int setGUIMode(int mode)
	{
		// The container background follows the mode that super returns, falling back to the normal
		// ad block color for any mode other than 1.
		int value = super.setGUIMode( mode );
		// Mode 1 is the dark mode
		if( GarmevioApp.getAppContext().adsEnabled() )
			mForAdMediation.setBackgroundColor( getResources().getColor( value == 1 ? R.color.dark_mode_fill : R.color.ad_block_bg ) );
		return value;
	}
}
