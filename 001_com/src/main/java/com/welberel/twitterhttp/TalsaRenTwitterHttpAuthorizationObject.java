/*
 * Shows a full-screen dialog holding a WebView that loads an OAuth 1.0 authorization page and
 * watches each page start for the callback URL. When the callback arrives, its token and verifier
 * are signed with HMAC-SHA1 and exchanged for an access token. The form-encoded reply is rewritten
 * into JSON, and its user id and access token go to twitterAutoRegister. That method posts them to
 * the game server, stores the account locally and fills TalsaRen's login fields. Results reach an
 * ITwitterLoginListener as codes: 1 for denial or backing out, -1 for load or parse errors, -2, -3
 * and -4 for request exceptions, and the server's own code after registration.
 */
package com.welberel.twitterhttp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权用对象
 */
@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenTwitterHttpAuthorizationObject extends Dialog {

	private static final String TAG = "TalsaRenTwitterHttpAuthorizationObject";

	/** Webview对象,做浏览器登陆用的 */
	private WebView mWebView;
	/** loading环的对象,提示页面 */
	private ProgressDialog mSpinner;
	/** webview使用的布局 */
	private FrameLayout mContent;
	/** 授权用的url地址 */
	private String url;

	/**
	 * Listener given to the constructor; the WebView flow and registration report through it.
	 */
	private TalsaRen.ITwitterLoginListener iTwitterLoginListener;
	/**
	 * Kept as the Activity so twitterAutoRegister can use it as context for the local IP lookup.
	 */
	private Activity mContext;

	/** webview使用的布局参数 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 *            Activity型 上下文
	 * @param url
	 *            string型 授权用的url地址
	 */
	public TalsaRenTwitterHttpAuthorizationObject(Activity ctx, String url,
			TalsaRen.ITwitterLoginListener twitterloginListener) {
		// Full-screen light theme without a title bar, so the login page covers the whole screen.
		super(ctx, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mContext = ctx;
		this.url = url;
		this.iTwitterLoginListener = twitterloginListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this has to come
		// before addContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(getContext());
		// Fills mContent with the WebView before mContent is attached to the window.
		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = "
				+ ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * 设置webview的对象
	 */
	private void setUpWebView() {
		// 取得ContextWrapper对象
		Context myApp = getContext();
		LinearLayout webViewContainer = new LinearLayout(myApp);
		mWebView = new WebView(myApp);
		mWebView.loadUrl(url);
		// 设置垂直滚动条
		mWebView.setVerticalScrollBarEnabled(false);
		// 设置水平滚动条
		mWebView.setHorizontalScrollBarEnabled(false);
		// 设置webview的客户端
		mWebView.setWebViewClient(new TYWebViewClient());
		// 设定使用JavaScript
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 各种参数
		mWebView.setLayoutParams(FILL);
		// Stays hidden until onPageFinished, so a half-loaded page is not shown under the spinner.
		mWebView.setVisibility(View.INVISIBLE);
		// Keeps the WebView from offering to store the password typed into the login form.
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON); // 打开插件功能
		mWebView.requestFocus(); // 获取焦点
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}

	/**
	 * Overrides the back key to ask for confirmation instead of closing the dialog at once.
	 */
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(TalsaRen.NOTICE_LANAGE_9);// 提示退出授权
		builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10, // 不授权
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismissProgress();
						dismiss();
						// Backing out is reported with code 1 through TalsaRen's static listener
						// rather than the field passed to the constructor.
						TalsaRen.iTwitterLoginListener.onComplete(
								1, "cmd_OnBackPressed",
								"", "");

					}

				});
		builder.setNegativeButton(TalsaRen.NOTICE_LANAGE_11, // 取消
				new DialogInterface.OnClickListener() {
					// Cancel does nothing, which leaves the authorization dialog open.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.create().show();

	}

	private class TYWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView follow every link and redirect itself, so the
			// callback redirect still reaches onPageStarted.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any page-load error closes the dialog and reports code -1.
			TalsaRenTwitterHttpAuthorizationObject.this.dismiss();
			iTwitterLoginListener.onComplete(-1, "Network error.", null, null);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.i(TAG, "onPageStarted:" + url + "开始加载界面。。。。。");
			// The spinner is built lazily, and dismissProgress sets it back to null, so a page
			// started after the last one finished gets a new spinner.
			if (mSpinner == null) {
				mSpinner = new ProgressDialog(getContext());
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			mSpinner.show();
			// A URL with the callback prefix marks the end of the user's part; loading stops so
			// the WebView never fetches the callback address itself.
			if (url.startsWith(TalsaRenTwitterHttpRequest.oauthCallback)) {
				view.cancelLongPress();
				view.stopLoading();
				Uri uri = Uri.parse(url);
				String oauthToken = uri.getQueryParameter("oauth_token");
				String oauthVerifier = uri.getQueryParameter("oauth_verifier");
				Log.i(TAG, "oauthVerifier:" + oauthVerifier);
				// A missing token or verifier is treated as the user refusing access and is
				// reported with code 1.
				if (oauthToken == null || oauthVerifier == null) { // 用户拒绝授权
					dismissProgress();
					dismiss();
					iTwitterLoginListener.onComplete(1, "authorization denied", "", "");
					return;
				}

				// Nonce of 32 random characters; the timestamp is whole seconds, for example
				// 1234567 ms gives "1234".
				String oauthNonce = TalsaRenUtil.RandomString(32);
				// 当前时间的一个总的毫秒数 / 1000
				String oauthTimestamp = String.valueOf(System
						.currentTimeMillis() / 1000);
				// Signature parameter string: each name and value is percent-encoded and the pairs
				// are joined in alphabetical name order, with oauth_signature itself left out, as
				// OAuth 1.0 requires.
				String orgin = URLEncoder.encode("oauth_consumer_key") + "="
						+ URLEncoder.encode(TalsaRenTwitterHttpRequest.oauthConsumerKey) + "&"
						+ URLEncoder.encode("oauth_nonce") + "="
						+ URLEncoder.encode(oauthNonce) + "&"
						+ URLEncoder.encode("oauth_signature_method") + "="
						+ URLEncoder.encode(TalsaRenTwitterHttpRequest.oauthSignatureMethod) + "&"
						+ URLEncoder.encode("oauth_timestamp") + "="
						+ URLEncoder.encode(oauthTimestamp) + "&"
						+ URLEncoder.encode("oauth_token") + "="
						+ URLEncoder.encode(oauthToken) + "&"
						+ URLEncoder.encode("oauth_verifier") + "="
						+ URLEncoder.encode(oauthVerifier) + "&"
						+ URLEncoder.encode("oauth_version") + "="
						+ URLEncoder.encode(TalsaRenTwitterHttpRequest.oauthVersion);

				// Base string is the method, the encoded access-token URL and the parameter string
				// joined by "&"; the parameter string is encoded again, so its "=" becomes %3D and
				// "&" becomes %26.
				String baseString = URLEncoder.encode("GET") + "&"
						+ URLEncoder.encode(TalsaRenTwitterHttpRequest.twitterAccessTokenUrl) + "&"
						+ URLEncoder.encode(orgin);

				Log.i(TAG, "twitter access_token baseString = " + baseString);
				// Signing key is the consumer secret and the request-token secret joined by "&".
				String oauthSigning = TalsaRenTwitterHttpRequest.oauthConsumerSecret + "&"
						+ TalsaRenTwitterHttpRequest.oauthSecretForRequestToken;

				try {
					String sign = TalsaRenHMACSHA1.computeHmac(baseString,
							oauthSigning);
					Log.i(TAG, "authorize sign=" + sign);

					// These values must match the ones signed above, or the signature the server
					// recomputes will differ.
					Bundle parameters = new Bundle();
					parameters.putString("oauth_consumer_key",
							TalsaRenTwitterHttpRequest.oauthConsumerKey);
					parameters.putString("oauth_nonce", oauthNonce);

					parameters.putString("oauth_signature_method",
							TalsaRenTwitterHttpRequest.oauthSignatureMethod);

					parameters.putString("oauth_timestamp", oauthTimestamp);
					parameters.putString("oauth_token", oauthToken);

					parameters.putString("oauth_version", TalsaRenTwitterHttpRequest.oauthVersion);
					parameters.putString("oauth_signature", sign);
					parameters.putString("oauth_verifier", oauthVerifier);

					// Request failures close the dialog and map to -4 (bad URL), -2 (I/O) and -3
					// (file not found).
					TalsaRen.asyncRequestWithoutTicket(TalsaRenTwitterHttpRequest.twitterAccessTokenUrl,
							parameters, "GET",
							new TalsaRen.IRequestWithoutTicketListener() {

								@Override
								public void onMalformedURLException(
										MalformedURLException ex) {
									dismissProgress();
									dismiss();
									iTwitterLoginListener.onComplete(-4,
											ex.getMessage(), null, null);
								}

								@Override
								public void onIOException(IOException ex) {
									dismissProgress();
									dismiss();
									iTwitterLoginListener.onComplete(-2,
											ex.getMessage(), null, null);
								}

								@Override
								public void onFileNotFoundException(
										FileNotFoundException ex) {
									dismissProgress();
									dismiss();
									iTwitterLoginListener.onComplete(-3,
											ex.getMessage(), null, null);
								}

								@Override
								public void onComplete(String response) {
									dismiss();
									// Turns the form reply into JSON text:
									// "oauth_token=abc&user_id=42" becomes
									// {"oauth_token":abc,"user_id":42}, with values left unquoted.
									String strResponse = "{\"" + response + "}";
									String strResult = strResponse
											.replaceAll("=", "\":").replaceAll(
													"&", ",\"");
									try {
										JSONObject jsonObject = new JSONObject(
												strResult);
										// getString returns the unquoted values as strings,
										// including the numeric user id.
										String accessToken = jsonObject
												.getString("oauth_token");
										String userId = jsonObject
												.getString("user_id");
										String accessTokenSecret = jsonObject
												.getString("oauth_token_secret");

										Log.i(TAG,
												"accessTokenUrl oauthUserId:"
														+ userId);
										// Only the user id and access token are passed on to
										// registration.
										twitterAutoRegister(mContext, userId,
												accessToken,
												iTwitterLoginListener);
									} catch (JSONException e) {
										e.printStackTrace();
										// A reply that cannot be parsed is reported as -1.
										iTwitterLoginListener.onComplete(-1,
												e.getMessage(), null, null);
									}
								}

							});

				} catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished:" + url + "加载界面结束。。。。。");
			super.onPageFinished(view, url);
			// Each finished page hides the spinner and reveals the WebView.
			dismissProgress();
			mContent.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}

	}

	/**
	 * 推钮同步登录方式---得到游戏相关信息。
	 */
	public static void twitterAutoRegister(
			final Context context, final String uid, final String access_token,
			final TalsaRen.ITwitterLoginListener twitterLoginListener) {
		// Request fields for the game server's registration endpoint; mob_id carries the Twitter
		// user id.
		Bundle parameters = new Bundle();
		parameters.putString("mob_id", uid);
		parameters.putString("access_token", access_token);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context)); // ip
		parameters.putString("expand_mark", "twitter");
		parameters.putString("udid2", TalsaRen.LMGooggleID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android2.0.0");
		parameters.putString("user_lang", TalsaRen.USER_LANG);
		// Sign is the MD5 of the user id, game code and key joined with no separators.
		parameters.putString("sign", TalsaRenUtil.md5(uid + TalsaRen.GAMECODE
				+ TalsaRenURLMessage.KEY));
		// Sent as POST; all four callbacks pass uid back, and exceptions map to -2, -3 and -4.
		TalsaRen.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, parameters,
				"POST", new TalsaRen.IRequestListener() {

					@Override
					public void onComplete(int ret, String msg, String data) {
						// Only a zero result stores the account and login data; the listener is
						// called with the server's code either way.
						if (ret == 0) {
							// Saved under the type "twitter", with the user id as account and the
							// access token as password.
							TalsaRen.db.insert_account_pwd("twitter", uid,
									access_token);

							Cursor query_account = TalsaRen.db
									.select_account_Cursor();
							// Walks the rows of the account table, reading the account column and
							// logging the user id.
							for (int i = 0; i < query_account.getCount(); i++) {
								if (query_account == null) {
									break;
								}
								// 移动到游标当前的下一行。
								while (query_account.moveToNext()) {
									//得到account
									int index = query_account
											.getColumnIndex("account");
									query_account.getString(index);
									Log.d(TAG, uid);
								}
							}
							// The cursor is closed here once the loop is done.
							query_account.close();
							try {
								// The server data must be JSON with user_id and sign; these and
								// the raw data become TalsaRen's login fields, and a parse failure
								// is only printed.
								JSONObject json_data = new JSONObject(data);
								String userid = json_data
										.getString("user_id");
								String token = json_data.getString("sign");
								TalsaRen.LOGIN_AUTH_USERID = userid;
								TalsaRen.LOGIN_AUTH_TOKEN = token;
								TalsaRen.LOGIN_AUTH_DATA = data;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						twitterLoginListener.onComplete(ret, msg, data,
								uid);
					}

					@Override
					public void onIOException(IOException ex) {
						twitterLoginListener.onComplete(-2,
								ex.getMessage(), null, uid);
					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException ex) {
						twitterLoginListener
								.onComplete(
										-3,
										ex.getMessage(), null, uid);
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException ex) {
						twitterLoginListener
								.onComplete(
										-4,
										ex.getMessage(), null, uid);
					}

				});
	}

	/**
	 * Does nothing unless the spinner is showing; clearing the field lets the next onPageStarted
	 * build a new one.
	 */
	private void dismissProgress() {
		if (mSpinner != null && mSpinner.isShowing()) {
			mSpinner.dismiss();
			mSpinner = null;
		}
	}

}
