package com.torveza.sdk.async;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Runs one upload, doInBackground(), off the main thread; the result is never null.
 */
public abstract class AppPromoteAsyncTask extends AsyncTask<Void, Void, Boolean> {
	protected final Context mContext;

	protected AppPromoteAsyncTask(Context context) {
		mContext = context;
	}

	protected abstract boolean doInBackground() throws IOException;

	@Override
	protected final Boolean doInBackground(Void... params) {
		try {
			return doInBackground();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
