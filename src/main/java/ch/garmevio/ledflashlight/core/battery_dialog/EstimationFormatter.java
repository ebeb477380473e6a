/*
 * Turns a battery level into estimated minutes by linear scaling, rounded to the nearest minute.
 */
package ch.garmevio.ledflashlight.core.battery_dialog;

/**
 * Estimates how long the battery lasts with a light on, in minutes, from the charge level 0..1.
 * The estimate scales the time a full battery gives with that light; the LED drains faster than
 * the screen light.
 */
public class EstimationFormatter {

    /**
     * Minutes a full battery lasts with the LED on (4 h) and with the screen light on (6 h).
     */
    private static final int FULL_BATTERY_MINUTES_LED = 240;
    private static final int FULL_BATTERY_MINUTES_SCREEN = 360;

    public static int estimateForLed(float level) {
        // For example, level 0.5 gives 120 minutes.
        return Math.round(level * FULL_BATTERY_MINUTES_LED);
    }

    public static int estimateForScreen(float level) {
        // For example, level 0.25 gives 90 minutes. Levels above 1 or below 0 are not clamped.
        return Math.round(level * FULL_BATTERY_MINUTES_SCREEN);
    }
}
