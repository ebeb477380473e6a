package ch.garmevio.common.iab.playstore.helper;

/**
 * Stand-in for the in-app billing v3 helper's inventory (see IabHelper): the products owned.
 */
public class Inventory {

	private final String ownedSku;

	/**
	 * Holds one owned product, where the helper's inventory keeps a map of many purchases.
	 */
	Inventory(String ownedSku) {
		this.ownedSku = ownedSku;
	}

	public boolean hasPurchase(String sku) {
		return sku != null && sku.equals(ownedSku);
	}
}
