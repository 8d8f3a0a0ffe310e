package com.sdk.facebook;

/**
 * Stand-in for the Facebook Android SDK's "user cancelled" error (the real service isn't
 * available here): a WebDialog cancelled before it completes reports it.
 */
public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
