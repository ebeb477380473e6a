package ch.garmevio.common.tools;

import ch.garmevio.common.app.GarmevioApp;

/**
 * Store-specific behaviour: a subclass supplies only getStore(), and every flag below is derived
 * from that id.
 */
public abstract class AppStore {

	public static final int STORE_GOOGLE_PLAY = 0;
	public static final int STORE_AMAZON_APPSTORE = 1;
	public static final int STORE_SAMSUNG_APPS = 2;
	public static final int STORE_TSTORE = 3;
	public static final int STORE_CHINA = 4;
	public static final int STORE_NO_LINKS_EXPERIMENTAL = 100;

	/**
	 * @return id of the store this is built for
	 */
	public abstract int getStore();

	/**
	 * Ids without a case here, including any added later, fall back to the generic "Appstore"
	 * name.
	 */
	public String getStoreName() {
		switch (getStore()) {
			case STORE_GOOGLE_PLAY: return "Google Play";
			case STORE_AMAZON_APPSTORE: return "Amazon Appstore";
			case STORE_SAMSUNG_APPS: return "Samsung Apps";
			case STORE_TSTORE: return "TStore";
			case STORE_CHINA: return "China";
			case STORE_NO_LINKS_EXPERIMENTAL: return "Experimental (no links)";
			default: return "Appstore";
		}
	}

	/**
	 * Whether the app is built without links to a market
	 */
	public boolean noMarketLinks() {
		// Both the experimental no-links build and the China build drop market links.
		boolean toReturn = false;

		if (getStore() == AppStore.STORE_NO_LINKS_EXPERIMENTAL) {
			toReturn = true;
		}

		if (getStore() == AppStore.STORE_CHINA) {
			toReturn = true;
		}

		return toReturn;
	}

	/**
	 * Include or not to include to the app buttons linked to the pro version.
	 */
	public boolean hideBuyPro() {
		// Same store set as noMarketLinks(); a store added to one of the two should be checked
		// against the other.
		boolean toReturn = false;

		toReturn = (getStore() == AppStore.STORE_NO_LINKS_EXPERIMENTAL);

		if (getStore() == AppStore.STORE_CHINA) {
			toReturn = true;
		}

		return toReturn;
	}

	/**
	 * Hide credits and licenses
	 */
	public boolean hideAboutCreditsAndLicenses() {
		boolean toReturn = false;

		toReturn |= (getStore() == AppStore.STORE_SAMSUNG_APPS);

		return toReturn;
	}

	/**
	 * Whether the color picker may be unlocked by clicking it
	 */
	public boolean allowColorPickerUnlockClickingIt() {
		boolean toReturn = (getStore() != AppStore.STORE_SAMSUNG_APPS);

		return toReturn;
	}

	/**
	 * Whether the LED autorun is off by default
	 */
	public boolean forbidLedAutorunByDefault() {
		boolean toReturn = (getStore() == AppStore.STORE_SAMSUNG_APPS);

		return toReturn;
	}

	/**
	 * Whether Hindi is removed from the available languages
	 */
	public boolean removeHindi() {
		boolean toReturn = (getStore() == AppStore.STORE_SAMSUNG_APPS);

		return toReturn;
	}

	/**
	 * Whether user is allowed to change content language of the app
	 */
	public boolean allowChangeAppContentLanguage() {
		boolean toReturn = (getStore() != AppStore.STORE_SAMSUNG_APPS);

		return toReturn;
	}

	/**
	 * @return whether Google Play references should be removed from the credits
	 */
	public boolean removeGooglePlayLinksFromCredits() {
		// True for every store except Google Play, including unknown ids.
		boolean toReturn = (getStore() != AppStore.STORE_GOOGLE_PLAY);

		return toReturn;
	}

	public boolean isAmazonStore() {
		boolean toReturn = false;

		toReturn = (getStore() == AppStore.STORE_AMAZON_APPSTORE);

		return toReturn;
	}

	/**
	 * @return whether Twitter should be hidden
	 */
	public boolean hideTwitter() {
		boolean toReturn = (getStore() == AppStore.STORE_CHINA);

		return toReturn;
	}

	public boolean isChinaStore() {
		boolean toReturn = false;

		toReturn = (getStore() == AppStore.STORE_CHINA);

		return toReturn;
	}

	/**
	 * Disabled for both China and TStore, whereas the other China flags cover China alone.
	 */
	public boolean areGiftAndCloseAdButtonsDisabled() {
		 return (getStore() == STORE_CHINA || getStore() == STORE_TSTORE);
	}

	/**
	 * Requires both Google Play and the exact package "ch.garmevio.ledflashlight"; any other
	 * package id gives false.
	 */
	public boolean showPrivacyStatement() {
		return (getStore() == AppStore.STORE_GOOGLE_PLAY &&
				GarmevioApp.getAppContext().getGeneralPackageName().equals("ch.garmevio.ledflashlight"));
	}

}
