/*
 * Exercises the floating handle view TalsaRen puts over the game: which menu entries it shows,
 * what the user-centre entry opens, where a drag leaves it, how the game's lifecycle removes and
 * restores it, plus the logo video activity and the role-creation event. Private state of
 * TalsaRenMyfloatView is read by reflection through field(). Each test starts the SDK through the
 * agreement screen, so init reads the harness server's config, which some tests change beforehand.
 */
package com.eltelio.metalslug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.renvonix.TalsaRenMyfloatView;
import com.stubs.StubLog;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.webview.video.TalsaRenVideoViewActivity;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(AppTestRunner.class)
public class FloatMenuLifecycleTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		SdkHarness.start();
		StubLog.calls.clear();
	}

	@After
	public void tearDown() {
		SdkHarness.stop();
	}

	/** Launches the game and accepts the agreement, so the SDK inits against the server's config. */
	private void startSdk() throws Exception {
		activity = SdkHarness.launch();
		SdkHarness.tap("useragree_agree");
		assertTrue(SdkHarness.waitFor(() -> metalslugActivity.isInited));
	}

	private TalsaRenMyfloatView createFlowView(Integer... ids) {
		// Server id "1" is passed here; the user-centre test finds it again as serverId=1 in the
		// page URL.
		TalsaRen.createFlowView(activity, "1", new ArrayList<>(Arrays.asList(ids)), null);
		assertTrue(SdkHarness.waitFor(() -> TalsaRen.floatView != null));
		return TalsaRen.floatView;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws ReflectiveOperationException {
		// Looks only at fields declared by TalsaRenMyfloatView, so o must be one; T is inferred at
		// the call site, and a wrong target type fails there with ClassCastException.
		Field f = TalsaRenMyfloatView.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** The texts of the menu entries, in menu order. */
	private static List<String> menuTexts(TalsaRenMyfloatView view) throws ReflectiveOperationException {
		ViewGroup menu = field(view, "popupWindowLinearLayout");
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < menu.getChildCount(); i++)
			texts.add(((TextView) ((ViewGroup) menu.getChildAt(i)).getChildAt(1)).getText().toString());
		return texts;
	}

	/** Whether v is the root of a window, once the main looper has run (removal may be posted). */
	private static boolean shown(View v) {
		shadowOf(Looper.getMainLooper()).idle();
		return v != null && SdkHarness.windows().contains(v);
	}

	@Test
	public void createFlowViewShowsTheHandleWithTheConfiguredEntries() throws Exception {
		startSdk();
		TalsaRenMyfloatView view = createFlowView();
		assertTrue(shown(field(view, "mView")));
		List<String> texts = menuTexts(view);
		assertEquals(3, texts.size()); // facebook is not configured by default
		assertTrue(texts.containsAll(Arrays.asList(TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatUserCenter(activity),
				TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatAskQuestion(activity),
				TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatHome(activity))));

		TalsaRen.createFlowView(activity, "2", null, null); // one handle at a time
		shadowOf(Looper.getMainLooper()).idle();
		// floatView still refers to the first view.
		assertEquals(view, TalsaRen.floatView);
		TalsaRen.removeFlowView(activity);
		assertFalse(shown(field(view, "mView")));
	}

	@Test
	public void theGivenIdsOrderTheMenuAndFacebookShowsWhenConfigured() throws Exception {
		// The fan-page URL key is set and the home URL removed, so that entry can appear while
		// home drops out.
		SdkHarness.server.config.put("game_facebook_url", SdkHarness.server.url() + "/web/fanpage");
		SdkHarness.server.config.remove("game_home_url");
		startSdk();
		// 3 facebook, 1 forum (never an entry), 4 home (not configured), 0 user centre
		assertEquals(Arrays.asList(TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatFaceBook(activity),
				TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatUserCenter(activity)), menuTexts(createFlowView(3, 1, 4, 0)));
	}

	@Test
	public void userCentreEntryOpensTheWebViewWithTheSession() throws Exception {
		startSdk();
		// Registering logs the SDK in; waiting for a user id makes the session values ready for
		// the URL check.
		TalsaRen.regist(activity, "floatuser", "secret1", (code, message, data) -> {});
		assertTrue(SdkHarness.waitFor(() -> !TalsaRen.LOGIN_AUTH_USERID.isEmpty()));
		TalsaRenMyfloatView view = createFlowView(0, 2);
		View handle = field(view, "mHandleView");
		// Clicking the handle opens the menu; clicking its first entry, the user centre since id 0
		// leads the list, closes it and shows a dialog holding a WebView.
		handle.performClick();
		PopupWindow menu = field(view, "popupWindow");
		assertTrue(menu.isShowing());
		((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
		assertFalse(menu.isShowing());
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(TalsaRenURLMessage.WEB_USERCENTER_URL + "?"));
		// The URL carries the session's uid and token, the server id given to createFlowView and
		// the jump target /user/email, URL-encoded.
		for (String part : new String[] { "uid=" + TalsaRen.LOGIN_AUTH_USERID, "token=" + TalsaRen.LOGIN_AUTH_TOKEN,
				"serverId=1", "jumpto=%2Fuser%2Femail" })
			assertTrue(url, url.contains(part));
	}

	private static boolean touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// The event goes straight to the view's dispatchTouchEvent, not through a window.
		return v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void aDragSnapsToTheNearerSideAndTheNextViewStartsThere() throws Exception {
		startSdk();
		TalsaRenMyfloatView view = createFlowView();
		View handle = field(view, "mHandleView");
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		touch(handle, MotionEvent.ACTION_DOWN, 100, 100);
		// The pointer ends 40 px right of the screen's middle, 200 px below where it went down.
		touch(handle, MotionEvent.ACTION_MOVE, width / 2 + 40, 300);
		assertTrue(touch(handle, MotionEvent.ACTION_UP, width / 2 + 40, 300)); // consumed: no click
		assertFalse(((PopupWindow) field(view, "popupWindow")).isShowing());

		TalsaRen.removeFlowView(activity);
		// The view made after removal starts where the drag left off: snapped to the right edge, x
		// = width, and y = 300 - 100 = 200.
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) ((View) field(createFlowView(), "mView")).getLayoutParams();
		assertEquals(width, at.x);
		assertEquals(200, at.y);
		assertEquals("Right", field(TalsaRen.floatView, "mPosition").toString());

		shadowOf(Looper.getMainLooper()).idle();
		((View) field(TalsaRen.floatView, "mHandleView")).performClick(); // the menu opens just left of the handle
		View menu = ((PopupWindow) field(TalsaRen.floatView, "popupWindow")).getContentView();
		int[] handleAt = new int[2];
		((View) field(TalsaRen.floatView, "mView")).getLocationOnScreen(handleAt);
		// The menu window's x is the handle's screen x minus the menu's measured width.
		assertEquals(handleAt[0] - menu.getMeasuredWidth(), ((WindowManager.LayoutParams) menu.getRootView().getLayoutParams()).x);
	}

	@Test
	public void gameLifecycleReachesTheSdkAndStopRemovesTheViewUntilRestart() throws Exception {
		startSdk();
		View first = field(createFlowView(), "mView");
		Instrumentation game = InstrumentationRegistry.getInstrumentation();
		// Marks where this test's stub calls begin in the shared log.
		int from = StubLog.calls.size();
		game.callActivityOnPause(activity);
		game.callActivityOnStop(activity);
		assertNull(TalsaRen.floatView);
		assertFalse(shown(first));
		game.callActivityOnRestart(activity);
		game.callActivityOnStart(activity);
		game.callActivityOnResume(activity);
		// Restart, start and resume bring a new handle back, as a window again.
		assertTrue(SdkHarness.waitFor(() -> TalsaRen.floatView != null));
		View again = field(TalsaRen.floatView, "mView");
		assertTrue(shown(again));
		// Hiding through the game activity also clears floatView and removes the window.
		metalslugActivity.PlatformShowWindowManager(false);
		assertNull(TalsaRen.floatView);
		assertFalse(shown(again));
		game.callActivityOnDestroy(activity);
		// Only calls made from the pause onward are compared, in order; the expected list has two
		// pause and two resume entries for one stub.
		assertEquals(Arrays.asList("AppsFlyerLib.onActivityPause()", "Chartboost.onPause()", "AppsFlyerLib.onActivityPause()",
				"Chartboost.onStop()", "AppsFlyerLib.onActivityResume()", "AppsFlyerLib.onActivityResume()", "Chartboost.onDestroy()"),
				StubLog.calls.subList(from, StubLog.calls.size()));
	}

	@Test
	public void theLogoPlaysInTheAskedOrientationAndFinishesWhenDone() throws Exception {
		startSdk();
		TalsaRen.playLemonLogo(activity, true);
		// playLemonLogo starts TalsaRenVideoViewActivity; the test builds that activity from the
		// captured intent.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TalsaRenVideoViewActivity.class.getName(), started.getComponent().getClassName());
		Activity logo = Robolectric.buildActivity(TalsaRenVideoViewActivity.class, started).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, logo.getRequestedOrientation());
		VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		int clip = logo.getResources().getIdentifier("com_talsaren_logo", "raw", logo.getPackageName());
		// The clip is the raw com_talsaren_logo resource; the id must be nonzero, so the resource
		// exists, and the video URI ends with it.
		assertTrue(clip != 0 && shadowOf(video).getVideoURIString().endsWith("/" + clip));
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertFalse(logo.isFinishing());
		// Firing the completion listener by hand finishes the logo activity.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(logo.isFinishing());
	}

	@Test
	public void roleCreationSendsTheConfiguredEvent() throws Exception {
		// Configured before init so the SDK has the event id when the role is created.
		SdkHarness.server.config.put("dorlatro_event_id", "42");
		startSdk();
		TalsaRen.lemonSDKTrackCreateRole();
		assertTrue(StubLog.calls.contains("Track.event(42)"));
	}

	@Test
	public void roleCreationSendsNothingWithoutAnEventId() throws Exception {
		startSdk();
		TalsaRen.lemonSDKTrackCreateRole();
		// Checks the whole log text, so no Track.event call of any id was made.
		assertFalse(StubLog.calls.toString().contains("Track.event"));
	}
}
