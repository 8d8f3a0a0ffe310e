package com.appsflyer;

import android.app.Activity;
import android.content.Context;

import com.stubs.StubLog;

/**
 * Stand-in for the AppsFlyer tracking SDK (the ad service isn't available here): every call is
 * accepted and recorded in StubLog.
 */
public class AppsFlyerLib {

	public static void onActivityResume(Activity activity) {
		StubLog.record("AppsFlyerLib.onActivityResume()");
	}

	public static void onActivityPause(Activity activity) {
		StubLog.record("AppsFlyerLib.onActivityPause()");
	}

	public static void setCurrencyCode(String currencyCode) {
		StubLog.record("AppsFlyerLib.setCurrencyCode(" + currencyCode + ")");
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		StubLog.record("AppsFlyerLib.sendTrackingWithEvent(" + eventName + ", " + eventValue + ")");
	}
}
