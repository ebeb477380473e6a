package app.promo;

public abstract class StoreUrls {

	/**
	 * Ids 4, 7, 8, 9 and 10 map to one package whatever the version. The others append a name and
	 * then a suffix: versions 1 and 3 give ".free" and 2 gives ".pro". For example, appid 2 with
	 * version 2 gives "ch.garmevio.ledflashlight.pro".
	 */
	private static String getAppPackage(int appid, int appVersion) {
		String url;
		switch(appid) {
			case 7:
				return "ch.garmevio.bestrestaurants";
			case 8:
				return "ch.garmevio.smartlist";
			case 4:
				return "ch.garmevio.converter.free";
			case 9:
				return "ch.garmevio.budget";
			case 10:
				return "ch.garmevio.currencyconverter";
			default:
				// ledflashlight, battery, alarmclock, safesleep, horoscope
				url = "ch.garmevio.";
				switch(appid) {
					case 2: url += "ledflashlight"; break;
					case 3: url += "battery"; break;
					case 6: url += "alarmclock"; break;
					case 5: url += "safesleep"; break;
					case 1: url += "horoscope"; break;
				}
				switch(appVersion) {
					case 1:
					case 3:
						url += ".free";
						break;
					case 2:
						url += ".pro";
						break;
				}
		}
		return url;
	}

	static String getAmazonUrl(int appid, int appVersion) {
		return "http://www.amazon.com/gp/mas/dl/android?p=" + getAppPackage(appid, appVersion);
	}

	public static String getMarketUrl(int appid, int appVersion) {
		return "market://details?id=" + getAppPackage(appid, appVersion);
	}

	static String getSamsungUrl(int appid, int appVersion) {
		return "samsungapps://ProductDetail/" + getAppPackage(appid, appVersion);	
	}

	static String getTStoreUrl(int appid, int appVersion) {
		return "garmevio://tstore/" + getTStoreProductId(appid, appVersion);	
	}

	private static String getTStoreProductId(int appid, int appVersion) {
		// Every version except 2 counts as free. Ids other than 1 to 3 give an empty id.
		boolean free = (appVersion!=2);
		switch(appid) {
			case 1:
				return free?"OA00319639":"OA00369498";
			case 2:
				return free?"OA00315875":"OA00369500";
			case 3:
				return free?"OA00319638":"OA00369499";
			default:
				return "";
		}
	}
}
