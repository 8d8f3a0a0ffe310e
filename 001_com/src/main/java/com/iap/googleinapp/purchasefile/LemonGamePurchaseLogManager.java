/*
 * Builds one JSON record for each purchase from the pay and order details plus the current time,
 * and hands it to the file writer; the manager and the writer are each single instances created on
 * first use. A JSON or write failure is only logged, so logging never stops the caller's purchase
 * flow.
 */
package com.iap.googleinapp.purchasefile;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Records each consumed Google Play purchase as one JSON line in the local purchase log.
 */
public class LemonGamePurchaseLogManager {
	private static final String TAG = "LemonGamePurchaseLog";
	private static LemonGamePurchaseLogManager instance;
	private final LemonGamePurchaseLogSaveToFile saveToFile;

	private LemonGamePurchaseLogManager(Context context) {
		saveToFile = LemonGamePurchaseLogSaveToFile.getInsatnce(context);
	}

	/**
	 * The context of the first call picks the file; contexts passed later are ignored.
	 */
	public static synchronized LemonGamePurchaseLogManager getInsatnce(Context context) {
		if (instance == null) {
			instance = new LemonGamePurchaseLogManager(context);
		}
		return instance;
	}

	public void TalsaRenPurchaseLogManage(Context context, String payExt, String payAmount, String payCurrency, String serverId,
			String sku, String packageName, String orderId, String token) {
		try {
			JSONObject json = new JSONObject();
			// JSONObject.put drops a key whose value is null, so a missing detail leaves its key
			// out of the line instead of writing null.
			json.put("time", System.currentTimeMillis());
			json.put("pay_ext", payExt);
			json.put("pay_amount", payAmount);
			json.put("pay_currency", payCurrency);
			json.put("server_id", serverId);
			json.put("item", sku);
			json.put("package_name", packageName);
			json.put("orderId", orderId);
			json.put("token", token);
			saveToFile.save(json.toString());
		} catch (JSONException | IOException e) {
			Log.e(TAG, "purchase log not written: " + e);
		}
	}
}
