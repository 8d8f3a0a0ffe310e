package com.welberel.twitterhttp;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 HMAC-SHA1 signature.
 */
public class TalsaRenHMACSHA1 {

	/** Base64 (no line breaks) of HMAC-SHA1(key, baseString). */
	public static String computeHmac(String baseString, String key)
			throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return Base64.encodeToString(mac.doFinal(baseString.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** OAuth 1.0 percent-encoding (RFC 5849 3.6): URLEncoder's, but a space is %20, * is %2A and ~ stays. */
	public static String percentEncode(String s) {
		return URLEncoder.encode(s).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
