/*
 * Builds Twitter API requests signed with OAuth 1.0 HMAC-SHA1, using consumer settings held in
 * static fields. twitterRequestForToken shows a shared progress dialog, then signs and sends a
 * request_token call. It parses the form-encoded reply, stores the token secret in
 * oauthSecretForRequestToken and calls twitterAuthorizeRequest, which posts a signed authorize URL
 * to TalsaRen.twitterHandler. updateStatus and updateStatusWithMedia take an access token and
 * secret the caller already has, sign a POST, put the signature in an Authorization header and
 * hand the upload to helper classes. Every signature uses the key consumerSecret&tokenSecret; the
 * first step has no token, so its token secret is empty.
 */
package com.welberel.twitterhttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenTwitterHttpRequest {
	public static final String TAG = "TalsaRenTwitterHttpRequest";

	public static String twitterRequestForTokenUrl = "https://api.twitter.com/oauth/request_token";
	public static String twitterAuthorizeUrl = "https://api.twitter.com/oauth/authorize";
	public static String twitterAccessTokenUrl = "https://api.twitter.com/oauth/access_token";
	public static String twitterUpdateUrl = "https://api.twitter.com/1.1/statuses/update.json";
	public static String twitterUpdateWithMediaUrl = "https://api.twitter.com/1.1/statuses/update_with_media.json";

	/**
	 * These values travel as the flag through the token flow and end up as the Message what code
	 * sent to twitterHandler. On failure, only TWITTERAUTHORIZE routes to the login listener; any
	 * other value reports to the share listener.
	 */
	public static final int TWITTERAUTHORIZE = 1;
	public static final int TWITTERSHAREPIC = 2;
	public static final int TWITTERSHARESTATUS = 3;

	/**
	 * These are read once when the class loads. twitterRequestForToken refreshes them, while the
	 * update methods use whatever was last assigned.
	 */
	public static String oauthConsumerKey = TalsaRenAdstrack.oauthConsumerKey_twitter;
	public static String oauthConsumerSecret = TalsaRenAdstrack.oauthConsumerSecret_twitter;
	public static String oauthCallback = TalsaRenAdstrack.oauthCallback_twitter;
	public static String oauthSignatureMethod = "HMAC-SHA1";
	public static String oauthVersion = "1.0";

	/**
	 * Set when a request_token reply parses; this class only writes it.
	 */
	public static String oauthSecretForRequestToken = "";

	/**
	 * One dialog is shared by every call. dismissProgress nulls it, so the next token request
	 * builds a fresh one with its own context.
	 */
	private static ProgressDialog mSpinner;

	public static void twitterRequestForToken(final Context context,
			final int flag) {
		// the config may arrive (server or DB) after this class is loaded: take its current keys
		oauthConsumerKey = TalsaRenAdstrack.oauthConsumerKey_twitter;
		oauthConsumerSecret = TalsaRenAdstrack.oauthConsumerSecret_twitter;
		oauthCallback = TalsaRenAdstrack.oauthCallback_twitter;

		// Created only when absent, so a call made while the dialog still exists reuses the one
		// built with the earlier context.
		if (mSpinner == null) {
			mSpinner = new ProgressDialog(context);
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mSpinner.setMessage("Loading...");
            mSpinner.setCancelable(false);
		}
		mSpinner.show();
		String oauthNonce = TalsaRenUtil.RandomString(32);
		// Integer division drops the milliseconds, so 12345678 ms becomes "12345" seconds.
		String oauthTimestamp = String.valueOf(System.currentTimeMillis() / 1000);

		// Keys are joined in alphabetical order, as the signature base string requires. Inserting
		// a new oauth_ field out of order changes the signature and no longer matches what the
		// server computes.
		String baseParams =
				URLEncoder.encode("oauth_consumer_key") + "="
				+ URLEncoder.encode(oauthConsumerKey) + "&"
				+ URLEncoder.encode("oauth_nonce") + "="
				+ URLEncoder.encode(oauthNonce) + "&"
				+ URLEncoder.encode("oauth_signature_method") + "="
				+ URLEncoder.encode(oauthSignatureMethod) + "&"
				+ URLEncoder.encode("oauth_timestamp") + "="
				+ URLEncoder.encode(oauthTimestamp) + "&"
				+ URLEncoder.encode("oauth_version") + "="
				+ URLEncoder.encode(oauthVersion);

		// The base string is METHOD&URL&params with each part encoded, so the parameters end up
		// encoded twice: '=' inside baseParams becomes %3D.
		String baseString =
				URLEncoder.encode("GET") + "&"
				+ URLEncoder.encode(twitterRequestForTokenUrl) + "&"
				+ URLEncoder.encode(baseParams);
		Log.i(TAG, "twitter request_token baseString = " + baseString);

		// There is no token yet, so the key is the consumer secret followed by a lone '&'.
		String signKey = oauthConsumerSecret + "&";
		String sign = "";
		try {
			sign = TalsaRenHMACSHA1.computeHmac(baseString, signKey);
			Log.i(TAG, "twitter request_token sign = " + sign);

			// These values must match the signed ones one for one, or the signature no longer fits
			// the request.
			Bundle parameters = new Bundle();
			parameters.putString("oauth_consumer_key", oauthConsumerKey);
			parameters.putString("oauth_nonce", oauthNonce);
			parameters.putString("oauth_signature", sign);
			parameters.putString("oauth_signature_method", oauthSignatureMethod);
			parameters.putString("oauth_timestamp", oauthTimestamp);
			parameters.putString("oauth_version", oauthVersion);

			TalsaRen.asyncRequestWithoutTicket(twitterRequestForTokenUrl,
					parameters, "GET", new TalsaRen.IRequestWithoutTicketListener() {

						@Override
						public void onMalformedURLException(
								MalformedURLException ex) {
							// Each failure path closes the dialog and reports its own negative
							// code: -4 here, -2 for I/O, -3 for file not found and -1 for an
							// unparsable reply.
							dismissProgress();
							ex.printStackTrace();
							requestForTokenFailed(flag, -4, ex.getMessage());
						}

						@Override
						public void onIOException(IOException ex) {
							dismissProgress();
							ex.printStackTrace();
							requestForTokenFailed(flag, -2, ex.getMessage());
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException ex) {
							dismissProgress();
							ex.printStackTrace();
							requestForTokenFailed(flag, -3, ex.getMessage());
						}

						@Override
						public void onComplete(String response) {
							dismissProgress();
							// turn the form-encoded reply (a=b&c=d) into JSON-like text for parsing
							String strResponse = "{\"" + response + "}";
							// For example, oauth_token=abc&oauth_token_secret=def becomes
							// {"oauth_token":abc,"oauth_token_secret":def}. The values stay
							// unquoted, and org.json reads such unquoted literals as strings, or
							// as booleans for true/false.
							String strResult = strResponse.replaceAll("=",
									"\":").replaceAll("&", ",\"");
							Log.i(TAG, "twitterRequestForTokenUrl strResult="
									+ strResult);

							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(strResult);
								String oauthToken = jsonObject
										.getString("oauth_token");
								String oauthTokenSecret = jsonObject
										.getString("oauth_token_secret");
								oauthSecretForRequestToken = oauthTokenSecret;
								// The dialog is already closed at this point. The authorize step
								// only builds and signs a URL and makes no network call of its
								// own.
								twitterAuthorizeRequest(oauthToken,
										oauthTokenSecret, flag);

							} catch (JSONException e1) {
								dismissProgress();
								e1.printStackTrace();
								requestForTokenFailed(flag, -1, e1.getMessage());
							}
						}
					});
		} catch (Exception e) {
			// Exceptions raised while signing are printed and only close the dialog; no listener
			// is called.
			e.printStackTrace();
			dismissProgress();
		}
	}

	/**
	 * Tells the caller that no authorize page will come: the login listener gets code, a share
	 * listener -1, as their later steps report failures.
	 */
	private static void requestForTokenFailed(int flag, int code, String message) {
		if (flag == TWITTERAUTHORIZE) {
			TalsaRen.iTwitterLoginListener.onComplete(code, message, null, null);
		} else {
			TalsaRen.iTwitterShareListener.onComplete(-1, message);
		}
	}

	/**
	 * Signs the authorize URL with the request token and passes it to TalsaRen.twitterHandler.
	 * Signing errors are only printed, and no message is sent.
	 */
	private static void twitterAuthorizeRequest(String oauthToken,
			String oauthTokenSecret, int flag) {
		try {
			String oauthNonce = TalsaRenUtil.RandomString(32);
			String oauthTimestamp = String.valueOf(System
					.currentTimeMillis() / 1000);

			// Uses the same sorted layout as the request_token string, with oauth_token placed
			// between oauth_timestamp and oauth_version to keep alphabetical order.
			String baseParamsAuthorize =
					URLEncoder.encode("oauth_consumer_key") + "="
					+ URLEncoder.encode(oauthConsumerKey) + "&"
					+ URLEncoder.encode("oauth_nonce") + "="
					+ URLEncoder.encode(oauthNonce) + "&"
					+ URLEncoder.encode("oauth_signature_method") + "="
					+ URLEncoder.encode(oauthSignatureMethod) + "&"
					+ URLEncoder.encode("oauth_timestamp") + "="
					+ URLEncoder.encode(oauthTimestamp) + "&"
					+ URLEncoder.encode("oauth_token") + "="
					+ URLEncoder.encode(oauthToken) + "&"
					+ URLEncoder.encode("oauth_version") + "="
					+ URLEncoder.encode(oauthVersion);

			String baseString =
					URLEncoder.encode("GET") + "&"
					+ URLEncoder.encode(twitterAuthorizeUrl) + "&"
					+ URLEncoder.encode(baseParamsAuthorize);

			// Now signed with the request token secret taken from the previous reply.
			String signKey =
					oauthConsumerSecret + "&" + oauthTokenSecret;
			Log.i(TAG, "authorize baseparamsAuthorize:"
					+ baseParamsAuthorize);

			String sign = TalsaRenHMACSHA1.computeHmac(baseString, signKey);
			Log.i(TAG, "authorize sign=" + sign);

			Bundle parameters = new Bundle();
			parameters.putString("oauth_consumer_key", oauthConsumerKey);
			parameters.putString("oauth_nonce", oauthNonce);
			parameters.putString("oauth_signature_method", oauthSignatureMethod);
			parameters.putString("oauth_timestamp", oauthTimestamp);
			parameters.putString("oauth_token", oauthToken);
			parameters.putString("oauth_version", oauthVersion);
			parameters.putString("oauth_signature", sign);

			// The signed values go in the query string. msg.what carries the original flag, so the
			// receiver sees which flow started the request.
			String url = twitterAuthorizeUrl + "?"
					+ TalsaRenUtil.encodeUrl(parameters);
			Message msg = new Message();
			msg.what = flag;
			msg.obj = url;
			TalsaRen.twitterHandler.sendMessage(msg);

		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	public static void updateStatus(final String access_token,
			final String access_token_secret, final String shareText,
			final TalsaRen.ITwitterShareListener iTwitterShareListener) {
		String oauthNonce = TalsaRenUtil.RandomString(32);
		String oauthTimestamp = String.valueOf(System.currentTimeMillis() / 1000);

		// status joins the list last because "status" sorts after "oauth_version". Its value goes
		// through percentEncode rather than URLEncoder.
		String baseParamsAuthorize =
				URLEncoder.encode("oauth_consumer_key") + "="
				+ URLEncoder.encode(oauthConsumerKey) + "&"
				+ URLEncoder.encode("oauth_nonce") + "="
				+ URLEncoder.encode(oauthNonce) + "&"
				+ URLEncoder.encode("oauth_signature_method") + "="
				+ URLEncoder.encode(oauthSignatureMethod) + "&"
				+ URLEncoder.encode("oauth_timestamp") + "="
				+ URLEncoder.encode(oauthTimestamp) + "&"
				+ URLEncoder.encode("oauth_token") + "="
				+ URLEncoder.encode(access_token) + "&"
				+ URLEncoder.encode("oauth_version") + "="
				+ URLEncoder.encode(oauthVersion) + "&"
				+ URLEncoder.encode("status") + "="
				+ TalsaRenHMACSHA1.percentEncode(shareText);

		// Here the parameter string is encoded with percentEncode; the other base strings in this
		// class use URLEncoder.
		String baseString =
				URLEncoder.encode("POST") + "&"
				+ URLEncoder.encode(twitterUpdateUrl) + "&"
				+ TalsaRenHMACSHA1.percentEncode(baseParamsAuthorize);

		// Signed with the caller's access token secret, not the stored request token secret.
		String key = oauthConsumerSecret + "&" + access_token_secret;
		String oauth_signature = "";
		try {
			oauth_signature = TalsaRenHMACSHA1.computeHmac(baseString, key);

			Log.i(TAG, "statuses/update.json oauth_signature="
					+ oauth_signature);

			// The header repeats the signed oauth values, and only the signature and the token are
			// URL-encoded. The status text is not in the header; it goes to the helper as a
			// separate argument.
			String authorization_header_string =
					"OAuth oauth_consumer_key=\""
					+ oauthConsumerKey
					+ "\",oauth_signature_method=\"HMAC-SHA1\",oauth_timestamp=\""
					+ oauthTimestamp + "\",oauth_nonce=\"" + oauthNonce
					+ "\",oauth_version=\"1.0\",oauth_signature=\""
					+ URLEncoder.encode(oauth_signature)
					+ "\",oauth_token=\"" + URLEncoder.encode(access_token)
					+ "\"";
			Log.i(TAG, "status/update authorization_header_string = "
					+ authorization_header_string);

			TalsaRenTwitterUploadStatus.asyncRequestTwitterShare(
					twitterUpdateUrl, authorization_header_string, shareText,
					new TalsaRen.IRequestUploadListener() {

						@Override
						public void onComplete(int httpStatusCode,
								String response) {
							// The helper's status code and body are passed to the listener
							// unchanged.
							iTwitterShareListener.onComplete(httpStatusCode,
									response);
						}
					});
		} catch (GeneralSecurityException e1) {
			// Signing failures in updateStatus are only printed; the listener is not called.
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	public static void updateStatusWithMedia(final String access_token,
			final String access_token_secret, final String text, Bitmap bitmap, final TalsaRen.ITwitterShareListener iTwitterShareListener) {
		String oauthNonce = TalsaRenUtil.RandomString(32);
		String oauthTimestamp = String.valueOf(System.currentTimeMillis() / 1000);

		// Unlike updateStatus, the text is not part of the signed parameters. It reaches the
		// helper together with the bitmap, under the file name bitmap.png.
		String baseParamsAuthorize =
				URLEncoder.encode("oauth_consumer_key") + "="
				+ URLEncoder.encode(oauthConsumerKey) + "&"
				+ URLEncoder.encode("oauth_nonce") + "="
				+ URLEncoder.encode(oauthNonce) + "&"
				+ URLEncoder.encode("oauth_signature_method") + "="
				+ URLEncoder.encode(oauthSignatureMethod) + "&"
				+ URLEncoder.encode("oauth_timestamp") + "="
				+ URLEncoder.encode(oauthTimestamp) + "&"
				+ URLEncoder.encode("oauth_token") + "="
				+ URLEncoder.encode(access_token) + "&"
				+ URLEncoder.encode("oauth_version") + "="
				+ URLEncoder.encode(oauthVersion);

		String baseString =
				URLEncoder.encode("POST") + "&"
				+ URLEncoder.encode(twitterUpdateWithMediaUrl) + "&"
				+ URLEncoder.encode(baseParamsAuthorize);

		// The key has the same consumerSecret&accessSecret form as in updateStatus.
		String key = oauthConsumerSecret + "&" + access_token_secret;
		String oauth_signature = "";
		try {
			oauth_signature = TalsaRenHMACSHA1.computeHmac(baseString, key);

			Log.i(TAG, "statuses/update.json oauth_signature="
					+ oauth_signature);

			String authorization_header_string =
					"OAuth oauth_consumer_key=\""
					+ oauthConsumerKey
					+ "\",oauth_signature_method=\"HMAC-SHA1\",oauth_timestamp=\""
					+ oauthTimestamp + "\",oauth_nonce=\"" + oauthNonce
					+ "\",oauth_version=\"1.0\",oauth_signature=\""
					+ URLEncoder.encode(oauth_signature)
					+ "\",oauth_token=\"" + URLEncoder.encode(access_token)
					+ "\"";
			Log.i(TAG, "status/update authorization_header_string = "
					+ authorization_header_string);

			TalsaRenTwitterUploadBitmapFile
					.asyncRequestUpload(twitterUpdateWithMediaUrl,
							authorization_header_string, text, bitmap,
							"bitmap.png", new TalsaRen.IRequestUploadListener() {

								@Override
								public void onComplete(int code,
										String response) {
									iTwitterShareListener.onComplete(code, response);
									TalsaRenUtil.logd(TAG, "code ="
											+ code + ";" + "response = "
											+ response);
								}
							});
		} catch (GeneralSecurityException e1) {
			// In this method, signing failures do reach the listener, as code -1 with the
			// exception's message.
			iTwitterShareListener.onComplete(-1, e1.getMessage());
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			iTwitterShareListener.onComplete(-1, e1.getMessage());
			e1.printStackTrace();
		}

	}

	/**
	 * Does nothing when there is no dialog or it is not showing; a hidden dialog keeps its
	 * reference and is reused. Otherwise it dismisses the dialog and drops it, so the next
	 * twitterRequestForToken builds a new one.
	 */
	public static void dismissProgress() {
		if (mSpinner != null && mSpinner.isShowing()) {
			mSpinner.dismiss();
			mSpinner = null;
		}
	}
}
