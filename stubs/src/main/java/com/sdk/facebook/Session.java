package com.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook Android SDK's Session (the real service isn't available here): a
 * session opens at once as the user held in userId with the token userAccessToken, granting the
 * permissions asked for; state callbacks arrive on the main thread. Tests may set the three
 * statics; a null userAccessToken makes every login fail (CLOSED_LOGIN_FAILED). The Graph
 * stand-ins (SdkServer, and Request's "me") take a token "fb-token-" + id as that user's. A
 * request for more permissions is answered a moment later, as the user answers its dialog: with
 * userGrants false the user declines, the session keeps what it had and the request ends with
 * FacebookOperationCanceledException.
 */
public class Session {

	public static String userId = "1000001";
	public static String userAccessToken = "fb-token-" + userId;
	public static boolean userGrants = true;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;
		List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		/** The stand-in has no login UI to choose, so the behaviour changes nothing. */
		public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;
		StatusCallback callback;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this(activity, Arrays.asList(permissions));
		}

		public NewPermissionsRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session active;

	private SessionState state = SessionState.CREATED;
	private String token;
	String user;
	private final List<String> permissions = new ArrayList<String>();

	public Session(Context context) {
	}

	public static void openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (active == null || active.isClosed()) {
			active = new Session(activity);
		}
		active.open(callback, Collections.<String>emptyList());
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	public static boolean isPublishPermission(String permission) {
		return permission != null && permission.startsWith("publish");
	}

	public void openForPublish(OpenRequest request) {
		open(request.callback, request.permissions);
	}

	public void requestNewPublishPermissions(final NewPermissionsRequest request) {
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (isOpened() && userGrants) {
				permissions.addAll(request.permissions);
			}
			notify(request.callback, state, userGrants ? null : new FacebookOperationCanceledException("declined"));
		}, 100);
	}

	private void open(StatusCallback callback, List<String> asked) {
		if (!isOpened()) {
			if (userAccessToken == null) {
				state = SessionState.CLOSED_LOGIN_FAILED;
				notify(callback, state, new FacebookException("login failed"));
				return;
			}
			state = SessionState.OPENED;
			token = userAccessToken;
			user = userId;
		}
		permissions.addAll(asked);
		notify(callback, state, null);
	}

	private void notify(final StatusCallback callback, final SessionState now, final Exception e) {
		if (callback != null) {
			post(() -> callback.call(this, now, e));
		}
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public String getAccessToken() {
		return token;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		token = null;
		user = null;
		permissions.clear();
	}
}
