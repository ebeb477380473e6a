/*
 * Describes one promotion for a single app package. It is live while the clock is inside a fixed
 * window and the package is missing from the device, and opening it sends the user to the
 * package's store page.
 */
package campaigns;

import android.content.Context;
import android.content.pm.PackageManager;

import app.promo.StoreLinks;
import ch.garmevio.common.R;
import promo.Promotion;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Promotes the maker's Battery Link app (the first built-in entry of the more-apps list) to users
 * who do not have it yet, for one year from August 2026.
 */
public class AppPromotion implements Promotion {

	private static final String PACKAGE_NAME = "com.thebatterylink";

	/**
	 * Both bounds are local midnight in the device's default time zone, computed once when the
	 * class loads. END is exclusive, so at END itself isInDateRange is already false.
	 */
	private static final long START = new GregorianCalendar(2026, Calendar.AUGUST, 1).getTimeInMillis();
	private static final long END = new GregorianCalendar(2027, Calendar.AUGUST, 1).getTimeInMillis();

	@Override
	public String getId() {
		return "1";
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.promoTitle);
	}

	@Override
	public int getIconResource(Context context) {
		return R.drawable.promo_icon;
	}

	@Override
	public int getIcon128() {
		return R.drawable.promo_icon;
	}

	@Override
	public int getIcon192() {
		return R.drawable.promo_icon;
	}

	@Override
	public boolean isInDateRange() {
		long now = System.currentTimeMillis();
		return now >= START && now < END;
	}

	/**
	 * Offered only while the promoted app is not installed.
	 */
	@Override
	public boolean isAvailable(Context context) {
		// getPackageInfo throws NameNotFoundException for a package it does not know, so reaching
		// the catch is what makes the promotion available.
		try {
			context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	@Override
	public void open(Context context) {
		StoreLinks.openLink(context, "market://details?id=" + PACKAGE_NAME);
	}
}
