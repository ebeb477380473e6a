/*
 * Ad lifecycle listener where only load failure must be handled; every other event defaults to no
 * action.
 */
package ads.core;

public abstract class AdEventListener {



    public abstract void onAdFailedToLoad(LoadAdError error);

    public void onAdClicked(){

    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdSwipeGesture() {
    }
}
