/*
 * Builds store-specific links: a "more apps" list URL and per-app short links assembled from a
 * store segment, an app segment and an edition segment. getStore supplies the store code that
 * every link and name method branches on, and code 3 yields empty links. getThisAppLink reads the
 * app and edition from substrings of the package name, then passes them to getAppLink.
 */
package ch.garmevio.common.managers;

import android.content.Context;

/**
 * Simple manager that knows the current store, sets the corresponding store url parameters on all short links and return them.
 */
public class ShortLinkManager
{
	public static final int APP_HOROSCOPE = 1;
	public static final int APP_LED = 2;
	public static final int APP_BATTERY = 3;
	
	public static final int VERSION_FREE = 1;
	public static final int VERSION_PRO = 2;
	public static final int VERSION_MAIL = 3;
	
	/**
	 * The ##, $bra and $dev tokens are returned unsubstituted by this class.
	 */
	private static final String MORE_APPS_GOOGLE = "http://www.vendor.example/applist_##?android=1&bra=$bra&dev=$dev";
	private static final String MORE_APPS_AMAZON = "http://www.vendor.example/applist_##?android=1&bra=$bra&dev=$dev&amz=1";
	private static final String MORE_APPS_SAMSUNG = "http://www.vendor.example/applist_##?android=1&bra=$bra&dev=$dev&sam=1";
	
	/**
	 * Store code read by every other method: 0 Google, 1 Amazon, 2 Samsung, 3 no links; it
	 * currently always returns 0.
	 */
	private static int getStore()
	{
		return 0;
	}
	
	public static String getMoreAppsLink()
	{
		return getStore() == 0 ?
				MORE_APPS_GOOGLE :
				getStore() == 1 ?
						MORE_APPS_AMAZON :
						getStore() == 2 ?
								MORE_APPS_SAMSUNG :
								getStore() == 3 ?
										"" :
										MORE_APPS_GOOGLE;
	}
	
	public static String getStoreName()
	{
		return getStore() == 0 ?
				"Google Play" :
				getStore() == 1 ?
						"Amazon AppStore" :
						getStore() == 2 ?
								"Samsung Apps" :
								getStore() == 3 ?
										"Experimental (no links)" :
										null;
	}
	
	public static String getAppLink(Context context, int app, int version)
	{
		if(getStore() == 3)
			return "";
		
		return "http://i.links.example/"+getStoreUrl()+getAppUrl(context, app)+getVersionUrl(version);
	}
	
	public static int getThisApp(Context context)
	{
		String packageName = context.getPackageName();
		// Checks run in order, so a package name containing both "horoscope" and "battery" maps to
		// APP_HOROSCOPE; a null or unmatched name gives 0.
		return packageName == null ?
				0 :
				packageName.contains("horoscope") ?
						APP_HOROSCOPE :
						packageName.contains("ledflashlight") ?
								APP_LED :
								packageName.contains("battery") ?
										APP_BATTERY :
										0;
	}
	
	public static String getThisAppLink(Context context)
	{
		return getAppLink(context, getThisApp(context), getThisAppVersion(context));
	}
	
	private static int getThisAppVersion(Context context)
	{
		String packageName = context.getPackageName();
		// Only package names containing ".free" or ".pro" set an edition; any other returns 0,
		// which getVersionUrl turns into "mail".
		return packageName == null ?
				0 :
				packageName.contains(".free") ?
						VERSION_FREE :
						packageName.contains(".pro") ?
								VERSION_PRO :
								0;
	}
	
	private static String getStoreUrl()
	{
		switch(getStore())
		{
			case 0:
				return "a";
			case 1:
				return "amz";
			case 2:
				return "sam";
		}
		return "a";
	}
	
	private static String getAppUrl(Context context, int app)
	{
		switch(app)
		{
			case APP_HOROSCOPE:
				return "horoscope";
			case APP_LED:
				return "ledflash";
			case APP_BATTERY:
				return "battery";
		}
		// Unknown app codes, including the 0 from getThisApp, fall back to the LED flashlight
		// segment.
		return "ledflash";
	}
	
	private static String getVersionUrl(int version)
	{
		switch(version)
		{
			case VERSION_FREE:
				return "free";
			case VERSION_PRO:
				return "pro";
			case VERSION_MAIL:
				return "mail";
		}
		return "mail";
	}
}
