package com.iap.googleinapp.util;

/**
 * Stand-in for the Play billing helper's product details (the store's billing service isn't
 * available here). The stand-in store lists no products, so no SkuDetails is ever built
 * (Inventory.hasDetails is always false); the type is here for the callers' code.
 */
public class SkuDetails {

	private String sku;
	private String type;
	private String price;
	private long priceAmountMicros;
	private String priceCurrencyCode;
	private String title;
	private String description;

	private SkuDetails() {
	}

	public String getSku() {
		return sku;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
