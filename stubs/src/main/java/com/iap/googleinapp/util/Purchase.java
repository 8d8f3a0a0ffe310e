package com.iap.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play billing helper's purchase (the store's billing service isn't available
 * here): one in-app purchase made through the stand-in IabHelper. The stand-in store signs
 * nothing, so the signature is empty.
 */
public class Purchase {

	private final String sku;
	private final String token;
	private final String orderId;
	private final String packageName;
	private final String developerPayload;
	private final long purchaseTime;

	Purchase(String sku, String token, String orderId, String packageName, String developerPayload, long purchaseTime) {
		this.sku = sku;
		this.token = token;
		this.orderId = orderId;
		this.packageName = packageName;
		this.developerPayload = developerPayload;
		this.purchaseTime = purchaseTime;
	}

	public String getItemType() {
		return "inapp";
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	/** 0 = purchased: the stand-in only hands out completed purchases. */
	public int getPurchaseState() {
		return 0;
	}

	public String getSignature() {
		return "";
	}

	public String getOriginalJson() {
		try {
			return new JSONObject().put("orderId", orderId).put("packageName", packageName).put("sku", sku)
					.put("purchaseTime", purchaseTime).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("token", token).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "Purchase: " + getOriginalJson();
	}
}
