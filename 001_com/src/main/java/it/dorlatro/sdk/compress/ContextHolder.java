package it.dorlatro.sdk.compress;

import android.content.Context;

/**
 * The context that JavascriptRunner builds its WebView with.
 */
final class ContextHolder {
	static Context context;
}
