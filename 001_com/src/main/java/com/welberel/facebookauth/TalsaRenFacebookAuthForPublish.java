/*
 * Logs a user in through a Facebook session that asks for publish_actions, reads the user's id
 * with an asynchronous me request, then registers that id and token with the game server.
 * openSession reuses or creates the active session and either goes straight to the lookup, when
 * the session is already opened, or starts a login whose state changes arrive in
 * SessionStatusCallback. Every result reaches the single listener later, from a callback, never
 * from openSession itself. The token and user id sit in static fields shared by all instances.
 */
package com.welberel.facebookauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.sdk.facebook.Request;
import com.sdk.facebook.Response;
import com.sdk.facebook.Session;
import com.sdk.facebook.SessionLoginBehavior;
import com.sdk.facebook.SessionState;
import com.sdk.facebook.model.GraphUser;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class TalsaRenFacebookAuthForPublish {

	private static String TAG = "TalsaRenFacebookAuthForPublish";
	private TalsaRen.IFaceBookLoginListener faceBookLoginListener;
	private Activity activity;
	private Session session;
	protected final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private static String access_token;
	private static String user_id;

	public TalsaRenFacebookAuthForPublish(Activity activity, TalsaRen.IFaceBookLoginListener faceBookLoginListener) {
		this.activity = activity;
		this.faceBookLoginListener = faceBookLoginListener;
	}

	public void openSession() {

		// A closed session cannot be reopened, so a new Session replaces it and is made active so
		// later SDK calls find the same one.
		session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			session = new Session(activity);
		}

		Session.setActiveSession(session);

		if (session.isOpened()) {
			facebookLogin(activity, session, faceBookLoginListener);
			return;
		}
		if (!session.isOpened() && !session.isClosed()) {
			Log.i(TAG, "session openForPublish call");
			// A session that is neither opened nor closed, such as a freshly created one, is
			// opened for publishing with SUPPRESS_SSO; the outcome comes back through
			// statusCallback.
			session.openForPublish(new Session.OpenRequest(activity).setCallback(statusCallback)
					.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO).setPermissions(PERMISSIONS));

		} else {
			Session.openActiveSession(activity, true, statusCallback);
			Log.i(TAG, "session openActiveSession call");
		}

	}

	private SessionStatusCallback statusCallback = new SessionStatusCallback();

	private class SessionStatusCallback implements Session.StatusCallback {
		/**
		 * OPENED continues to the user lookup; CLOSED_LOGIN_FAILED reports -1 and clears the token
		 * so the next openSession starts a fresh login; other states are only logged.
		 */
		public void call(final Session session, final SessionState state, final Exception exception) {
			Log.i(TAG, "facebook state:" + state.toString());
			if (state == SessionState.OPENED) {
				facebookLogin(activity, session, faceBookLoginListener);
			}
			if (state == SessionState.CLOSED_LOGIN_FAILED) {
				faceBookLoginListener.onComplete(-1, "facebook close login failed", null, null);
				session.closeAndClearTokenInformation();
			}
		}

	}

	/**
	 * Nothing reaches the listener when the session is not opened.
	 */
	private static void facebookLogin(final Context context, final Session session,
			final TalsaRen.IFaceBookLoginListener facebookLoginListener) {

		if (session != null && session.isOpened()) {

			TalsaRenLogUtil.i(TAG, "token obtained");
			access_token = session.getAccessToken();

			Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

				@Override
				public void onCompleted(GraphUser user, Response response) {
					TalsaRenLogUtil.i(TAG, "user:" + user);
					// Cleared first so a failed lookup leaves no id from an earlier user behind.
					user_id = null;
					if (user != null) {
						user_id = user.getId();
						TalsaRenLogUtil.i(TAG, "user_id:" + user_id);
						facebookAutoRegister(context, user_id, access_token, facebookLoginListener);
					} else {
						// String.valueOf turns a missing error into the text "null" instead of
						// throwing.
						facebookLoginListener.onComplete(-1, String.valueOf(response.getError()), null, null);
					}

				}
			});

		} else {
			TalsaRenLogUtil.i(TAG, "token is NULL");
		}
	}

	/**
	 * Sends the Facebook id and token with device, game and channel fields, and passes the
	 * server's code, message and raw data to the listener together with the Facebook user id.
	 */
	public static void facebookAutoRegister(Context context, final String user_id, final String access_token,
			final TalsaRen.IFaceBookLoginListener facebook_listener) {

		Bundle parameters = new Bundle();
		parameters.putString("mob_id", user_id);
		parameters.putString("access_token", access_token);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		parameters.putString("expand_mark", "facebook");
		parameters.putString("udid2", TalsaRen.LMGooggleID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android2.0.0");
		parameters.putString("user_lang", TalsaRen.USER_LANG);
		// The sign is the MD5 of user id, GAMECODE and the key joined in that order, e.g. user id
		// "123" and game code "g1" give "123g1" followed by the key.
		parameters.putString("sign", TalsaRenUtil.md5(user_id + TalsaRen.GAMECODE + TalsaRenURLMessage.KEY));

		TalsaRen.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, parameters, "POST",
				new TalsaRen.IRequestListener() {

					@Override
					public void onMalformedURLException(MalformedURLException ex) {
						// Transport failures map to -4 for a malformed URL, -2 for I/O and -3 for
						// file not found, each with the exception message and no data.
						facebook_listener.onComplete(-4, ex.getMessage(), null, user_id);
						ex.printStackTrace();
					}

					@Override
					public void onIOException(IOException ex) {
						facebook_listener.onComplete(-2, ex.getMessage(), null, user_id);
						ex.printStackTrace();
					}

					@Override
					public void onFileNotFoundException(FileNotFoundException ex) {
						facebook_listener.onComplete(-3, ex.getMessage(), null, user_id);
						ex.printStackTrace();
					}

					@Override
					public void onComplete(int code, String msg, String data) {

						TalsaRenLogUtil.i(TAG, "code:" + code);
						TalsaRenLogUtil.i(TAG, "msg:" + msg);
						TalsaRenLogUtil.i(TAG, "data:" + data);

						// Only code 0 stores the returned user_id and sign as the global login id
						// and token, plus the whole JSON; if parsing fails the globals keep their
						// old values, yet the listener still receives code 0.
						if (code == 0) {
							try {
								JSONObject json_data = new JSONObject(data);
								String userid = json_data.getString("user_id");
								String token = json_data.getString("sign");
								TalsaRen.LOGIN_AUTH_USERID = userid;
								TalsaRen.LOGIN_AUTH_TOKEN = token;
								TalsaRen.LOGIN_AUTH_DATA = data;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						facebook_listener.onComplete(code, msg, data, user_id);

					}
				});

	}

}
