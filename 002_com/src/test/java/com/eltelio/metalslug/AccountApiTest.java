/*
 * Drives TalsaRen's static account calls against the harness's local HTTP server. Each call gets
 * this::put as its listener, which queues the reply's code, message and data; next() blocks until
 * one arrives, so every helper returns one reply per call. Session state lives in TalsaRen's
 * static fields and carries across calls, so tests clear it to start a new session. Setting the
 * server config key rsa to 1 before startSdk switches the SDK to ticket mode.
 */
package com.eltelio.metalslug;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.talsaren.android.TalsaRen;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** TalsaRen's account calls against the server stand-in, in plain and RSA-ticket modes. */
@RunWith(AppTestRunner.class)
public class AccountApiTest {

	/**
	 * A concurrent queue, since listeners add from worker threads while the test thread polls;
	 * replies come out in arrival order.
	 */
	private final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		SdkHarness.start();
	}

	@After
	public void tearDown() {
		SdkHarness.stop();
	}

	@Test
	public void registerThenLogin() throws Exception {
		startSdk();
		Object[] reg = regist("ann", "pw1");
		assertEquals(0, reg[0]);
		JSONObject acc = new JSONObject((String) reg[2]);
		assertEquals("ann", acc.getString("user_name"));
		// Registering also logs in: the session user id is the new account's user_id.
		assertEquals(acc.getString("user_id"), TalsaRen.LOGIN_AUTH_USERID);
		assertTrue(TalsaRen.isLogin());
		// A second registration under a taken name is refused with 101 and that message.
		Object[] taken = regist("ann", "other");
		assertEquals(101, taken[0]);
		assertEquals("user name exists", taken[1]);

		TalsaRen.LOGIN_AUTH_USERID = TalsaRen.LOGIN_AUTH_TOKEN = ""; // a new session
		// With the session cleared, a wrong password gets 102 and leaves the SDK logged out.
		assertEquals(102, login("ann", "wrong")[0]);
		assertFalse(TalsaRen.isLogin());
		assertEquals(0, login("ann", "pw1")[0]);
		assertEquals(acc.getString("user_id"), TalsaRen.LOGIN_AUTH_USERID);
		// The session token is the sign field of the account JSON.
		assertEquals(acc.getString("sign"), TalsaRen.LOGIN_AUTH_TOKEN);
	}

	@Test
	public void deviceRegisterThenBind() throws Exception {
		startSdk();
		TalsaRen.autoRegist(activity, "dev-1", this::put);
		Object[] guest = next();
		assertEquals(0, guest[0]);
		JSONObject g = new JSONObject((String) guest[2]);
		// A device registration yields a guest account flagged need_bind "1" that is already
		// logged in.
		assertEquals("1", g.getString("need_bind"));
		assertTrue(TalsaRen.isLogin());

		TalsaRen.bind(activity, "bob", "pw2", "dev-1", this::put);
		Object[] bound = next();
		assertEquals(0, bound[0]);
		JSONObject b = new JSONObject((String) bound[2]);
		assertEquals("bob", b.getString("user_name"));
		assertEquals("0", b.getString("need_bind"));
		// Binding keeps the guest's user_id, sets the chosen name and clears need_bind, so logging
		// in as bob returns the guest's id.
		assertEquals(g.getString("user_id"), b.getString("user_id"));
		assertEquals(0, login("bob", "pw2")[0]);
		assertEquals(g.getString("user_id"), TalsaRen.LOGIN_AUTH_USERID);

		TalsaRen.bind(activity, "bob2", "pw3", "dev-1", this::put);
		Object[] again = next();
		// Binding the same device a second time gets 106, with data "" rather than null.
		assertEquals(106, again[0]);
		assertEquals("", again[2]);
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		startSdk();
		assertEquals(0, regist("carl", "old")[0]);
		TalsaRen.changePwd(activity, "carl", "new", "wrong", this::put);
		assertEquals(102, next()[0]);
		TalsaRen.changePwd(activity, "carl", "new", "old", this::put);
		assertEquals(0, next()[0]);
		assertEquals(102, login("carl", "old")[0]);
		assertEquals(0, login("carl", "new")[0]);
	}

	@Test
	public void unreachableServerGivesMinus2() throws Exception {
		startSdk();
		// Port 0 picks a free port and the try block closes the socket, so the login URL points at
		// a port nothing listens on; the connection failure must give -2.
		try (ServerSocket closed = new ServerSocket(0)) {
			TalsaRenURLMessage.API_LOGIN_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/api/login";
		}
		Object[] r = login("ann", "pw1");
		assertEquals(-2, r[0]);
		assertFalse(TalsaRen.isLogin());
	}

	@Test
	public void ticketModeEndToEnd() throws Exception {
		SdkHarness.server.config.put("rsa", "1");
		startSdk();
		assertEquals(100, regist("dan", "")[0]); // an empty password travels plain, as in plain mode
		Object[] reg = regist("dan", "s3cret!");
		assertEquals(0, reg[0]);
		String uid = new JSONObject((String) reg[2]).getString("user_id");
		TalsaRen.LOGIN_AUTH_USERID = TalsaRen.LOGIN_AUTH_TOKEN = "";
		Object[] bad = login("dan", "wrong");
		assertEquals(102, bad[0]);
		assertEquals("", bad[2]);
		assertEquals(0, login("dan", "s3cret!")[0]);
		assertEquals(uid, TalsaRen.LOGIN_AUTH_USERID);
		assertTrue(TalsaRen.isLogin());
		// The request log lines are joined so the body checks cover every request.
		String sent = String.join("\n", SdkHarness.server.requests);
		assertTrue(sent.contains("POST /api/login ticket={"));
		assertFalse(sent.contains("s3cret!")); // the password travels RSA-encrypted
	}

	@Test
	public void alteredTicketSignatureGivesMinus1() throws Exception {
		SdkHarness.server.config.put("rsa", "1");
		startSdk();
		HttpServer proxy = tamperingProxy();
		try {
			// Only the register URL goes through the proxy; the other URLs still reach the server
			// directly.
			TalsaRenURLMessage.API_REGIST_URL = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/api/regist";
			Object[] r = regist("eve", "pw4");
			assertEquals(-1, r[0]);
			assertEquals("验证签名失败", r[1]); // the signature check, not a parse error
			assertEquals("", r[2]);
			assertFalse(TalsaRen.isLogin());
		} finally {
			proxy.stop(0);
		}
	}

	/** Launches the game, accepts the agreement and waits for SDK init. */
	private void startSdk() throws Exception {
		activity = SdkHarness.launch();
		SdkHarness.tap("useragree_agree");
		// Boolean.TRUE.equals treats a still-null isInited as not ready instead of unboxing it.
		assertTrue(SdkHarness.waitFor(() -> Boolean.TRUE.equals(metalslugActivity.isInited)));
	}

	private Object[] regist(String name, String pwd) {
		TalsaRen.regist(activity, name, pwd, this::put);
		return next();
	}

	private Object[] login(String name, String pwd) {
		TalsaRen.login(activity, name, pwd, this::put);
		return next();
	}

	// listeners run on worker threads
	private void put(int code, String message, String data) {
		replies.add(new Object[] { code, message, data });
	}

	private void put(int code, String message) {
		put(code, message, null);
	}

	private Object[] next() {
		assertTrue(SdkHarness.waitFor(() -> !replies.isEmpty()));
		// waitFor has seen an entry and the test thread is the only consumer, so poll returns it.
		Object[] r = replies.poll();
		assertNotNull(r);
		return r;
	}

	/** Forwards to the stand-in and alters the ticket_sign of its reply. */
	private static HttpServer tamperingProxy() throws Exception {
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", ex -> {
			// Replays the request path, query, Content-Type and body against the server.
			HttpURLConnection c = (HttpURLConnection) new URL(SdkHarness.server.url() + ex.getRequestURI()).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			try (OutputStream o = c.getOutputStream()) {
				ex.getRequestBody().transferTo(o);
			}
			// Prefixing "0" to the ticket_sign value, e.g. "ticket_sign":"ab" becomes
			// "ticket_sign":"0ab", keeps the JSON readable so only the signature check fails; the
			// length is taken after the edit, since the body grew by one byte.
			byte[] b = new String(c.getInputStream().readAllBytes(), UTF_8)
					.replace("\"ticket_sign\":\"", "\"ticket_sign\":\"0").getBytes(UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		proxy.start();
		return proxy;
	}
}
