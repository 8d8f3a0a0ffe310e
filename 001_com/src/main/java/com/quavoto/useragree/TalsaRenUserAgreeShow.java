package com.quavoto.useragree;

/**
 * Where the user agreement is shown: false = once per device at init (key "000000"),
 * true = once per user after login.
 */
public class TalsaRenUserAgreeShow {
	public static boolean useragree_showin_loginafter = false;
}
