package com.eltelio.metalslug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.bh.sdk.Interface.LTUnionSDK;
import com.bh.sdk.UnionSDKInterface;
import com.bh.sdk.components.UnionSDKUserInterface;
import com.iap.googleinapp.purchasefile.LemonGamePurchaseLogManager;
import com.iap.googleinapp.purchasefile.LemonGamePurchaseLogSaveToFile;
import com.ixvinix.pt.adp.tracker.util.Utility;
import com.platform.sdk.PlatformSDK;
import com.sdk.facebook.Session;
import com.sqlite.TalsaRenDBHelper;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.server.SdkServer;
import com.torveza.sdk.async.MarketReceiverTask;
import com.torveza.sdk.async.NoneReferrerTask;
import com.torveza.sdk.async.UploadTask;
import com.unionconfig.constant.TalsaRenURLMessage;
import com.unity3d.player.UnityPlayer;
import com.welberel.TalsaRenHttpConstant;
import com.welberel.twitterhttp.TalsaRenTwitterHttpRequest;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the tests and Start: server stand-in, launched activity, main looper, windows. */
final class SdkHarness {

	/** Classes whose statics outlive a test in the shared sandbox. */
	private static final Class<?>[] STATEFUL = { TalsaRen.class, TalsaRenAdstrack.class, TalsaRenDBHelper.class,
			metalslugActivity.class, LTUnionSDK.class, UnionSDKInterface.class, UnionSDKUserInterface.class,
			PlatformSDK.class, LemonGamePurchaseLogManager.class, LemonGamePurchaseLogSaveToFile.class, Session.class };
	private static Map<Field, Object> initial;
	static SdkServer server;

	/** Puts the SDK's statics back to their first values, starts the server and points the SDK at it. */
	static void start() throws IllegalAccessException {
		if (initial == null) {
			initial = new HashMap<>();
			for (Class<?> c : STATEFUL)
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						initial.put(f, f.get(null));
					}
		}
		for (Map.Entry<Field, Object> e : initial.entrySet()) e.getKey().set(null, e.getValue());
		UnityPlayer.messages.clear();
		server = SdkServer.start();
		TalsaRenURLMessage.SERVER_URL = server.url();
	}

	static void stop() {
		server.stop();
	}

	/** Builds the launcher activity the way Android starts the app. */
	static Activity launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets real and looper time pass together. */
	static void pass(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until done holds (at most 10 s). */
	static boolean waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			pass(20);
		}
	}

	/** Waits until the main looper is idle and no other thread runs the SDK's code (at most 30 s). */
	static void settle() {
		for (int quiet = 0, i = 0; quiet < 3 && i < 600; i++) {
			pass(50);
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && !sdkThreadsRunning() ? quiet + 1 : 0;
		}
	}

	private static boolean sdkThreadsRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			if (e.getKey() != Thread.currentThread())
				for (StackTraceElement f : e.getValue())
					if (f.getClassName().matches("(com|it)\\.(?!sun\\.|android\\.|eltelio\\.|talsaren\\.server\\.).*")) return true;
		return false;
	}

	/** Root views of every window, bottom first (activities, then dialogs, then popups). */
	@SuppressWarnings("unchecked")
	static List<View> windows() {
		try {
			Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
			views.setAccessible(true);
			List<View> roots = new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
			// windows go with their activity, in the order the activities came; an activity's base
			// window stays below its dialogs and popups, whenever they were added
			List<Object> owners = new ArrayList<>();
			for (View v : roots) if (!owners.contains(owner(v))) owners.add(owner(v));
			roots.sort(Comparator.<View>comparingInt(v -> owners.indexOf(owner(v)))
					.thenComparingInt(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type));
			return roots;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object owner(View v) {
		Context c = v.getContext();
		while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper
				&& ((android.content.ContextWrapper) c).getBaseContext() != c)
			c = ((android.content.ContextWrapper) c).getBaseContext();
		return c;
	}

	/** The view with that id name in the topmost window that has one, or null. */
	static View find(String idName) {
		Context app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		List<View> roots = windows();
		for (int i = roots.size() - 1; id != 0 && i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null) return v;
		}
		return null;
	}

	/** Clicks the view once it shows. */
	static void tap(String idName) {
		if (!waitFor(() -> find(idName) != null)) throw new AssertionError("no view " + idName);
		find(idName).performClick();
	}

	static void type(String idName, String text) {
		if (!waitFor(() -> find(idName) != null)) throw new AssertionError("no view " + idName);
		((TextView) find(idName)).setText(text);
	}

	/** The topmost window's shown views that have an id name or a text, one a line. */
	static String describeTop() {
		List<View> roots = windows();
		StringBuilder b = new StringBuilder("top window of " + roots.size() + ":\n");
		if (!roots.isEmpty()) describe(roots.get(roots.size() - 1), "", b);
		return b.toString();
	}

	private static void describe(View v, String indent, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				id = " #" + v.getResources().getResourceEntryName(v.getId());
			} catch (Resources.NotFoundException e) {
				id = "";
			}
		}
		String text = v instanceof TextView ? ((TextView) v).getText().toString().replaceAll("\\s+", " ") : "";
		if (text.length() > 80) text = text.substring(0, 80) + "…";
		if (!id.isEmpty() || !text.isEmpty()) {
			b.append(indent).append(v.getClass().getSimpleName()).append(id);
			b.append(text.isEmpty() ? "" : " \"" + text + "\"").append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), indent + "  ", b);
	}

	/** Points the third-party URL fields (TalsaRenHttpConstant, the Twitter request's own copies, the trackers' hosts) at the server. */
	static void thirdPartiesAtServer() {
		String u = server.url(), t = u + "/twitter";
		Utility.TRACK_HOST = u;
		MarketReceiverTask.Url = u + "/sdk/1.5.0/WebSDKOpenAndroid";
		UploadTask.Url = u + "/sdk/1.5.0/SDKOpenAndroid";
		NoneReferrerTask.Url = u + "/sdk/1.5.0/WebSDKOpenAndroid_fp";
		TalsaRenHttpConstant.fb_Token = u + "/facebook/dialog/oauth?";
		TalsaRenHttpConstant.fb_ACCESS_TOKEN = u + "/facebook/oauth/access_token?";
		TalsaRenHttpConstant.fb_user = u + "/facebook/me";
		TalsaRenHttpConstant.fb_share = u + "/facebook/me/feed";
		TalsaRenHttpConstant.requestForTokenUrl = u + "/google/o/oauth2/auth";
		TalsaRenHttpConstant.requestForAccessToken = u + "/google/o/oauth2/token";
		TalsaRenHttpConstant.requestForUserInfo = u + "/google/oauth2/v1/userinfo";
		TalsaRenHttpConstant.twitterRequestForTokenUrl = TalsaRenTwitterHttpRequest.twitterRequestForTokenUrl = t + "/oauth/request_token";
		TalsaRenHttpConstant.twitterAuthorizeUrl = TalsaRenTwitterHttpRequest.twitterAuthorizeUrl = t + "/oauth/authorize";
		TalsaRenHttpConstant.twitterAccessTokenUrl = TalsaRenTwitterHttpRequest.twitterAccessTokenUrl = t + "/oauth/access_token";
		TalsaRenHttpConstant.twitterUpdateUrl = TalsaRenTwitterHttpRequest.twitterUpdateUrl = t + "/1.1/statuses/update.json";
		TalsaRenHttpConstant.twitterUpdateWithMediaUrl = TalsaRenTwitterHttpRequest.twitterUpdateWithMediaUrl = t + "/1.1/statuses/update_with_media.json";
	}

	/** The topmost WebView showing one of the server's third-party sign-in pages, or null. */
	static WebView signInPage() {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			WebView w = webView(roots.get(i));
			String url = w == null ? null : shadowOf(w).getLastLoadedUrl();
			if (url != null && url.startsWith(server.url()) && url.contains("oauth")) return w;
		}
		return null;
	}

	private static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	/** Plays the user on the sign-in page once it shows: allows it as name, then hands the service's redirect to the page's client. */
	static void signIn(String name) throws IOException {
		if (!waitFor(() -> signInPage() != null)) throw new AssertionError("no sign-in page");
		WebView page = signInPage();
		redirect(page, location(shadowOf(page).getLastLoadedUrl() + "&allow=1&name=" + name));
	}

	/** What a WebView's client sees when its page is sent to url. */
	static void redirect(WebView page, String url) {
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
	}

	/** Where the server redirects a GET of url. */
	static String location(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		return c.getHeaderField("Location");
	}

	/** Forgets the dialogs that classes keep in static fields: they belong to an earlier test's activity. */
	static void dropDialogs(Class<?>... classes) throws IllegalAccessException {
		for (Class<?> c : classes)
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && android.app.Dialog.class.isAssignableFrom(f.getType())) {
					f.setAccessible(true);
					f.set(null, null);
				}
	}

	/** Sends a request to the server stand-in as its log line reads ("METHOD /path k=v&…") and returns the reply. */
	static org.json.JSONObject replay(String line) throws Exception {
		String[] it = line.split(" ", 3);
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + it[1]).openConnection();
		c.setRequestMethod(it[0]);
		if (it.length > 2) {
			StringBuilder body = new StringBuilder();
			for (String kv : it[2].split("&")) {
				String[] p = kv.split("=", 2);
				body.append(body.length() > 0 ? "&" : "").append(p[0]).append('=')
						.append(java.net.URLEncoder.encode(p.length > 1 ? p[1] : "", "UTF-8"));
			}
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		}
		try (java.io.InputStream in = c.getInputStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}
}
