/*
 * Three splash layout modes: full screen, top or bottom.
 */
package ch.garmevio.ledflashlight.free.util;

public enum FreeSplashMode {
    FULLSCREEN,
    TOP,
    BOTTOM;

}
