/*
 * Declares three no-argument callbacks, named for an interstitial closing automatically, closing
 * and ending.
 */
package ch.garmevio.ledflashlight.free.itl;

public abstract interface FreeInterstitialCloseedListener
{
  public abstract void onInterstitialAutomaticClosingCloseed();

  public abstract void onInterstitialCloseed();

  public abstract void onInterstitialEnd();
}
