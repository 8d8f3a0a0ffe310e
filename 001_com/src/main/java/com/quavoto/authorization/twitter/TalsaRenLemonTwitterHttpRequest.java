/*
 * Signs Twitter OAuth 1.0 requests with HMAC-SHA1, either to start a sign-in or share flow or to
 * post a status. twitterRequestForToken fetches a request token asynchronously and stores its
 * secret in oauthSecretForRequestToken. It then calls twitterAuthorizeRequest, which builds a
 * signed authorize URL and hands it to TalsaRen.lemonTwitterHandler, tagged with the caller's
 * flag. updateStatus and updateStatusWithMedia take an access token pair the caller already holds,
 * put the signature into an Authorization header, post through upload helpers and report the
 * response code and body to the share listener. Every request builds its own nonce and timestamp,
 * and the signing key is the consumer secret, "&", then the token secret if there is one.
 */
package com.quavoto.authorization.twitter;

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
import com.welberel.TalsaRenHttpConstant;
import com.welberel.twitterhttp.TalsaRenHMACSHA1;
import com.welberel.twitterhttp.TalsaRenTwitterUploadBitmapFile;
import com.welberel.twitterhttp.TalsaRenTwitterUploadStatus;
import com.unionconfig.TalsaRenUnionConfig;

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

/**
 * lemongame官方推特请求类
 *
 */
public class TalsaRenLemonTwitterHttpRequest {
	public static final String TAG = "TalsaRenTwitterHttpRequest";
	/**
	 * Values 1 to 3 are the flags passed to twitterRequestForToken and delivered as Message.what
	 * by twitterAuthorizeRequest; per the method docs, 1 is login, 2 is picture share and 3 is
	 * text share.
	 */
	public static final int TWITTERAUTHORIZE = 1;
	public static final int TWITTERSHAREPIC = 2;
	public static final int TWITTERSHARESTATUS = 3;
	/**
	 * Holds the request-token secret from the last successful token response and stays "" until
	 * the first one arrives; each later success overwrites it. Being public and static, it
	 * outlives the callback that sets it.
	 */
	public static String oauthSecretForRequestToken = "";
	/**
	 * One dialog is shared by all calls in the process; twitterRequestForToken shows it first and
	 * each of its outcomes dismisses it.
	 */
	private static ProgressDialog mSpinner;

	/**
	 * 第一步验证请求,获取request_token
	 *
	 * @param flag
	 *            flag=1=="登录"，flag=2=="分享图片",flag=3=="分享文字"
	 *
	 */
	public static void twitterRequestForToken(Context context, final int flag, final TalsaRen.ILemonLoginCenterListener lemonLoginListner) {
		// The dialog is built again when the context passed in is another screen than the one it
		// was built with, and reused otherwise. Every callback path below dismisses it.
		if (mSpinner==null || mSpinner.getOwnerActivity() != context) {
			mSpinner = new ProgressDialog(context);
			mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mSpinner.setMessage("Loading...");
		}
		mSpinner.show();
		// The same nonce and timestamp go into both the signed base string and the sent
		// parameters, which must match exactly, so each is computed once and reused. The timestamp
		// is in whole seconds: for example, 1234567890123 ms divided by 1000 gives "1234567890".
		String oauth_nonce = TalsaRenUtil.RandomString(32);
		String twitter_oauth_timestamp = String.valueOf(System
				.currentTimeMillis() / 1000L);
		// OAuth parameters are joined as name=value pairs in alphabetical order by name, which the
		// signature base string requires; a new parameter must go in at its sorted position.
		String baseParamsRequest = URLEncoder.encode("oauth_consumer_key") + "="
				+ URLEncoder.encode(TalsaRenAdstrack.oauthConsumerKey_twitter) + "&"
				+ URLEncoder.encode("oauth_nonce") + "="
				+ URLEncoder.encode(oauth_nonce) + "&"
				+ URLEncoder.encode("oauth_signature_method") + "="
				+ URLEncoder.encode(TalsaRenUnionConfig.oauthSignatureMethod) + "&"
				+ URLEncoder.encode("oauth_timestamp") + "="
				+ URLEncoder.encode(twitter_oauth_timestamp) + "&"
				+ URLEncoder.encode("oauth_version") + "="
				+ URLEncoder.encode(TalsaRenUnionConfig.oauthVersion);
		// The base string is the method, the encoded URL and the encoded parameter string joined
		// by "&", so the already-built parameter string is encoded a second time here.
		String baseStringRequest = URLEncoder.encode("GET") + "&"
				+ URLEncoder
				.encode(TalsaRenHttpConstant.twitterRequestForTokenUrl) + "&"
				+ URLEncoder.encode(baseParamsRequest);
		Log.i(TAG, "twitter request_token baseString = " + baseStringRequest);
		// No token secret exists yet at this step, so the key is the consumer secret followed by
		// an empty token part; for example, "cs" becomes "cs&".
		String keyRequest = TalsaRenAdstrack.oauthConsumerSecret_twitter + "&";
		String sign = "";
		try {
			sign = TalsaRenHMACSHA1.computeHmac(baseStringRequest,
					keyRequest);
			Log.i(TAG, "twitter request_token sign = " + sign);

			// These must be the very values signed above; the signature is added as a parameter
			// but was not part of the base string.
			Bundle parameters = new Bundle();
			parameters.putString("oauth_consumer_key",
					TalsaRenAdstrack.oauthConsumerKey_twitter);
			parameters.putString("oauth_nonce", oauth_nonce);
			parameters.putString("oauth_signature", sign);
			parameters.putString("oauth_signature_method",
					TalsaRenUnionConfig.oauthSignatureMethod);
			parameters.putString("oauth_timestamp", twitter_oauth_timestamp);
			parameters.putString("oauth_version",
					TalsaRenUnionConfig.oauthVersion);

			// The request runs asynchronously and this method returns once it is queued, leaving
			// the outcome to the listener below. Failures map to -4 for a malformed URL, -2 for
			// I/O, -3 for a file-not-found error and -1 for a reply that cannot be parsed.
			TalsaRen.asyncRequestWithoutTicket(
					TalsaRenHttpConstant.twitterRequestForTokenUrl,
					parameters, "GET", new TalsaRen.IRequestWithoutTicketListener() {

						@Override
						public void onMalformedURLException(
								MalformedURLException e) {
							mSpinner.dismiss();
							// Each failure path dismisses the dialog, sends what=4 to
							// TalsaRen.TalsaRenHandler and reports to the login listener with
							// "twitter" as the first argument.
							TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
							e.printStackTrace();
							lemonLoginListner.onComplete("twitter", -4, e.getMessage(), "");
						}

						@Override
						public void onIOException(IOException e) {
							mSpinner.dismiss();
							TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
							e.printStackTrace();
							lemonLoginListner.onComplete("twitter", -2, e.getMessage(), "");
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException e) {
							mSpinner.dismiss();
							TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
							e.printStackTrace();
							lemonLoginListner.onComplete("twitter", -3, e.getMessage(), "");
						}

						@Override
						public void onComplete(String response) {
							mSpinner.dismiss();
							// The form-encoded reply is rewritten as JSON text:
							// "oauth_token=a&oauth_token_secret=b" becomes
							// {"oauth_token":a,"oauth_token_secret":b}, with the values left
							// unquoted. The rewrite assumes no value contains "=" or "&".
							String strResponse = "{\"" + response + "}";
							String strResult = strResponse.replaceAll("=",
									"\":").replaceAll("&", ",\"");
							Log.i(TAG, "twitterRequestForTokenUrl strResult="
									+ strResult);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(strResult);
								// getString throws JSONException when either key is absent, which
								// leads to the -1 branch below.
								String oauth_token = jsonObject
										.getString("oauth_token");
								String oauth_token_secret = jsonObject
										.getString("oauth_token_secret");
								// The secret is saved before moving on, and the flag is passed
								// through unchanged so the handler can tell login from sharing.
								oauthSecretForRequestToken = oauth_token_secret;
								// 第二部 验证
								twitterAuthorizeRequest(oauth_token,
										oauth_token_secret, flag);
							} catch (JSONException e) {
								Message exception_msg = new Message();
								exception_msg.what = 4;
								TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
								e.printStackTrace();
								lemonLoginListner.onComplete("twitter", -1, "Network error","");
							}
						}
					});
		} catch (Exception e) {
			// An exception here, such as one from computing the signature, only hides the dialog;
			// neither the handler nor the login listener is notified.
			e.printStackTrace();
			mSpinner.dismiss();
		}
	}

	/**
	 * 第二步验证 生成访问twittertoken
	 *
	 * @param flag
	 *            flag=1=="登录"，flag=2=="分享图片",flag=3=="分享文字"
	 */
	private static void twitterAuthorizeRequest(String oauth_token,
												String oauth_token_secret, int flag) {
		try {
			// Signs a second request with a fresh nonce and timestamp, now including oauth_token,
			// which sorts between oauth_timestamp and oauth_version. No network call happens here:
			// the signed URL is only built and passed on.
			String oauth_nonce = TalsaRenUtil.RandomString(32);
			String oauth_timestamp = String.valueOf(System
					.currentTimeMillis() / 1000L);
			String baseParamsAuthorize = URLEncoder.encode("oauth_consumer_key")
					+ "="
					+ URLEncoder.encode(TalsaRenAdstrack.oauthConsumerKey_twitter)
					+ "&"
					+ URLEncoder.encode("oauth_nonce")
					+ "="
					+ URLEncoder.encode(oauth_nonce)
					+ "&"
					+ URLEncoder.encode("oauth_signature_method")
					+ "="
					+ URLEncoder
					.encode(TalsaRenUnionConfig.oauthSignatureMethod)
					+ "&"
					+ URLEncoder.encode("oauth_timestamp")
					+ "="
					+ URLEncoder.encode(oauth_timestamp)
					+ "&"
					+ URLEncoder.encode("oauth_token")
					+ "="
					+ URLEncoder.encode(oauth_token)
					+ "&"
					+ URLEncoder.encode("oauth_version")
					+ "="
					+ URLEncoder
					.encode(TalsaRenUnionConfig.oauthVersion);
			String baseStringAuthorize = URLEncoder.encode("GET") + "&"
					+ URLEncoder.encode(TalsaRenHttpConstant.twitterAuthorizeUrl)
					+ "&" + URLEncoder.encode(baseParamsAuthorize);
			// Unlike the first step, the key now ends with the request-token secret, so a
			// mismatched secret yields a signature the server rejects.
			String keyAuthorize = TalsaRenAdstrack.oauthConsumerSecret_twitter + "&"
					+ oauth_token_secret;
			Log.i(TAG, "authorize baseparamsAuthorize:"
					+ baseParamsAuthorize);
			String authorize_sign = "";
			authorize_sign = TalsaRenHMACSHA1.computeHmac(baseStringAuthorize,
					keyAuthorize);
			Log.i(TAG, "authorize sign=" + authorize_sign);
			Bundle parameters = new Bundle();
			parameters.putString("oauth_consumer_key",
					TalsaRenAdstrack.oauthConsumerKey_twitter);
			parameters.putString("oauth_nonce", oauth_nonce);
			parameters.putString("oauth_signature_method",
					TalsaRenUnionConfig.oauthSignatureMethod);
			parameters.putString("oauth_timestamp", oauth_timestamp);
			parameters.putString("oauth_token", oauth_token);
			parameters.putString("oauth_version",
					TalsaRenUnionConfig.oauthVersion);
			parameters.putString("oauth_signature", authorize_sign);
			// TalsaRenUtil.encodeUrl turns the bundle into the query string appended after "?".
			String url = TalsaRenHttpConstant.twitterAuthorizeUrl + "?"
					+ TalsaRenUtil.encodeUrl(parameters);
			// The URL travels in msg.obj and the caller's flag in msg.what, so the receiving
			// handler picks the next step by flag.
			Message msg = new Message();
			msg.what = flag;
			msg.obj = url;
			TalsaRen.lemonTwitterHandler.sendMessage(msg);

		} catch (InvalidKeyException e) {
			// On any of these exceptions nothing is sent to the handler, and the dialog was
			// already dismissed by the calling callback, so the flow just stops.
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享文字到twitter
	 *
	 * @param iTwitterShareListener
	 *            分享结果监听
	 */
	public static void updateStatus(String access_token,
									String access_token_secret, String shareText,
									final TalsaRen.ITwitterShareListener iTwitterShareListener) {
		// Posts a text status signed with the user's access token pair. The status parameter is
		// part of the signature because it is sent with the request, and it comes last since
		// "status" sorts after every "oauth_" name.
		String oauth_nonce = TalsaRenUtil.RandomString(32);
		String oauth_timestamp = String.valueOf(System
				.currentTimeMillis() / 1000L);
		String baseParamsAuthorize = URLEncoder.encode("oauth_consumer_key")
				+ "="
				+ URLEncoder.encode(TalsaRenAdstrack.oauthConsumerKey_twitter)
				+ "&"
				+ URLEncoder.encode("oauth_nonce")
				+ "="
				+ URLEncoder.encode(oauth_nonce)
				+ "&"
				+ URLEncoder.encode("oauth_signature_method")
				+ "="
				+ URLEncoder.encode(TalsaRenUnionConfig.oauthSignatureMethod)
				+ "&"
				+ URLEncoder.encode("oauth_timestamp")
				+ "="
				+ URLEncoder.encode(oauth_timestamp)
				+ "&"
				+ URLEncoder.encode("oauth_token")
				+ "="
				+ URLEncoder.encode(access_token)
				+ "&"
				+ URLEncoder.encode("oauth_version")
				+ "="
				+ URLEncoder
				.encode(TalsaRenUnionConfig.oauthVersion)
				+ "&"
				+ URLEncoder.encode("status")
				+ "="
				+ TalsaRenHMACSHA1.percentEncode(shareText);
		// Here the status text and the whole parameter string go through
		// TalsaRenHMACSHA1.percentEncode instead of URLEncoder, which turns spaces into "+". The
		// text is therefore encoded once on its own and again as part of the parameter string.
		String baseString = URLEncoder.encode("POST") + "&"
				+ URLEncoder.encode(TalsaRenHttpConstant.twitterUpdateUrl)
				+ "&" + TalsaRenHMACSHA1.percentEncode(baseParamsAuthorize);
		String key = TalsaRenAdstrack.oauthConsumerSecret_twitter + "&"
				+ access_token_secret;
		String oauth_signature = "";
		try {
			oauth_signature = TalsaRenHMACSHA1.computeHmac(baseString, key);
			Log.i(TAG, "statuses/update.json oauth_signature="
					+ oauth_signature);
			// The method and version written here must equal
			// TalsaRenUnionConfig.oauthSignatureMethod and oauthVersion used in the base string,
			// or the server computes a different signature.
			String authorization_header_string = "OAuth oauth_consumer_key=\""
					+ TalsaRenAdstrack.oauthConsumerKey_twitter + "\",oauth_signature_method=\"HMAC-SHA1\",oauth_timestamp=\""
					+ oauth_timestamp
					+ "\",oauth_nonce=\""
					+ oauth_nonce
					+ "\",oauth_version=\"1.0\",oauth_signature=\""
					+ URLEncoder.encode(oauth_signature)
					+ "\",oauth_token=\""
					+ URLEncoder.encode(access_token)
					+ "\"";
			Log.i(TAG,
					"status/update authorization_header_string = "
							+ authorization_header_string);

			// The header carries the OAuth parameters, while shareText is passed separately for
			// the helper to send.
			TalsaRenTwitterUploadStatus.asyncRequestTwitterShare(
					TalsaRenHttpConstant.twitterUpdateUrl,
					authorization_header_string, shareText, new TalsaRen.IRequestUploadListener() {

						@Override
						public void onComplete(int responseCode,
											   String responseResult) {
							// The listener is reached only through this callback; if signing
							// throws below, the exception is printed and the listener is not
							// called.
							iTwitterShareListener.onComplete(responseCode,
									responseResult);
						}
					});
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享图片到twitter
	 *
	 * @param iTwitterShareListener
	 *            分享结果监听
	 */
	public static void updateStatusWithMedia(String access_token,
											 String access_token_secret, String text, Bitmap bitmap,
											 final TalsaRen.ITwitterShareListener iTwitterShareListener) {
		// Posts text with an image to the media endpoint. Only the OAuth parameters are signed:
		// the text and image travel as the multipart body, which OAuth 1.0 leaves out of the base
		// string, so changing them does not change the signature.
		String oauth_nonce = TalsaRenUtil.RandomString(32);
		String oauth_timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
		String baseParamsAuthorize = URLEncoder.encode("oauth_consumer_key")
				+ "="
				+ URLEncoder.encode(TalsaRenAdstrack.oauthConsumerKey_twitter)
				+ "&"
				+ URLEncoder.encode("oauth_nonce")
				+ "="
				+ URLEncoder.encode(oauth_nonce)
				+ "&"
				+ URLEncoder.encode("oauth_signature_method")
				+ "="
				+ URLEncoder.encode(TalsaRenUnionConfig.oauthSignatureMethod)
				+ "&"
				+ URLEncoder.encode("oauth_timestamp")
				+ "="
				+ URLEncoder.encode(oauth_timestamp)
				+ "&"
				+ URLEncoder.encode("oauth_token")
				+ "="
				+ URLEncoder.encode(access_token)
				+ "&"
				+ URLEncoder.encode("oauth_version")
				+ "="
				+ URLEncoder
				.encode(TalsaRenUnionConfig.oauthVersion);
		String baseString = URLEncoder.encode("POST") + "&"
				+ URLEncoder.encode(TalsaRenHttpConstant.twitterUpdateWithMediaUrl)
				+ "&" + URLEncoder.encode(baseParamsAuthorize);
		String key = TalsaRenAdstrack.oauthConsumerSecret_twitter + "&"
				+ access_token_secret;
		String oauth_signature = "";
		try {
			oauth_signature = TalsaRenHMACSHA1.computeHmac(baseString, key);
			Log.i(TAG, "statuses/update.json oauth_signature="
					+ oauth_signature);
			// Uses the same header layout as updateStatus; the signature and token are URL-encoded
			// so that characters inside them cannot break the quoted values.
			String authorization_header_string = "OAuth oauth_consumer_key=\""
					+ TalsaRenAdstrack.oauthConsumerKey_twitter + "\",oauth_signature_method=\"HMAC-SHA1\",oauth_timestamp=\""
					+ oauth_timestamp
					+ "\",oauth_nonce=\""
					+ oauth_nonce
					+ "\",oauth_version=\"1.0\",oauth_signature=\""
					+ URLEncoder.encode(oauth_signature)
					+ "\",oauth_token=\""
					+ URLEncoder.encode(access_token)
					+ "\"";
			Log.i(TAG,
					"status/update authorization_header_string = "
							+ authorization_header_string);

			// The bitmap is uploaded under the file name "bitmap.png".
			TalsaRenTwitterUploadBitmapFile.asyncRequestUpload(
					TalsaRenHttpConstant.twitterUpdateWithMediaUrl,
					authorization_header_string, text, bitmap,
					"bitmap.png", new TalsaRen.IRequestUploadListener() {
						@Override
						public void onComplete(int responseCode, String responseResult) {
							iTwitterShareListener.onComplete(responseCode,responseResult);
							TalsaRenUtil.logd(TAG,
									"code =" + responseCode
											+ ";response = " + responseResult);
						}
					});
		} catch (GeneralSecurityException e) {
			// Unlike updateStatus, signing failures here are reported to the listener with code -1
			// and the exception message, so the caller hears back even when the upload never
			// starts.
			iTwitterShareListener.onComplete(-1,e.getMessage());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			iTwitterShareListener.onComplete(-1,e.getMessage());
			e.printStackTrace();
		}
	}
}
