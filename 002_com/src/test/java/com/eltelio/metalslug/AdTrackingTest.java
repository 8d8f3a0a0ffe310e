/*
 * Checks what the tracking code uploads and which ad SDK calls it makes, by reading the harness
 * server's request log and the call list StubLog records. setUp points the trackers' upload hosts
 * at that server and clears the static instance field of three tracker classes, so no object from
 * an earlier test stays in it. sent and tracked filter a copy of the log by path or by tracking
 * action, and settle gives pending uploads time before a count is asserted.
 */
package com.eltelio.metalslug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixvinix.pt.adp.tracker.Tracker;
import com.ixvinix.pt.adp.tracker.util.Utility;
import com.stubs.StubLog;
import com.talsaren.android.TalsaRen;
import com.torveza.sdk.async.AppPromoteAsyncTask;
import com.torveza.sdk.data.DataManager;
import com.torveza.sdk.data.TicketObject;
import com.torveza.sdk.main.TorvezaAnalyticsTracker;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(AppTestRunner.class)
public class AdTrackingTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		SdkHarness.start();
		SdkHarness.thirdPartiesAtServer(); // the trackers' upload hosts too
		StubLog.calls.clear();
		app = RuntimeEnvironment.getApplication();
		for (Class<?> c : new Class<?>[] { Tracker.class, DataManager.class, TorvezaAnalyticsTracker.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@After
	public void tearDown() {
		SdkHarness.stop();
	}

	/** The requests the server stand-in got on that path. */
	private static List<String> sent(String path) {
		// Copies the log so removeIf leaves the server's own list intact.
		List<String> sent = new ArrayList<>(SdkHarness.server.requests);
		// The path is the second space-separated token: "GET /rtracker/g/b pid=app7&..." gives
		// "/rtracker/g/b".
		sent.removeIf(r -> !r.split(" ")[1].equals(path));
		return sent;
	}

	private static int tracked(String action) {
		int n = 0;
		for (String r : new ArrayList<>(SdkHarness.server.requests))
			if (r.startsWith("POST /api/adstrack ") && r.matches(".*[ &]action=" + action + "(&.*|$)")) n++;
		return n;
	}

	private Activity startSdk() throws Exception {
		Activity activity = SdkHarness.launch();
		SdkHarness.tap("useragree_agree");
		assertTrue(SdkHarness.waitFor(() -> metalslugActivity.isInited));
		return activity;
	}

	@Test
	public void initReportsOpenAndStartsTheConfiguredAdSdksWithTheirLifecycle() throws Exception {
		// Set before startSdk, so init reads these ad settings from the server config.
		SdkHarness.server.config.put("chartboost_app_id", "cb1");
		SdkHarness.server.config.put("chartboost_app_signature", "sig1");
		SdkHarness.server.config.put("adjust_app_token", "adj1");
		SdkHarness.server.config.put("adjust_environment", "sandbox");
		SdkHarness.server.config.put("fb_ad_id", "fbad1");
		startSdk();
		// Init reports action 1 exactly once.
		assertEquals(1, tracked("1"));
		assertTrue(SdkHarness.waitFor(() -> StubLog.calls.contains("AppEventsLogger.activateApp(fbad1)")));
		List<String> ads = new ArrayList<>(StubLog.calls);
		// Keeps only the stubbed ad calls, in call order, so the assertion fixes the create, start
		// and resume order.
		ads.removeIf(c -> !c.matches("(Chartboost|Adjust)\\..*|AppEventsLogger\\.activateApp.*"));
		assertEquals(Arrays.asList("Chartboost.startWithAppId(cb1, sig1)", "Chartboost.onCreate()", "Adjust.onCreate(adj1, sandbox)",
				"Chartboost.onStart()", "Chartboost.onResume()", "Adjust.onResume()", "AppEventsLogger.activateApp(fbad1)"), ads);
	}

	@Test
	public void guestLoginAndRegisterReportTheirActions() throws Exception {
		Activity activity = startSdk();
		metalslugActivity.PlatformLogin("");
		SdkHarness.tap("lemon_guest_login");
		// A guest login reports actions 2 and 4, once each.
		assertTrue(SdkHarness.waitFor(() -> tracked("2") == 1 && tracked("4") == 1));
		// a refused register (name taken) reports nothing
		List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
		TalsaRen.regist(activity, "ad_user", "pw123456", (code, message, data) -> codes.add(code));
		assertTrue(SdkHarness.waitFor(() -> codes.size() == 1));
		TalsaRen.regist(activity, "ad_user", "pw123456", (code, message, data) -> codes.add(code));
		assertTrue(SdkHarness.waitFor(() -> codes.size() == 2));
		assertEquals(0, (int) codes.get(0));
		assertEquals(101, (int) codes.get(1));
		// Settling first lets any upload from the refused register arrive, so the single action 3
		// belongs to the accepted one.
		SdkHarness.settle();
		assertEquals(1, tracked("3"));
	}

	@Test
	public void trackerKeepsTheGoalCountUntilAnUploadGets200() throws Exception {
		Tracker tracker = Tracker.getInstance();
		// The app id given here shows up as pid=app7 in the goal upload's query.
		tracker.init(app, "app7");
		SharedPreferences pre = app.getSharedPreferences("_tracker_tamedia", Context.MODE_PRIVATE);
		Utility.TRACK_HOST = SdkHarness.server.url() + "/elsewhere"; // a host that answers 404
		tracker.install();
		assertTrue(SdkHarness.waitFor(() -> sent("/elsewhere/rtracker/g/b").size() == 1));
		SdkHarness.settle();
		// After the 404 the installation goal stays counted at 1 and the installation flag stays
		// false.
		assertEquals(1, pre.getInt(Tracker.GOAL_INSTALLATION, 0));
		assertFalse(pre.getBoolean("Key_Installation", false));
		// Back on the server, the retry succeeds: the flag is set and the goal's count key is
		// removed.
		SdkHarness.thirdPartiesAtServer();
		tracker.install();
		assertTrue(SdkHarness.waitFor(() -> pre.getBoolean("Key_Installation", false)));
		assertFalse(pre.contains(Tracker.GOAL_INSTALLATION));
		assertTrue(sent("/rtracker/g/b").get(0).startsWith("GET /rtracker/g/b pid=app7&gname=Installation&"));
		SdkHarness.settle();
		// The stubbed advertising id is saved under _adid in the _actracking preferences.
		assertEquals(AdvertisingIdClient.advertisingId, app.getSharedPreferences("_actracking", Context.MODE_PRIVATE).getString("_adid", ""));
		tracker.reportGoal(Tracker.GOAL_PURCHASE);
		// A purchase goal makes the second goal upload, and its count key is gone afterwards.
		assertTrue(SdkHarness.waitFor(() -> sent("/rtracker/g/b").size() == 2 && !pre.contains(Tracker.GOAL_PURCHASE)));
		tracker.install(); // installation is marked: nothing more is sent
		SdkHarness.settle();
		assertEquals(2, sent("/rtracker/g/b").size());
	}

	@Test
	public void sdkOpenUploadIsSentOnceThenCounted() throws Exception {
		// The vendor id set here is sent as aid in the open upload.
		DataManager.getInstance(app).setVendorId("vendor5");
		DataManager.getInstance(app).setTracker("MainScreen", DataManager.Type.SDK_OPEN);
		// The first SDK_OPEN upload raises the upload count to 1.
		assertTrue(SdkHarness.waitFor(() -> DataManager.getCountByKey(DataManager.keyUploadCount, app) == 1));
		DataManager.getInstance(app).setTracker("MainScreen", DataManager.Type.SDK_OPEN); // counted: not sent again
		SdkHarness.settle();
		List<String> sent = sent("/sdk/1.5.0/SDKOpenAndroid");
		assertEquals(1, sent.size());
		// The pattern requires aid, package name and action page, adjacent and in that order.
		assertTrue(sent.get(0), sent.get(0).matches("POST \\S+ .*&aid=vendor5&packagename=" + app.getPackageName() + "&action_page=MainScreen&.*"));
	}

	@Test
	public void ticketsNameTheNetworkByItsPlatformCode() {
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		// The network name follows the telephony network type, e.g. CDMA and NR.
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_CDMA);
		assertEquals("CDMA", new TicketObject(app, "MainScreen").networkType);
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
		assertEquals("NR", new TicketObject(app, "MainScreen").networkType);
	}

	private void referrer(String referrer) {
		// The referrer travels as an INSTALL_REFERRER broadcast limited to this app's package.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", referrer));
	}

	private static final String RECEIVER_PATH = "/sdk/1.5.0/WebSDKOpenAndroid";

	@Test
	public void otigaReferrerRunsTheReceiverUploadOnce() throws Exception {
		// With utm_source otiga, utm_content is sent as Certified_Key and utm_term as aid, and the
		// receiver count reaches 1.
		referrer("utm_source=otiga&utm_medium=cpi&utm_term=vendor9&utm_content=cert9");
		assertTrue(SdkHarness.waitFor(() -> DataManager.getCountByKey(DataManager.keyReceiverCount, app) == 1));
		assertEquals(1, sent(RECEIVER_PATH).size());
		assertTrue(sent(RECEIVER_PATH).get(0).startsWith("POST " + RECEIVER_PATH + " Certified_Key=cert9&"));
		assertTrue(sent(RECEIVER_PATH).get(0).contains("&aid=vendor9&"));
		// A second referrer, even without utm_medium, sends nothing more.
		referrer("utm_source=otiga&utm_term=vendor9&utm_content=cert9");
		TorvezaAnalyticsTracker.getInstance(app).setReceiver("TorvezaReceiver"); // counted: not sent again
		SdkHarness.settle();
		assertEquals(1, sent(RECEIVER_PATH).size());
	}

	@Test
	public void otherSourcesAndRefusedUploadsCountNothing() throws Exception {
		// A referrer from another source sends no receiver upload.
		referrer("utm_source=google&utm_term=vendor9&utm_content=cert9");
		SdkHarness.settle();
		assertTrue(sent(RECEIVER_PATH).isEmpty());
		TorvezaAnalyticsTracker.getInstance(app).setReceiverVendorId("vendor9", ""); // no certificate: the host refuses it
		TorvezaAnalyticsTracker.getInstance(app).setReceiver("TorvezaReceiver");
		assertTrue(SdkHarness.waitFor(() -> sent(RECEIVER_PATH).size() == 1));
		SdkHarness.settle();
		// The refused upload leaves the receiver count at 0.
		assertEquals(0, DataManager.getCountByKey(DataManager.keyReceiverCount, app));
		// A task whose background step throws IOException must still complete, with FALSE, within
		// ten seconds.
		AppPromoteAsyncTask failing = new AppPromoteAsyncTask(app) {
			@Override
			protected boolean doInBackground() throws IOException {
				throw new IOException("unreachable");
			}
		};
		assertEquals(Boolean.FALSE, failing.execute().get(10, TimeUnit.SECONDS));
	}
}
