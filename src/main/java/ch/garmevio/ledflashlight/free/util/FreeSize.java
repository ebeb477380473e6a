/*
 * Integer size codes 0 to 3: three banner sizes, then an automatic one.
 */
package ch.garmevio.ledflashlight.free.util;

public class FreeSize {
	/**
	 * 传入的参数
	 */
	public static final int AdsMoGoBanner = 0;
	public static final int AdsMoGoMediumBanner = 1;
	public static final int AdsMoGoLargerBanner = 2;
	public static final int FreeAutomaticScreen = 3;
}
