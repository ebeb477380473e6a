/*
 * Names three custom event platform slots, in declaration order.
 */
package ch.garmevio.battery.pro.adp;

public enum ProCustomEventPlatformEnum {
  ProCustomEventPlatform_1, ProCustomEventPlatform_2, ProCustomEventPlatform_3;
}
