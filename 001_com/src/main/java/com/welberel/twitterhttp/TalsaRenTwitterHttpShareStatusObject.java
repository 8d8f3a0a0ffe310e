/*
 * Shows a full-screen dialog whose WebView loads the given authorization page and checks each page
 * start for the OAuth callback URL. When the callback arrives with a token and verifier, the inner
 * client signs an access-token GET with HMAC-SHA1 and sends it through
 * TalsaRen.asyncRequestWithoutTicket. It then parses the form-encoded reply and hands the access
 * token, its secret and the share text to TalsaRenTwitterHttpRequest.updateStatus. Load errors,
 * request failures and a refused authorization close the dialog and report through the
 * constructor's listener, with -1 for errors and 1 for refusal. The WebView stays hidden behind a
 * progress spinner until a page finishes.
 */
package com.welberel.twitterhttp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
public class TalsaRenTwitterHttpShareStatusObject extends Dialog{
	private static final String TAG = "TalsaRenTwitterHttpShareStatusObject";
	/**
	 * Created in setUpWebView during onCreate; the client callbacks use it afterwards.
	 */
	private WebView mWebView;
	private FrameLayout mContent;
	/**
	 * Shared layout params that make the WebView fill its container.
	 */
	static final FrameLayout.LayoutParams FILL =
	        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	                                     ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * Built lazily on the first page start and reused for every later page.
	 */
	private ProgressDialog mSpinner;
	
	/**
	 * Authorization page loaded first; shareText is posted only after an access token has been
	 * obtained.
	 */
	private String url;
	private String shareText;
	private Activity mContext;
	private TalsaRen.ITwitterShareListener iTwitterShareListener;
	
	
	public TalsaRenTwitterHttpShareStatusObject(Activity context, String url, String shareText, TalsaRen.ITwitterShareListener twitterShareListener) {
        // The full-screen light theme without a title bar lets the web page take the whole screen.
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        mContext = context;
        this.url = url;
        this.shareText = shareText;
        iTwitterShareListener = twitterShareListener;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Root container; setUpWebView adds to it, so it must exist before that call.
		mContent = new FrameLayout(getContext());
		
		setUpWebView();
		
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = " + ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
	}
	
	private void setUpWebView() {
		Context myApp = getContext();
		LinearLayout webViewContainer = new LinearLayout(myApp);
        mWebView = new WebView(myApp);
        mWebView.loadUrl(url);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TYWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(FILL);
        // Kept invisible until onPageFinished shows it, so the user sees the spinner rather than a
        // half-drawn page.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.requestFocus();
        
        webViewContainer.addView(mWebView);
        
        mContent.addView(webViewContainer);
	}
	
	@Override
	public void onBackPressed(){
		// Back asks for confirmation instead of closing; the positive button closes and reports,
		// the negative one leaves the dialog open.
		AlertDialog.Builder build = new AlertDialog.Builder(getContext());
		build.setTitle(TalsaRen.NOTICE_LANAGE_9);
		build.setPositiveButton(TalsaRen.NOTICE_LANAGE_10, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
				// Confirming reports code 1 through TalsaRen's static listener, not the listener
				// passed to the constructor.
				TalsaRen.iTwitterShareListener.onComplete(1, "cmd_OnBackPressed");
			}

			
		});
		build.setNegativeButton(TalsaRen.NOTICE_LANAGE_11, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		build.create().show();
	}
	
	private class TYWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Returning false lets the WebView follow every link itself, so redirects, including
        	// the callback, pass through onPageStarted.
        	return false;
        }
        
        @Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error closes the whole dialog and reports -1.
			dismiss();
			iTwitterShareListener.onComplete(-1, "Network error.");
		}
        
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.i(TAG, "onPageStarted:" + url + "开始加载界面。。。。。");
			if(mSpinner == null) {
				mSpinner = new ProgressDialog(getContext());
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			mSpinner.show();
			// Only the redirect to the callback URL is handled here; any other page simply loads.
			// Loading is stopped so the callback page itself is not shown.
			if(url.startsWith(TalsaRenTwitterHttpRequest.oauthCallback)){
				view.cancelLongPress();
				view.stopLoading();	
				Uri uri = Uri.parse(url);
				String oauthToken = uri.getQueryParameter("oauth_token");
				String oauthVerifier = uri.getQueryParameter("oauth_verifier");	
				Log.i(TAG, "oauthVerifier:" + oauthVerifier);
				// A missing token or verifier counts as the user refusing: the spinner and dialog
				// close and code 1 is reported rather than an error.
				if (oauthToken == null || oauthVerifier == null) { // 用户拒绝授权
					mSpinner.dismiss();
					dismiss();
					iTwitterShareListener.onComplete(1, "authorization denied");
					return;
				}
				
				// Each exchange gets a fresh 32-character nonce and a timestamp in whole seconds,
				// e.g. 12345678 ms becomes "12345".
				String oauthNonce = TalsaRenUtil.RandomString(32);
				String oauthTimestamp = String.valueOf(System.currentTimeMillis()/1000);
				// Keys are listed in alphabetical order, as the OAuth 1.0 signature base string
				// requires, and each key and value is percent-encoded before joining.
				String baseParams = 
						URLEncoder.encode("oauth_consumer_key") + "=" + URLEncoder.encode(TalsaRenTwitterHttpRequest.oauthConsumerKey) + "&" +
						URLEncoder.encode("oauth_nonce") + "=" + URLEncoder.encode(oauthNonce) + "&" +						
						URLEncoder.encode("oauth_signature_method") + "=" + URLEncoder.encode(TalsaRenTwitterHttpRequest.oauthSignatureMethod) + "&" +
						URLEncoder.encode("oauth_timestamp") + "=" + URLEncoder.encode(oauthTimestamp) + "&" +
						URLEncoder.encode("oauth_token") + "=" + URLEncoder.encode(oauthToken) + "&" +
						URLEncoder.encode("oauth_verifier") + "=" + URLEncoder.encode(oauthVerifier) + "&" +
						URLEncoder.encode("oauth_version") + "=" + URLEncoder.encode(TalsaRenTwitterHttpRequest.oauthVersion);
				// Method, URL and parameter string are each encoded again and joined by '&', so
				// the '&' and '=' inside baseParams appear as %26 and %3D.
				String baseString = URLEncoder.encode("GET") + "&" + URLEncoder.encode(TalsaRenTwitterHttpRequest.twitterAccessTokenUrl) + "&" + URLEncoder.encode(baseParams);
				Log.i(TAG, "twitter access_token baseString = " + baseString);
				// The signing key joins the consumer secret and the request-token secret with '&'.
				String signKey = TalsaRenTwitterHttpRequest.oauthConsumerSecret + "&" + TalsaRenTwitterHttpRequest.oauthSecretForRequestToken;
				String sign = "";
				try {
					sign = TalsaRenHMACSHA1.computeHmac(baseString, signKey);
					Log.i(TAG, "authorize sign="+sign);
					
					// Carries the same values that were signed, plus oauth_signature; order in the
					// Bundle is not part of the signature.
					Bundle parameters = new Bundle();
					parameters.putString("oauth_consumer_key", TalsaRenTwitterHttpRequest.oauthConsumerKey);
					parameters.putString("oauth_nonce", oauthNonce);
					parameters.putString("oauth_signature_method", TalsaRenTwitterHttpRequest.oauthSignatureMethod);
					parameters.putString("oauth_timestamp", oauthTimestamp);
					parameters.putString("oauth_token", oauthToken);
					parameters.putString("oauth_version", TalsaRenTwitterHttpRequest.oauthVersion);
					parameters.putString("oauth_signature", sign);
					parameters.putString("oauth_verifier", oauthVerifier);
					TalsaRen.asyncRequestWithoutTicket(TalsaRenTwitterHttpRequest.twitterAccessTokenUrl, parameters, "GET", new TalsaRen.IRequestWithoutTicketListener() {
						@Override
						public void onMalformedURLException(MalformedURLException ex) {
							ex.printStackTrace();
							mSpinner.dismiss();
							dismiss();
							iTwitterShareListener.onComplete(-1, ex.getMessage());
						}
						
						@Override
						public void onIOException(IOException ex) {
							ex.printStackTrace();
							mSpinner.dismiss();
							dismiss();
							iTwitterShareListener.onComplete(-1, ex.getMessage());
						}
						
						@Override
						public void onFileNotFoundException(FileNotFoundException ex) {
							ex.printStackTrace();
							mSpinner.dismiss();
							dismiss();
							iTwitterShareListener.onComplete(-1, ex.getMessage());
						}
						
						@Override
						public void onComplete(String response) {
							// Only the dialog is closed here; the final outcome is reported by
							// updateStatus through the same listener.
							dismiss();
							// Turns the form reply into JSON text, e.g. oauth_token=a&user_id=7
							// becomes {"oauth_token":a,"user_id":7}, with values left unquoted.
							String strResponse = "{\"" + response + "}";
							String strResult = strResponse.replaceAll("=", "\":").replaceAll("&", ",\"");
							
							try {
								JSONObject jsonObject = new JSONObject(strResult);
								String accessToken = jsonObject.getString("oauth_token");
								String userId = jsonObject.getString("user_id");
								String accessTokenSecret = jsonObject.getString("oauth_token_secret");
								Log.i(TAG, "accessTokenUrl oauthUserId:" + userId);
								
								TalsaRenTwitterHttpRequest.updateStatus(accessToken, accessTokenSecret, shareText, iTwitterShareListener);
							} catch (JSONException e) {
								e.printStackTrace();
								// A reply lacking any of the three keys lands here and reports -1.
								iTwitterShareListener.onComplete(-1, e.getMessage());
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
        	Log.i(TAG, "onPageFinished:" + url + "加载界面结束。。。。。" );
        	super.onPageFinished(view, url);
			// Relies on onPageStarted having created mSpinner for this page.
			mSpinner.dismiss();
			// Clears the background and reveals the WebView hidden in setUpWebView.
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
}
