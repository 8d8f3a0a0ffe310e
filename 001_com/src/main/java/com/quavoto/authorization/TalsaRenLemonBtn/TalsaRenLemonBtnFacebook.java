/*
 * Runs the Facebook login and, on success, stores the account in the main and returning-user
 * tables, closes whichever login screen is open and reports to the login centre's listener. When
 * the config check fails, the caller's spinner is closed and -1 is reported without starting a
 * login.
 */
package com.quavoto.authorization.TalsaRenLemonBtn;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.useragree.TalsaRenUserAgree;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgreeShow;
import com.unionconfig.TalsaRenUnionConfig;

import org.json.JSONObject;

/**
 * Entry point for the Facebook button: runs TalsaRen.facebookLogin (config from the server or
 * the union-config table) and reports to the login centre's listener as the sibling buttons do.
 */
public class TalsaRenLemonBtnFacebook {

	private static final String TAG = "TalsaRenLemonBtnFacebook";

	public static void TalsaRenLemonbtnfacebook(final Context context,
			final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener) {
		if (TalsaRenAdstrack.AppId_fb == null
				&& TalsaRen.db.isHaveColumn(TalsaRenUnionConfig.segment, TalsaRenUnionConfig.facebook_channel)) {
			// No Facebook config anywhere: close the caller's spinner and say so.
			send(4, null);
			lemonloginCenterListener.onComplete("facebook", -1, "facebook login is not configured", "");
			return;
		}
		TalsaRen.facebookLogin(context, new TalsaRen.IFaceBookLoginListener() {
			// The flows pass (code, message, server data, facebook user id).
			@Override
			public void onComplete(int code, String message, String data, String facebookId) {
				if (code == 0) {
					try {
						Cursor c = TalsaRen.db.select_lemonaccount();
						// Checked before the account is stored. With no stored accounts the first
						// screen is the one open and is closed with what=1; otherwise the
						// returning-user dialog is closed with what=2.
						boolean firstScreen = c.getCount() == 0;
						c.close();
						JSONObject json = new JSONObject(data);
						String userid = json.getString("user_id");
						// The Facebook user id is the stored account and the fallback name, and
						// the password is stored empty.
						String name = json.optString("user_name", facebookId);
						TalsaRen.LOGIN_AUTH_USERID = userid;
						TalsaRen.LOGIN_AUTH_TOKEN = json.getString("sign");
						TalsaRen.LOGIN_AUTH_DATA = data;
						TalsaRenLogUtil.i(TAG, "facebook login user_id:" + userid);
						if (!TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(context, userid)
								&& TalsaRenUserAgreeShow.useragree_showin_loginafter) {
							TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(context, userid);
						}
						// Inserts when isHaveLemonColumn reports true for the id, otherwise
						// updates; the returning-user table gets an insert only while it is empty.
						if (TalsaRen.db.isHaveLemonColumn(userid)) {
							TalsaRen.db.insert_lemonaccount_pwd("facebook", name, facebookId, "", userid);
						} else {
							TalsaRen.db.updateLemonData("facebook", name, facebookId, "", userid);
						}
						Cursor twice = TalsaRen.db.select_lemonaccountTwice();
						boolean emptyTwice = twice.getCount() == 0;
						twice.close();
						if (emptyTwice) {
							TalsaRen.db.insert_lemonaccount_pwdTwice("facebook", name, facebookId, "", userid);
						} else {
							TalsaRen.db.updateLemonDataTwice("facebook", name, facebookId, "", userid);
						}
						TalsaRenADSetting.adLogin(context);
						send(4, null);
						if (firstScreen) {
							send(1, TalsaRenLemonLoginCenter.popup);
						} else {
							send(2, TalsaRenLemonLoginCenterTwice.dialog);
						}
						send(7, context);
					} catch (Exception e) {
						TalsaRenExceptionUtil.handle(e);
						send(4, null);
						// The return keeps the final call below from reporting a second time.
						lemonloginCenterListener.onComplete("facebook", -1, e.getMessage(), "");
						return;
					}
				} else {
					// A failed login only closes the spinner; the server's code and message reach
					// the listener unchanged.
					send(4, null);
				}
				// A null data is passed on as an empty string.
				lemonloginCenterListener.onComplete("facebook", code, message, data == null ? "" : data);
			}
		});
	}

	/**
	 * Posts a what code and an object to TalsaRenHandler, which performs the UI step.
	 */
	private static void send(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		TalsaRen.TalsaRenHandler.sendMessage(msg);
	}
}
