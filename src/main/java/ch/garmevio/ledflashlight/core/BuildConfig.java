package ch.garmevio.ledflashlight.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ch.garmevio.ledflashlight.pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlePro";
  public static final int VERSION_CODE = 19408;
  public static final String VERSION_NAME = "1.94.08 (Google Play) ";
  // Fields from product flavor: googlePro
  public static final String FLAVOR_store = "google";
  public static final String FLAVOR_purchase = "pro";
}
