/*
 * Sends request packets through the app's JSON transport to HOST and checks what comes back. Each
 * test fills a packet's request and passes it to app.sendJSONPacket. It then waits until the
 * listener installed before each test has stored a result or an error under the returned token.
 * Replies and errors go into two maps keyed by token, so each test reads only its own answers. The
 * tests cover login and its token, a wrong password and an unknown token, the version check, and
 * an unknown path that must reach onFail.
 */
package jie.android.zjsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jie.android.zjsx.base.BaseHandler;
import jie.android.zjsx.base.BaseJSONPacketListener;
import jie.android.zjsx.json.CheckVersionPacket;
import jie.android.zjsx.json.JSONPacket;
import jie.android.zjsx.json.LoginPacket;
import jie.android.zjsx.json.MyProfilesPacket;

/**
 * The app's transport (WLApplication → JSONTransport → HttpTransport) against the stand-in.
 */
public class TransportTest extends StandInTest {

	private WLApplication app;
	/**
	 * Packets delivered to onResult, keyed by the token sendJSONPacket returned; send and the
	 * tests look up their own token here.
	 */
	private final Map<Integer, JSONPacket> results = new HashMap<Integer, JSONPacket>();
	/**
	 * Error codes delivered to onFail by token; a token that fails never appears in results, as
	 * the 404 test asserts.
	 */
	private final Map<Integer, Integer> failures = new HashMap<Integer, Integer>();

	@Before
	public void installHandler() {
		// Runs before every test: the transport address and the handler must be set on the
		// application before any packet is sent.
		app = (WLApplication) RuntimeEnvironment.getApplication();
		app.setJSONTransportAddress(HOST);
		BaseHandler handler = new BaseHandler();
		handler.setJSONPacketListener(new BaseJSONPacketListener() {
			@Override
			public void onResult(int token, JSONPacket packet) {
				results.put(token, packet);
			}

			@Override
			public void onException(int token, JSONPacket packet) {
			}

			@Override
			public void onFail(int token, int error, JSONPacket packet) {
				failures.put(token, error);
			}
		});
		app.setActivityHandler(handler);
	}

	/**
	 * Returns the response of the packet the listener filed for this token, so callers cast it to
	 * that packet's own Response type.
	 */
	private JSONPacket.BaseResponse send(JSONPacket packet) throws Exception {
		final int token = app.sendJSONPacket(packet);
		waitUntil(() -> results.containsKey(token));
		return results.get(token).getResponse();
	}

	private LoginPacket.Response login(String userName, String password) throws Exception {
		LoginPacket packet = new LoginPacket();
		// makeRequest creates the request that the setters fill, so it must run before send.
		LoginPacket.Request req = (LoginPacket.Request) packet.makeRequest();
		req.setUserName(userName);
		req.setPassword(password);
		return (LoginPacket.Response) send(packet);
	}

	private int profiles(String token) throws Exception {
		MyProfilesPacket packet = new MyProfilesPacket();
		((MyProfilesPacket.Request) packet.makeRequest()).setToken(token);
		return send(packet).getResultCode();
	}

	@Test
	public void loginIssuesATokenThatLaterRequestsCarry() throws Exception {
		LoginPacket.Response resp = login("zhangwei", "123456");
		assertEquals(0, resp.getResultCode());
		assertEquals("张伟", resp.getUserInfo().getNameCn());
		// Stores the user and the comment word limits in the global state; the token passed to
		// profiles is read back from there, and the minimum comes out as 10.
		app.getGlobal().setUserInfo(resp.getUserInfo(), resp.getCommentWordNumMin(), resp.getCommentWordNumMax());
		assertEquals(10, app.getGlobal().getCommentMin());
		assertEquals(0, profiles(app.getGlobal().getLoginToken()));
	}

	@Test
	public void wrongPasswordAndUnknownTokenAreRefused() throws Exception {
		LoginPacket.Response resp = login("zhangwei", "wrong");
		// -4 answers the wrong password here and -3 the unknown token, so the two refusals carry
		// different codes.
		assertEquals(-4, resp.getResultCode());
		assertNotNull(resp.getMessage());
		assertEquals(-3, profiles("no-such-token"));
	}

	@Test
	public void versionCheckTellsCurrentFromOld() throws Exception {
		// The current version yields strcode "0" and the old 1.4.170101 yields "2".
		assertEquals("0", checkVersion(SysConsts.VERSION));
		assertEquals("2", checkVersion("1.4.170101"));
	}

	private String checkVersion(String version) throws Exception {
		CheckVersionPacket packet = new CheckVersionPacket();
		((CheckVersionPacket.Request) packet.makeRequest()).setCurversion(version);
		return ((CheckVersionPacket.Response) send(packet)).getStrcode();
	}

	@Test
	public void aStatusOtherThan200ReachesOnFail() throws Exception {
		// Only the path is overridden, so the body is still a version check, and the server's 404
		// for the path arrives as onFail's error.
		JSONPacket packet = new CheckVersionPacket() {
			@Override
			public String getMethod() {
				return "/rs/no/such/path";
			}
		};
		packet.makeRequest();
		final int token = app.sendJSONPacket(packet);
		waitUntil(() -> failures.containsKey(token));
		assertEquals(404, (int) failures.get(token));
		assertFalse(results.containsKey(token));
	}
}
