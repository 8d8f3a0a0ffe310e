/*
 * Posts a message and picture to the user's feed without a dialog, sending the session's access
 * token to the share endpoint through the asynchronous request helper. Session handling follows
 * the dialog class: openSession reuses or opens the active session, facebookShare checks for
 * publish_actions and requests it when missing, and a granted request re-enters openSession. The
 * listener gets 0 when the response carries a non-empty id, and a negative code otherwise.
 */
package com.welberel.facebookauth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.sdk.facebook.Session;
import com.sdk.facebook.SessionLoginBehavior;
import com.sdk.facebook.SessionState;
import com.sdk.facebook.UiLifecycleHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenFacebookShareForPublish {

	private String shareText;
	private String shareUrl;

	private UiLifecycleHelper uiHelper;
	private static final String TAG = "TalsaRenFacebookShareForPublish";
	private Activity activity;
	public Session session;
	private TalsaRen.IFacebookShareListener facebookShareListener;
	protected final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private static String access_token;

	public TalsaRenFacebookShareForPublish(Activity activity, String share_text, String share_url,
			TalsaRen.IFacebookShareListener facebookShareListener) {
		this.activity = activity;
		this.shareUrl = share_url;
		this.shareText = share_text;
		this.facebookShareListener = facebookShareListener;
		// callback only logs state changes.
		uiHelper = new UiLifecycleHelper(activity, callback);
	}

	/**
	 * If the session is not opened neither branch runs and no result is reported.
	 */
	private void facebookShare(Session session) {
		if (session.isOpened() && session.getPermissions().contains("publish_actions")) {
			Log.i(TAG, "session.getPermissions.contains Publlish_action call");

			facebookShareAction(session, shareText, shareUrl, facebookShareListener);
		} else if (session.isOpened()) {
			Log.i(TAG, "facebook request to permission");
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity,
					PERMISSIONS);
			newPermissionsRequest.setCallback(new Session.StatusCallback() {

				@Override
				public void call(final Session session, final SessionState state, final Exception exception) {
					if (session.getPermissions().contains("publish_actions")) {
						openSession();
					} else {
						// A refused permission request reports -1 with NOTICE_LANAGE_12 and no
						// post is sent.
						facebookShareListener.onComplete(-1, TalsaRen.NOTICE_LANAGE_12);
					}
				}
			});

			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	public void openSession() {

		session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			session = new Session(activity);
		}

		Session.setActiveSession(session);

		if (session.isOpened()) {
			facebookShare(session);
			return;
		}
		// A new or unopened session is opened for publishing; the outcome arrives in
		// statusCallback, which calls facebookShare on OPENED.
		if (!session.isOpened() && !session.isClosed()) {
			Log.i(TAG, "session openForPublish call");
			session.openForPublish(new Session.OpenRequest(activity).setCallback(statusCallback)
					.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO).setPermissions(PERMISSIONS));

		} else {
			Session.openActiveSession(activity, true, statusCallback);
			Log.i(TAG, "session openActiveSession call");
		}
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.i(TAG, "Session.StatusCallback callback state:" + state);
		}
	};

	private SessionStatusCallback statusCallback = new SessionStatusCallback();

	private class SessionStatusCallback implements Session.StatusCallback {
		public void call(Session session, SessionState state, Exception exception) {
			Log.i(TAG, "facebook state:" + state.toString());
			if (state == SessionState.OPENED) {
				facebookShare(session);
			}
			if (state == SessionState.CLOSED_LOGIN_FAILED) {
				facebookShareListener.onComplete(-1, "facebook close login failed");
				session.closeAndClearTokenInformation();
			}
		}

	}

	private static void facebookShareAction(final Session session, String shareText, final String shareUrl,
			final TalsaRen.IFacebookShareListener fbShareListener) {

		// The token is kept in a static field shared by every instance and is also sent as a
		// request parameter.
		access_token = session.getAccessToken();
		Bundle params = new Bundle();
		// method=post travels as a parameter in addition to the request itself using POST.
		params.putString("method", "post");
		params.putString("message", shareText);
		params.putString("picture", shareUrl);
		params.putString("access_token", access_token);
		String url = com.welberel.TalsaRenHttpConstant.fb_share; // the same Graph feed endpoint

		// Transport failures map to -2 for a malformed URL, -3 for I/O and -4 for file not found,
		// unlike the codes the login class uses for the same exceptions.
		TalsaRen.asyncRequestWithoutTicket(url, params, "POST", new TalsaRen.IRequestWithoutTicketListener() {

			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				fbShareListener.onComplete(-2, ex.getMessage());
				ex.printStackTrace();
			}

			@Override
			public void onIOException(IOException ex) {
				fbShareListener.onComplete(-3, ex.getMessage());
				ex.printStackTrace();
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				fbShareListener.onComplete(-4, ex.getMessage());
				ex.printStackTrace();
			}

			@Override
			public void onComplete(String response) {
				Log.i(TAG, "response = " + response);

				try {
					JSONObject jsonObject = new JSONObject(response);
					// getString throws when id is absent, so the catch reports -1 with the parse
					// message; a present but empty id reports -1 with NOTICE_LANAGE_12.
					String id = jsonObject.getString("id");

					if (id != null && !id.isEmpty()) {
						// Success reports 0 with NOTICE_LANAGE_7, not the post id.
						fbShareListener.onComplete(0, TalsaRen.NOTICE_LANAGE_7);
					} else {
						fbShareListener.onComplete(-1, TalsaRen.NOTICE_LANAGE_12);
					}
				} catch (JSONException e) {
					fbShareListener.onComplete(-1, e.getMessage());
					e.printStackTrace();
				}

			}

		});
	}

}
