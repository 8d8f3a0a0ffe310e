package com.sdk.facebook;

/**
 * Stand-in for the Facebook Android SDK's error type (the real service isn't available here).
 */
public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
