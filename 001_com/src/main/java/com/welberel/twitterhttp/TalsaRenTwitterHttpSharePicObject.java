/*
 * Shows a full-screen WebView dialog for Twitter OAuth 1.0a sign-in and then posts shareText
 * together with shareBitmap. Page starts go through TYWebViewClient. A URL with the
 * TalsaRenTwitterHttpRequest.oauthCallback prefix is stopped, and its oauth_token and
 * oauth_verifier are signed into an access-token GET. That request is sent via
 * TalsaRen.asyncRequestWithoutTicket. The reply becomes JSON, and its token pair goes to
 * TalsaRenTwitterHttpRequest.updateStatusWithMedia. Errors report -1 to the listener, while a
 * refusal or a confirmed back press reports 1.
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
import android.view.ViewGroup.LayoutParams;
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

/**
 * Twitter HTTP 图片分享对话框
 */
@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenTwitterHttpSharePicObject extends Dialog {
	/**TYWebView*/
	private WebView mWebView;
	/**
	 * ProgressDialog
	 * @see ProgressDialog
	 */
	private ProgressDialog mSpinner;
	/**Activity*/
	private Activity mContext;
	/**URL*/
	private String url;
	/**文字内容*/
	private String shareText;
	/**分享图片*/
	private Bitmap shareBitmap;
	/**
	 * Gets result codes from load errors, refusal and the token exchange; back-press cancellation
	 * instead goes to the static TalsaRen listener.
	 */
	private TalsaRen.ITwitterShareListener iTwitterShareListener;
	/**TAG*/
	private static final String TAG = "TalsaRenTwitterHttpSharePicObject";
	/**
	 * FrameLayout
	 * @see FrameLayout
	 */
	private FrameLayout mContent;
	/**
	 * android.widget.FrameLayout.LayoutParams
	 * @see LayoutParams
	 */
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param url 链接地址
	 * @param shareText 分享内容
	 * @param shareBitmap 分享图片
	 * @param twitterShareListener 分享监听器
	 */
	public TalsaRenTwitterHttpSharePicObject(Activity context, String url, String shareText, Bitmap shareBitmap, TalsaRen.ITwitterShareListener twitterShareListener) {
		// The fullscreen theme covers the activity. The constructor only keeps the text, bitmap,
		// URL and listener for the later callbacks; loading waits for onCreate.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		mContext = context;
		this.url = url;
		this.shareText = shareText;
		this.shareBitmap = shareBitmap;
		this.iTwitterShareListener = twitterShareListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is attached, hence before addContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(getContext());
		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = "+LayoutParams.FILL_PARENT);
		// Attaches mContent only after setUpWebView has put the WebView inside it.
		addContentView(mContent, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * 设置WebView
	 */
	private void setUpWebView() {
		Context myApp = this.getContext();
		LinearLayout webViewContainer = new LinearLayout(myApp);
		mWebView =  new WebView(myApp);
		
		/*
		 * 加载对应的URL
		 */
		mWebView.loadUrl(url);
		/*
		 * 不显示滚动条
		 */
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		/**
		 * 设置WebViewClient
		 * @see WebViewClient
		 */
		mWebView.setWebViewClient(new TYWebViewClient());
		/**
		 * 允许JS交互
		 */
		mWebView.getSettings().setJavaScriptEnabled(true);
		/**
		 * 设置mWebView的LayoutParams
		 * @see LayoutParams
		 */
		mWebView.setLayoutParams(FILL);
		// Hidden until the first onPageFinished, so only the spinner shows while the page loads.
		mWebView.setVisibility(View.INVISIBLE);
		//不保存密码
		mWebView.getSettings().setSavePassword(false);
		//启用插件
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		//获取焦点
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		// Nesting is mContent, then a LinearLayout, then the WebView; onPageFinished reaches back
		// to mContent and mWebView through the outer instance.
		mContent.addView(webViewContainer);
	}

	/**
	 * 返回键弹出确认关闭的对话框
	 */
	@Override
	public void onBackPressed() {
		// Back asks for confirmation first; only the positive choice dismisses the dialog and
		// reports.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle(TalsaRen.NOTICE_LANAGE_9);
		builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismiss();
				// Reports code 1 through the static TalsaRen.iTwitterShareListener, not the
				// listener given to the constructor.
				TalsaRen.iTwitterShareListener.onComplete(1, "cmd_OnBackPressed");
			}
		});
		// Choosing this button only closes the alert; the share dialog stays as it was.
		builder.setNegativeButton(TalsaRen.NOTICE_LANAGE_11, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * 继承WebViewClient
	 */
	private class TYWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// With false, the WebView handles every navigation itself, so redirects reach
			// onPageStarted, where the callback prefix is checked.
			return false;
		}
		
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error closes the whole dialog and reports -1.
            TalsaRenTwitterHttpSharePicObject.this.dismiss();
            iTwitterShareListener.onComplete(-1, "Network error.");
        }

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancels the load on a certificate error; nothing here closes the dialog or reports
			// to the listener.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			super.onPageStarted(view, url, favicon);
			Log.i(TAG, "onPageStarted:"+url+"开始加载界面。。。。。");
			// Lazily creates one spinner and reuses it on every later page start; onPageFinished
			// dismisses this same object.
			if(mSpinner == null){
				mSpinner = new ProgressDialog(getContext());
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			mSpinner.show();
			// The prefix comes from TalsaRenTwitterHttpRequest.oauthCallback; pages without it
			// load normally.
			if(url.startsWith(TalsaRenTwitterHttpRequest.oauthCallback)){
				view.cancelLongPress();
				// Halts the request to the callback address; the query values are taken from the
				// URL text itself.
				view.stopLoading();
				Uri uri = Uri.parse(url);
				String oauthToken = uri.getQueryParameter("oauth_token");
				String oauthVerifier = uri.getQueryParameter("oauth_verifier");
				Log.i(TAG, "oauthVerifier:"+oauthVerifier);
				// If either value is absent, the flow ends with code 1 and both spinner and dialog
				// close.
				if (oauthToken == null || oauthVerifier == null) { // 用户拒绝授权
					mSpinner.dismiss();
					TalsaRenTwitterHttpSharePicObject.this.dismiss();
					iTwitterShareListener.onComplete(1, "authorization denied");
					return;
				}
				String nonce = TalsaRenUtil.RandomString(32); 		// oauth_nonce
				// Unix seconds from integer division, e.g. 12345678 ms gives "12345".
				String timeStamp = String.valueOf(System.currentTimeMillis()/1000); // oauth_timestamp

				// Builds the OAuth parameter string with keys in alphabetical order and each key
				// and value URL-encoded; the signature is added only to the request Bundle, never
				// to this string.
				String authParams = "";
								
				authParams += URLEncoder.encode("oauth_consumer_key") +"="+ URLEncoder.encode(TalsaRenTwitterHttpRequest.oauthConsumerKey)+"&";

							
				authParams += URLEncoder.encode("oauth_nonce") +"="+ URLEncoder.encode(nonce)+"&";
				
				authParams += URLEncoder.encode("oauth_signature_method") +"="+ URLEncoder.encode(TalsaRenTwitterHttpRequest.oauthSignatureMethod)+"&";
				
				authParams += URLEncoder.encode("oauth_timestamp") +"="+ URLEncoder.encode(timeStamp) +"&";

				authParams += URLEncoder.encode("oauth_token") +"="+ URLEncoder.encode(oauthToken) +"&";				

				authParams += URLEncoder.encode("oauth_verifier") +"="+ URLEncoder.encode(oauthVerifier)+"&";
				
				authParams += URLEncoder.encode("oauth_version") +"="+ URLEncoder.encode(TalsaRenTwitterHttpRequest.oauthVersion);
				
				// Joins the encoded method, URL and parameter string with '&'; the second encoding
				// turns the inner '=' and '&' into %3D and %26.
				String baseString = URLEncoder.encode("GET") + "&" + URLEncoder.encode(TalsaRenTwitterHttpRequest.twitterAccessTokenUrl) + "&" + URLEncoder.encode(authParams);
				
				Log.i(TAG, "twitter access_token baseString = " + baseString);
				
				// Signed with consumer secret + '&' +
				// TalsaRenTwitterHttpRequest.oauthSecretForRequestToken, whose value at this
				// moment is the one used.
				String sign = "";
				//签名并请求access token
				String oauthSinKey = TalsaRenTwitterHttpRequest.oauthConsumerSecret + "&" + TalsaRenTwitterHttpRequest.oauthSecretForRequestToken;
				try {
					sign = TalsaRenHMACSHA1.computeHmac(baseString, oauthSinKey);
					Log.i(TAG, "authorize sign="+sign);
					Bundle accessTokenParams = new Bundle();
					accessTokenParams.putString("oauth_consumer_key", TalsaRenTwitterHttpRequest.oauthConsumerKey);	
					accessTokenParams.putString("oauth_nonce", nonce);		
					accessTokenParams.putString("oauth_signature_method", TalsaRenTwitterHttpRequest.oauthSignatureMethod);
					accessTokenParams.putString("oauth_timestamp", timeStamp);				
					accessTokenParams.putString("oauth_token", oauthToken);
					accessTokenParams.putString("oauth_version", TalsaRenTwitterHttpRequest.oauthVersion);
					accessTokenParams.putString("oauth_signature", sign);	
					accessTokenParams.putString("oauth_verifier", oauthVerifier);
					// Runs asynchronously, so the callbacks fire after onPageStarted returns. The
					// three error callbacks close the dialog and spinner and report -1.
					TalsaRen.asyncRequestWithoutTicket(TalsaRenTwitterHttpRequest.twitterAccessTokenUrl, accessTokenParams, "GET", new TalsaRen.IRequestWithoutTicketListener() {
						@Override
						public void onMalformedURLException(MalformedURLException ex) {
							mSpinner.dismiss();
							TalsaRenTwitterHttpSharePicObject.this.dismiss();
							iTwitterShareListener.onComplete(-1, ex.getMessage());
						}
						@Override
						public void onIOException(IOException ex) {
							mSpinner.dismiss();
							TalsaRenTwitterHttpSharePicObject.this.dismiss();
							iTwitterShareListener.onComplete(-1, ex.getMessage());
						}
						@Override
						public void onFileNotFoundException(FileNotFoundException ex) {
							mSpinner.dismiss();
							TalsaRenTwitterHttpSharePicObject.this.dismiss();
							iTwitterShareListener.onComplete(-1, ex.getMessage());
						}
						@Override
						public void onComplete(String responseResult) {
							Log.i(TAG, "access_token response="+responseResult);
							// Closes the share dialog before parsing, so a JSON failure below
							// reports -1 after the dialog is gone.
							TalsaRenTwitterHttpSharePicObject.this.dismiss();   //前段界面消失
							//将 key=value&key=value 形式的响应转换为JSON
							String strResponse = "{\"";
							strResponse += responseResult;
							strResponse += "}";
							// Turns "k=v&k2=v2" into {"k":v,"k2":v2}: the reply is wrapped as
							// {"k=v&k2=v2}, each '=' becomes '":' and each '&' becomes ',"',
							// leaving unquoted values for the lenient parser.
							String strResult = strResponse.replaceAll("=", "\":");
							strResult = strResult.replaceAll("&", ",\"");
							Log.i(TAG, "strResult="+strResult);
							// If any of the three keys is absent, getString throws JSONException
							// and the listener receives -1 with its message.
							try {
								JSONObject json = new JSONObject(strResult);
								String accessTokenUrl_oauth_token = json.getString("oauth_token");							
								String accessTokenUrl_user_id = json.getString("user_id");
								String accessTokenUrl_oauth_token_secret = json.getString("oauth_token_secret");
								Log.i(TAG, "accessTokenUrl oauthUserId:"+accessTokenUrl_user_id);
								// Passes the access token pair, shareText, shareBitmap and the
								// listener on for the media post.
								TalsaRenTwitterHttpRequest.updateStatusWithMedia(accessTokenUrl_oauth_token, accessTokenUrl_oauth_token_secret, shareText, shareBitmap, iTwitterShareListener);
							} catch (JSONException e) {
								e.printStackTrace();
								iTwitterShareListener.onComplete(-1, e.getMessage());
							}
						}
					});
				} catch (InvalidKeyException e1) {
					// Exceptions from signing are only printed here; the listener is not called on
					// this path.
					e1.printStackTrace();
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG, "onPageFinished:"+url+"加载界面结束。。。。。");
			super.onPageFinished(view, url);
			// Uses the spinner that onPageStarted created, so it relies on that method having run
			// first.
			TalsaRenTwitterHttpSharePicObject.this.mSpinner.dismiss();
			TalsaRenTwitterHttpSharePicObject.this.mContent.setBackgroundColor(Color.TRANSPARENT);
            // Makes the WebView visible after its first finished page.
            TalsaRenTwitterHttpSharePicObject.this.mWebView.setVisibility(View.VISIBLE);
		}
	}

}
