package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's banner sizes (not served by any registry).
 */
public final class AdSize {

	/**
	 * Carries no width or height, unlike the SDK's sizes.
	 */
	public static final AdSize BANNER = new AdSize();
	public static final AdSize FULL_BANNER = new AdSize();

	private AdSize() {
	}
}
