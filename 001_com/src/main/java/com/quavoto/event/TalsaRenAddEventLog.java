/*
 * Builds the event request from the event code, the logged-in user id, the device ids, and the
 * game and channel ids held in TalsaRen. It posts the request and reports only the server's code
 * and message to the listener, never its data.
 */
package com.quavoto.event;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Sends a game event code to the SDK server and reports the server's code and message.
 */
public class TalsaRenAddEventLog {

	public static void talsaRenAddEventLog(Context context, int eventCode,
			final TalsaRen.ILemonAddEventLogListener listener) {
		Bundle parameters = new Bundle();
		parameters.putString("event_code", String.valueOf(eventCode));
		parameters.putString("user_id", TalsaRen.LOGIN_AUTH_USERID);
		// The device id is sent when available, else the MAC address; the device id is read a
		// second time to store it.
		if (TalsaRenUtil.getLocalDeviceId(context) != null) {
			parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
		} else {
			parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
		}
		parameters.putString("udid2", TalsaRen.LMGooggleID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		// The SDK version sent is fixed.
		parameters.putString("v", "Android2.0.0");
		parameters.putString("user_lang", TalsaRen.USER_LANG);
		TalsaRen.asyncRequest(TalsaRenURLMessage.EVENT_LOG_URL, parameters, "POST", new TalsaRen.IRequestListener() {
			@Override
			public void onComplete(int code, String message, String data) {
				listener.onComplete(code, message);
			}

			@Override
			public void onIOException(IOException ex) {
				// Transport failures are reported as negative codes, each with the exception's
				// message: -2 for I/O, -3 for file not found and -4 for a malformed URL.
				listener.onComplete(-2, ex.getMessage());
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				listener.onComplete(-3, ex.getMessage());
			}

			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				listener.onComplete(-4, ex.getMessage());
			}
		});
	}
}
