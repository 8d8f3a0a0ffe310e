package com.sdk.facebook;

import android.app.Activity;

/**
 * Stand-in for the Facebook Android SDK's activity lifecycle helper (the real service isn't
 * available here): the callers only build it; the stand-in Session needs no lifecycle hooks.
 */
public class UiLifecycleHelper {

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}
}
