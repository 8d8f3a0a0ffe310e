package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result codes (the real service isn't available
 * here).
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
}
