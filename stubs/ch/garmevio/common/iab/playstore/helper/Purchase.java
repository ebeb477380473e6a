package ch.garmevio.common.iab.playstore.helper;

/**
 * Stand-in for the in-app billing v3 helper's purchase (see IabHelper).
 */
public class Purchase {

	private final String sku;

	/**
	 * Built from the product alone; the helper's purchase parses it from JSON.
	 */
	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
