/*
 * Static helpers that scale sizes by the display density and read screen orientation and size. The
 * density is looked up once and cached in a static field, so later calls reuse it.
 */
package ch.garmevio.battery.pro.mriad.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import ch.garmevio.battery.pro.util.L;

public class ProScreenCalc 
{
	private static double cachedDensity = -1;	
	
	private static int[] lastWidthAndHeight;
	
	public static double getDensity(Activity activity)
	{
		// The first call sets the cached value for the process, so later activities reuse that
		// value.
		if (cachedDensity == -1)
		{
			try 
			{	
				// Apps targeting API level below 4 get no density scaling
				if (activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).targetSdkVersion < 4)
				{
					cachedDensity = 1.0; 
				}
				else
				{
					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					cachedDensity = dm.density;
				}
			} 
			catch (Exception e) 
			{
				L.e("AdsMOGO SDK", "get density error", e);
				// Any failure falls back to an unscaled factor of 1.
				cachedDensity = 1;
			}
		}
		return cachedDensity;
	}

	public static double convertToScreenPixels(double size, double density)
	{
		// A density of zero or less leaves the size unchanged; otherwise 10 at 1.5 gives 15.
		if (density > 0)
		{
			size = size * density;
		}
		return size;
	}
	
	public static int convertToScreenPixels(int size, double density)
	{
		// The cast truncates, so 5 at 1.5 gives 7.
		return (int) (convertToScreenPixels((double)size, density));
	}

	public static boolean getScreenIsHorizontal(Context context) 
	{
		int orieantation = context.getResources().getConfiguration().orientation;
		// This is true for every orientation except portrait.
		return orieantation == Configuration.ORIENTATION_LANDSCAPE  || 
			   orieantation != Configuration.ORIENTATION_PORTRAIT;
	}

	public static int[] getWidthAndHeight(Context context) 
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rot1Width = wm.getDefaultDisplay().getWidth();
		int rot1Height = wm.getDefaultDisplay().getHeight();

		// The shorter side always comes first
		if (rot1Height > rot1Width)
		{
			lastWidthAndHeight = new int[] { rot1Width, rot1Height };
		}
		else
		{
			lastWidthAndHeight = new int[] { rot1Height, rot1Width };
		}
		
		return lastWidthAndHeight;
	}
}
