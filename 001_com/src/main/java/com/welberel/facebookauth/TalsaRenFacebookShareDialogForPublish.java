/*
 * Shows a feed dialog that lets the user post a text and link, once the session is opened and
 * holds publish_actions. openSession reuses or opens the active session; when it is opened,
 * facebookShare either shows the dialog or first asks for the permission and then re-enters
 * openSession. Results reach the IFacebookShareListener from dialog or login callbacks: 0 with the
 * post id on success, -1 with a reason otherwise.
 */
package com.welberel.facebookauth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.sdk.facebook.FacebookException;
import com.sdk.facebook.FacebookOperationCanceledException;
import com.sdk.facebook.Session;
import com.sdk.facebook.SessionLoginBehavior;
import com.sdk.facebook.SessionState;
import com.sdk.facebook.UiLifecycleHelper;
import com.sdk.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

public class TalsaRenFacebookShareDialogForPublish {

	private String shareText;
	private String shareUrl;
	private UiLifecycleHelper uiHelper;
	private static final String TAG = "TalsaRenFacebookShareDialogForPublish";
	private Activity activity;
	public Session session;
	private TalsaRen.IFacebookShareListener facebookShareListener;
	protected final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	public TalsaRenFacebookShareDialogForPublish(Activity activity, String share_text, String share_url,
			TalsaRen.IFacebookShareListener facebookShareListener) {
		this.activity = activity;
		this.shareUrl = share_url;
		this.shareText = share_text;
		this.facebookShareListener = facebookShareListener;
		// The helper gets callback, which only logs state changes.
		uiHelper = new UiLifecycleHelper(activity, callback);
	}

	/**
	 * When the session is not opened neither branch runs and the listener is not called.
	 */
	private void facebookShare(Session session) {
		if (session.isOpened() && session.getPermissions().contains("publish_actions")) {
			Log.i(TAG, "session.getPermissions.contains Publlish_action call");

			publishFeedDialog(session, shareText, shareUrl, facebookShareListener);
		} else if (session.isOpened()) {
			Log.i(TAG, "facebook request to permission");
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity,
					PERMISSIONS);
			newPermissionsRequest.setCallback(new Session.StatusCallback() {

				@Override
				public void call(final Session session, final SessionState state, final Exception exception) {
					if (session.getPermissions().contains("publish_actions")) {
						// Re-entering openSession finds the session opened and returns here with
						// the permission present, which leads to the dialog.
						openSession();
					} else {
						facebookShareListener.onComplete(-1, "user cancel");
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
		// A new or unopened session is opened for publishing with the permission list; the outcome
		// arrives in statusCallback.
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
				// A failed login reports -1 and clears the token so a later attempt starts a new
				// login.
				facebookShareListener.onComplete(-1, "facebook close login failed");
				session.closeAndClearTokenInformation();
			}
		}

	}

	private void publishFeedDialog(Session session, String shareText, String shareUrl,
			final TalsaRen.IFacebookShareListener fbShareListener) {
		Bundle params = new Bundle();
		params.putString("name", "TalsaRen");
		params.putString("description", shareText);
		params.putString("link", shareUrl);
		// The share URL serves as both the link and the picture.
		params.putString("picture", shareUrl);

		// The dialog takes the active session, which openSession has set by this point, not the
		// session parameter.
		WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params)).build();
		feedDialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error == null) {
					// When the story is posted, echo the success
					// and the post Id.
					final String postId = values.getString("post_id");
					if (postId != null) {
						fbShareListener.onComplete(0, postId);
					} else {
						// User clicked the Cancel button
						fbShareListener.onComplete(-1, "user cancel");
					}
				} else if (error instanceof FacebookOperationCanceledException) {
					// User clicked the "x" button
					fbShareListener.onComplete(-1, "Publish cancelled");
				} else {
					// Generic, ex: network error
					fbShareListener.onComplete(-1, "Error posting story");
				}
			}
		});
		feedDialog.show();
	}

}
