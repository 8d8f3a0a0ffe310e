/*
 * Shows a full-screen dialog whose WebView loads the given authorization URL and checks every page
 * start for the redirect URI. When the redirect carries a code query parameter, the code goes to
 * TalsaRenLemonGoogleHttpRequest.requestForAccessToken and the dialog stays open. A load error, a
 * redirect without a code, or a confirmed back press instead dismisses the dialog, sends a what=4
 * message to TalsaRen.TalsaRenHandler and reports to the listener. onCreate builds the views and
 * assigns the static handler, which the request callbacks later use to close the dialog, so the
 * dialog must be created before those callbacks fire.
 */
package com.quavoto.authorization.googleplus;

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
import android.os.Handler;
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
import com.welberel.TalsaRenHttpConstant;

@SuppressLint("SetJavaScriptEnabled") public class TalsaRenLemonGoogleHttpAuthoOjbect extends Dialog
{
  private static final String TAG = "TalsaRenGoogleHttpAuthorizationObject";
  /**
   * Shared by every instance; the WebView uses it to fill its LinearLayout container.
   */
  static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  private ProgressDialog mSpinner;
  private WebView mWebView;
  private FrameLayout mContent;
  private String url;
  private Activity mContext;
  private TalsaRen.ILemonLoginCenterListener googlePlusLoginListener;

  /**
   * mContent must exist before setUpWebView runs, because setUpWebView adds the WebView's
   * container to it.
   */
  @SuppressLint({"HandlerLeak"}) protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.mContent = new FrameLayout(getContext());
    setUpWebView();

    TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = -1");
    addContentView(this.mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // Reassigned on each onCreate, so it always targets the newest dialog. A no-argument Handler
    // binds to the creating thread's Looper, so what=1 sent from request threads dismisses the
    // dialog on the UI thread; other what values are ignored.
    handler = new Handler()
    {

      public void handleMessage(Message msg)
      {
        switch (msg.what) {
        case 1:
          TalsaRenLemonGoogleHttpAuthoOjbect.this.dismiss();
        }
      }

    };
  }

  /**
   * Only stores the URL; loading starts when onCreate calls setUpWebView.
   */
  public TalsaRenLemonGoogleHttpAuthoOjbect(Activity context, String url, TalsaRen.ILemonLoginCenterListener googlePlusLoginListener)
  {
    super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    this.mContext = context;
    this.url = url;
    this.googlePlusLoginListener = googlePlusLoginListener;
  }

  private void setUpWebView()
  {
    Context myApp = getContext();
    LinearLayout webViewContainer = new LinearLayout(myApp);
    this.mWebView = new WebView(myApp);
    this.mWebView.loadUrl(this.url);
    this.mWebView.setVerticalScrollBarEnabled(false);
    this.mWebView.setHorizontalScrollBarEnabled(false);
    this.mWebView.setWebViewClient(new TYWebViewClient());
    this.mWebView.getSettings().setJavaScriptEnabled(true);
    this.mWebView.setLayoutParams(FILL);
    // Stays hidden until onPageFinished makes it visible, so only the spinner shows while the
    // first page loads.
    this.mWebView.setVisibility(View.INVISIBLE);
    this.mWebView.getSettings().setSavePassword(false);
    this.mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
    this.mWebView.requestFocus();
    webViewContainer.addView(this.mWebView);
    this.mContent.addView(webViewContainer);
  }

  private class TYWebViewClient extends WebViewClient {

    /**
     * Returning false lets the WebView load every URL itself, so the redirect still reaches
     * onPageStarted, where it is caught.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return false;
    }

    /**
     * Closes the dialog and reports status -1 with type "googleplus". The other failure paths in
     * this class report "google".
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);

      dismiss();
      Message pd_msg = new Message();
      pd_msg.what = 4;
      TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
      googlePlusLoginListener.onComplete("googleplus", -1, "Network error.", "");
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      Log.i(TAG, "onPageStarted:" + url + "开始加载界面。。。。。");

      // The spinner is created on the first page start and reused for every later page.
      if (mSpinner == null) {
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
      }
      mSpinner.show();

      // The OAuth redirect lands on localhost; pull the authorization code from it
      if (url.startsWith(TalsaRenHttpConstant.googleRedirectUri))
      {
        view.cancelLongPress();
        // For a redirect such as the redirect URI plus "?code=abc", loading stops and code is
        // "abc". Without a code parameter the else branch reports status 1 with "denied".
        view.stopLoading();
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        if (code != null) {
          Log.i(TAG, "code:" + code);
          // The spinner and dialog stay up here; later request callbacks close the dialog through
          // the static handler.
          TalsaRenLemonGoogleHttpRequest.requestForAccessToken(mContext, code, googlePlusLoginListener);
        } else {
          mSpinner.dismiss();
          Message pd_msg = new Message();
          pd_msg.what = 4;
          TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
          dismiss();
          googlePlusLoginListener.onComplete("google", 1, "denied", "");
        }
      }
    }

    public void onPageFinished(WebView view, String url)
    {
      Log.i(TAG, "onPageFinished:" + url + "加载界面结束。。。。。");
      super.onPageFinished(view, url);
      // Relies on onPageStarted having created mSpinner first.
      mSpinner.dismiss();
      mContent.setBackgroundColor(Color.TRANSPARENT);
      mWebView.setVisibility(View.VISIBLE);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Cancelling aborts loading of a page whose certificate failed, so no content from it is
      // shown.
      handler.cancel();
    }
  }

  /**
   * Null until the first onCreate; TalsaRenLemonGoogleHttpRequest sends to it directly.
   */
  public static Handler handler = null;

  /**
   * Does not call super, so back never closes the dialog directly. It asks for confirmation: the
   * positive button dismisses, reports status 1 with "cmd_OnBackPressed" and sends what=4. The
   * negative button only closes the alert, leaving login open.
   */
  public void onBackPressed()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(TalsaRen.NOTICE_LANAGE_9);
    builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
      {
    	  TalsaRenLemonGoogleHttpAuthoOjbect.this.dismiss();
          TalsaRenLemonGoogleHttpAuthoOjbect.this.googlePlusLoginListener.onComplete("google", 1, "cmd_OnBackPressed", "");
          Message pd_msg = new Message();
          pd_msg.what = 4;
          TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
      }
    });
    builder.setNegativeButton(TalsaRen.NOTICE_LANAGE_11, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int whichButton)
      {
      }
    });
    builder.create().show();
  }
}
