package com.google.ads;

/**
 * Stand-in for the legacy Google AdMob SDK (not served by any registry): an ad the listener hears
 * about.
 */
public interface Ad {
}
