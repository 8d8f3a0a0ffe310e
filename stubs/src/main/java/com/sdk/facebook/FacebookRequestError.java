package com.sdk.facebook;

/**
 * Stand-in for the Facebook Android SDK's request error (the real service isn't available here).
 */
public class FacebookRequestError {

	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + message;
	}
}
