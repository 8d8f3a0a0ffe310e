/*
 * Shows one activation-code dialog at a time. Its submit button gets a click handler built with
 * the context, and the input field is kept in a static field.
 */
package com.quavoto.regcode;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.talsaren.android.utils.TalsaRenRhelper;

/**
 * The activation-code dialog. It cannot be cancelled; TalsaRenHandler closes it (what=18) once
 * the server accepts a code.
 */
public class TalsaRenCheckRegCode {

	static final String TAG = "TalsaRenCheckRegCode";
	static EditText editText;
	static String regCode;
	public static Dialog dialog;

	static void show(Context context) {
		// A second call while the dialog shows is ignored, so repeated checks do not stack
		// dialogs.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style",
				context.getPackageName()));
		// Not cancellable, so Back and taps outside leave it open.
		dialog.setCancelable(false);
		dialog.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_regcode"));
		editText = (EditText) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemon_regcode_input"));
		dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemon_regcode_submit"))
				.setOnClickListener(new TalsaRenRegCodeClickListener(context));
		dialog.show();
	}
}
