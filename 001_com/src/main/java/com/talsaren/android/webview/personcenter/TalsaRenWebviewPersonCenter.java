/*
 * Shows the URL from the "personcenter_url" extra in a JavaScript-enabled WebView and closes on
 * the page's request or a confirmed back press. The page calls doClose or doFinish through the
 * "_script_2_java_" bridge. Both bridge calls and the back dialog go through close, which finishes
 * the activity and then reports a code to the shared listener.
 */
package com.talsaren.android.webview.personcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

// The person centre page; closing it reports to TalsaRen.web_Person_CenterListener
@SuppressLint("SetJavaScriptEnabled")
public class TalsaRenWebviewPersonCenter extends Activity {
	private static final String TAG = TalsaRenWebviewPersonCenter.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String url = getIntent().getStringExtra("personcenter_url");
		TalsaRenLogUtil.i(TAG, "url:" + url);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptInterface(), "_script_2_java_");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link navigation inside this WebView instead of
				// handing it to another app.
				return false;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// A certificate error stops the load rather than proceeding.
				handler.cancel();
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}

	private void close(int code, String message) {
		// Codes are 1 for doClose or back and 0 for doFinish; if the listener is unset, only the
		// activity ends.
		finish();
		if (TalsaRen.web_Person_CenterListener != null) {
			TalsaRen.web_Person_CenterListener.oncomplete(code, message);
		}
	}

	final class JavaScriptInterface {
		@JavascriptInterface
		public void doClose() {
			close(1, "cmd_close");
		}

		@JavascriptInterface
		public void doFinish(String string) {
			// The page's argument is not used.
			close(0, "cmd_finish");
		}
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle(TalsaRen.NOTICE_LANAGE_4)
				.setPositiveButton(TalsaRen.NOTICE_LANAGE_10, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						close(1, "onBackPressed");
					}
				}).setNegativeButton(TalsaRen.NOTICE_LANAGE_11, null).show();
	}
}
