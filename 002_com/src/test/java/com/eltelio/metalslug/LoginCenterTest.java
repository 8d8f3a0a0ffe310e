/*
 * Drives the login centre end to end against the local test server. Each test starts with fresh
 * SDK statics and a fresh server, a launched game activity that has accepted the user agreement
 * and finished init, and Unity results routed to the handler "Game". Tests tap and type into views
 * by id name through SdkHarness, which searches the topmost window first. They then compare what
 * reached UnityPlayer.messages with the server's answer to a replay of the SDK's own logged
 * request, so no UID or token is written into a test. Logins within one test share state: the
 * account stored by one login decides which screen the next PlatformLogin shows.
 */
package com.eltelio.metalslug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.notice.TalsaRenWelcomeDialog;
import com.talsaren.android.TalsaRen;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The login centre's first and returning-user screens, PlatformLogin and PlatformLogout. */
@RunWith(AppTestRunner.class)
public class LoginCenterTest {

	/**
	 * Kept so id() can resolve id names through the launched activity's resources and package.
	 */
	private metalslugActivity activity;

	@Before
	public void setUp() throws Exception {
		// Must come before launch: it restores the statics left by the previous test and points
		// SERVER_URL at a new server.
		SdkHarness.start();
		// Nulls the returning-user screen's static dialogs, which would still belong to the
		// previous test's activity.
		SdkHarness.dropDialogs(TalsaRenLemonLoginCenterTwice.class);
		activity = (metalslugActivity) SdkHarness.launch();
		SdkHarness.tap("useragree_agree");
		// waitFor pumps the main looper for up to 10 s; Boolean.TRUE.equals keeps a still-null
		// isInited from throwing.
		assertTrue(SdkHarness.waitFor(() -> Boolean.TRUE.equals(metalslugActivity.isInited)));
		// loginResult builds its expected text with this same handler name.
		activity.SetUnityHandler("Game");
	}

	@After
	public void tearDown() {
		SdkHarness.stop();
	}

	@Test
	public void guestLoginSendsTheServersAccountToUnityAndWelcomesItBriefly() throws Exception {
		metalslugActivity.PlatformLogin("");
		SdkHarness.tap("lemon_guest_login");
		String sent = message(1);
		// Replaying the last /api/fregist line asks the server again for the same request, and its
		// data gives the expected user_id and sign.
		JSONObject data = SdkHarness.replay(lastRequest("/api/fregist")).getJSONObject("data");
		assertEquals(loginResult(data), sent);
		assertNull(SdkHarness.find("lemon_guest_login"));
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.find("tv_account") != null));
		assertEquals(data.getString("user_name"), text("tv_account"));
		// Real time and looper time advance together by 3 s, after which the welcome banner must
		// have gone.
		SdkHarness.pass(3000);
		assertNull(SdkHarness.find("tv_account"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageKeepsTheScreenAndSendsNothing() throws Exception {
		metalslugActivity.PlatformLogin("");
		SdkHarness.type("lemon_account_username", "nobody");
		SdkHarness.type("lemon_account_password", "x");
		SdkHarness.tap("lemon_account_login");
		assertTrue(SdkHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// The alert is raised from a callback; settle waits for three quiet checks in a row so the
		// dialog is complete before it is read.
		SdkHarness.settle();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		assertEquals(SdkHarness.replay(lastRequest("/api/login")).getString("message"),
				((TextView) shown.findViewById(android.R.id.message)).getText().toString());
		assertNotNull(SdkHarness.find("lemon_account_login"));
		// A refused login must post nothing to Unity, not even a failure result.
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void registeringANewNameLogsItIn() throws Exception {
		metalslugActivity.PlatformLogin("");
		register("bob", "pw2");
		String sent = message(1);
		// The request is written out by hand with the name and password that register typed, so
		// the expected data is the server's answer to logging in as bob.
		assertEquals(loginResult(SdkHarness.replay("POST /api/login username=bob&password=pw2").getJSONObject("data")), sent);
		assertNull(SdkHarness.find("lemon_regist_submit"));
		assertNull(SdkHarness.find("lemon_account_login"));
	}

	@Test
	public void nextLoginOffersOnlyTheStoredAccountAndLogsInWithIt() throws Exception {
		metalslugActivity.PlatformLogin("");
		register("alice", "pw1");
		String first = message(1);
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.find("tv_account") != null));
		// Kept to tell later whether the welcome singleton has made a new banner view.
		TextView banner = TalsaRenWelcomeDialog.getInstance().accountText;

		// Second call in the same test: the stored account now leads to the returning-user screen
		// instead of the account form.
		metalslugActivity.PlatformLogin("");
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.find("lemon_twice_relogin") != null));
		assertNull(SdkHarness.find("lemon_account_login"));
		assertEquals("alice", text("lemon_twice_account"));
		assertEquals(TalsaRen.NOTICE_LANAGE_13, text("lemon_twice_other"));
		SdkHarness.tap("lemon_twice_relogin");
		// The same credentials get the same server answer, so the second Unity message must equal
		// the first.
		assertEquals(first, message(2));
		String login = lastRequest("/api/login");
		assertTrue(login, login.contains("username=alice") && login.contains("password=pw1"));
		assertNull(SdkHarness.find("lemon_twice_relogin"));
		// the second welcome replaces the first instead of stacking on it
		assertTrue(SdkHarness.waitFor(() -> TalsaRenWelcomeDialog.getInstance().accountText != banner));
		// Exactly one window root may hold a tv_account view, proving that the first banner's
		// window was removed.
		assertEquals(1, SdkHarness.windows().stream().filter(v -> v.findViewById(id("tv_account")) != null).count());
	}

	@Test
	public void otherAccountLoginReachesTheFirstScreenAndItsAccountIsStoredAsTheLast() throws Exception {
		metalslugActivity.PlatformLogin("");
		SdkHarness.tap("lemon_guest_login");
		String guest = message(1);

		metalslugActivity.PlatformLogin("");
		// This link leads back to the first screen, where a different account can be registered.
		SdkHarness.tap("lemon_twice_other");
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.find("lemon_guest_login") != null));
		register("carol", "pw3");
		assertNotEquals(guest, message(2));
		assertNull(SdkHarness.find("lemon_account_login"));
		assertNull(SdkHarness.find("lemon_twice_relogin"));

		metalslugActivity.PlatformLogin("");
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.find("lemon_twice_account") != null));
		// The latest login, not the guest one, is now the stored account.
		assertEquals("carol", text("lemon_twice_account"));
	}

	@Test
	public void logoutReachesTheGamesListenerAndNothingGoesToUnity() throws Exception {
		metalslugActivity.PlatformLogout();
		// Logout is observed only through the listener's log tag.
		assertTrue(ShadowLog.getLogsForTag("LTUnionSDKLogoutCallBack").stream().anyMatch(l -> l.msg.equals("退出账户成功:")));
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	/**
	 * Each tap and type waits up to 10 s for its view and throws AssertionError if it never shows.
	 */
	private static void register(String name, String password) {
		SdkHarness.tap("lemon_regist_open");
		SdkHarness.type("lemon_regist_username", name);
		SdkHarness.type("lemon_regist_password", password);
		SdkHarness.tap("lemon_regist_submit");
	}

	/** The n-th message sent to Unity, once it has come. */
	private static String message(int n) {
		// n counts from 1, so message(1) waits for one message and returns index 0; the assert
		// fails after 10 s without it.
		assertTrue(SdkHarness.waitFor(() -> UnityPlayer.messages.size() >= n));
		return UnityPlayer.messages.get(n - 1);
	}

	private static String loginResult(JSONObject data) throws Exception {
		// Exact text the Unity stub records: handler, method, then JSON whose UID is the server's
		// user_id and whose Token is its sign; the other three values are fixed.
		return "UnitySendMessage Game.onLoginResult {\"LoginResult\":\"4\",\"UID\":\"" + data.getString("user_id")
				+ "\",\"Token\":\"" + data.getString("sign") + "\",\"GameID\":\"101\",\"ChannelID\":\"7\"}";
	}

	private static String lastRequest(String path) {
		String found = null;
		// toArray gives a snapshot to loop over; the trailing space keeps "/api/login" from also
		// matching a longer path. A null result means no request matched.
		for (String line : SdkHarness.server.requests.toArray(new String[0]))
			if (line.startsWith("POST " + path + " ")) found = line;
		return found;
	}

	private static String text(String idName) {
		// Throws NullPointerException if no window shows that id.
		return ((TextView) SdkHarness.find(idName)).getText().toString();
	}

	private int id(String idName) {
		// Returns 0 for an unknown id name.
		return activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
	}
}
