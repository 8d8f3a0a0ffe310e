package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' "services need repair" error (the real service isn't
 * available here; the stand-in services never need repair, so nothing throws it).
 */
public class GooglePlayServicesRepairableException extends Exception {
}
