package com.iap.googleinapp.paymark;

import com.appsflyer.AppsFlyerLib;
import com.iap.googleinapp.util.Purchase;
import com.talsaren.android.TalsaRen;

/**
 * Marks a Google Play payment with the ad tracker, as the web purchase page does.
 */
public class LemonGamePurchasePayMark {

	public static void talsarenPurchasePayMark(String payExt, String payAmount, String payCurrency, String serverId, Purchase purchase) {
		AppsFlyerLib.setCurrencyCode(payCurrency);
		AppsFlyerLib.sendTrackingWithEvent(TalsaRen.LM_ctx, "purchase", payAmount);
	}
}
