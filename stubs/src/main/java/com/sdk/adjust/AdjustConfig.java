package com.sdk.adjust;

import android.content.Context;

/**
 * Stand-in for the Adjust SDK's start settings (the ad service isn't available here): holds the
 * app token and environment that Adjust.onCreate records.
 */
public class AdjustConfig {

	final String appToken;
	final String environment;

	public AdjustConfig(Context context, String appToken, String environment) {
		this.appToken = appToken;
		this.environment = environment;
	}
}
