/*
 * Signs a player in through Facebook, then registers or logs that player into the game's own
 * account server. facebook_login opens a Facebook session and fetches the current user's Graph
 * profile. It passes the user id and the session token to FaceBook_autoRegist, which posts them
 * with device, game and channel fields to the registration endpoint and hands the result to the
 * caller's listener. Both steps run asynchronously. The listener's last argument is the Facebook
 * user id, except on the two early failure paths, where it is null.
 */
package com.welberel.facebookauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.sdk.facebook.Request;
import com.sdk.facebook.Response;
import com.sdk.facebook.Session;
import com.sdk.facebook.SessionState;
import com.sdk.facebook.model.GraphUser;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Facebook第三方授权登录
 * 
 * @FileName:TalsaRenFaceBookAuthorization
 */
public class TalsaRenFaceBookAuthorization {

	static String TAG = "Talsaren_Fcaebook";
	/**
	 * Class-wide state written by facebook_login; each login replaces the values left by an
	 * earlier one.
	 */
	static String user_id;
	static String access_token;

	/**
	 * Facebook授权登陆
	 */
	public static void facebook_login(final Context context,
			final TalsaRen.IFaceBookLoginListener facebook_loginListener) {
		// The context is cast to Activity, so any other Context throws ClassCastException before
		// anything is sent. The true argument lets the SDK show its login UI when no usable
		// session exists.
		Session.openActiveSession((Activity) context, true,
				new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						if (session != null && session.isOpened()) {
							TalsaRenLogUtil.i(TAG, "token: received");
							access_token = session.getAccessToken();
							Request.executeMeRequestAsync(session,
									new Request.GraphUserCallback() {
										@Override
										public void onCompleted(GraphUser user,
												Response response) {
											TalsaRenLogUtil.i(TAG, "user:"
													+ user);
											// Cleared first, so a failed profile lookup leaves
											// null here rather than the previous login's id.
											user_id = null;
											if (user != null) {
												user_id = user.getId();
												TalsaRenLogUtil.i(TAG,
														"user_id:" + user_id);
												FaceBook_autoRegist(context,
														user_id, access_token,
														facebook_loginListener);
											} else {
												// No profile came back. String.valueOf turns a null
												// error into the text "null" instead of throwing.
												facebook_loginListener.onComplete(-1,
														String.valueOf(response.getError()),
														null, null);
											}
										}
									});
						} else {
							TalsaRenLogUtil.i(TAG, "token is NULL");
							// A session that is not open and carries no exception produces no
							// listener call at all. The listener is therefore told only about
							// opened sessions or real errors.
							if (exception != null) {
								facebook_loginListener.onComplete(-1,
										exception.getMessage(), null, null);
							}
						}
					}
				});
	}

	/**
	 * Facebook 通过oauth返回的token获取userid自动注册账号
	 */
	public static void FaceBook_autoRegist(Context context, final String user_id,
			String access_token,
			final TalsaRen.IFaceBookLoginListener facebook_listener) {
		Bundle params = new Bundle();
		params.putString("mob_id", user_id);
		params.putString("access_token", access_token);
		params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		params.putString("expand_mark", "facebook");
		// 对应服务器内的udid2
		params.putString("udid2", TalsaRen.LMGooggleID);
		// 游戏标识
		params.putString("product_id", TalsaRen.GAME_ID);
		// 渠道号
		params.putString("union_id", TalsaRen.UNION_ID);
		params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		// 游戏gamecode
		params.putString("game_code", TalsaRen.GAMECODE);
		params.putString("v", "Android2.0.0");
		params.putString("user_lang", TalsaRen.USER_LANG);
		// Facebook情况下隐士登陆，sign唯一;
		params.putString("sign",
				TalsaRenUtil.md5(user_id + TalsaRen.GAMECODE + TalsaRenURLMessage.KEY));
		// The sign value is an MD5 of the Facebook user id, the game code and a fixed key,
		// concatenated in that order. Transport failures map to listener codes -4 for a malformed
		// URL, -2 for I/O and -3 for a missing resource, each with the exception message.
		TalsaRen.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, params, "POST",
				new TalsaRen.IRequestListener() {
					@Override
					public void onMalformedURLException(
							MalformedURLException ex) {
						facebook_listener.onComplete(-4, ex.getMessage(), null,
								user_id);
					}

					@Override
					public void onIOException(IOException ex) {
						facebook_listener.onComplete(-2, ex.getMessage(), null,
								user_id);
					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException ex) {
						facebook_listener.onComplete(-3, ex.getMessage(), null,
								user_id);
					}

					@Override
					public void onComplete(int code, String msg, String json_data) {
						// 设置打印
						TalsaRenLogUtil.i(TAG, "code:" + code);
						TalsaRenLogUtil.i(TAG, "msg:" + msg);
						TalsaRenLogUtil.i(TAG, "data:" + json_data);
						// Only code 0 is parsed: its user_id and sign fields become the global
						// login user id and token. A parse failure goes to the exception handler,
						// yet the listener below is still told code 0 with the raw data.
						if (code == 0) {
							try {
								JSONObject dateObject = new JSONObject(
										json_data);
								// 获得userid,和token
								String userid = dateObject.getString("user_id");
								String token = dateObject.getString("sign");
								TalsaRen.LOGIN_AUTH_USERID = userid;
								TalsaRen.LOGIN_AUTH_TOKEN = token;
							} catch (Exception e) {
								TalsaRenExceptionUtil.handle(e);
							}
						}
						// Reached for every server reply, success or not, so the caller receives
						// the server's own code and message plus the Facebook user id.
						facebook_listener
								.onComplete(code, msg, json_data, user_id);
					}
				});
	}
}
