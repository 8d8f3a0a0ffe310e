package com.sdk.adjust;

/**
 * Stand-in for the Adjust SDK's log level type (the ad service isn't available here): ILogger only
 * names the type.
 */
public enum LogLevel {
}
