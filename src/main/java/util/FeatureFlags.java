/*
 * Holds one switch that follows the build type and is read from the generated BuildConfig on each
 * call.
 */
package util;

import ch.garmevio.ledflashlight.core.BuildConfig;

/**
 * Build-wide switches.
 */
public class FeatureFlags {

	/**
	 * True in debug builds, which mark their controls and show the debug notice.
	 */
	public static boolean isEnabled() {
		return BuildConfig.DEBUG;
	}
}
