package com.talsaren.android;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talsaren.android.utils.TalsaRenExceptionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class Util {

	// Never null: an unreadable text gives an empty object
	public static JSONObject parseJson(String response) {
		try {
			return new JSONObject(response);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	// Callable from any thread: the alert is shown on the main thread
	public static void showAlert(final Context context, final String title, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					new AlertDialog.Builder(context).setTitle(title).setMessage(message)
							.setPositiveButton(TalsaRen.NOTICE_LANAGE_2, null).show();
				} catch (Exception e) {
					TalsaRenExceptionUtil.handle(e);
				}
			}
		});
	}

	// The error text shown to the user: message, code and time; null when there is no message
	public static String AddDate(String code, String message) {
		if (message == null || message.length() == 0) {
			return null;
		}
		return message + "\n(" + code + ") "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	// Server refusals (positive codes) are shown; client-side failures (negative codes) are not
	public static boolean isShowNoticeErrorCode(int code) {
		return code > 0;
	}
}
