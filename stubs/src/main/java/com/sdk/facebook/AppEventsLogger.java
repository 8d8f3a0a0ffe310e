package com.sdk.facebook;

import android.content.Context;

import com.stubs.StubLog;

/**
 * Stand-in for the Facebook SDK's app-event logger (the ad service isn't available here): every
 * call is accepted and recorded in StubLog.
 */
public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
		StubLog.record("AppEventsLogger.activateApp(" + applicationId + ")");
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		StubLog.record("AppEventsLogger.logEvent(" + eventName + ")");
	}
}
