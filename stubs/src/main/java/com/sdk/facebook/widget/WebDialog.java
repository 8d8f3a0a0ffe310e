package com.sdk.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sdk.facebook.FacebookException;
import com.sdk.facebook.FacebookOperationCanceledException;
import com.sdk.facebook.Session;

/**
 * Stand-in for the Facebook Android SDK's feed dialog (the real service isn't available here): a
 * plain Dialog that, once shown, posts the story at once and completes with a post id
 * "<user id>_<n>", or with an error when the session isn't open. Cancelled first, it completes
 * with FacebookOperationCanceledException.
 */
public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Session session;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.session = session;
		}

		public WebDialog build() {
			return new WebDialog(context, session);
		}
	}

	private static int posts;
	private final Session session;
	private OnCompleteListener listener;
	private boolean done;

	private WebDialog(Context context, Session session) {
		super(context);
		this.session = session;
		setOnCancelListener(d -> complete(null, new FacebookOperationCanceledException("cancelled")));
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (session == null || !session.isOpened()) {
				complete(null, new FacebookException("session is not open"));
				return;
			}
			Bundle values = new Bundle();
			values.putString("post_id", Session.userId + "_" + (++posts));
			complete(values, null);
		});
	}

	private void complete(Bundle values, FacebookException error) {
		if (done) {
			return;
		}
		done = true;
		dismiss();
		if (listener != null) {
			listener.onComplete(values, error);
		}
	}
}
