/*
 * Drives the game SDK's Facebook, Twitter and Google login and share calls inside a
 * Robolectric-launched activity, and checks the result codes the listeners report and the requests
 * the harness server logged. Each test's listener lambdas pass values to hear, which stores them
 * as one joined line in heard; report(n) waits for the n-th line and splits it again, so a test
 * indexes fields in the order its lambda passed them. setUp must run first: it starts the harness,
 * calls thirdPartiesAtServer, drops three dialog classes, launches the activity and accepts the
 * agreement until isInited is true. The helpers count /api/fregist posts, pull a parameter from a
 * logged request, build a loopback URL with no listener and find the sign-in WebView.
 */
package com.eltelio.metalslug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.authorization.googlelogin.TalsaRenGoogleLogin;
import com.quavoto.notice.TalsaRenLemonNotice;
import com.quavoto.regcode.TalsaRenCheckRegCode;
import com.sdk.facebook.Session;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.unity3d.player.UnityPlayer;
import com.welberel.TalsaRenHttpConstant;
import com.welberel.facebookauth.TalsaRenFaceBookAuthorization;
import com.welberel.facebookauth.TalsaRenFaceBookShare;
import com.welberel.twitterhttp.TalsaRenTwitterHttpRequest;
import com.welberel.twitterhttp.TalsaRenTwitterHttpShareObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Facebook, Twitter and Google logins and shares, through TalsaRen's public calls and the login centre. */
@RunWith(AppTestRunner.class)
public class SocialLoginShareTest {

	/**
	 * The launched game activity; the login-centre test relaunches and reassigns it, so the
	 * helpers and later calls read the field at call time.
	 */
	private Activity activity;
	/** What the listeners reported, one "value|value|…" line each. */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

	/**
	 * dropDialogs comes before launch, and the agreement tap comes before the wait, because the
	 * wait passes only once isInited is true.
	 */
	@Before
	public void setUp() throws Exception {
		SdkHarness.start();
		SdkHarness.thirdPartiesAtServer();
		SdkHarness.dropDialogs(TalsaRenLemonNotice.class, TalsaRenCheckRegCode.class, TalsaRenLemonLoginCenterTwice.class);
		activity = SdkHarness.launch();
		SdkHarness.tap("useragree_agree");
		assertTrue(SdkHarness.waitFor(() -> metalslugActivity.isInited));
	}

	@After
	public void tearDown() {
		SdkHarness.stop();
	}

	/**
	 * Lines are joined with '|', and report splits on the same character, so a value that itself
	 * contains '|' would shift every later field. heard is a synchronized list, so adds from
	 * listener callbacks don't race the test's reads.
	 */
	private void hear(Object... values) {
		heard.add(TextUtils.join("|", values));
	}

	/** The n-th report (from 1), once it has come. */
	private String[] report(int n) {
		// n counts from 1. The assertion message names the missing report if the wait gives up.
		assertTrue("no report " + n, SdkHarness.waitFor(() -> heard.size() >= n));
		// Limit -1 keeps trailing empty fields: "0||" splits to ["0", "", ""] rather than ["0"],
		// so indexes stay fixed when a listener passes empty values.
		return heard.get(n - 1).split("\\|", -1);
	}

	/** Third-party users the server registered with that mark and a sign. */
	private static long registered(String mark) {
		// The trailing space after the path stops longer paths from matching. A line counts only
		// if it carries both expand_mark=<mark> and a sign= parameter.
		return SdkHarness.server.requests.stream().filter(r -> r.startsWith("POST /api/fregist ")
				&& r.contains("expand_mark=" + mark) && r.contains("sign=")).count();
	}

	@Test
	public void facebookLoginInEachModeRegistersTheUser() throws Exception {
		// Fields: [0] code, [1] data, [2] id.
		TalsaRen.IFaceBookLoginListener listener = (code, message, data, id) -> hear(code, data, id);
		TalsaRen.facebookLogin(activity, listener); // HTTPORSDK 0: the Facebook SDK's session
		String[] sdk = report(1);
		assertEquals("0", sdk[0]);
		// The SDK path reports the session's user id as the id field.
		assertEquals(Session.userId, sdk[2]);
		assertEquals(sdk[1], TalsaRen.LOGIN_AUTH_DATA); // what the activation check on the notice reads
		TalsaRen.HTTPORSDK = 1; // the web dialog: code, access token, me
		TalsaRen.facebookLogin(activity, listener);
		// signIn answers the page the web-dialog login opened, as user bob.
		SdkHarness.signIn("bob");
		String[] http = report(2);
		assertEquals("0", http[0]);
		assertEquals("bob", new JSONObject(http[1]).getString("expand_user_name"));
		assertEquals(http[1], TalsaRen.LOGIN_AUTH_DATA);
		// Both successful logins, one per mode, posted a registration with the facebook mark.
		assertEquals(2, registered("facebook"));
	}

	@Test
	public void facebookSharesOfEachKindReportSuccessOncePerCall() throws Exception {
		// Fields: [0] code, [1] message.
		TalsaRen.IFacebookShareListener listener = (code, message) -> hear(code, message);
		Bitmap pic = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The text share signals only by a toast and adds no line to heard, so report(1) below is
		// the dialog share's. The six calls in this test give four reports.
		shareWithoutPublishPermission(listener);
		TalsaRen.facebookSharePicWithSdkDialog(activity, "dialog", pic, "b.png", listener); // asks it, uploads, feed dialog
		assertEquals("0", report(1)[0]);
		shareWithoutPublishPermission(listener);
		TalsaRen.facebookSharePicWithApi(activity, "api", pic, "a.png", listener); // asks it, uploads, then the feed
		assertEquals("0", report(2)[0]);
		TalsaRen.facebookShareWithLink(activity, "link", SdkHarness.server.url() + "/files/x.png", listener);
		assertEquals("0", report(3)[0]);
		SdkHarness.settle();
		// Keeps only the feed posts the server received from the three calls above.
		List<String> feed = SdkHarness.server.requests.stream().filter(r -> r.startsWith("POST /facebook/me/feed "))
				.collect(Collectors.toList());
		assertEquals(2, feed.size()); // one post for each call, as the SDK's own session's user
		// The first post carries an uploaded picture's URL under the server's /files/ path.
		assertTrue(feed.get(0).contains("picture=" + SdkHarness.server.url() + "/files/"));
		// replay gives the JSON answer to the logged post. Its id must begin with Session.userId
		// followed by '_'.
		assertTrue(SdkHarness.replay(feed.get(1)).getString("id").startsWith(Session.userId + "_"));
		TalsaRen.HTTPORSDK = 1;
		TalsaRen.facebookShare(activity, "web", listener);
		SdkHarness.signIn("bob");
		assertEquals("0", report(4)[0]);
		SdkHarness.settle();
		// After settling there are exactly four lines: no call reported twice, and the two text
		// shares added none.
		assertEquals(4, heard.size());
	}

	@Test
	public void facebookSdkLoginsAndSharesReportACancelledLoginARefusedTokenOrADeclinedPermission() throws Exception {
		TalsaRen.IFaceBookLoginListener login = (code, message, data, id) -> hear(code, message);
		TalsaRen.IFacebookShareListener share = (code, message) -> hear(code, message);
		String link = SdkHarness.server.url() + "/files/x.png";
		// Each pass makes four calls that each report -1 once, giving reports 1 to 8. The three
		// shares after the loop give 9 to 11.
		for (String token : new String[] { null, "fb-token-expired" }) { // the user cancels; the profile request refuses the token
			// Static state on Session, set before the four calls so each of them runs against this
			// token.
			Session.userAccessToken = token;
			TalsaRen.facebookLogin(activity, login);
			TalsaRenFaceBookAuthorization.facebook_login(activity, login);
			TalsaRenFaceBookShare.facebookShareTextWithLink(activity, "text", link, share);
			TalsaRenFaceBookShare.facebookPublishFeedDialog(activity, "feed", link, share);
		}
		Session readOnly = Session.getActiveSession(); // the text share asked it for publish rights
		// The session is held in a local so the wait keeps checking this session even after the
		// active one is replaced below.
		assertTrue(SdkHarness.waitFor(() -> readOnly.getPermissions().contains("publish_stream")));
		// A token of the form fb-token-<userId>, unlike the two above, so the failures that follow
		// come from the declined grant.
		Session.userAccessToken = "fb-token-" + Session.userId;
		shareWithoutPublishPermission(share);
		Session.userGrants = false; // the user declines publishing: each share fails once, nothing is posted
		TalsaRen.facebookShareWithLink(activity, "link", link, share);
		TalsaRen.facebookSharePicWithSdkDialog(activity, "dialog", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "b.png", share);
		TalsaRenFaceBookShare.facebookShareTextWithLink(activity, "text", link, share); // posts only once publish rights are granted
		// heard.toString() as the message shows every line if any code differs.
		for (int i = 1; i <= 11; i++) assertEquals(heard.toString(), "-1", report(i)[0]);
		SdkHarness.settle();
		assertEquals(11, heard.size());
		// None of the eleven failures posted to the feed.
		assertTrue(SdkHarness.server.requests.stream().noneMatch(r -> r.startsWith("POST /facebook/me/feed ")));
	}

	@Test
	public void facebookWebLoginAndShareReportADenialARefusedCodeAndFailedRequests() throws Exception {
		// Static switch to the web-dialog flow for every call in this test.
		TalsaRen.HTTPORSDK = 1;
		TalsaRen.IFaceBookLoginListener login = (code, message, data, id) -> hear(code, message);
		TalsaRen.IFacebookShareListener share = (code, message) -> hear(code, message);
		// A denial and a code the server won't exchange both make login and share report 1.
		for (String answer : new String[] { "error=access_denied&error_reason=user_denied", "code=forged" }) {
			TalsaRen.facebookLogin(activity, login);
			TalsaRen.facebookShare(activity, "web", share);
			// Each answer opens two pages, one for the login and one for the share. Each page is
			// waited for and then redirected to the Facebook callback URL with the answer as its
			// query.
			for (int i = 0; i < 2; i++) {
				assertTrue(SdkHarness.waitFor(() -> SdkHarness.signInPage() != null));
				SdkHarness.redirect(SdkHarness.signInPage(), TalsaRenAdstrack.callbackurl_fb + "?" + answer);
			}
		}
		// Four reports: two answers times two calls.
		for (int i = 1; i <= 4; i++) assertEquals(heard.toString(), "1", report(i)[0]);
		// Pointing the static user-lookup URL at a closed port makes that request fail to connect.
		// The login then reports -2, unlike the 1 of a refused sign-in.
		TalsaRenHttpConstant.fb_user = closedUrl();
		TalsaRen.facebookLogin(activity, login); // the user id can't be fetched
		SdkHarness.signIn("bob");
		assertEquals("-2", report(5)[0]);
		TalsaRen.facebookShare(activity, "", share); // Facebook refuses an empty post
		SdkHarness.signIn("bob");
		assertEquals("-2", report(6)[0]);
		TalsaRen.facebookShare(activity, "web", share); // the sign-in page doesn't load
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.signInPage() != null));
		WebView page = SdkHarness.signInPage();
		// Calls the page's own WebViewClient, as Robolectric's shadow holds it, with a host-lookup
		// error for the last loaded URL. The Facebook share reports 1 for it.
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", shadowOf(page).getLastLoadedUrl());
		assertEquals("1", report(7)[0]);
		SdkHarness.settle();
		// Seven lines after settling means no failure path reported twice.
		assertEquals(7, heard.size());
	}

	/** The SDK's text share (HTTPORSDK 0), which tells by a toast: it opens a new session without publish permission. */
	private void shareWithoutPublishPermission(TalsaRen.IFacebookShareListener listener) {
		// Clearing the active session makes the share start from none.
		Session.setActiveSession(null);
		// The count is taken before the call so the wait sees only a toast this share shows.
		int toasts = ShadowToast.shownToastCount();
		TalsaRen.facebookShare(activity, "sdk", listener);
		assertTrue(SdkHarness.waitFor(() -> ShadowToast.shownToastCount() > toasts));
		assertEquals(TalsaRen.NOTICE_LANAGE_7, ShadowToast.getTextOfLatestToast());
		// The new session holds no permissions at all, so the picture shares that follow must ask
		// for publish rights themselves.
		assertTrue(Session.getActiveSession().getPermissions().isEmpty());
	}

	@Test
	public void twitterLoginAndSharesRunThroughSignedStepsAndAWrongSecretIsRefused() throws Exception {
		// Fields: [0] code, [1] data, [2] uid.
		TalsaRen.twitterHttpLogin(activity, (code, message, data, uid) -> hear(code, data, uid));
		SdkHarness.signIn("carol");
		String[] login = report(1);
		assertEquals("0", login[0]);
		assertEquals("carol", new JSONObject(login[1]).getString("expand_user_name"));
		assertEquals(1, registered("twitter"));
		TalsaRen.ITwitterShareListener listener = (code, message) -> hear(code, message);
		TalsaRen.twitterHttpShareText(activity, "hello world & more", listener); // signed as RFC 5849 encodes it
		SdkHarness.signIn("carol");
		assertEquals("0", report(2)[0]);
		// The reply's text equals what was sent, so the spaces and '&' survived signing and
		// sending.
		assertEquals("hello world & more", new JSONObject(report(2)[1]).getString("text"));
		TalsaRen.twitterHttpSharePic(activity, "look", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), listener);
		SdkHarness.signIn("carol");
		assertEquals("0", report(3)[0]);
		// The picture share's message carries a link under the server's /files/ path.
		assertTrue(report(3)[1].contains(SdkHarness.server.url() + "/files/"));

		// A consumer secret the server doesn't hold makes every signature from here on wrong.
		TalsaRenAdstrack.oauthConsumerSecret_twitter = "not the app's secret";
		// Index of the next request to be logged, so the check below reads the first request this
		// share sent.
		int asked = SdkHarness.server.requests.size();
		TalsaRen.twitterHttpShareText(activity, "refused", listener);
		assertEquals("-1", report(4)[0]);
		SdkHarness.settle();
		// The share stopped at its first step: that step was the request_token call, and no
		// sign-in page opened.
		assertTrue(SdkHarness.server.requests.get(asked).startsWith("GET /twitter/oauth/request_token "));
		assertNull(SdkHarness.signInPage());
		assertEquals(4, heard.size());
	}

	@Test
	public void twitterLoginRegistersTheAccessTokenAndReportsADenialOrAFailedExchange() throws Exception {
		// Fields: [0] code, [1] data, [2] uid.
		TalsaRen.ITwitterLoginListener listener = (code, message, data, uid) -> hear(code, data, uid);
		TalsaRen.twitterHttpLogin(activity, listener);
		SdkHarness.signIn("carol");
		assertEquals("0", report(1)[0]);
		// the request token is traded at the access_token step; the token it was traded for is registered
		assertNotEquals(sent("GET /twitter/oauth/access_token ", "oauth_token"), sent("POST /api/fregist ", "access_token"));
		TalsaRen.twitterHttpLogin(activity, listener);
		deny();
		// A denied page reports 1.
		assertEquals("1", report(2)[0]);
		TalsaRenTwitterHttpRequest.twitterAccessTokenUrl = SdkHarness.server.url() + "/web/access_token"; // a page, no token
		TalsaRen.twitterHttpLogin(activity, listener);
		SdkHarness.signIn("carol");
		// An access-token step answered with a page and no token makes the login report -1.
		assertEquals("-1", report(3)[0]);
		TalsaRenTwitterHttpRequest.twitterAccessTokenUrl = closedUrl();
		TalsaRen.twitterHttpLogin(activity, listener);
		SdkHarness.signIn("carol");
		// An unreachable access-token step makes the login report -2.
		assertEquals("-2", report(4)[0]);
	}

	@Test
	public void twitterSharesReportADenialOrAFailedExchange() throws Exception {
		TalsaRen.ITwitterShareListener listener = (code, message) -> hear(code, message);
		// Unlike the login, a share reports -1 both for an unreachable access-token step and for a
		// reply with no token.
		TalsaRenTwitterHttpRequest.twitterAccessTokenUrl = closedUrl();
		TalsaRen.twitterHttpShareText(activity, "hi", listener);
		SdkHarness.signIn("carol");
		assertEquals("-1", report(1)[0]);
		TalsaRenTwitterHttpRequest.twitterAccessTokenUrl = SdkHarness.server.url() + "/web/access_token";
		TalsaRen.twitterHttpShareText(activity, "hi", listener);
		SdkHarness.signIn("carol");
		assertEquals("-1", report(2)[0]);
		TalsaRen.twitterHttpSharePic(activity, "look", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), listener);
		deny();
		// A denial on the picture share reports 1, as the login's does.
		assertEquals("1", report(3)[0]);
		TalsaRen.twitterHttpShareText(activity, "hi", listener); // the sign-in page doesn't load
		WebView page = page();
		// A load error on the Twitter page makes the share report -1, where the Facebook web share
		// reports 1.
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", shadowOf(page).getLastLoadedUrl());
		assertEquals("-1", report(4)[0]);
	}

	/** TalsaRenTwitterHttpShareObject, shown for the signed authorize URL the way TalsaRen shows its siblings. */
	@Test
	public void twitterShareDialogPostsTheTextOnceAuthorizedAndReportsADenial() throws Exception {
		TalsaRen.ITwitterShareListener listener = (code, message) -> hear(code, message);
		// The callback constant is given the same URL that deny() redirects to.
		TalsaRenHttpConstant.HTTP_TWITTER_CALLBACK_URL = TalsaRenAdstrack.oauthCallback_twitter;
		// Replaces TalsaRen's static twitterHandler with one on the main looper that turns the
		// request step's message, whose obj is the URL string, into a shown share dialog.
		TalsaRen.twitterHandler = new Handler(Looper.getMainLooper(), msg -> {
			// The dialog reads its secret from this static field, so the field is filled from the
			// request step's secret before the dialog is built.
			TalsaRenTwitterHttpShareObject.oauth_secret = TalsaRenTwitterHttpRequest.oauthSecretForRequestToken;
			new TalsaRenTwitterHttpShareObject(activity, (String) msg.obj, "hi there", listener).show();
			return true;
		});
		// TWITTERSHARESTATUS selects the share flow, whose message reaches the handler above.
		TalsaRenTwitterHttpRequest.twitterRequestForToken(activity, TalsaRenTwitterHttpRequest.TWITTERSHARESTATUS);
		SdkHarness.signIn("carol");
		assertEquals("0", report(1)[0]);
		assertEquals("hi there", new JSONObject(report(1)[1]).getString("text"));
		TalsaRenTwitterHttpRequest.twitterRequestForToken(activity, TalsaRenTwitterHttpRequest.TWITTERSHARESTATUS);
		deny();
		// A denial reports 1.
		assertEquals("1", report(2)[0]);
	}

	/** The user refuses on the Twitter page: it sends the browser to the callback with no token or verifier. */
	private static void deny() {
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.signInPage() != null));
		// The callback carries neither oauth_token nor oauth_verifier, only denied.
		SdkHarness.redirect(SdkHarness.signInPage(), TalsaRenAdstrack.oauthCallback_twitter + "?denied=1");
	}

	/** The value of key in the first request the server logged that starts with start. */
	private static String sent(String start, String key) {
		// With no matching line, the empty string stands in, and the replace below returns it
		// unchanged.
		String line = SdkHarness.server.requests.stream().filter(r -> r.startsWith(start)).findFirst().orElse("");
		// The key must follow a space or '&', so oauth_token won't match inside a longer name. For
		// "… &oauth_token=abc&x=1 …" this returns "abc". The greedy leading .* takes the key's
		// last occurrence. If the key is absent, the whole line comes back unchanged.
		return line.replaceAll(".*[ &]" + key + "=([^&]*).*", "$1");
	}

	/** A URL on a loopback port nothing listens on. */
	private static String closedUrl() throws IOException {
		// Port 0 makes the system pick a free port. The socket closes on leaving the try, so
		// nothing listens there when the URL is used.
		try (ServerSocket closed = new ServerSocket(0)) {
			return "http://127.0.0.1:" + closed.getLocalPort() + "/oauth";
		}
	}

	@Test
	public void googleLoginsReportTheUserAndARefusedExchangeItsCode() throws Exception {
		// Fields: [0] code, [1] data, [2] token.
		TalsaRen.IGooglePlusLoginListener listener = (code, message, data, token) -> hear(code, data, token);
		TalsaRen.googlePlusHttpLogin(activity, listener);
		SdkHarness.signIn("dave");
		String[] web = report(1);
		assertEquals("0", web[0]);
		assertEquals("dave", new JSONObject(web[1]).getString("expand_user_name"));
		// The third value equals the sign field inside the data JSON.
		assertEquals(new JSONObject(web[1]).getString("sign"), web[2]);
		TalsaRen.googlePlusHttpLogin(activity, listener);
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.signInPage() != null));
		// A code the exchange refuses makes the login report -1.
		SdkHarness.redirect(SdkHarness.signInPage(), "http://localhost?code=forged&state=profile");
		assertEquals("-1", report(2)[0]);
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.signInPage() == null)); // its dialog closes
		TalsaRen.googlePlusHttpLogin(activity, listener);
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.signInPage() != null));
		SdkHarness.redirect(SdkHarness.signInPage(), "http://localhost?error=access_denied&state=profile"); // the user denies
		assertEquals("1", report(3)[0]);

		// Play services: the account picker's result comes back through the game activity (request 1000)
		TalsaRenGoogleLogin.getInstance().TalsaRenGPLogin(activity, (type, code, message, data) -> hear(code, data));
		// Robolectric records the picker intent instead of starting it. receiveResult then hands
		// the activity an OK result carrying an account name.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1000, pick.requestCode);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "erin@example.com"));
		assertEquals("0", report(4)[0]);
		// The web login and the Play services login each registered once. The two failed web
		// attempts registered nothing.
		assertEquals(2, registered("google"));
	}

	@Test
	public void googleLoginsReportAnUnreachableProfileServer() throws Exception {
		// With the profile URL unreachable, both Google paths below report -2.
		TalsaRenHttpConstant.requestForUserInfo = closedUrl();
		TalsaRen.googlePlusHttpLogin(activity, (code, message, data, token) -> hear(code));
		SdkHarness.signIn("dave");
		assertEquals("-2", report(1)[0]);
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.signInPage() == null)); // its dialog closes

		TalsaRenGoogleLogin.getInstance().TalsaRenGPLogin(activity, (type, code, message, data) -> hear(code));
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "erin@example.com"));
		assertEquals("-2", report(2)[0]);
		assertEquals(0, registered("google"));
	}

	@Test
	public void loginCentreButtonsReachTheirFlows() throws Exception {
		((metalslugActivity) activity).SetUnityHandler("Game");
		metalslugActivity.PlatformLogin("");
		SdkHarness.tap("lemon_twitter_login");
		SdkHarness.signIn("fay");
		// One message, from the Twitter login as fay.
		assertTrue(SdkHarness.waitFor(() -> UnityPlayer.messages.size() == 1));
		SdkHarness.tap("lemonnoticeclose"); // a Twitter user not yet activated is asked for a code
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.find("lemon_regcode_input") != null));
		for (String button : new String[] { "lemongooglelogin", "lemonfacebooklogin" }) {
			int before = UnityPlayer.messages.size();
			metalslugActivity.PlatformLogin(""); // the returning user's screen, then the first one
			SdkHarness.tap("lemon_twice_other");
			SdkHarness.tap(button);
			// Only Google needs a page signed in. The Facebook button completes without one.
			if (button.equals("lemongooglelogin")) SdkHarness.signIn("gus");
			assertTrue(button, SdkHarness.waitFor(() -> UnityPlayer.messages.size() == before + 1));
		}
		// Takes the UID value from each message. A message without a UID field stays whole and
		// counts as its own entry.
		List<String> uids = UnityPlayer.messages.stream().map(m -> m.replaceAll(".*\"UID\":\"(\\w+)\".*", "$1"))
				.distinct().collect(Collectors.toList());
		// Three distinct UIDs, one per provider.
		assertEquals(UnityPlayer.messages.toString(), 3, uids.size());
		// Together the three logins registered three times.
		assertEquals(3, registered("twitter") + registered("google") + registered("facebook"));
	}

	@Test
	public void loginCentreTwitterReportsADenialAndALaterScreenRegistersTheAccessToken() throws Exception {
		// Fields: [0] type, [1] code, so a line reads like "twitter|1".
		TalsaRen.ILemonLoginCenterListener listener = (type, code, message, data) -> hear(type, code);
		TalsaRen.lemonLoginCenter(activity, listener);
		SdkHarness.tap("lemon_twitter_login");
		SdkHarness.redirect(page(), TalsaRenAdstrack.oauthCallback_twitter + "?denied=" + requestToken()); // the user denies
		assertEquals("twitter|1", TextUtils.join("|", report(1)));
		Instrumentation game = InstrumentationRegistry.getInstrumentation(); // the game's screen goes, a new one comes
		// Pause, stop and destroy are called in the order Android uses when a screen goes away.
		game.callActivityOnPause(activity);
		game.callActivityOnStop(activity);
		game.callActivityOnDestroy(activity);
		activity = SdkHarness.launch();
		// The next login centre opens only after the new screen has set TalsaRen.db.
		assertTrue(SdkHarness.waitFor(() -> TalsaRen.db != null));
		TalsaRen.lemonLoginCenter(activity, listener);
		// Windows present before the tap; any window added by it must belong to the new activity.
		List<View> before = SdkHarness.windows();
		SdkHarness.tap("lemon_twitter_login");
		for (View w : SdkHarness.windows()) // a window on the destroyed screen would not show
			if (!before.contains(w)) assertEquals(activity, SdkHarness.owner(w));
		assertEquals(activity, SdkHarness.owner(page()));
		// Read before sign-in, while the page still shows the request token's URL.
		String requestToken = requestToken();
		SdkHarness.signIn("ivy");
		assertEquals("twitter|0", TextUtils.join("|", report(2)));
		// reduce((a, b) -> b) takes the last registration post; get() throws if there was none.
		String fregist = SdkHarness.server.requests.stream().filter(r -> r.startsWith("POST /api/fregist ")).reduce((a, b) -> b).get();
		// Reads the access_token value made of word characters after a space or '&'.
		String token = fregist.replaceAll(".*[ &]access_token=(\\w+).*", "$1");
		assertNotEquals(requestToken, token);
		assertTrue(token.startsWith("at")); // the stand-in's access tokens; its request tokens start with rt
	}

	@Test
	public void loginCentreTwitterReportsANetworkFailureAtEitherTokenStep() throws Exception {
		TalsaRen.lemonLoginCenter(activity, (type, code, message, data) -> hear(type, code));
		// The original URL is kept so the second half can restore it and fail only at the
		// access-token step.
		String requestTokenUrl = TalsaRenHttpConstant.twitterRequestForTokenUrl, nowhere = closedUrl();
		TalsaRenHttpConstant.twitterRequestForTokenUrl = nowhere;
		SdkHarness.tap("lemon_twitter_login");
		// An unreachable request-token step reports -2.
		assertEquals("twitter|-2", TextUtils.join("|", report(1)));
		TalsaRenHttpConstant.twitterRequestForTokenUrl = requestTokenUrl;
		TalsaRenHttpConstant.twitterAccessTokenUrl = nowhere;
		SdkHarness.tap("lemon_twitter_login");
		SdkHarness.signIn("joe");
		// An unreachable access-token step, reached after sign-in, also reports -2.
		assertEquals("twitter|-2", TextUtils.join("|", report(2)));
		SdkHarness.settle();
		// The spinner must be hidden after the failure.
		assertFalse(TalsaRen.mSpinner.isShowing());
		// Each failure reported exactly once.
		assertEquals(2, heard.size());
	}

	/** The Twitter sign-in page, once it shows. */
	private static WebView page() {
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.signInPage() != null));
		return SdkHarness.signInPage();
	}

	/** The request token the sign-in page is for. */
	private static String requestToken() {
		// The request token comes from the oauth_token query parameter of the URL the page last
		// loaded.
		return Uri.parse(shadowOf(page()).getLastLoadedUrl()).getQueryParameter("oauth_token");
	}
}
