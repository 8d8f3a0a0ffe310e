/*
 * Shows a short toast; callers need a Looper thread, and a null message shows as empty text.
 */
package com.talsaren.android.utils;

import android.content.Context;
import android.widget.Toast;

public class TalsaRenMyToast {

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message == null ? "" : message, Toast.LENGTH_SHORT).show();
	}
}
