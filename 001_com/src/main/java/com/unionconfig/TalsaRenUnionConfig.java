package com.unionconfig;

// Keys of the TABLE_NAME_UNIONCONFIG rows, and the Twitter OAuth constants
public class TalsaRenUnionConfig {

	public static String segment = "default";
	public static String facebook_channel = "facebook";
	public static String twitter_channel = "twitter";
	public static String googleplay_channel = "googleplay";
	public static String googleplus_channel = "googleplus";
	public static String oauthSignatureMethod = "HMAC-SHA1";
	public static String oauthVersion = "1.0";
}
