/*
 * Checks pay started from the game. Each test logs in as guest with the server's purchase_type set
 * to "web" or "iap", sends role info for server 3, then calls PlatformPay and builds whatever
 * activity that call started. Outcomes are read from the onPayResult messages sent to Unity ("11"
 * on success and "12" on failure as these tests expect), from the server's request log, from the
 * stub call log and from the purchase log file. The web flow is driven by calling the page's
 * JavaScript bridge methods through reflection. The Play flow is driven through IabHelper, whose
 * payNextPurchase is called before any flow whose purchase should be paid.
 */
package com.eltelio.metalslug;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iap.googleinapp.util.IabHelper;
import com.iap.googleinapp.util.Purchase;
import com.stubs.StubLog;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.unionconfig.constant.TalsaRenURLMessage;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Role info and pay from the game activity, through the web page or the Google Play activity. */
@RunWith(AppTestRunner.class)
public class PurchaseTest {

	/**
	 * The launched game activity, whose started intents pay() reads.
	 */
	private Activity game;

	@Before
	public void setUp() throws Exception {
		SdkHarness.start();
		// Cleared so the assertions on calls see only this test's.
		StubLog.calls.clear();
	}

	@After
	public void tearDown() {
		SdkHarness.stop();
	}

	/** Starts the game with that purchase type, logs in as guest and sends the role (server 3). */
	private void login(String purchaseType) throws Exception {
		// Set before launch so the server already holds the type while the game starts up and
		// initialises.
		SdkHarness.server.config.put("purchase_type", purchaseType);
		game = SdkHarness.launch();
		SdkHarness.tap("useragree_agree");
		assertTrue(SdkHarness.waitFor(() -> Boolean.TRUE.equals(metalslugActivity.isInited)));
		((metalslugActivity) game).SetUnityHandler("Game");
		metalslugActivity.PlatformLogin("");
		SdkHarness.tap("lemon_guest_login");
		assertTrue(SdkHarness.waitFor(() -> UnityPlayer.messages.toString().contains("onLoginResult")));
		// Server id 3 reappears as sid=3 in the web URL and as server_id=3 in the Play callback.
		metalslugActivity.PlatformRoleInfo("{\"serverid\":\"3\",\"rolename\":\"hero\"}");
	}

	/** Unity's pay call; returns the purchase activity it started, running. */
	private Activity pay() throws Exception {
		// The extension o42 reappears in pay_ext after "7|", encoded as 7%7Co42 in the web URL.
		metalslugActivity.PlatformPay("{\"productId\":\"gem1\",\"extension\":\"o42\"}");
		Intent started = shadowOf(game).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
		// The class comes from the recorded intent, so the same helper serves both the web and the
		// Play activity.
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	private static String request(String path) {
		assertTrue(SdkHarness.waitFor(() -> SdkHarness.server.requests.toString().contains(path)));
		// Returns the first logged line that contains path anywhere, after waiting up to 10 s for
		// one.
		return SdkHarness.server.requests.stream().filter(r -> r.contains(path)).findFirst().get();
	}

	private static boolean payResult(String code) {
		// Matches only this exact message text, so a result with any other code or format does not
		// count.
		return SdkHarness.waitFor(() -> UnityPlayer.messages.contains("UnitySendMessage Game.onPayResult {\"payResult\":\"" + code + "\"}"));
	}

	/** The page's call on the JS bridge the activity registered. */
	private static void page(Activity web, String method, Object... args) throws Exception {
		WebView view = find(web.getWindow().getDecorView(), WebView.class);
		// Looks up the object the activity registered under "_script_2_java_" as the page would
		// reach it.
		Object bridge = shadowOf(view).getJavascriptInterface("_script_2_java_");
		// Every public method of that name is invoked with the same arguments, so the name must
		// not be overloaded with other parameter lists.
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
	}

	/**
	 * Depth-first search that returns the first view of the class, or null.
	 */
	private static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void webPurchaseFinishedByThePageReportsSuccess() throws Exception {
		login("web");
		Activity web = pay();
		String url = shadowOf(find(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		assertTrue(url, url.contains("jumpto=/pay/mpay") && url.contains("item=gem1") && url.contains("sid=3") && url.contains("pay_ext=7%7Co42"));
		// The page's finish call carries order id, amount and currency; the amount is what the
		// stub log must show.
		page(web, "doFinish", "{\"oid\":\"o42\",\"amount\":\"1.99\",\"currency\":\"USD\"}");
		assertTrue(payResult("11"));
		assertTrue(web.isFinishing());
		assertTrue(StubLog.calls.contains("AppsFlyerLib.sendTrackingWithEvent(purchase, 1.99)"));
	}

	@Test
	public void webPurchaseClosedOrLeftReportsFailure() throws Exception {
		login("web");
		Activity web = pay();
		page(web, "doClose");
		assertTrue(payResult("12"));
		assertTrue(web.isFinishing());
		// Cleared so the second payResult cannot match the first flow's message.
		UnityPlayer.messages.clear();
		web = pay();
		web.onBackPressed();
		// Back asks for confirmation; its positive button ends the flow as a failure.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(payResult("12"));
		assertTrue(web.isFinishing());
	}

	@Test
	public void pageGooglePlayButtonBuysThroughPlay() throws Exception {
		login("web");
		Activity web = pay();
		IabHelper.payNextPurchase();
		// Arguments are item, server id and pay_ext, as the page passes them.
		page(web, "doGoogle", "gem1", "3", "7|o42");
		assertTrue(payResult("11"));
		// The server's log line shows the value unescaped, with "|" instead of %7C.
		assertTrue(request("/pay/googleplay/callback").contains("pay_ext=7|o42"));
		// The activity finishes after the result is posted, so this is polled.
		assertTrue(SdkHarness.waitFor(web::isFinishing));
	}

	@Test
	public void unpaidPlayPurchaseReportsFailure() throws Exception {
		login("iap");
		// Without payNextPurchase the Play flow is not paid, so it fails at once and no Google
		// Play callback is sent.
		Activity play = pay();
		assertTrue(payResult("12"));
		assertTrue(play.isFinishing());
		assertFalse(SdkHarness.server.requests.toString().contains("/pay/googleplay/"));
	}

	@Test
	public void paidPlayPurchaseIsRecordedDeliveredAndReportsSuccess() throws Exception {
		login("iap");
		IabHelper.payNextPurchase();
		Activity play = pay();
		assertTrue(payResult("11"));
		assertTrue(SdkHarness.waitFor(play::isFinishing));
		String callback = request("/pay/googleplay/callback");
		assertTrue(callback, callback.contains("server_id=3") && callback.contains("item=gem1") && callback.contains("pay_ext=7|o42"));
		// Keeps only the orderId value: "...&orderId=A1&token=T" yields "A1".
		String order = callback.replaceAll(".*orderId=([^&]*).*", "$1");
		String log = new String(Files.readAllBytes(new File(game.getFilesDir(), "lemongame_purchase_log.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains("\"orderId\":\"" + order + "\""));
	}

	@Test
	public void ownedPurchaseTheServerAlreadyDeliveredReportsFailureAndAsksForVerify() throws Exception {
		login("iap");
		// an earlier purchase the store still lists as owned, whose order the server has delivered
		IabHelper.payNextPurchase();
		// A second IabHelper buys gem1 outside the SDK so the store lists it as owned.
		IabHelper store = new IabHelper(game, null);
		store.launchPurchaseFlow(game, "gem1", 1, (result, info) -> {}, "");
		Purchase[] owned = new Purchase[1];
		store.queryInventoryAsync(false, null, (result, inv) -> owned[0] = inv.getPurchase("gem1"));
		assertTrue(SdkHarness.waitFor(() -> owned[0] != null));
		// Posts the callback directly with the logged-in uid and sign, and code 0 shows the server
		// recorded the order as delivered.
		Bundle order = new Bundle();
		order.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
		order.putString("sign", TalsaRen.LOGIN_AUTH_TOKEN);
		order.putString("orderId", owned[0].getOrderId());
		order.putString("token", owned[0].getToken());
		assertTrue(TalsaRenUtil.openUrl(TalsaRenURLMessage.GOOGLEPLAYV3_CALLBACK_URL, "POST", order, "").contains("\"code\":0"));
		// Paying for the owned item now fails and sends the owned token to the verify endpoint.
		Activity play = pay();
		assertTrue(payResult("12"));
		assertTrue(request("/pay/googleplay/verify").contains("token=" + owned[0].getToken()));
		assertTrue(SdkHarness.waitFor(play::isFinishing));
	}
}
