package com.chartboost.sdk;

import android.app.Activity;

import com.stubs.StubLog;

/**
 * Stand-in for the Chartboost ad SDK (the ad service isn't available here): every call is
 * accepted and recorded in StubLog.
 */
public class Chartboost {

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		StubLog.record("Chartboost.startWithAppId(" + appId + ", " + appSignature + ")");
	}

	public static void onCreate(Activity activity) {
		StubLog.record("Chartboost.onCreate()");
	}

	public static void onStart(Activity activity) {
		StubLog.record("Chartboost.onStart()");
	}

	public static void onResume(Activity activity) {
		StubLog.record("Chartboost.onResume()");
	}

	public static void onPause(Activity activity) {
		StubLog.record("Chartboost.onPause()");
	}

	public static void onStop(Activity activity) {
		StubLog.record("Chartboost.onStop()");
	}

	public static void onDestroy(Activity activity) {
		StubLog.record("Chartboost.onDestroy()");
	}
}
