package com.sdk.facebook;

/**
 * Stand-in for the Facebook Android SDK's login behaviour choice (the real service isn't
 * available here): the one value the callers pass.
 */
public enum SessionLoginBehavior {
	SUPPRESS_SSO
}
