package com.welberel.googleplushttp;

import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.quavoto.authorization.googleplus.TalsaRenLemonGoogleHttpRequest;

/**
 * Google+ HTTP login for TalsaRen.googlePlusHttpLogin: the authorize URL is the login centre's.
 */
public class TalsaRenGoogleHttpRequest {

	public static String requestForCode(Context context, TalsaRen.IGooglePlusLoginListener googlePlusLoginListener) {
		// The login centre's request ignores its listener; the URL is the same.
		return TalsaRenLemonGoogleHttpRequest.requestForCode(context, null);
	}
}
