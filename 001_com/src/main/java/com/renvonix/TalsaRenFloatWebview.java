package com.renvonix;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsaren.android.TalsaRen;

/**
 * Full-screen web page opened from a float-menu entry. Back goes back in the page history,
 * then closes; closing is reported to TalsaRen.iLemonFloatViewListener.
 */
public class TalsaRenFloatWebview extends Dialog {

	private final String url;
	private WebView webView;

	public TalsaRenFloatWebview(Activity activity, String url) {
		super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		this.url = url;
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (TalsaRen.iLemonFloatViewListener != null) {
					TalsaRen.iLemonFloatViewListener.oncomplete(0, "close");
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			dismiss();
		}
	}
}
