package it.dorlatro.sdk.compress;

import android.webkit.WebView;

/**
 * Runner for JavaScript code.
 *
 */
final class JavascriptRunner implements Runnable {

    private final String script;

    JavascriptRunner(String script) {
        this.script = script;
    }

    @Override
    public final void run() {
        // Android requires WebView creation on the main thread, so run this there.
        final WebView webView = new WebView(ContextHolder.context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new ScriptChromeClient(this));
        // Script runs only because JavaScript was enabled above.
        webView.loadUrl("javascript:" + script);
    }
}
