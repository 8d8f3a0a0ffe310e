package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' "services not installed" error (the real service isn't
 * available here; the stand-in services are always present, so nothing throws it).
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
