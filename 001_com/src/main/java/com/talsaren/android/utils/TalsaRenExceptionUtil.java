package com.talsaren.android.utils;

import android.util.Log;

public class TalsaRenExceptionUtil {

	// Logs only; called from catch blocks on any thread, so it never throws
	public static void handle(Throwable e) {
		Log.w("TalsaRenException", String.valueOf(e), e);
	}
}
