package com.quavoto.authorization.googlelogin;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that fetches an OAuth token, reads the Google user-info profile, and then
 * registers the user. Subclasses supply fetchToken.
 */
public abstract class TalsaRenAbstractGetIdTask extends AsyncTask<Void, Void, Void>{
	private static final String TAG = "TalsaRenAbstractGetIdTask";
	protected String mScope;
	protected String mEmail;
	private String gp_token;
	private	String gp_uid;
	private String gp_uname;
	protected Context mcontext;

	TalsaRenAbstractGetIdTask(Context context, String email, String scope) {
		this.mcontext = context;
		this.mScope = scope;
		this.mEmail = email;
	}

	/**
	 * Executes the asynchronous job. This runs when you call execute()
	 * on the AsyncTask instance. 
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// IO and JSON failures end the task: the spinner goes and the login listener gets -2 or -5.
		try {
			fetchNameFromProfileServer();
		} catch (IOException ex) {
			TalsaRenLogUtil.i(TAG,ex.getMessage());
			TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
			TalsaRenGoogleLogin.mgooglePlusLoginListener.onComplete("googleplus", -2, ex.getMessage(), "");
		} catch (JSONException e) {
			TalsaRenLogUtil.i(TAG,e.getMessage());
			TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
			TalsaRenGoogleLogin.mgooglePlusLoginListener.onComplete("googleplus", -5, e.getMessage(), "");
		}
		return null;
	}
	/**
	 * Gets an authentication token. Returns null if no token could be obtained.
	 **/
	protected abstract String fetchToken() throws IOException;

	/**
	 * Contacts the user info server to get the profile of the user, extracts the id and name of the user from the
	 * profile and registers the user. In order to authenticate with the user info server the method first fetches
	 * an access token.
	 * @throws java.io.IOException if communication with user info server failed.
	 * @throws org.json.JSONException if the response from the server could not be parsed.
	 */
	private void fetchNameFromProfileServer() throws IOException, JSONException{

		gp_token = fetchToken();
		TalsaRenLogUtil.i(TAG, "gp_token:"+(gp_token != null ? "******" : null));
		if (gp_token == null) {
			// error has already been handled in fetchToken()
			return;
		}
		URL url = new URL(com.welberel.TalsaRenHttpConstant.requestForUserInfo + "?access_token="
				+ gp_token);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		int sc = con.getResponseCode();
		// Only a 200 response reaches registration. getString throws JSONException if "id" or
		// "name" is missing.
		if (sc == HttpURLConnection.HTTP_OK) {
			InputStream is = con.getInputStream();
			JSONObject profile = new JSONObject(readResponse(is));
			con.disconnect();
			TalsaRenLogUtil.i(TAG,"gpUserdata："+profile);
			gp_uid=profile.getString("id");
			gp_uname=profile.getString("name");

			TalsaRenGoogleLogin.googlePlusAutoRegister(gp_uid,gp_token,gp_uname);

			return;
		} else if (sc == HttpURLConnection.HTTP_UNAUTHORIZED) {
			// A 401 means the token was rejected. Clearing it from the GoogleAuthUtil cache makes
			// the next getToken return a fresh one. A clearToken failure is swallowed so the error
			// body is still logged.
			try {
				GoogleAuthUtil.clearToken(mcontext, gp_token);
			} catch (Exception e) {
				TalsaRenLogUtil.i(TAG,e.getMessage());
			}
			TalsaRenLogUtil.i(TAG,"Server auth error: " + readResponse(con.getErrorStream()));
			con.disconnect();
			TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
			TalsaRenGoogleLogin.mgooglePlusLoginListener.onComplete("googleplus", -1, "Server auth error", "");
			return;
		} else {
			TalsaRenLogUtil.i(TAG,"Server returned the following error code:" + sc);
			con.disconnect();
			TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
			TalsaRenGoogleLogin.mgooglePlusLoginListener.onComplete("googleplus", -1, "Server returned the following error code:" + sc, "");
			return;
		}
	}

	/**
	 * Reads the response from the input stream and returns it as a string.
	 */
	private static String readResponse(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[2048];
		int len = 0;
		// read returns -1 only at end of stream. For example, a 5000-byte body arrives as chunks
		// of 2048, 2048 and 904.
		while ((len = is.read(data, 0, data.length)) >= 0) {
			bos.write(data, 0, len);
		}
		// Decoding happens after the whole body is collected, so a UTF-8 character split across
		// two chunks still decodes correctly.
		is.close();
		return new String(bos.toByteArray(), "UTF-8");
	}

}
