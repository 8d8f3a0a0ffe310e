package com.iap.googleinapp.util;

import java.util.Map;

/**
 * Stand-in for the Play billing helper's inventory (the store's billing service isn't available
 * here): the purchases the user owns and hasn't consumed; the stand-in store lists no product
 * details.
 */
public class Inventory {

	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> purchases) {
		this.purchases = purchases;
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public boolean hasDetails(String sku) {
		return false;
	}

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}

	@Override
	public String toString() {
		return "Inventory{purchases=" + purchases.keySet() + "}";
	}
}
