/*
 * Shows a full-screen dialog whose WebView loads an OAuth authorization page, watches each page
 * load for the callback URL, and exchanges the returned token and verifier for an access token
 * through a signed GET. The inner WebViewClient drives the flow: onPageStarted catches the
 * callback, builds an HMAC-SHA1 signature and calls TalsaRen.asyncRequestWithoutTicket, and a
 * parsed reply goes to twitterAutoRegister, which registers the account with the game server and
 * writes it to the local account tables. Most outcomes dismiss the dialog, post message 4 to
 * TalsaRen.TalsaRenHandler and report a code to the login listener. The callback token, verifier
 * and screen name are held in static fields, so all instances share them.
 */
package com.quavoto.authorization.twitter;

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
import android.os.Message;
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
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.useragree.TalsaRenUserAgree;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgreeShow;
import com.welberel.TalsaRenHttpConstant;
import com.welberel.twitterhttp.TalsaRenHMACSHA1;
import com.unionconfig.TalsaRenUnionConfig;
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

@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenLemonTwitterHttpAuthorizationObject extends Dialog {
	private static final String TAG = "TalsaRenTwitterHttpAuthorizationObject";
	
	/**
	 * Shared by every instance to make the WebView fill its container; FILL_PARENT is the older
	 * name for MATCH_PARENT.
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	private String url;
	private FrameLayout mContent;
	private WebView mWebView;
	private ProgressDialog mSpinner;
	private Activity mContext;
	/**
	 * Static, set from screen_name in the access-token reply just before twitterAutoRegister runs,
	 * which reads it when storing the account; a later call without a fresh reply sees the last
	 * value.
	 */
	private static String nick_name;
	private TalsaRen.ILemonLoginCenterListener iTwitterLoginListener;
	/**
	 * Written by onPageStarted when the callback URL is seen; being static, the values outlive the
	 * dialog.
	 */
	static Uri uri;
	static String oauthToken;
	static String oauthVerifier;
	
	/**
	 * Only stores its arguments; the theme makes the dialog full screen, and nothing loads until
	 * onCreate.
	 */
	public TalsaRenLemonTwitterHttpAuthorizationObject(Activity context, String url,TalsaRen.ILemonLoginCenterListener twitterloginListener) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.mContext = context;
		this.url = url;
		iTwitterLoginListener = twitterloginListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is added, so this precedes
		// addContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(getContext());
		// Must run after mContent exists, because setUpWebView adds its container to mContent.
		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = " + ViewGroup.LayoutParams.FILL_PARENT);
		ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(mContent, viewParams);
	}
	private void setUpWebView() 
	{
		Context myApp = getContext();
		LinearLayout webViewContainer = new LinearLayout(myApp);
		mWebView = new WebView(myApp);
		// The page starts loading here; the view stays invisible until onPageFinished, so the user
		// sees the spinner instead of a half-drawn page.
		mWebView.loadUrl(url);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setLayoutParams(FILL);
		mWebView.setVisibility(View.INVISIBLE);
		// Stops the WebView offering to remember the password typed into the login form.
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}
	/**
	 * Turns WebView load events into login results; it reads the outer dialog's fields, so it only
	 * works while the dialog is alive.
	 */
	private class TYWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning false lets the WebView follow every redirect itself, so the callback
			// redirect also reaches onPageStarted.
			return false;
			
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the dialog and reports -1 with "Network error." to the
			// listener.
			TalsaRenLemonTwitterHttpAuthorizationObject.this.dismiss();
			Message pd_msg=new Message();
			pd_msg.what=4;
			TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
			iTwitterLoginListener.onComplete("twitter", -1,"Network error.", ""); 
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			Log.i(TAG, "onPageFinished:"+url+"加载界面结束。。。。。");
			super.onPageFinished(view, url);
			// Relies on onPageStarted having created mSpinner, since page start always precedes
			// page finish.
			mSpinner.dismiss(); 
			mContent.setBackgroundColor(Color.TRANSPARENT );
			mWebView.setVisibility(View.VISIBLE); 
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
			Log.i(TAG, "onPageStarted:"+url+"开始加载界面。。。。。");
			// The spinner is created once and reused; it is shown again on every page start.
			if(mSpinner==null){
				mSpinner = new ProgressDialog(getContext()); 
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			mSpinner.show();
			// Loading stops on the callback prefix so the callback page is never fetched; e.g.
			// callback?oauth_token=abc&oauth_verifier=xyz yields oauthToken "abc" and
			// oauthVerifier "xyz".
			if (url.startsWith(TalsaRenAdstrack.oauthCallback_twitter)) {
				view.cancelLongPress();
				view.stopLoading();
				uri = Uri.parse(url);
				
				
				if(uri != null) {
					oauthToken =  uri.getQueryParameter("oauth_token");
					oauthVerifier =  uri.getQueryParameter("oauth_verifier");
					Log.i(TAG, "oauthVerifier:"+oauthVerifier);


					// With both values absent the callback carries no grant, reported as code 1
					// "denied".
					if (oauthToken == null && oauthVerifier == null) {
						mSpinner.dismiss();
						Message pd_msg=new Message();
						pd_msg.what=4;
						TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
						dismiss();
						iTwitterLoginListener.onComplete("twitter", 1, "denied", "");
					} else {
						// The nonce is 32 random characters and the timestamp is whole seconds,
						// e.g. 1234567890123 ms / 1000 = 1234567890.
						String nonce = TalsaRenUtil.RandomString(32);
						String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
						// Parameters are joined in alphabetical name order, each name and value
						// encoded, as the signature base string requires.
						String baseParams = URLEncoder.encode("oauth_consumer_key") + "=" + 
								URLEncoder.encode(TalsaRenAdstrack.oauthConsumerKey_twitter) + 
								"&" + URLEncoder.encode("oauth_nonce") + "=" + 
								URLEncoder.encode(nonce) + 
								"&" + URLEncoder.encode("oauth_signature_method") + "=" + 
								URLEncoder.encode(TalsaRenUnionConfig.oauthSignatureMethod) + 
								"&" + URLEncoder.encode("oauth_timestamp") + "=" + 
								URLEncoder.encode(timestamp) + 
								"&" + URLEncoder.encode("oauth_token") + "=" + 
								URLEncoder.encode(oauthToken) + 
								"&" + URLEncoder.encode("oauth_verifier") + "=" + 
								URLEncoder.encode(oauthVerifier) + 
								"&" + URLEncoder.encode("oauth_version") + "=" + 
								URLEncoder.encode(TalsaRenUnionConfig.oauthVersion); 
						
						// Method, URL and parameter string are each encoded and joined with "&",
						// so the parameter string is encoded twice overall: an "=" inside it
						// becomes "%3D".
						String baseString = URLEncoder.encode("GET") + "&" + URLEncoder.encode(TalsaRenHttpConstant.twitterAccessTokenUrl) + "&" + URLEncoder.encode(baseParams);
						Log.i(TAG, "twitter access_token baseString = " + baseString);
						// The key is the consumer secret and the request-token secret joined by
						// "&"; that secret must have been set in TalsaRenLemonTwitterHttpRequest
						// before the callback arrives.
						String signKey = TalsaRenAdstrack.oauthConsumerSecret_twitter+ "&" + TalsaRenLemonTwitterHttpRequest.oauthSecretForRequestToken;
					    String sign = "";

						try {
							sign = TalsaRenHMACSHA1.computeHmac(baseString, signKey);
							Log.i(TAG, "authorize sign=" + sign);

							// The same values as the base string plus the signature; the Bundle's
							// order does not matter.
							Bundle parameters = new Bundle();
							parameters.putString("oauth_consumer_key", TalsaRenAdstrack.oauthConsumerKey_twitter);
							parameters.putString("oauth_nonce", nonce);
							parameters.putString("oauth_signature_method", TalsaRenUnionConfig.oauthSignatureMethod); 
							parameters.putString("oauth_timestamp", timestamp);
							parameters.putString("oauth_token", oauthToken);
							parameters.putString("oauth_version", TalsaRenUnionConfig.oauthVersion); 
							parameters.putString("oauth_signature", sign); 
							parameters.putString("oauth_verifier", oauthVerifier);
							TalsaRen.asyncRequestWithoutTicket(TalsaRenHttpConstant.twitterAccessTokenUrl, parameters, "GET",new TalsaRen.IRequestWithoutTicketListener(){
								

								@Override
								public void onComplete(String response)
								{
									// Both the dialog and the spinner close before the reply is
									// parsed, whatever its content.
									dismiss();
									mSpinner.dismiss();
									// The access token response is form-encoded; turn it into JSON text
									String strResponse = "{\"" + response + "}";
									// E.g. "oauth_token=a&user_id=5" becomes
									// {"oauth_token=a&user_id=5} and then
									// {"oauth_token":a,"user_id":5}, which the lenient org.json
									// parser reads with unquoted values; this holds only while
									// values contain no "=", "&", "," or quotes.
									String strResult = strResponse.replaceAll("=", "\":").replaceAll("&", ",\"");
									try
									{
										JSONObject jsonObject = new JSONObject(strResult);
										// This local shadows the static request token, so
										// registration receives the access token.
										String oauthToken = jsonObject.getString("oauth_token");
										String oauthUserId = jsonObject.getString("user_id");
										String oauthTokenSecret = jsonObject.getString("oauth_token_secret");
										nick_name = jsonObject.getString("screen_name");
										
										Log.i(TAG, "accessTokenUrl oauthUserId:" + oauthUserId);
										twitterAutoRegister(mContext, oauthUserId, oauthToken,iTwitterLoginListener); 
									}
									catch (JSONException e)
									{
										// A missing key or unparseable reply ends the login with
										// -1.
										Message pd_msg=new Message();
										pd_msg.what=4;
										TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
										dismiss(); 
										e.printStackTrace();
										iTwitterLoginListener.onComplete("twitter", -1, "Network error.", "");
									}
								}
								@Override
								public void onMalformedURLException(MalformedURLException ex) {
									dismiss();
									mSpinner.dismiss();
									TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
									// Transport failures map to fixed codes, -4 malformed URL, -2
									// I/O and -3 file not found, matching those used in
									// twitterAutoRegister.
									iTwitterLoginListener.onComplete("twitter", -4, ex.getMessage(), "");
								}
								@Override
								public void onIOException(IOException ex) {
									dismiss();
									mSpinner.dismiss();
									TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
									iTwitterLoginListener.onComplete("twitter", -2, ex.getMessage(), "");
								}
								@Override
								public void onFileNotFoundException(FileNotFoundException ex) {
									dismiss();
									mSpinner.dismiss();
									TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
									iTwitterLoginListener.onComplete("twitter", -3, ex.getMessage(), "");
								}
								
							});
							
						} catch (InvalidKeyException e) {
							// For these signing failures the dialog is only dismissed; neither the
							// handler nor the listener is told.
							dismiss(); 
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							dismiss();
							e.printStackTrace();
						} catch (IllegalStateException e) {
							dismiss();
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							dismiss();
							e.printStackTrace();
						}
				
					}
					
				} else { 
					mSpinner.dismiss();
					Message pd_msg=new Message();
					pd_msg.what=4;
					TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
					dismiss();
				}	
			}
				
			
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Certificate errors cancel the load rather than proceed.
			handler.cancel();
		}
		
	}
	
	/**
	 * POSTs the provider user id and access token with device and game identifiers to the
	 * registration URL; on code 0 it closes the active login UI, sets TalsaRen's login state and
	 * saves the account locally, then reports to the listener. Being static, it needs only a
	 * Context and listener.
	 */
	public static void twitterAutoRegister(Context context, String uid, String access_token, final TalsaRen.ILemonLoginCenterListener twitterLoginListener){
		
		
		
		Bundle parameters = new Bundle();
	
		parameters.putString("mob_id", uid);
		parameters.putString("access_token", access_token);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context)); 
		parameters.putString("expand_mark", "twitter");
		// The device id is preferred; the MAC address is the fallback when it is null.
		if (TalsaRenUtil.getLocalDeviceId(context)!=null) {
			parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context)); 
		}else{
			parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context)); 
		}
		parameters.putString("udid2", TalsaRen.LMGooggleID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
		parameters.putString("union_id", TalsaRen.UNION_ID);
		parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android2.0.0");
		parameters.putString("user_lang", TalsaRen.USER_LANG);
		// The id, game code and key are concatenated with no separator, e.g. uid "42" and game
		// code "g1" give md5("42g1" + KEY).
		parameters.putString("sign", TalsaRenUtil.md5(uid+TalsaRen.GAMECODE+TalsaRenURLMessage.KEY));
		TalsaRen.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, parameters,"POST", new TalsaRen.IRequestListener(){
			@Override
			public void onComplete(int code, String message, String data)
			{
				
				// Sent before the code is checked, so message 4 goes out on every server reply.
				Message pd_msg=new Message();
				pd_msg.what=4;
				TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
				 
				if (code==0) { 
					// The stored account count picks the UI to close: none gives message 1 with
					// the login-center popup, otherwise message 2 with the second dialog; the
					// cursor is closed right after counting.
					Cursor accounts = TalsaRen.db.select_lemonaccount();
					int accountCount = accounts.getCount();
					accounts.close();
					if (accountCount == 0) {
						TalsaRenLogUtil.i(TAG, "让popup消失");
						Message msg = new Message();
						msg.what = 1;
						msg.obj = TalsaRenLemonLoginCenter.popup;
						TalsaRen.TalsaRenHandler.sendMessage(msg);

					}

					else {
					TalsaRenLogUtil.i(TAG, "让dialog消失");
					Message msg = new Message();
					msg.what = 2;
					msg.obj = TalsaRenLemonLoginCenterTwice.dialog;
					TalsaRen.TalsaRenHandler.sendMessage(msg);

				}
					Message noticeMsg=new Message();
					noticeMsg.what=7;
					noticeMsg.obj=context;
					TalsaRen.TalsaRenHandler.sendMessage(noticeMsg);
					
					JSONObject json_data;
					try {
						// user_id and sign from the server become TalsaRen's global login
						// identity, together with the raw reply.
						json_data = new JSONObject(data);
						String userid = json_data.getString("user_id");
						String token = json_data.getString("sign");
						//设置Login_auth中的userid和token参数
						TalsaRen.LOGIN_AUTH_USERID=userid;
						TalsaRen.LOGIN_AUTH_TOKEN=token; 
						TalsaRen.LOGIN_AUTH_DATA = data;
						// The agreement notice appears only when this user has not agreed and
						// showing after login is enabled.
						boolean flag=TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(context, userid);
						 
						TalsaRenLogUtil.i(TAG,"当前用户的userId："+userid);
						TalsaRenLogUtil.i(TAG,"当前用户的UserAgree："+flag);
					    if (flag==false) {
					    	if (TalsaRenUserAgreeShow.useragree_showin_loginafter) {
					    	   TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(context, userid);
					    	}
					    }
					    
						// Per the code, a true isHaveLemonColumn inserts a row and a false one
						// updates it.
						if (TalsaRen.db.isHaveLemonColumn(userid)) {
							TalsaRen.db.insert_lemonaccount_pwd("twitter", nick_name,uid, access_token, userid); 
						} else {
							if (!TalsaRen.db.isHaveLemonColumn(userid)) {
								TalsaRen.db.updateLemonData("twitter", nick_name, uid, access_token,userid); 
							}
							
						}
						
						// The second account table gets an insert when empty and an update
						// otherwise.
						Cursor twice = TalsaRen.db.select_lemonaccountTwice();
						int twiceCount = twice.getCount();
						twice.close();
						 if (twiceCount == 0) { 
								TalsaRen.db.insert_lemonaccount_pwdTwice("twitter", nick_name, uid, access_token, userid); 
							} else {
								TalsaRen.db.updateLemonDataTwice("twitter", nick_name, uid, access_token, userid); 
							}
					} catch (Exception e) {
				 
					// Any failure while parsing or storing reports -1 and returns, so the server's
					// code is never passed on and adLogin is skipped.
					Message exception_msg=new Message();
					exception_msg.what=4;
					TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
					
						e.printStackTrace();
						twitterLoginListener.onComplete("twitter", -1, e.getMessage(), "");
						return;
					}
					    // Runs only after the login data were parsed and stored without error.
					    TalsaRenADSetting.adLogin(context);
				}


				// Also reached for nonzero codes, passing the server's code, message and data
				// through unchanged.
				twitterLoginListener.onComplete("twitter",code, message, data); 
			}
			@Override
			public void onIOException(IOException ex) {
				
		    	// Transport failures post message 4 and report -2, -3 or -4 as in the access-token
		    	// step.
		    	Message exception_msg=new Message();
				exception_msg.what=4;
				TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
				twitterLoginListener.onComplete("twitter", -2, ex.getMessage(), "");
			}
			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				Message exception_msg=new Message();
				exception_msg.what=4;
				TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
				twitterLoginListener.onComplete("twitter",-3, ex.getMessage(), "");
				
			}
			@Override
			public void onMalformedURLException(MalformedURLException ex) {
			Message exception_msg=new Message();
			exception_msg.what=4;
			TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
			twitterLoginListener.onComplete("twitter",-4, ex.getMessage(), "");
				
			}
		});
	}
	@Override
	public void onBackPressed() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(TalsaRen.NOTICE_LANAGE_9);
		builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TalsaRenLemonTwitterHttpAuthorizationObject.this.dismiss();
				// Reports code 1 "cmd_OnBackPressed" through the login center's static listener,
				// not the listener given to the constructor.
				TalsaRenLemonLoginCenter.ilemonLoginCenterListener.onComplete("twitter" , 1,"cmd_OnBackPressed", "");
				Message pd_msg=new Message();
				pd_msg.what=4;
				TalsaRen.TalsaRenHandler.sendMessage(pd_msg); 
			}
		});
		// Cancelling leaves the authorization page open unchanged.
		builder.setNegativeButton(TalsaRen.NOTICE_LANAGE_11,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.create().show();
		


	}
	
	
	

}
