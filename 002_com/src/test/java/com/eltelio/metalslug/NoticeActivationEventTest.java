/*
 * Covers the notice, activation-code, event-log and person-centre calls once the SDK has started
 * through the game activity. setUp only resets statics, starts the server and drops stale static
 * dialogs. Each test calls started() itself, so it can change fields such as ClientVersion,
 * GAME_ID or EVENT_LOG_URL before or after start-up. Notice pages are read back through the
 * WebView shadow, activation messages through Robolectric toasts, and event and close callbacks
 * through an AtomicReference that waitFor polls until the callback has filled it.
 */
package com.eltelio.metalslug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quavoto.notice.TalsaRenLemonNotice;
import com.quavoto.regcode.TalsaRenCheckRegCode;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.webview.personcenter.TalsaRenWebviewPersonCenter;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Notice, activation code, event log and person centre, after the SDK started through the activity. */
@RunWith(AppTestRunner.class)
public class NoticeActivationEventTest {

	@Before
	public void setUp() throws Exception {
		SdkHarness.start();
		// Both classes keep dialogs in static fields that would still point at the previous test's
		// activity.
		SdkHarness.dropDialogs(TalsaRenLemonNotice.class, TalsaRenCheckRegCode.class);
	}

	@After
	public void tearDown() {
		SdkHarness.stop();
	}

	/**
	 * Launches the app's launcher activity, accepts the agreement and waits up to 10 s for init;
	 * no Unity handler is set because these tests read no Unity messages.
	 */
	private static Activity started() throws Exception {
		Activity activity = SdkHarness.launch();
		SdkHarness.tap("useragree_agree");
		assertTrue(SdkHarness.waitFor(() -> Boolean.TRUE.equals(metalslugActivity.isInited)));
		return activity;
	}

	/** The page a WebView shows: loadData's data is read as a URL, so it ends at '#' and '%' escapes decode. */
	private static String shown(WebView page) {
		ShadowWebView.LoadDataWithBaseURL given = shadowOf(page).getLastLoadDataWithBaseURL();
		// Example: loadData text "a%20b#c" reads as "a b". With no loadData call at all,
		// getLastLoadData is null and this throws.
		return given != null ? given.data : Uri.decode(shadowOf(page).getLastLoadData().data.split("#", 2)[0]);
	}

	/** A guest login shows the notice, whole; closing it runs the activation check. */
	private static void closeNoticeOfGuest() throws Exception {
		started();
		// The '#' makes the check below pass only if the page carries it through; passed raw to
		// loadData, shown() would cut the text at it.
		TalsaRen.ClientVersion = "2.0 #7"; // the server's notice repeats it
		metalslugActivity.PlatformLogin("");
		SdkHarness.tap("lemon_guest_login");
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.find("lemonnoticeclose") != null));
		WebView page = (WebView) SdkHarness.find("lemonnoticewebview");
		assertTrue(shown(page).contains("Welcome to game 101 (android client 2.0 #7, "));
		SdkHarness.tap("lemonnoticeclose");
		// Closing the notice of an account that is not activated opens the activation-code input.
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.find("lemon_regcode_input") != null));
	}

	@Test
	public void loggedInNoticeShowsServerTextAndClosingAsksANotActivatedAccountForACode() throws Exception {
		closeNoticeOfGuest();
		assertNull(SdkHarness.find("lemonnoticeclose"));
	}

	@Test
	public void noticeBeforeLoginOrAfterItsScreenFinishedIsLoadedButNotShown() throws Exception {
		Activity activity = started();
		// Before any login the notice is fetched, yet no notice screen may appear.
		TalsaRen.lemonNotice(activity);
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.server.requests.toString().contains("GET /api/notice")));
		SdkHarness.settle();
		assertNull(SdkHarness.find("lemonnoticeclose"));

		// Logs in without the login screen; the callback is ignored and isLogin is polled instead.
		TalsaRen.autoRegist(activity, "dev-1", (code, message, data) -> {});
		assertTrue(SdkHarness.waitFor(TalsaRen::isLogin));
		TalsaRen.lemonNotice(activity);
		activity.finish(); // the player leaves before the server answers
		// Two notice GETs prove the second fetch went out; settle then lets its answer arrive,
		// after which no close button may show.
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.server.requests.stream().filter(r -> r.startsWith("GET /api/notice")).count() == 2));
		SdkHarness.settle();
		assertNull(SdkHarness.find("lemonnoticeclose"));
	}

	@Test
	public void refusedNoticeShowsTheServersMessage() throws Exception {
		Activity activity = started();
		TalsaRen.GAME_ID = ""; // a game started with an empty LTgameID
		TalsaRen.lemonNotice(activity);
		// The alert text is the server's message, a new line, then the bracketed value the server
		// adds.
		assertTrue(SdkHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("product_id required\n(100) ")));
	}

	@Test
	public void emptyAndRefusedCodesEachGiveTheirMessage() throws Exception {
		closeNoticeOfGuest();
		SdkHarness.tap("lemon_regcode_submit");
		assertTrue(SdkHarness.waitFor(() -> "Please enter the activation code!".equals(ShadowToast.getTextOfLatestToast())));
		// An empty code is rejected locally, so no /api/regcode request is sent.
		assertFalse(SdkHarness.server.requests.toString().contains("/api/regcode"));

		SdkHarness.type("lemon_regcode_input", "ABC123");
		SdkHarness.tap("lemon_regcode_submit");
		assertTrue(SdkHarness.waitFor(() -> "Invalid activation code!".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(SdkHarness.server.requests.toString().contains("card_no=ABC123"));
		// The activation dialog stays shown after a refused code.
		assertTrue(TalsaRenCheckRegCode.dialog.isShowing());
	}

	@Test
	public void eventLogReportsTheServersAnswerOrAnUnreachableServer() throws Exception {
		Activity activity = started();
		AtomicReference<String> answer = new AtomicReference<>();
		// The callback's code and message are joined with one space, giving "0 event 42 logged"
		// for a logged event.
		TalsaRen.lemonAddEvent(activity, 42, (code, message) -> answer.set(code + " " + message));
		assertTrue(SdkHarness.waitFor(() -> answer.get() != null));
		assertEquals("0 event 42 logged", answer.get());

		answer.set(null);
		// Port 0 binds a free port, and try-with-resources closes it again, so the URL points at a
		// port nothing listens on.
		try (ServerSocket closed = new ServerSocket(0)) {
			TalsaRenURLMessage.EVENT_LOG_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/api/event";
		}
		TalsaRen.lemonAddEvent(activity, 42, (code, message) -> answer.set(code + " " + message));
		assertTrue(SdkHarness.waitFor(() -> answer.get() != null));
		// An unreachable server must give code -2; the rest of the message is not fixed.
		assertTrue(answer.get(), answer.get().startsWith("-2 "));
	}

	@Test
	public void personCentreOpensItsUrlAndReportsOnClose() throws Exception {
		Activity activity = started();
		AtomicReference<String> closed = new AtomicReference<>();
		TalsaRen.webPersonCenter(activity, "1", "r1", (code, message) -> closed.set(code + " " + message));
		// Robolectric records started activities instead of starting them; this takes the person
		// centre's intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TalsaRenWebviewPersonCenter.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("personcenter_url");
		assertTrue(url, url.startsWith(SdkHarness.server.url() + "/web/usercenter?"));

		// Built by hand from the recorded intent so the test can reach its WebView.
		Activity centre = Robolectric.buildActivity(TalsaRenWebviewPersonCenter.class, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) centre.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// Back asks for confirmation, and only the positive button closes the centre and fires the
		// callback.
		centre.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(SdkHarness.waitFor(() -> closed.get() != null));
		assertEquals("1 onBackPressed", closed.get());
		assertTrue(centre.isFinishing());
	}
}
