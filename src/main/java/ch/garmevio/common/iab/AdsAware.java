/*
 * Two callbacks without arguments; all handling of the ad views is left to the implementer.
 */
package ch.garmevio.common.iab;

/**
 * An activity that shows ads; the billing manager hides them once the app is pro and shows them
 * again when it is not.
 */
public interface AdsAware {

	void hideAds();

	void showAds();
}
