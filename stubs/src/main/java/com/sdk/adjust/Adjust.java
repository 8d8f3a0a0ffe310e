package com.sdk.adjust;

import com.stubs.StubLog;

/**
 * Stand-in for the Adjust tracking SDK (the ad service isn't available here): every call is
 * accepted and recorded in StubLog.
 */
public class Adjust {

	public static void onCreate(AdjustConfig config) {
		StubLog.record("Adjust.onCreate(" + config.appToken + ", " + config.environment + ")");
	}

	public static void onResume() {
		StubLog.record("Adjust.onResume()");
	}

	public static void onPause() {
		StubLog.record("Adjust.onPause()");
	}
}
