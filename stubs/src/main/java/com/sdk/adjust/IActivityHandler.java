package com.sdk.adjust;

/**
 * Stand-in for the Adjust SDK's activity handler type (the ad service isn't available here): the
 * handler interfaces in this package only name the type.
 */
public interface IActivityHandler {
}
