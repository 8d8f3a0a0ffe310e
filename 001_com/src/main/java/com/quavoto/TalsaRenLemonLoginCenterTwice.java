/*
 * Shows the returning-user dialog for the last stored account, read from the returning-user table
 * or, when that is empty, from the main account table. Re-login replays that account's own flow,
 * and "other account" opens the first screen above this dialog. With no stored account the first
 * screen opens directly.
 */
package com.quavoto;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.ILemonLoginCenterListener;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGooglePlus;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnTwitter;

/**
 * Returning-user screen: logs in again with the last stored account, or opens the first screen
 * ("other account login").
 */
public class TalsaRenLemonLoginCenterTwice {

	/**
	 * The dialog built most recently; the first screen reads it to place itself above it, and
	 * loginDone reads it to close it.
	 */
	public static Dialog dialog;

	public static void lemonLoginCenter(final Context context, final ILemonLoginCenterListener listener) {
		Cursor c = TalsaRen.db.select_lemonaccountTwice();
		if (c.getCount() == 0) {
			c.close();
			c = TalsaRen.db.select_lemonaccount();
		}
		// moveToLast picks the last row; an empty cursor here means no account is stored at all.
		if (!c.moveToLast()) {
			c.close();
			TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, listener);
			return;
		}
		final String type = c.getString(c.getColumnIndex("type"));
		final String name = c.getString(c.getColumnIndex("name"));
		final String account = c.getString(c.getColumnIndex("account"));
		final String pwd = c.getString(c.getColumnIndex("pwd"));
		c.close();

		// A dialog left from an earlier call is closed before the new one replaces it in the
		// field.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The style is looked up by name at runtime; the field is set before show, so other
		// screens see this dialog.
		final Dialog twice = new Dialog(context, context.getResources().getIdentifier("Translucent_NoTitle",
				"style", context.getPackageName()));
		dialog = twice;
		twice.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_skinlayout_twice"));
		((TextView) twice.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemon_twice_account")))
				.setText(name);
		twice.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemon_twice_relogin"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						relogin(context, listener, type, account, pwd);
					}
				});
		Button other = (Button) twice.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemon_twice_other"));
		other.setText(TalsaRen.NOTICE_LANAGE_13);
		other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first screen opens above this dialog, which stays: while accounts are stored the
				// social flows close the login screens through this dialog (what=2).
				twice.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						if (TalsaRenLemonLoginCenter.popup != null) {
							TalsaRenLemonLoginCenter.popup.dismiss();
						}
						if (TalsaRenLemonLoginCenter.popup_regist != null) {
							TalsaRenLemonLoginCenter.popup_regist.dismiss();
						}
					}
				});
				// The dismiss listener is set only on this path, so closing the dialog later also
				// closes the first screen and its registration popup.
				TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, listener);
			}
		});
		twice.show();
	}

	private static void relogin(final Context context, final ILemonLoginCenterListener listener, String type,
			final String account, final String pwd) {
		// A stored guest row is not logged in with its stored sign; a new device registration runs
		// instead.
		if ("guest".equals(account)) {
			TalsaRenLemonLoginCenterFirst.guestLogin(context, listener);
			return;
		}
		TalsaRen.mSpinner.show();
		// Social types rerun their own flow, which is not given the stored account or password;
		// any other type is a password login reported as lemon.
		if ("facebook".equals(type)) {
			TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, listener);
		} else if ("googleplus".equals(type)) {
			TalsaRenLemonBtnGooglePlus.TalsaRenLemonbtngoogleplus(context, listener);
		} else if ("twitter".equals(type)) {
			TalsaRenLemonBtnTwitter.TalsaRenLemonbtntwitter(context, listener);
		} else {
			TalsaRen.login(context, account, pwd, new TalsaRen.ILoginListener() {
				@Override
				public void onComplete(int code, String message, String data) {
					TalsaRenLemonLoginCenterFirst.loginDone(context, listener, "lemon", account, pwd, code, message,
							data);
				}
			});
		}
	}
}
