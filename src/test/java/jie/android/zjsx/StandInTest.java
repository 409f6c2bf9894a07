package jie.android.zjsx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Starts the backend stand-in for each test and points the app at it through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	/** The app's fixed server address (MainActivity). */
	protected static final String HOST = "http://www.study-portal.example:80";

	protected StandInServer server;

	@Before
	public void startStandIn() throws Exception {
		server = StandInServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
