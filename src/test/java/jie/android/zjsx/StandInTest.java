package jie.android.zjsx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import jie.android.zjsx.utils.LocalPreference;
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

	/**
	 * Lets replies still on their way reach their screens within this test: left to the next
	 * test's start, they would run before its application exists.
	 */
	@After
	public void stopStandIn() throws Exception {
		waitUntil(() -> server.quietFor(200));
		server.stop();
	}

	/**
	 * Runs the main looper, its clock moving 10 ms a step, until the condition holds; fails after
	 * ten seconds.
	 */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Starts the app with the user's account and password stored, up to the screen after the start. */
	protected static Activity startWithStoredLogin(String userName, String password) throws Exception {
		LocalPreference local = new LocalPreference(RuntimeEnvironment.getApplication());
		local.setUsername(userName);
		local.setLoginPasswd(password);
		return next(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	/** Waits until the activity starts another one, then creates, starts and resumes that one. */
	protected static Activity next(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}
}
