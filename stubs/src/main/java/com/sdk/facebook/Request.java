package com.sdk.facebook;

import com.sdk.facebook.model.GraphUser;

import java.util.List;

/**
 * Stand-in for the Facebook Android SDK's Graph requests (the real service isn't available here):
 * "me" answers the session's user when the session holds that user's token (see Session), a
 * status update is accepted when the session is open and the message isn't empty. Answers arrive
 * on the main thread.
 */
public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final String message;
	private final Callback callback;

	private Request(Session session, String message, Callback callback) {
		this.session = session;
		this.message = message;
		this.callback = callback;
	}

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		Session.post(() -> {
			if (session != null && session.isOpened() && !("fb-token-" + session.user).equals(session.getAccessToken())) {
				callback.onCompleted(null, new Response(400, new FacebookRequestError("Invalid OAuth access token.")));
			} else if (session != null && session.isOpened()) {
				callback.onCompleted(new GraphUser(session.user), new Response(200, null));
			} else {
				callback.onCompleted(null, new Response(400, new FacebookRequestError("session is not open")));
			}
		});
	}

	public static Request newStatusUpdateRequest(Session session, String message, String placeId,
			List<String> tagIds, Callback callback) {
		return new Request(session, message, callback);
	}

	public void executeAsync() {
		Session.post(() -> {
			Response response;
			if (session == null || !session.isOpened()) {
				response = new Response(400, new FacebookRequestError("session is not open"));
			} else if (message == null || message.length() == 0) {
				response = new Response(400, new FacebookRequestError("message is empty"));
			} else {
				response = new Response(200, null);
			}
			if (callback != null) {
				callback.onCompleted(response);
			}
		});
	}
}
