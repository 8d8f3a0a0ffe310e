package com.sdk.facebook;

/**
 * Stand-in for the Facebook Android SDK's session states (the real service isn't available here):
 * the states the callers compare with, and the two the stand-in Session also passes through.
 */
public enum SessionState {
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
