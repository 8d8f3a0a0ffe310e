/*
 * Builds and shows the first login screen as a popup and wires its buttons. Each button shows the
 * spinner and starts a request, and every account, registration and guest request ends in
 * loginDone. loginDone stores the account, closes the login screens through TalsaRenHandler
 * messages and reports to the caller's listener. The views and popups live in static fields of
 * TalsaRenLemonLoginCenter, which the returning-user dialog also reads.
 */
package com.quavoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRen.ILemonLoginCenterListener;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.Util;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGooglePlus;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnTwitter;
import com.quavoto.useragree.TalsaRenUserAgree;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgreeShow;

import org.json.JSONObject;

/**
 * First-login screen (TalsaRenLemonLoginCenter.popup): account login, registration, guest login
 * and the Facebook/Google/Twitter buttons.
 */
public class TalsaRenLemonLoginCenterFirst {

	public static void lemonLoginCenterFirst(final Context context, final ILemonLoginCenterListener listener) {
		// For zh-tw and zh-tw2 this branch is skipped, so rootView and popup must already be set;
		// only this branch wires the Facebook and Google buttons.
		if (!TalsaRen.GAME_LANG.equals("zh-tw") && !TalsaRen.GAME_LANG.equals("zh-tw2")) {
			// Only the zh-tw skins are built by TalsaRenLemonLoginCenter; build the default one here.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TalsaRenLemonLoginCenter.rootView = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(
					context, "com_talsaren_skinlayout_root"), null);
			TalsaRenLemonLoginCenter.popup = newPopup(TalsaRenLemonLoginCenter.rootView);
			click(context, TalsaRenLemonLoginCenter.rootView, "lemonfacebooklogin", new OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, listener);
				}
			});
			click(context, TalsaRenLemonLoginCenter.rootView, "lemongooglelogin", new OnClickListener() {
				@Override
				public void onClick(View v) {
					TalsaRen.mSpinner.show();
					TalsaRenLemonBtnGooglePlus.TalsaRenLemonbtngoogleplus(context, listener);
				}
			});
		}
		final View root = TalsaRenLemonLoginCenter.rootView;
		final PopupWindow popup = TalsaRenLemonLoginCenter.popup;
		// rootViewRegist is never built here, so it must be set before this call; its popup is
		// rebuilt on every call and published for loginDone to close.
		final View regist = TalsaRenLemonLoginCenter.rootViewRegist;
		final PopupWindow popupRegist = newPopup(regist);
		TalsaRenLemonLoginCenter.popup_regist = popupRegist;
		// Opened from the returning-user dialog, the screen goes above that dialog.
		Dialog twice = TalsaRenLemonLoginCenterTwice.dialog;
		// The cast assumes context is an Activity whenever the returning-user dialog is not
		// showing.
		final View parent = (twice != null && twice.isShowing() ? twice.getWindow()
				: ((Activity) context).getWindow()).getDecorView();

		click(context, root, "lemon_account_login", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are read when the button is pressed, so the request sends what is
				// typed at that moment.
				final String name = text(context, root, "lemon_account_username");
				final String pwd = text(context, root, "lemon_account_password");
				TalsaRen.mSpinner.show();
				TalsaRen.login(context, name, pwd, new TalsaRen.ILoginListener() {
					@Override
					public void onComplete(int code, String message, String data) {
						loginDone(context, listener, "lemon", name, pwd, code, message, data);
					}
				});
			}
		});
		click(context, root, "lemon_guest_login", new OnClickListener() {
			@Override
			public void onClick(View v) {
				guestLogin(context, listener);
			}
		});
		click(context, root, "lemon_twitter_login", new OnClickListener() {
			@Override
			public void onClick(View v) {
				TalsaRen.mSpinner.show();
				TalsaRenLemonBtnTwitter.TalsaRenLemonbtntwitter(context, listener);
			}
		});
		click(context, root, "lemon_regist_open", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one of the two popups shows at a time; open and back swap them over the
				// same parent.
				popup.dismiss();
				popupRegist.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
		});
		click(context, regist, "lemon_regist_back", new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupRegist.dismiss();
				popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}
		});
		click(context, regist, "lemon_regist_submit", new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = text(context, regist, "lemon_regist_username");
				final String pwd = text(context, regist, "lemon_regist_password");
				TalsaRen.mSpinner.show();
				TalsaRen.regist(context, name, pwd, new TalsaRen.ILoginListener() {
					@Override
					public void onComplete(int code, String message, String data) {
						loginDone(context, listener, "lemon", name, pwd, code, message, data);
					}
				});
			}
		});
		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	// Device registration, as the legacy guest rows do.
	static void guestLogin(final Context context, final ILemonLoginCenterListener listener) {
		// The device id is the registration key; the MAC address is used only when no device id is
		// available.
		String mob_id = TalsaRenUtil.getLocalDeviceId(context);
		if (mob_id == null) {
			mob_id = TalsaRenUtil.getLocalMacAddress(context);
		}
		TalsaRen.mSpinner.show();
		TalsaRen.autoRegist(context, mob_id, new TalsaRen.ILoginListener() {
			@Override
			public void onComplete(int code, String message, String data) {
				// A guest request passes "guest" as the account and no password; loginDone
				// recognises the guest case by that account.
				loginDone(context, listener, "guest", "guest", null, code, message, data);
			}
		});
	}

	/**
	 * Ends an account, registration or guest request (on a worker thread). Success stores the
	 * account in both lemon tables, closes the login screens and reports the server's data.
	 * Failure shows the server's message and leaves the screen open.
	 */
	static void loginDone(Context context, ILemonLoginCenterListener listener, String type, String account,
			String pwd, int code, String message, String data) {
		if (code == 0) {
			try {
				JSONObject json = new JSONObject(data);
				String userid = json.getString("user_id");
				String token = json.getString("sign");
				String name = json.optString("user_name", account);
				// Guests have no password, so the returned sign is stored in its place. need_bind
				// "0" stores the row as a lemon account; any other value, or none, keeps type
				// guest with a local name. For example, user id 123 under "en" becomes Guest123.
				if ("guest".equals(account)) {
					pwd = token;
					if ("0".equals(json.optString("need_bind"))) {
						type = "lemon";
					} else {
						type = "guest";
						name = guestName(userid);
					}
				}
				TalsaRen.LOGIN_AUTH_USERID = userid;
				TalsaRen.LOGIN_AUTH_TOKEN = token;
				TalsaRen.LOGIN_AUTH_DATA = data;
				// The agreement is shown only when this id has not agreed yet and the login-time
				// option is on; it is posted to the main thread and does not hold up this flow.
				if (!TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(context, userid)
						&& TalsaRenUserAgreeShow.useragree_showin_loginafter) {
					TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(context, userid);
				}
				// Inserts when isHaveLemonColumn reports true for the id, otherwise updates the
				// existing row; the same account is then written to the returning-user table.
				if (TalsaRen.db.isHaveLemonColumn(userid)) {
					TalsaRen.db.insert_lemonaccount_pwd(type, name, account, pwd, userid);
				} else {
					TalsaRen.db.updateLemonData(type, name, account, pwd, userid);
				}
				Cursor twice = TalsaRen.db.select_lemonaccountTwice();
				boolean emptyTwice = twice.getCount() == 0;
				twice.close();
				// The returning-user table gets an insert only while it has no rows; once it has
				// any, each login updates it instead.
				if (emptyTwice) {
					TalsaRen.db.insert_lemonaccount_pwdTwice(type, name, account, pwd, userid);
				} else {
					TalsaRen.db.updateLemonDataTwice(type, name, account, pwd, userid);
				}
				TalsaRenADSetting.adLogin(context);
			} catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
				// A reply without user_id or sign, or a failing store, becomes code -1 with the
				// exception's message and takes the failure path below.
				code = -1;
				message = e.getMessage();
			}
		}
		// Sent on both outcomes, before anything else; the Facebook flow posts the same what=4 to
		// close the spinner.
		send(4, null);
		// On failure the screens stay open for another try, and the listener gets the type and an
		// empty data string.
		if (code != 0) {
			Util.showAlert(context, TalsaRen.NOTICE_LANAGE_5, message);
			listener.onComplete(type, code, message, "");
			return;
		}
		// Only popups that exist are closed (what=1), then the returning-user dialog (what=2);
		// what=7 carries the context.
		if (TalsaRenLemonLoginCenter.popup != null) {
			send(1, TalsaRenLemonLoginCenter.popup);
		}
		if (TalsaRenLemonLoginCenter.popup_regist != null) {
			send(1, TalsaRenLemonLoginCenter.popup_regist);
		}
		if (TalsaRenLemonLoginCenterTwice.dialog != null) {
			send(2, TalsaRenLemonLoginCenterTwice.dialog);
		}
		send(7, context);
		// The listener gets the type that was stored, so a guest reply with need_bind "0" is
		// reported as lemon.
		listener.onComplete(type, 0, message, data);
	}

	private static String guestName(String userid) {
		// USER_LANG must be non-null; any language not listed gets the English prefix.
		String lang = TalsaRen.USER_LANG;
		if (lang.equals("zh-cn") || lang.equals("zh-sg")) {
			return "游客" + userid;
		} else if (lang.equals("zh-tw") || lang.equals("zh-tw2")) {
			return "遊客" + userid;
		} else if (lang.equals("ko-kr")) {
			return "게스트" + userid;
		}
		return "Guest" + userid;
	}

	/**
	 * Hands each UI step to TalsaRenHandler as a what code and an object, instead of touching
	 * views on the calling thread.
	 */
	private static void send(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		TalsaRen.TalsaRenHandler.sendMessage(msg);
	}

	private static PopupWindow newPopup(View content) {
		// The popup is focusable, so the text fields accept typing; the input modes let the
		// keyboard open and shrink the popup to fit.
		PopupWindow popup = new PopupWindow(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		return popup;
	}

	private static void click(Context context, View root, String id, OnClickListener l) {
		// The id must exist in root's layout; otherwise findViewById returns null and this call
		// throws.
		root.findViewById(TalsaRenRhelper.getIdResIDByName(context, id)).setOnClickListener(l);
	}

	private static String text(Context context, View root, String id) {
		// The view found must be an EditText, or the cast throws.
		return ((EditText) root.findViewById(TalsaRenRhelper.getIdResIDByName(context, id))).getText().toString();
	}
}
