package com.quavoto.useragree;

import android.content.Context;

/**
 * Per-id agreement flag: "000000" for the device, otherwise the server user_id. true = agreed.
 */
public class TalsaRenUserAgreeSharedPreferences {

	private static final String PREFS = "talsaren_useragree";

	public static boolean TalsaRenUserAgreeGetBool(Context context, String id) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(id, false);
	}

	public static void TalsaRenUserAgreeSetBool(Context context, String id, boolean agreed) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(id, agreed).apply();
	}
}
