/*
 * Maps bar positions to a blink interval, and turns intervals and brightness positions into
 * localized labels from the shared app context; nothing is stored between calls.
 */
package util;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.ledflashlight.core.R;

/**
 * Turns the positions of the blink and brightness bars (0..1) into values and labels. A blink
 * position of 1, the bar's default, means no blinking: the interval is 0.
 */
public class BrightnessUtils {

	private static final int MIN_INTERVAL = 50;
	private static final int MAX_INTERVAL = 1000;

	/**
	 * The blink interval in ms, the value that LedManager.setBlinkInterval takes: from 50 ms at
	 * position 0 up to 1000 ms just below 1; 0 at 1.
	 */
	public static int positionToInterval(double position) {
		if (position >= 1) {
			return 0;
		}
		// Example: position 0.5 gives 50 + round(950 × 0.5) = 525 ms.
		return MIN_INTERVAL + (int) Math.round((MAX_INTERVAL - MIN_INTERVAL) * position);
	}

	public static String formatInterval(long interval) {
		// Zero is the off value that positionToInterval returns at 1, so it gets its own label.
		if (interval == 0) {
			return GarmevioApp.getAppContext().getString(R.string.blinking_off);
		}
		return GarmevioApp.getAppContext().getString(R.string.blinking_interval, interval);
	}

	public static String formatBrightness(double position) {
		// Rounds to a whole percent: 0.256 gives 26.
		return GarmevioApp.getAppContext().getString(R.string.brightness_percent, Math.round(position * 100));
	}
}
