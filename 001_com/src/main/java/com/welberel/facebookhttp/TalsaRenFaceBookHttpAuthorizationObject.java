/*
 * Shows a full-screen dialog whose WebView opens the Facebook authorization page and watches for
 * the redirect to the configured callback address. When that redirect appears, the dialog closes
 * and a background thread trades the returned code for an access token. It then fetches the user's
 * id with that token and hands id and token to FaceBook_autoRegist, which posts them to the game
 * server. Outcomes reach a listener's onComplete as a numeric code: the server's code after
 * registration, 1 for cancel, load error or refusal, and negative values for request or parsing
 * failures. onCreate must run before the WebView callbacks, since they use the spinner and layout
 * it builds.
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
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * fb授权页面
 *
 */
@SuppressLint("SetJavaScriptEnabled") 
public class TalsaRenFaceBookHttpAuthorizationObject extends Dialog{
	
	private static final String TAG = "LemonGamefbHttpObject";
	
	private WebView mWebView;
    private FrameLayout mContent;
    private ProgressDialog mSpinner;
    private Activity mContext;
    //加载布局
    static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                         ViewGroup.LayoutParams.FILL_PARENT);
    /**
     * Listener given by the caller. The token, user lookup and registration paths report to it,
     * while back-press and page-load errors report to the static TalsaRen.iFaceBookLoginListener
     * instead.
     */
    private TalsaRen.IFaceBookLoginListener IfacebookLoginListener;			//facebooklistener
 
    public TalsaRenFaceBookHttpAuthorizationObject(Activity context,
    					TalsaRen.IFaceBookLoginListener fb_LoginListener) {
        // Full-screen light theme without a title bar, so the authorization page fills the
        // display.
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        mContext = context;
        IfacebookLoginListener = fb_LoginListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //等待界面
        if (mSpinner == null) { 
        	mSpinner = new ProgressDialog(getContext());
        }
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        // Window features must be requested before content is added, which addContentView does at
        // the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContent = new FrameLayout(getContext());
        //设置webview
        setUpWebView();
        TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = "+ViewGroup.LayoutParams.FILL_PARENT);
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Puts the WebView in a LinearLayout inside mContent and starts the authorization request. The
     * view stays invisible until onPageFinished shows it, so only the spinner is seen while the
     * first page loads.
     */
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
        // Password saving is turned off, so credentials typed into the page are not kept by the
        // WebView.
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Query for the authorization page: app id, the callback URL that onPageStarted watches
        // for, and the requested permissions. encodeUrl turns them into the string appended to
        // fb_Token.
        Bundle parameters = new Bundle();
        parameters.putString("client_id", TalsaRenAdstrack.AppId_fb);
        parameters.putString("redirect_uri", TalsaRenAdstrack.callbackurl_fb);
        parameters.putString("scope", "email,read_stream,status_update");
        mWebView.loadUrl(TalsaRenHttpConstant.fb_Token+TalsaRenUtil.encodeUrl(parameters));
        mWebView.requestFocus();
        webViewContainer.addView(mWebView);
        mContent.addView(webViewContainer);
    }
 
    @Override
    public void onBackPressed() {
    	// Back does not close the dialog directly; a confirmation dialog asks first. Only the
    	// positive button dismisses and reports code 1 with cmd_OnBackPressed, and the negative
    	// button leaves the page open.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(TalsaRen.NOTICE_LANAGE_9);
		builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				TalsaRenFaceBookHttpAuthorizationObject.this.dismiss();
				TalsaRen.iFaceBookLoginListener.onComplete(1, "cmd_OnBackPressed","","");
				mSpinner.dismiss();
			}
		});
		builder.setNegativeButton(TalsaRen.NOTICE_LANAGE_11, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
    }
    
    
    /**
     * Drives the flow from page events. Each page start shows the spinner, each finish hides it
     * and reveals the WebView, and a start on the callback URL begins the token exchange.
     */
    private class TYWebViewClient extends WebViewClient {
    	
    	//重写加载错误
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
        	// Any load error ends the flow: the dialog closes and the static listener gets code 1
        	// with cmd_onReceivedError.
        	TalsaRenFaceBookHttpAuthorizationObject.this.dismiss();
        	TalsaRen.iFaceBookLoginListener.onComplete(1, "cmd_onReceivedError","","");
        	mSpinner.dismiss();
        }
        
        //证书错误时拒绝加载
    	@Override
    	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    		// A certificate error cancels the load and sends no listener callback.
    		handler.cancel();
    	}
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Returning false lets the WebView follow links and redirects itself, so the callback
    		// redirect still passes through onPageStarted, where it is caught.
    		return false;
    	}
       
        //开始加载网页
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	Log.e("onPageStarted", url+"开始加载界面。。。。。");
        	mSpinner.show();
        	// The redirect to the callback address carries code on approval or error on refusal in
        	// its query string.
        	if (url.startsWith(TalsaRenAdstrack.callbackurl_fb)) {			//如果以回调地址开头
	       		  view.cancelLongPress();								//取消长按
	       		  // Stops the WebView from loading the callback address itself; only its query
	       		  // parameters are needed.
	       		  view.stopLoading();
	       		  Uri uri = Uri.parse(url);
	       		  final String code = uri.getQueryParameter("code");		//获取code值
	       		  Log.e(TAG, TalsaRenHttpConstant.fb_ACCESS_TOKEN+code);
	       		  // The dialog closes before the network work starts; from here the outcome is
	       		  // reported only through the listener.
	       		  dismiss();
	       		  // The exchange runs on its own thread because HttpsPost blocks until the reply
	       		  // arrives.
	       		  final Thread thread = new Thread(){
	       			  	String result ="";
		        		public void run() {
							if (null != code) {
									Bundle parameters = new Bundle();
									parameters.putString("client_id", TalsaRenAdstrack.AppId_fb);
									parameters.putString("redirect_uri", TalsaRenAdstrack.callbackurl_fb);
									parameters.putString("client_secret", TalsaRenAdstrack.APPSecret_fb);
									result = TalsaRenHttpsUtil.HttpsPost(TalsaRenHttpConstant.fb_ACCESS_TOKEN+TalsaRenUtil.encodeUrl(parameters)+"&code="+code, "");
									Log.e("Https地址",TalsaRenHttpConstant.fb_ACCESS_TOKEN);
									// A token reply is expected as a form-encoded string. Anything
									// else, such as an error body, goes to the listener as the
									// message with code 1.
									if (!result.startsWith("access_token=")) {	//没有得到access_token
										IfacebookLoginListener.onComplete(1, result, "", "");
										return;
									}
									
									// Example: access_token=abc&expires=60 splits into
									// access_token=abc and expires=60. The first part splits again
									// into access_token and abc, so itemss[1] is the token.
									String [] items = result.split("&");	//截取成两个部分
									TalsaRenLogUtil.i(TAG, items[1]);
									
									String [] itemss = items[0].split("=");	//获取access_token
									TalsaRenLogUtil.i(TAG, itemss[0]);
									
									//得到facebook的用户ID
									Bundle parameterss = new Bundle();
									parameterss.putString("access_token", itemss[1]);
									// Asks the fb_user endpoint for the user with this token. A
									// malformed URL, an I/O failure or a missing resource are
									// reported as -4, -2 and -3.
									TalsaRen.asyncRequestWithoutTicket(TalsaRenHttpConstant.fb_user, parameterss, "GET",new TalsaRen.IRequestWithoutTicketListener() {
										
										@Override
										public void onMalformedURLException(MalformedURLException ex) {
											IfacebookLoginListener.onComplete(-4, ex.getMessage(), null, null);
										}
										
										@Override
										public void onIOException(IOException ex) {
											IfacebookLoginListener.onComplete(-2, ex.getMessage(), null, null);
										}
										
										@Override
										public void onFileNotFoundException(FileNotFoundException ex) {
											IfacebookLoginListener.onComplete(-3, ex.getMessage(), null, null);
										}
										
										@Override
										public void onComplete(String response) {
											TalsaRenLogUtil.i(TAG, response);
											JSONObject json;
											try {
												json = new JSONObject(response);
												// The id from the reply and the token go to
												// FaceBook_autoRegist, which reports the final
												// result. A reply that is not JSON or has no id
												// lands in the catch with code -1.
												String id = json.getString("id");
												FaceBook_autoRegist(mContext,id,itemss[1],IfacebookLoginListener);
											} catch (Exception e) {
												TalsaRenExceptionUtil.handle(e);
												IfacebookLoginListener.onComplete(-1, e.getMessage(), null, null);
											}
										}
									});
								} else {	//用户拒绝授权
									// Without a code the redirect is a refusal; its error
									// parameter, which may be null, is passed on with code 1.
									IfacebookLoginListener.onComplete(1, uri.getQueryParameter("error"), "", "");
								}
	        		 };
	        	 };
	        	 thread.start();
	       	}
        }
        
        //网页结束加载
        @Override
        public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		// Each finished page hides the spinner shown in onPageStarted and makes the WebView
    		// visible.
    		mSpinner.dismiss();
            TalsaRenLogUtil.i(TAG,"11111");
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * fb登录信息提交给服务器
     */
    public static void FaceBook_autoRegist(final Context context,final String user_id,final String access_token,final TalsaRen.IFaceBookLoginListener facebook_listener){
    	Bundle parameters = new Bundle();
		parameters.putString("mob_id", user_id);
		parameters.putString("access_token", access_token);
		parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
		parameters.putString("expand_mark", "facebook");
		parameters.putString("udid2", TalsaRen.LMGooggleID);
		parameters.putString("product_id", TalsaRen.GAME_ID);
	 	parameters.putString("union_id", TalsaRen.UNION_ID);
	 	parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
		parameters.putString("game_code", TalsaRen.GAMECODE);
		parameters.putString("v", "Android2.0.0");
		parameters.putString("user_lang", TalsaRen.USER_LANG);
		// The sign is the MD5 of user id, game code and KEY joined in that order; for user 123 and
		// game code G it hashes 123G followed by KEY.
		parameters.putString("sign", TalsaRenUtil.md5(user_id + TalsaRen.GAMECODE + TalsaRenURLMessage.KEY));
		
		TalsaRen.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, parameters, "POST", new TalsaRen.IRequestListener() {
			
			@Override
			public void onMalformedURLException(MalformedURLException ex) {
				facebook_listener.onComplete(-4, ex.getMessage(),null, user_id);
			}
			
			@Override
			public void onIOException(IOException ex) {
				facebook_listener.onComplete(-2, ex.getMessage(),null, user_id);
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException ex) {
				facebook_listener.onComplete(-3, ex.getMessage(),null, user_id);
			}
			
			@Override
			public void onComplete(int code,String msg , String data) {
				TalsaRenLogUtil.i(TAG, "code"+":"+code);
				TalsaRenLogUtil.i(TAG, "msg"+":"+msg);
				TalsaRenLogUtil.i(TAG, "data"+":"+data);
				// Only code 0 stores the returned user_id, sign and raw data in TalsaRen's login
				// fields. If parsing fails there, the error is logged and the listener is still
				// called with the server's values.
				if (code == 0) {
					try {
						JSONObject json_data 	= new JSONObject(data);
						String userid = json_data.getString("user_id");
						String token = json_data.getString("sign");
						TalsaRen.LOGIN_AUTH_USERID = userid;
						TalsaRen.LOGIN_AUTH_TOKEN = token;
						TalsaRen.LOGIN_AUTH_DATA = data;
					} catch (Exception e) {
						TalsaRenExceptionUtil.handle(e);
					}
				}
				facebook_listener.onComplete(code, msg,data,user_id);	//回调
			}
		});
    	
    }
}
