/*
 * Base for the plugin's Robolectric tests. One StandInServer is started for the whole JVM and
 * shared by every test class. After each test the cached singletons and Parse are reset, so the
 * next test starts as in a fresh process. Helpers build user and child JSON, toggle connectivity
 * by swapping the shadow's active network, and poll the main looper for asynchronous answers.
 */
package com.norbetia.yupiplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.norbetia.yupiplay.api.EventPool;
import com.norbetia.yupiplay.api.YPRequest;
import com.norbetia.yupiplay.api.YupiPlayAPI;
import com.norbetia.yupiplay.plugin.User;
import com.parse.ParseReset;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Runs each test with the manifest's Application against the stand-in server, and resets the
 * process-wide singletons after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestCase {

	protected static StandInServer server;

	protected static final String USER = "{\"email\":\"ann@example.org\",\"name\":\"Ann\",\"role\":\"parent\",\"key\":\"k1\"}";

	@BeforeClass
	public static void startServer() throws Exception {
		// The static field outlives each test class, so only the first one starts a server; a test
		// that stops it must start it again itself.
		if (server == null)
			server = StandInServer.start(0);
	}

	private NetworkInfo network;

	@After
	public void reset() throws Exception {
		restartProcess();
		ParseReset.reset();
	}

	// as after a restart, the next getInstance calls build new objects
	protected static void restartProcess() throws Exception {
		// Sets each class's private static instance field to null by reflection; a class without
		// that field makes this throw NoSuchFieldException.
		for (Class<?> c : new Class<?>[] { User.class, YupiPlayAPI.class, YPRequest.class, EventPool.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	protected static String child(String id) {
		return "{\"child_id\":\"" + id + "\",\"name\":\"Bo\",\"birth\":\"2015-01-02\",\"avatar\":\"bo.png\",\"gender\":1}";
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected void setConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the original network from the first call so that setConnected(true) can restore it
		// after it was set to null.
		if (network == null)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(connected ? network : null);
	}

	// runs the main looper, where volley answers, until the condition holds
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Ten-second limit; the final assertTrue checks once more, so a timeout fails the test
		// instead of returning quietly.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
