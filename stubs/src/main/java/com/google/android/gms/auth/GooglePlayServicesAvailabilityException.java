package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' "services missing or outdated" sign-in error (the real
 * service isn't available here): carries the connection status code.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

	private final int statusCode;

	public GooglePlayServicesAvailabilityException(int statusCode, String message, Intent intent) {
		super(message, intent);
		this.statusCode = statusCode;
	}

	public int getConnectionStatusCode() {
		return statusCode;
	}
}
