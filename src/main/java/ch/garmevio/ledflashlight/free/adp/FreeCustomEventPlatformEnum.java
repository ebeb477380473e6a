/*
 * Three named custom event platform slots, in declaration order.
 */
package ch.garmevio.ledflashlight.free.adp;

public enum FreeCustomEventPlatformEnum {

	FreeCustomEventPlatform_1,
    FreeCustomEventPlatform_2,
    FreeCustomEventPlatform_3
}
