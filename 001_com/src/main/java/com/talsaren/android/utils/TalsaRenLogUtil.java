package com.talsaren.android.utils;

import android.util.Log;

public class TalsaRenLogUtil {

	// msg may be null or a boolean/int; Log.i refuses a null message
	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
