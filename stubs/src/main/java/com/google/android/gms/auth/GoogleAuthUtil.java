package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for Google Play services' token helper (the real sign-in service isn't available
 * here): the token for an account and scope is derived from them ("gms." + URL-safe Base64 of
 * "account|scope"); an empty account name is refused.
 */
public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || accountName.length() == 0) {
			throw new GoogleAuthException("no account name");
		}
		String plain = accountName + "|" + scope;
		return "gms." + Base64.getUrlEncoder().withoutPadding().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	/** Tokens are derived, not stored, so there is nothing to clear. */
	public static void clearToken(Context context, String token) {
	}
}
