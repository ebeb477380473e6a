/*
 * Picks an app-list URL template by the store code from the app context. Codes 1 to 3 add a
 * store-specific query flag, code 100 gets an empty string, and any other code gets the plain
 * template. The placeholder tokens in every template are returned unreplaced.
 */
package app.promo;

import ch.garmevio.common.app.GarmevioApp;

public abstract class AppListUrls {

	public static String getAppListUrl() {
		switch(GarmevioApp.getAppContext().getAppStore().getStore()) {
		case 1:
			return "http://www.vendor-site.example/applist_##?android=1&api=$api&bra=$bra&dev=$dev&amz=1";
		case 2:
			return "http://www.vendor-site.example/applist_##?android=1&api=$api&bra=$bra&dev=$dev&sam=1";
		case 3:
			return "http://www.vendor-site.example/applist_##?android=1&api=$api&bra=$bra&dev=$dev&tst=1";
		case 100:
			return "";
		default:
			return "http://www.vendor-site.example/applist_##?android=1&api=$api&bra=$bra&dev=$dev";
		}
	}
}
