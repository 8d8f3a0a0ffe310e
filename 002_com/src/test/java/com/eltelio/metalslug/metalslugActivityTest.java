/*
 * Checks the game activity's start-up under the harness. Accepting the agreement sets isInited
 * true, an unreachable server sets it false, and declining leaves it null and sends no adstrack
 * request. The static getters return the configured ids and flags.
 */
package com.eltelio.metalslug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.unionconfig.constant.TalsaRenURLMessage;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class metalslugActivityTest {

	@Before
	public void setUp() throws Exception {
		SdkHarness.start();
	}

	@After
	public void tearDown() {
		SdkHarness.stop();
	}

	@Test
	public void acceptingTheAgreementInitsTheSdk() throws Exception {
		SdkHarness.launch();
		SdkHarness.tap("useragree_agree");
		assertTrue(SdkHarness.waitFor(() -> metalslugActivity.isInited));
	}

	@Test
	public void unreachableServerReportsInitFailure() throws Exception {
		// Binds a free port and closes it, so SERVER_URL points where nothing listens.
		try (ServerSocket closed = new ServerSocket(0)) {
			TalsaRenURLMessage.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort();
		}
		metalslugActivity.isInited = null; // null until an init result arrives
		SdkHarness.launch();
		SdkHarness.tap("useragree_agree");
		assertTrue(SdkHarness.waitFor(() -> metalslugActivity.isInited != null));
		assertFalse(metalslugActivity.isInited);
	}

	@Test
	public void decliningTheAgreementLeavesInitUnfinished() throws Exception {
		// Reset because isInited is static and may hold a value from an earlier launch.
		metalslugActivity.isInited = null;
		SdkHarness.launch();
		SdkHarness.tap("useragree_disagree");
		SdkHarness.settle();
		assertNull(metalslugActivity.isInited);
		// The whole request log as one string must not mention /api/adstrack.
		assertFalse(SdkHarness.server.requests.toString().contains("/api/adstrack"));
	}

	@Test
	public void exitIsLeftToTheGame() throws Exception {
		SdkHarness.launch();
		assertFalse(metalslugActivity.ISPlatformExitGame());
	}

	@Test
	public void idsAndFlagsComeFromConfigAndChannel() throws Exception {
		SdkHarness.launch();
		assertEquals("101", metalslugActivity.GetGameId());
		assertEquals("7", metalslugActivity.GetCurrChannelId());
		assertEquals(2, metalslugActivity.GetIsMusic());
		assertFalse(metalslugActivity.IsShowMoreGames());
	}
}
