/*
 * Sends a purchase's sku, package name and token as a POST to the verify URL without a login
 * ticket, and only logs the outcome. The reply and each of the three failure kinds are written to
 * the log under the sku, and nothing is returned to the caller.
 */
package com.iap.googleinapp.googleverify;

import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Asks the server to check a Google Play purchase that the game server refused.
 */
public class LemonGameGooglePurchaseVerify {
	private static final String TAG = "LemonGamePurchaseVerify";

	/**
	 * A static method that shares the class name, not a constructor; it returns before the request
	 * completes.
	 */
	public static void LemonGameGooglePurchaseVerify(String sku, String packageName, String token) {
		Bundle parameters = new Bundle();
		parameters.putString("sku", sku);
		parameters.putString("package_name", packageName);
		parameters.putString("token", token);
		// Runs on its own thread.
		TalsaRen.asyncRequestWithoutTicket(TalsaRenURLMessage.GOOGLE_VERIFY_URL, parameters, "POST", new TalsaRen.IRequestWithoutTicketListener() {
			@Override
			public void onComplete(String response) {
				Log.i(TAG, "verify " + sku + ": " + response);
			}

			@Override
			public void onIOException(IOException ex) {
				Log.e(TAG, "verify " + sku + ": " + ex);
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				Log.e(TAG, "verify " + sku + ": " + ex);
			}

			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				Log.e(TAG, "verify " + sku + ": " + ex);
			}
		});
	}
}
