/*
 * Shows the agreement dialog on the main thread, either from init with a listener or after login
 * without one. Agree stores the flag, so the login callers, which check it first, do not show the
 * dialog again. Disagree stores nothing, so the next login shows it again while login-time display
 * is on.
 */
package com.quavoto.useragree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenRhelper;

/**
 * The user-agreement dialog. Agree stores the flag for the id and reports 0; disagree closes and
 * reports 1.
 */
public class TalsaRenUserAgree {

	public static void talsaRenUserAgreeNotice_atInit(Context context, String id,
			TalsaRen.IUseragreeListener listener) {
		showOnMain(context, id, listener);
	}

	// Called from login callbacks on worker threads.
	public static void talsaRenUserAgreeNotice_atLogin(Context context, String userId) {
		showOnMain(context, userId, null);
	}

	// Posted, so at init the dialog opens once the activity's window is up.
	private static void showOnMain(final Context context, final String id,
			final TalsaRen.IUseragreeListener listener) {
		// Posting works from any thread, since the handler is bound to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				show(context, id, listener);
			}
		});
	}

	private static void show(final Context context, final String id, final TalsaRen.IUseragreeListener listener) {
		// A finishing activity gets no dialog, and the listener is never called.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle",
				"style", context.getPackageName()));
		// Only the two buttons close the dialog.
		dialog.setCancelable(false);
		dialog.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_useragree"));
		dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "useragree_agree"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag is stored before dismissing and before the listener runs, so
						// the listener already sees the agreement saved.
						TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeSetBool(context, id, true);
						dialog.dismiss();
						if (listener != null) {
							listener.oncomplete(0, "agree");
						}
					}
				});
		dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "useragree_disagree"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (listener != null) {
							listener.oncomplete(1, "disagree");
						}
					}
				});
		dialog.show();
	}
}
