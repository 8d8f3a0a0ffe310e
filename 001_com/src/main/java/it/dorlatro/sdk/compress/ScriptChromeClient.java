package it.dorlatro.sdk.compress;

import android.webkit.WebChromeClient;

/**
 * Chrome client of a JavascriptRunner's WebView.
 */
final class ScriptChromeClient extends WebChromeClient {
	private final JavascriptRunner runner;

	ScriptChromeClient(JavascriptRunner runner) {
		this.runner = runner;
	}
}
