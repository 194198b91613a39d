/*
 * Tests YupiPlayAPI against StandInServer: events succeed and reach their own listeners, and they
 * are refused without a child or a started session. A network failure or being offline puts events
 * in EventPool, which survives a simulated restart on disk and is replayed after init. signedIn
 * stores the user, and optionally a child, as the page would, before the API is fetched.
 */
package com.norbetia.yupiplay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbetia.yupiplay.PluginTestCase;
import com.norbetia.yupiplay.plugin.Storage;
import com.norbetia.yupiplay.plugin.User;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import standin.StandInServer;

public class YupiPlayAPITest extends PluginTestCase {

	// signs in as the web app does and returns the api as a game gets it
	private YupiPlayAPI signedIn(String childId) {
		User user = User.getInstance(Storage.getUserStorage(context()));
		user.set(USER);
		if (childId != null)
			user.setActiveChild(child(childId));
		return YupiPlayAPI.getInstance(context());
	}

	private List<HashMap<String, String>> pool() {
		return EventPool.getInstance(context()).getEvents();
	}

	@Test
	public void eventsReachTheServerAndAnswerTheirListeners() throws Exception {
		YupiPlayAPI api = signedIn("c1");
		api.init("game1", "key1");
		List<YPResponse> start = new ArrayList<YPResponse>(), finish = new ArrayList<YPResponse>(), other = new ArrayList<YPResponse>();
		api.setStartLevelListener(start::add);
		api.setFinishLevelListener(finish::add);
		api.setAchievementListener(other::add);

		assertTrue(api.startSession());
		assertTrue(api.startLevel(1, "one"));
		assertTrue(api.startLevel(1, "one", 2));
		assertTrue(api.finishLevel(1, "one", 50, 3));
		assertTrue(api.finishLevel(1, "one", 60, 3, 2));
		assertTrue(api.registerAchievement("a1"));
		assertTrue(api.registerAchievement("a2", 1, 2));
		api.setScore(70, "normal", "one");
		assertTrue(api.finishSession());

		// Five answers on the achievement listener: session start, session finish, both
		// achievements and the score.
		waitFor(() -> start.size() == 2 && finish.size() == 2 && other.size() == 5);
		HashSet<String> ids = new HashSet<String>();
		for (List<YPResponse> list : List.of(start, finish, other))
			for (YPResponse r : list) {
				assertTrue(r.toString(), r.getStatus());
				ids.add(r.getEventId());
			}
		// StandInServer numbers events from one counter, so nine distinct ids show that each of
		// the nine calls reached it once.
		assertEquals(9, ids.size());
		assertTrue(pool().isEmpty());
	}

	@Test
	public void eventsNeedAChildAndFinishSessionAStartedSession() throws Exception {
		YupiPlayAPI api = signedIn(null);
		api.init("game1", "key1");
		assertFalse(api.startSession());
		assertFalse(api.startLevel(1, "one"));
		assertFalse(api.registerAchievement("a1", 1, 1));
		api.setScore(10, "normal", "one");
		api.getNotificationsNumber();
		api.getNotificationsNumberUnity();

		// Passes null storage and relies on the User instance that signedIn already created.
		User.getInstance(null).setActiveChild(child("c2"));
		setConnected(false);
		// Even with a child, finishSession refuses without a started session, and with the network
		// off nothing is pooled.
		assertFalse(api.finishSession());
		api.setScore(0, "normal", "one");
		assertTrue(pool().isEmpty());
	}

	@Test
	public void failedEventIsPooledAndTheErrorListenerCalled() throws Exception {
		YupiPlayAPI api = signedIn("c3");
		api.init("game1", "key1");
		List<YPResponse> errors = new ArrayList<YPResponse>();
		api.setStartLevelErrorListener(errors::add);
		// The port is kept so the URL stored in the pooled event still reaches the restarted
		// server.
		int port = server.getPort();
		server.stop();
		try {
			assertTrue(api.startLevel(1, "one"));
			waitFor(() -> errors.size() == 1);
		} finally {
			// Restarted in finally so later tests still have a server even if the wait times out.
			server = StandInServer.start(port);
		}
		assertFalse(errors.get(0).getStatus());
		assertEquals(1, pool().size());
		assertEquals("POST", pool().get(0).get("method"));

		api.init("game1", "key1");
		waitFor(() -> pool().isEmpty());
	}

	/**
	 * The ar-rEG qualifier runs this test under a locale whose number formatting differs from
	 * English, which the timestamp check below depends on.
	 */
	@Test
	@Config(qualifiers = "ar-rEG")
	public void offlineEventsArePooledOnDiskAndReplayedWhenOnline() throws Exception {
		setConnected(false);
		YupiPlayAPI api = signedIn("c4");
		// not initialised: the server will refuse this one
		assertTrue(api.startLevel(1, "one"));
		api.init("game1", "key1");
		assertTrue(api.startSession());
		assertTrue(api.finishSession());

		List<HashMap<String, String>> events = pool();
		// Three events are pooled, in call order: the startLevel sent before init, then session
		// start and session finish.
		assertEquals(3, events.size());
		HashMap<String, String> start = events.get(1), finish = events.get(2);
		assertEquals(System.getProperty("yupiplay.api_url") + "/game-session/start", start.get("url"));
		// The finish event repeats the session id and start time of its start event.
		assertEquals(start.get("sid"), finish.get("sid"));
		assertEquals(start.get("start"), finish.get("start"));
		// latin digits whatever the device's language
		assertTrue(finish.get("finish").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d[+-]\\d{4}"));
		for (String key : new String[] { "game_id", "api_key", "parent_email", "key", "child_id", "version" })
			assertTrue(key, finish.containsKey(key));

		// a new process reads the pool back and replays it once online
		restartProcess();
		// The pool is still equal after the singletons are dropped, so it was read back from disk
		// rather than kept in memory.
		assertEquals(events, pool());
		setConnected(true);
		signedIn("c4").init("game1", "key1");
		// One event stays: the startLevel pooled before init has no game_id, so the server answers
		// success false and the event is not removed.
		waitFor(() -> pool().size() == 1);
		assertNull(pool().get(0).get("game_id"));

		// The pool is still empty after another restart, so clearEvents also empties what is
		// stored on disk.
		EventPool.getInstance(context()).clearEvents();
		assertTrue(pool().isEmpty());
		restartProcess();
		assertTrue(pool().isEmpty());
	}

	@Test
	public void notificationsNumberReachesTheListenerAndUnity() throws Exception {
		YupiPlayAPI api = signedIn("c5");
		api.init("game1", "key1");
		List<YPResponse> done = new ArrayList<YPResponse>();
		api.setAchievementListener(done::add);
		api.registerAchievement("a1");
		waitFor(() -> done.size() == 1);

		List<NotificationsNumberListener.NotificationsNumberResponse> numbers = new ArrayList<>();
		api.setNotificationsNumberListener(numbers::add);
		// StandInServer has counted one event for child c5, the achievement above, so the number
		// is 1.
		api.getNotificationsNumber();
		waitFor(() -> numbers.size() == 1);
		assertTrue(numbers.get(0).getStatus());
		assertEquals(1, numbers.get(0).getNumber());

		PrintStream out = System.out;
		ByteArrayOutputStream unity = new ByteArrayOutputStream();
		// System.out is captured because UnityPlayer only prints the message; the finally block
		// restores it.
		System.setOut(new PrintStream(unity, true));
		try {
			api.getNotificationsNumberUnity();
			waitFor(() -> unity.toString().contains("unity: YupiPlay.OnNotificationsNumber(1)"));
		} finally {
			System.setOut(out);
		}
	}
}
