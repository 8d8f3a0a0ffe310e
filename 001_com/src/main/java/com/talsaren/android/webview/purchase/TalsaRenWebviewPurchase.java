/*
 * Shows a purchase web page in a full-screen activity and reports the outcome through
 * TalsaRen.PURCHASE_LISTENER. The URL comes from the "purchase_url" intent extra. The page reaches
 * Java through the "_script_2_java_" bridge to close, finish or start a Google purchase. The
 * WebView stays hidden until a page finishes loading, and a spinner covers each load. Closing,
 * confirming back, or finishing all end the activity, with code 1 for closing or backing out and
 * code 0 for finishing.
 */
package com.talsaren.android.webview.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenWebviewPurchase extends Activity {
	/**
	 * The value is static, so it is shared by every instance. onCreate sets it before setUpWebView
	 * reads it.
	 */
	static String value;
	private WebView mWebView;
	private FrameLayout mContent;
	private ProgressDialog mSpinner;
	private static final String TAG = TalsaRenWebviewPurchase.class.getSimpleName();
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		value = getIntent().getStringExtra("purchase_url");
		TalsaRenLogUtil.i(TAG, "url:" + value);
		// Android requires window features to be requested before any content is added, so this
		// must stay ahead of addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new FrameLayout(this);
		setUpWebView();
		TalsaRenUtil.logd(TAG, "LayoutParams.FILL_PARENT = " + LayoutParams.FILL_PARENT);
		addContentView(mContent,
				new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT));
	}
	
	private void setUpWebView() {
		LinearLayout webViewContainer = new LinearLayout(this);
		mWebView = new WebView(this);
		mWebView.loadUrl(value);
		mWebView.setVerticalScrollBarEnabled(false);
	    mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new TYWebViewClient() );
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The page must call this exact name. Only methods marked @JavascriptInterface are
		// reachable from the page on newer platform versions.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
		mWebView.setLayoutParams(FILL);
		// Kept hidden until onPageFinished so the user does not see a blank or partly loaded page.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.requestFocus();
		webViewContainer.addView(mWebView);
		mContent.addView(webViewContainer);
	}
	
	private class TYWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
             // Returning false lets the WebView load every link itself instead of passing it to
             // another app.
             return false;
		}
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
			// The spinner is created on the first page start and reused for every later load.
			if (mSpinner == null) {
				mSpinner = new ProgressDialog(TalsaRenWebviewPurchase.this);
				mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mSpinner.setMessage("Loading...");
			}
			mSpinner.show();
        }
		
        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
            // mSpinner is always set by now, because onPageStarted creates it before any page
            // finishes.
            mSpinner.dismiss();
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
            
        }
        
        @SuppressLint("NewApi")
		@Override
        public void onReceivedSslError(WebView view,
                SslErrorHandler handler, SslError error) {
            // A certificate error cancels the load, so the page never finishes and the WebView
            // stays hidden.
            handler.cancel();
        }
    }
	
	final class JavaScriptInterface {
		@JavascriptInterface
		public void doClose() {
			TalsaRenWebviewPurchase.this.finish();
			TalsaRen.PURCHASE_LISTENER.onComplete(1, "cmd_close");
	 	}
		@JavascriptInterface
		public void doFinish(String string) {
			// The result code 0 is reported before the payload is parsed, so a bad or incomplete
			// JSON string only skips the tracking event. The payload needs oid, amount and
			// currency, and amount is sent as the event value.
			TalsaRenWebviewPurchase.this.finish();
			TalsaRen.PURCHASE_LISTENER.onComplete(0, "cmd_finish");
			TalsaRenLogUtil.i(TAG, "mycard_str：" + string);
			try {
				JSONObject json = new JSONObject(string);
				String oid = json.getString("oid");
				String amount = json.getString("amount");
				String currency = json.getString("currency");
				TalsaRenLogUtil.i(TAG, "mycard_appsflyer货币订单号：" + oid);
				TalsaRenLogUtil.i(TAG, "mycard_appsflyer货币类型：" + currency);
				TalsaRenLogUtil.i(TAG, "mycard_appsflyer货币钱数：" + amount);
				AppsFlyerLib.setCurrencyCode(currency);
				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),  "purchase", amount);
			} catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
			}
			
	 	}
		@JavascriptInterface
		public void doGoogle(String productId, String serverId, String pay_ext) {
			Log.e("info","Google IAB begin");
			// Passes this activity to the purchase flow, so the purchase result comes back through
			// onActivityResult below.
			TalsaRen.googleInAppPurchasev3(TalsaRenWebviewPurchase.this, productId, serverId, pay_ext);
			TalsaRenLogUtil.i(TAG, "item:" + productId);
			TalsaRenLogUtil.i(TAG, "sid:" + serverId);
			TalsaRenLogUtil.i(TAG, "pay_ext:" + pay_ext);
	 	}
	}
	private void dismissProgressDialog() {
		if (mSpinner != null && mSpinner.isShowing()) {
			mSpinner.dismiss();
		}
	}

	@Override
    protected void onDestroy() {
        
        // Closes any showing spinner before the window goes away, so the dialog does not outlive
        // the activity.
        dismissProgressDialog();

        super.onDestroy();
    }
	/**
	 * Back does not close the page directly. The positive button finishes and reports code 1 with
	 * "onBackPressed", and the negative button only closes the dialog.
	 */
	public void onBackPressed() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     builder.setTitle(TalsaRen.NOTICE_LANAGE_9);
	     builder.setPositiveButton(TalsaRen.NOTICE_LANAGE_10, new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int whichButton) {
	    	    TalsaRenWebviewPurchase.this.finish();
				TalsaRen.PURCHASE_LISTENER.onComplete(1, "onBackPressed");
	    	 }
	     });
	     builder.setNegativeButton(TalsaRen.NOTICE_LANAGE_11, new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int whichButton) {
	    	 
	    	 }
	     });
	     builder.create().show();
	 }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // The purchase helper inspects each result first. A false return means it did not take
		 // the result, and only that case is logged differently.
		 if (!TalsaRen.mHelper.handleActivityResult(requestCode, resultCode, data)) {
		     super.onActivityResult(requestCode, resultCode, data);
		      }
		      else {
		        Log.d(TAG, "onActivityResult handled by IABUtil.");
		      }
    }
}
