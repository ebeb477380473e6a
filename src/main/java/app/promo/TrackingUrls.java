/*
 * Builds a short tracking link by adding to a base URL, in order, a store code, the app context's
 * short link text and an edition code. For example, store 1 with edition 2 gives the base, then
 * "amz", then the text, then "pro".
 */
package app.promo;

import ch.garmevio.common.app.GarmevioApp;

public abstract class TrackingUrls {

	public static String getTrackingUrl(int appVersion)	{
		String url = "https://i.vendor-links.example/";

		url += getStoreCode();
		url += GarmevioApp.getAppContext().getShortLinkText();
		url += getEditionCode(appVersion);
		return url;
	}

	private static String getStoreCode() {
		// The default of "a" makes unknown store codes share store 0's code.
		String storeCode = "a";
		switch(GarmevioApp.getAppContext().getAppStore().getStore()) {
			case 0:
				storeCode = "a";
				break;
			case 1:
				storeCode = "amz";
				break;
			case 2:
				storeCode = "sam";
				break;
			case 3:
				storeCode = "tst";
				break;
		}
		return storeCode;
	}

	private static String getEditionCode(int appVersion) {
		switch(appVersion) {
		case 1:
			return "free";
		case 2:
			return "pro";
		// Any edition other than 1 or 2, including 3, maps to "mail".
		default:
			return "mail";
		}
	}
}
