package com.sdk.facebook.android;

/**
 * Stand-in for the legacy Facebook SDK client type (the Facebook service isn't available here):
 * the code only declares an unused field of this type.
 */
public class Facebook {
}
