/*
 * Drives the plugin the way a host game would, under Robolectric and against StandInServer. It
 * opens WebActivity, fetches the JSBridge registered on its web view, and hands it the user and
 * child JSON. It then reports a run of play events through YupiPlayAPI. Every listener raises the
 * shared answers counter, and each await blocks on that counter while the main looper runs, so
 * each await number is the running total of listener calls expected so far. Finally it stops the
 * server to force a pooled failure, restarts it on the same port and calls init again until the
 * pool drains.
 */
package com.norbetia.yupiplay.example;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.norbetia.yupiplay.PluginTestCase;
import com.norbetia.yupiplay.api.EventPool;
import com.norbetia.yupiplay.api.YPResponseListener;
import com.norbetia.yupiplay.api.YupiPlayAPI;
import com.norbetia.yupiplay.plugin.JSBridge;
import com.norbetia.yupiplay.plugin.WebActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * The host's part, as a game does it, under Robolectric with the manifest's Application and the
 * stand-in server: opens the sign-in screen, plays the web app on the bridge, then reports play
 * events and prints each answer.
 */
public class Example extends PluginTestCase {

	/**
	 * Cumulative count of listener calls for the whole run; only the print listeners and the two
	 * inline lambdas raise it, so the getNotificationsNumberUnity answer is never counted.
	 */
	private final AtomicInteger answers = new AtomicInteger();

	/**
	 * One listener serves every event kind; the label changes only the printed line, not what is
	 * counted.
	 */
	private YPResponseListener.UserListener print(String event) {
		return response -> {
			System.out.println("game: " + event + " -> " + response);
			answers.incrementAndGet();
		};
	}

	/**
	 * n is a total since the start of the run, not relative to the previous await; fails the test
	 * after waitFor's ten-second limit.
	 */
	private void await(int n) throws InterruptedException {
		waitFor(() -> answers.get() >= n);
	}

	@Test
	public void run() throws Exception {
		// the sign-in screen; a web view loads nothing here, so the web app's calls are made below
		WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Layout's FrameLayout is the only child of the content view, and the web view is its
		// child 0 because Layout adds it before the loading and error groups.
		WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		System.out.println("screen: loaded " + shadowOf(web).getLastLoadedUrl());
		// Robolectric loads no page, so the bridge is fetched under the name the page uses and its
		// methods are called directly in place of JavaScript calls.
		JSBridge bridge = (JSBridge) shadowOf(web).getJavascriptInterface("YupiPlayAndroid");
		bridge.setUser(USER);
		bridge.setActiveChild(child("child-1"));
		System.out.println("web app: handed over " + USER + " and " + child("child-1"));

		YupiPlayAPI api = YupiPlayAPI.getInstance(activity);
		// The server refuses events that lack a game id or key, so init comes before any event.
		api.init("game-1", "api-key-1");
		api.setStartLevelListener(print("start level"));
		api.setFinishLevelListener(print("finish level"));
		api.setAchievementListener(print("session, achievement or score"));
		// No session has been started, so this prints false and nothing is sent.
		System.out.println("game: finishSession before startSession -> " + api.finishSession());
		api.startSession();
		api.startLevel(1, "forest");
		api.startLevel(1, "forest", 2);
		api.finishLevel(1, "forest", 120, 3);
		api.finishLevel(1, "forest", 150, 3, 2);
		api.registerAchievement("first-tree");
		api.registerAchievement("second-tree", 1, 2);
		api.setScore(150, "normal", "forest");
		api.finishSession();
		// Nine answers: startSession, two startLevel, two finishLevel, two registerAchievement,
		// setScore and finishSession; session, achievement and score answers all arrive on the
		// achievement listener.
		await(9);

		api.setNotificationsNumberListener(n -> {
			System.out.println("game: notifications -> " + n);
			answers.incrementAndGet();
		});
		// The Unity variant delivers its number through UnityPlayer, which only prints, so only
		// getNotificationsNumber raises the count, to ten.
		api.getNotificationsNumberUnity();
		api.getNotificationsNumber();
		await(10);
		// the unity answer, which nothing counts, has time to arrive
		Thread.sleep(300);

		// the server goes away: the event is pooled and the error listener told
		api.setStartLevelErrorListener(error -> {
			System.out.println("game: start level failed -> " + error + "; pooled events: " + EventPool.getInstance(activity).getEvents().size());
			answers.incrementAndGet();
		});
		// The port is reused on restart because a pooled event keeps its full URL, which must
		// still reach the new server.
		int port = server.getPort();
		server.stop();
		// With the server down the request fails; the error listener prints how many events the
		// pool holds at that moment.
		api.startLevel(2, "river");
		await(11);
		server = StandInServer.start(port);
		// The tests rely on a fresh init to resend pooled events, and the next line waits until
		// the pool is empty.
		api.init("game-1", "api-key-1");
		waitFor(() -> EventPool.getInstance(activity).getEvents().isEmpty());
		System.out.println("game: replayed, pooled events: 0");
	}
}
