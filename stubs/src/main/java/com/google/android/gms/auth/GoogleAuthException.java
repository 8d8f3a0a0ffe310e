package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' sign-in error (the real service isn't available here).
 */
public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
