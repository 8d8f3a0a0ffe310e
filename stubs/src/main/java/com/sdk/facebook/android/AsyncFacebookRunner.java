package com.sdk.facebook.android;

/**
 * Stand-in for the legacy Facebook SDK request runner type (the Facebook service isn't available
 * here): the code only declares an unused field of this type.
 */
public class AsyncFacebookRunner {
}
