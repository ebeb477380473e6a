package ch.garmevio.common.iab;

/**
 * Thrown by the billing getters of an app that has in-app billing off.
 */
public class IabNotSupportedException extends RuntimeException {
}
