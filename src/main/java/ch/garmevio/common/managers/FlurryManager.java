/*
 * Wraps FlurryAgent so that each app reports under its own key. getFlurryId picks the key from a
 * product number and the free or pro flag in GarmevioApp. startSession loads debug and pirated
 * flags from SignatureManager, then starts a session and, for a pirated build, logs a SignModified
 * event. Every call is skipped when mIsDebug is set, and any exception is swallowed, so analytics
 * never fails its caller.
 */
package ch.garmevio.common.managers;

import android.content.Context;

import ch.garmevio.common.app.GarmevioApp;

import com.flurry.android.FlurryAgent;

import java.util.Map;

public class FlurryManager
{
	private static final String HOROSCOPE_FREE	= "FLURRY_KEY_HOROSCOPE_FREE";
	private static final String HOROSCOPE_PRO	= "FLURRY_KEY_HOROSCOPE_PRO";

	private static final String LED_FREE	= "FLURRY_KEY_LED_FREE";
	private static final String LED_PRO		= "FLURRY_KEY_LED_PRO";
	
	private static final String BATTERY_FREE	= "FLURRY_KEY_BATTERY_FREE";
	private static final String BATTERY_PRO		= "FLURRY_KEY_BATTERY_PRO";
	
	private static final String CONVERTER_FREE	= "FLURRY_KEY_CONVERTER_FREE";
	private static final String CONVERTER_PRO	= "FLURRY_KEY_CONVERTER_PRO";

	private static final String SAFESLEEP_FREE	= "FLURRY_KEY_SAFESLEEP_FREE";
	private static final String SAFESLEEP_PRO		= "FLURRY_KEY_SAFESLEEP_PRO";
	
	private static final String BLOCKS_FREE	= "FLURRY_KEY_BLOCKS_FREE";
	private static final String BLOCKS_PRO	= "";
	
	/**
	 * Only startSession reads SignatureManager, so until it has run, mIsDebug and mIsPirated keep
	 * their default false and events are sent.
	 */
	private static boolean mInformationReceived;
	private static boolean mIsDebug;
	private static boolean mIsPirated;
	
	/**
	 * Product numbers 1 to 6 each pair with a free and a pro key, and the free flag is tested
	 * before the pro flag. For example, product 3 in a free build returns BATTERY_FREE. Any other
	 * number returns an empty string.
	 */
	private static String getFlurryId( int no )
	{
		boolean isFree = GarmevioApp.isFree();
		boolean isPro = GarmevioApp.isPro();
		
		return
		( no == 1 && isFree ) ? HOROSCOPE_FREE :
		( no == 1 && isPro ) ? HOROSCOPE_PRO :
		( no == 2 && isFree ) ? LED_FREE :
		( no == 2 && isPro ) ? LED_PRO :
		( no == 3 && isFree ) ? BATTERY_FREE :
		( no == 3 && isPro ) ? BATTERY_PRO :
		( no == 4 && isFree ) ? CONVERTER_FREE :
		( no == 4 && isPro ) ? CONVERTER_PRO :
		( no == 5 && isFree ) ? SAFESLEEP_FREE :
		( no == 5 && isPro ) ? SAFESLEEP_PRO :
		( no == 6 && isFree ) ? BLOCKS_FREE :
		( no == 6 && isPro ) ? BLOCKS_PRO :
			"";
	}

	/**
	 * The flags are reloaded here while mInformationReceived is false, before deciding whether to
	 * call Flurry.
	 */
	public static void startSession( Context context, int no )
	{
		if( !mInformationReceived )
			getInfo();
			
		try
		{
			if( !mIsDebug )
			{
				FlurryAgent.onStartSession( context, getFlurryId( no ) );
				
				if( mIsPirated )
					FlurryAgent.logEvent( "SignModified" );
			}
		}
		catch( Exception e )
		{}
	}
	
	public static void endSession( Context context )
	{
		try
		{
			if( !mIsDebug )
			{
				FlurryAgent.onEndSession( context );
			}
		}
		catch( Exception e )
		{}
	}

	public static void event( String event )
	{
		try
		{
			if( !mIsDebug )
			{
				FlurryAgent.logEvent( event );
			}
		}
		catch( Exception e )
		{}
	}

	protected static void event( String event, Map<String, String> parameters )
	{
		try
		{
			if( !mIsDebug )
			{
				FlurryAgent.logEvent( event, parameters );
			}
		}
		catch( Exception e )
		{}
	}

	private static void getInfo()
	{
		mIsDebug = SignatureManager.isDebug();
		mIsPirated = SignatureManager.isPirated();
	}
}
