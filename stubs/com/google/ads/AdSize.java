package com.google.ads;

/**
 * Stand-in for the legacy Google AdMob SDK's banner size (not served by any registry).
 */
public final class AdSize {
}
