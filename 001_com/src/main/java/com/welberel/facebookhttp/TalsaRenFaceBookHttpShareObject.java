/*
 * Shows a full-screen dialog with the Facebook authorization page and waits for the redirect to
 * the callback address. When that redirect brings a code, the dialog closes and a background
 * thread exchanges the code for an access token, then posts the text given to the constructor as a
 * message to the fb_share endpoint. Every reported outcome goes to the static
 * TalsaRen.iFaceBookShareListener: 0 when the share reply has no error, 1 for cancel, load error,
 * refusal or a failed share, and negative values for request or parsing failures.
 */
package com.welberel.facebookhttp;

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
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.welberel.TalsaRenHttpConstant;
import com.welberel.https.TalsaRenHttpsUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * facebook分享消息
 * 
 *
 */
@SuppressLint("SetJavaScriptEnabled") 
public class TalsaRenFaceBookHttpShareObject extends Dialog{
	
	private static final String TAG = "LemonGamefbHttpShareObject";
	
	 private WebView mWebView;
	 private FrameLayout mContent;
     private ProgressDialog mSpinner;
     private Activity mContext;
     //加载布局
     static final FrameLayout.LayoutParams FILL =
             new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                          ViewGroup.LayoutParams.FILL_PARENT);
     /**
      * Message text posted to the share endpoint once a token is obtained.
      */
     private String text_share;
     private TalsaRen.IFacebookShareListener IfacebookshareListener;				//fb分享消息listener
 
     public TalsaRenFaceBookHttpShareObject(Activity context, String text,TalsaRen.IFacebookShareListener fb_shareListener) {
         super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
         mContext = context;
         text_share = text;
         IfacebookshareListener = fb_shareListener;
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
    	 
         super.onCreate(savedInstanceState);
         //加载等待页面
         mSpinner = new ProgressDialog(getContext());
         mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
         mSpinner.setMessage("Loading...");
         // The title feature is requested before addContentView, because a window takes features
         // only before content is added.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         mContent = new FrameLayout(getContext());
         
         //设置显示网页界面
         setUpWebView();
         TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = "+ViewGroup.LayoutParams.FILL_PARENT);
         addContentView(mContent,
 				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
     }

     @SuppressWarnings("deprecation")
     private void setUpWebView() {
     	Context myApp = getContext();
     	LinearLayout webViewContainer = new LinearLayout(myApp);
         mWebView = new WebView(myApp);
         mWebView.setVerticalScrollBarEnabled(false);
         mWebView.setHorizontalScrollBarEnabled(false);
         mWebView.setWebViewClient(new TYWebViewClient());
         mWebView.getSettings().setJavaScriptEnabled(true);
         mWebView.setLayoutParams(FILL);
         mWebView.setVisibility(View.INVISIBLE);	
         // Password saving is off, so credentials typed into the page are not kept by the WebView.
         mWebView.getSettings().setSavePassword(false);
         mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
         
         Bundle parameters = new Bundle();
         parameters.putString("client_id", TalsaRenAdstrack.AppId_fb);
         parameters.putString("redirect_uri", TalsaRenAdstrack.callbackurl_fb);
         parameters.putString("scope", "email,read_stream,status_update");
         mWebView.loadUrl(TalsaRenHttpConstant.fb_Token+TalsaRenUtil.encodeUrl(parameters));		//加载授权页面
         
         mWebView.requestFocus();
         webViewContainer.addView(mWebView);
         mContent.addView(webViewContainer);
     }
  
     @Override
     public void onBackPressed() {
     	// Back asks for confirmation first. Only the positive button dismisses and reports code 1
     	// with cmd_OnBackPressed, and the negative button keeps the page open.
     	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
 		builder.setTitle(TalsaRen.NOTICE_LANAGE_9);
 		builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int whichButton) {
 				TalsaRenFaceBookHttpShareObject.this.dismiss();
 				TalsaRen.iFaceBookShareListener.onComplete(1, "cmd_OnBackPressed");
 			}
 		});
 		builder.setNegativeButton(TalsaRen.NOTICE_LANAGE_11, new DialogInterface.OnClickListener() {
 			public void onClick(DialogInterface dialog, int whichButton) {
 			}
 		});
 		builder.create().show();
     }
     
     
     /**
      * fb分享消息URL
      *
      */
     private class TYWebViewClient extends WebViewClient {
         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         	super.onReceivedError(view, errorCode, description, failingUrl);
         	// A load error closes the dialog and reports code 1 with cmd_onReceivedError.
         	TalsaRenFaceBookHttpShareObject.this.dismiss();
         	TalsaRen.iFaceBookShareListener.onComplete(1, "cmd_onReceivedError");
         }
     	@Override
     	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
     		// A certificate error cancels the load without a listener callback.
     		handler.cancel();
     	}
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
         	// Returning false keeps redirects inside the WebView, so the callback address reaches
         	// onPageStarted.
         	return false;
         }
         
         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
         	super.onPageStarted(view, url, favicon);
         	Log.e("onPageStarted", url+"开始加载界面。。。。。");
         	mSpinner.show();
         	if (url.startsWith(TalsaRenAdstrack.callbackurl_fb)) {
 	       		  view.cancelLongPress();
 	       		  // The callback page itself is not loaded; its query holds code on approval or
 	       		  // error on refusal.
 	       		  view.stopLoading();
 	       		  Uri uri = Uri.parse(url);
 	       		  final String code = uri.getQueryParameter("code");
 	       		  Log.e(TAG, TalsaRenHttpConstant.fb_ACCESS_TOKEN+code);
 	       		  // The dialog closes before the network work; from here results arrive only
 	       		  // through the listener.
 	       		  TalsaRenFaceBookHttpShareObject.this.dismiss();
 	       		  // A separate thread is used because HttpsPost blocks until the token reply
 	       		  // arrives.
 	       		  final Thread thread = new Thread(){
 	       			  	String result ="";
 		        		public void run() {
 							if (null != code) {
 								Bundle tokenParameters = new Bundle();
 								tokenParameters.putString("client_id", TalsaRenAdstrack.AppId_fb);
 								tokenParameters.putString("redirect_uri", TalsaRenAdstrack.callbackurl_fb);
 								tokenParameters.putString("client_secret", TalsaRenAdstrack.APPSecret_fb);
 								result = TalsaRenHttpsUtil.HttpsPost(TalsaRenHttpConstant.fb_ACCESS_TOKEN+TalsaRenUtil.encodeUrl(tokenParameters)+"&code="+code, "");
 								Log.e("Https地址",TalsaRenHttpConstant.fb_ACCESS_TOKEN+code);
 								// A token reply is form-encoded. Any other body is passed on as
 								// the message with code 1, and no share is sent.
 								if (!result.startsWith("access_token=")) {	//没有得到access_token
 									TalsaRen.iFaceBookShareListener.onComplete(1, result);
 									return;
 								}
 								
 								// Example: access_token=abc&expires=60 splits into
 								// access_token=abc and expires=60, and the first part splits into
 								// access_token and abc, so itemss[1] is the token.
 								String [] items = result.split("&");
 								TalsaRenLogUtil.i(TAG, items[1]);
 								
 								String [] itemss = items[0].split("=");
 								TalsaRenLogUtil.i(TAG, itemss[0]);
 								
 								// Share request with the token and the stored text. A JSON reply
 								// with an error key counts as failure with code 1; any other JSON
 								// reply counts as success with code 0.
 								Bundle parameters = new Bundle();
 								parameters.putString("access_token", itemss[1]);
 								parameters.putString("message", text_share);
 								TalsaRen.asyncRequestWithoutTicket(TalsaRenHttpConstant.fb_share, parameters, "POST",  new TalsaRen.IRequestWithoutTicketListener() {
 									@Override
 									public void onMalformedURLException(MalformedURLException ex) {
 										TalsaRen.iFaceBookShareListener.onComplete(-4, ex.getMessage());
 									}
 									@Override
 									public void onIOException(IOException ex) {
 										TalsaRen.iFaceBookShareListener.onComplete(-2, ex.getMessage());
 									}
 									@Override
 									public void onFileNotFoundException(FileNotFoundException ex) {
 										TalsaRen.iFaceBookShareListener.onComplete(-3, ex.getMessage());
 									}
 									@Override
 									public void onComplete(String response) {
 										TalsaRenLogUtil.i(TAG, response);
 										try {
 											JSONObject json = new JSONObject(response);
 											if (json.has("error")) {
 												TalsaRen.iFaceBookShareListener.onComplete(1, "fb分享失败");		
 											}else {
 												TalsaRen.iFaceBookShareListener.onComplete(0, "fb分享成功");
 											}
 											TalsaRenLogUtil.i(TAG, response);
 										} catch (Exception e) {
 											// A reply that is not valid JSON ends here with code
 											// -1.
 											TalsaRenExceptionUtil.handle(e);
 											TalsaRen.iFaceBookShareListener.onComplete(-1, e.getMessage());
 										}
 									}
 								});
 							} else {	//用户拒绝授权
 								// No code means the user refused; the error parameter, which may
 								// be null, is passed on with code 1.
 								TalsaRen.iFaceBookShareListener.onComplete(1, uri.getQueryParameter("error"));
 							}
 		        		};
 		        		
 		        	};
 		        	thread.start();
         	}
         }
         
         @Override
         public void onPageFinished(WebView view, String url) {
     		super.onPageFinished(view, url);
     		// Each finished page hides the spinner and makes the WebView visible.
     		mSpinner.dismiss();
             TalsaRenLogUtil.i(TAG,"11111");
             mContent.setBackgroundColor(Color.TRANSPARENT);
             mWebView.setVisibility(View.VISIBLE);
     	}
     }
}
