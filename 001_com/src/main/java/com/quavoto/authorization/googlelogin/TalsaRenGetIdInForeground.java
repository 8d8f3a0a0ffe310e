/*
 * Supplies the OAuth token for the profile lookup in TalsaRenAbstractGetIdTask by calling
 * GoogleAuthUtil on the task's background thread. A recoverable failure is passed to the UI thread
 * and the method returns null. An unrecoverable GoogleAuthException is only logged and also
 * returns null, which stops the base task without calling the listener. IOException is not caught,
 * so it reaches doInBackground and yields the -2 result.
 */
package com.quavoto.authorization.googlelogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.io.IOException;

public class TalsaRenGetIdInForeground extends  TalsaRenAbstractGetIdTask{
	private static final String TAG = "TalsaRenGetIdInForeground";

	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	
	public TalsaRenGetIdInForeground(Context context, String email, String scope) {
		super(context, email, scope);
	}
	
	@Override
	protected String fetchToken() throws IOException {
		try {
			return GoogleAuthUtil.getToken(mcontext, mEmail, mScope);
		 } catch (final UserRecoverableAuthException userRecoverableException) {
			 	((Activity) mcontext).runOnUiThread(new Runnable() {
		              @Override
		              public void run() {
		        		  // This runs on the UI thread because fetchToken is called from
		        		  // doInBackground, and mcontext must be an Activity; results for request
		        		  // code 1002 arrive in that Activity's onActivityResult. The availability
		        		  // check comes first because that exception is itself a
		        		  // UserRecoverableAuthException.
		        		  if (userRecoverableException instanceof GooglePlayServicesAvailabilityException) {
		 					// GooglePlayServices.apk is either old, disabled, or not present, which is
		 					// recoverable, so we need to show the user some UI through the activity.
		 					int statusCode = ((GooglePlayServicesAvailabilityException) userRecoverableException)
		 							.getConnectionStatusCode();
		 					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
		 							((Activity) mcontext), REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
		 					dialog.show();
		 				} else if (userRecoverableException instanceof UserRecoverableAuthException) {
		 					Intent intent = userRecoverableException.getIntent();
		     				((Activity) mcontext).startActivityForResult(intent, 
		    							   REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
		               }
		              }
			 	});
		 	
		 	
		 } catch (GoogleAuthException fatalException) {
			 TalsaRenLogUtil.i(TAG,"Unrecoverable error " + fatalException.getMessage());
		 }
		return null;
	}

}
