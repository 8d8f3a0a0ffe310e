package com.welberel.googleplushttp;

import android.app.Activity;

import com.talsaren.android.TalsaRen;
import com.quavoto.authorization.googleplus.TalsaRenLemonGoogleHttpAuthoOjbect;

/**
 * Google+ HTTP login dialog: the login centre's dialog, reporting to an IGooglePlusLoginListener.
 */
public class TalsaRenGoogleHttpAuthoOjbect extends TalsaRenLemonGoogleHttpAuthoOjbect {

	public TalsaRenGoogleHttpAuthoOjbect(Activity context, String url, final TalsaRen.IGooglePlusLoginListener googlePlusLoginListener) {
		super(context, url, new TalsaRen.ILemonLoginCenterListener() {
			@Override
			public void onComplete(String type, int code, String message, String data) {
				// The login centre fills (type, code, message, server data); map by position.
				// On success the server's sign is already in LOGIN_AUTH_TOKEN.
				googlePlusLoginListener.onComplete(code, message, data, code == 0 ? TalsaRen.LOGIN_AUTH_TOKEN : "");
			}
		});
	}
}
