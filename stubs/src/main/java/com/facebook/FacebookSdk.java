package com.facebook;

import android.content.Context;

import com.stubs.StubLog;

/**
 * Stand-in for the Facebook SDK's entry class (the Facebook service isn't available here): the
 * start call is accepted and recorded in StubLog.
 */
public class FacebookSdk {

	public static void sdkInitialize(Context context) {
		StubLog.record("FacebookSdk.sdkInitialize()");
	}
}
