/*
 * Tests WebActivity built by Robolectric: how it sets up its web view and bridge, and which page
 * path it loads for each goto extra and user state. It also covers what offline mode and the back
 * key do, and how WebClient switches between the loading, page and error screens, including the
 * timeout. Paths are taken from the shadow's last loaded URL with the configured web prefix
 * removed.
 */
package com.norbetia.yupiplay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norbetia.yupiplay.PluginTestCase;
import com.parse.ParseReset;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends PluginTestCase {

	private WebActivity open(String goTo) {
		Intent intent = new Intent(context(), WebActivity.class);
		if (goTo != null)
			intent.putExtra("goto", goTo);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	private static ShadowWebView shadow(WebActivity activity) {
		return shadowOf(activity.web);
	}

	private static String path(WebActivity activity) {
		// Removes the prefix by its length alone, so it assumes the loaded URL starts with the
		// current web URL; it throws if nothing was loaded.
		return shadow(activity).getLastLoadedUrl().substring(Configuration.getWebUrl().length());
	}

	@Test
	public void applicationFromTheManifestInitialisesParse() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof YupiPlayApplication);
		assertTrue(ParseReset.isInitialized());
	}

	@Test
	public void screenLoadsTheWebAppWithTheBridge() {
		WebActivity activity = open(null);
		WebView web = activity.web;
		assertEquals("/signup", path(activity));
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("YupiPlayAndroid", web.getSettings().getUserAgentString());
		assertTrue(shadow(activity).getJavascriptInterface("YupiPlayAndroid") instanceof JSBridge);
		assertTrue(shadow(activity).getWebChromeClient() instanceof ChromeClient);
		assertTrue(shadow(activity).getWebViewClient() instanceof WebClient);
	}

	@Test
	public void pathFollowsGotoTheEmailAndTheChild() {
		// With no user, the goto yupiplay leads to signup, while avatar goes to the avatar page
		// even without a user.
		assertEquals("/signup", path(open("yupiplay")));
		assertEquals("/child/avatar", path(open("avatar")));
		User user = User.getInstance(Storage.getUserStorage(context()));
		user.set(USER);
		// With a user stored, the same goto gives login; once a child is active, the default with
		// no goto becomes the avatar page.
		assertEquals("/login", path(open("yupiplay")));
		user.setActiveChild(child("c1"));
		assertEquals("/child/avatar", path(open(null)));
	}

	@Test
	public void offlineShowsTheErrorAlone() {
		setConnected(false);
		WebActivity activity = open(null);
		// Offline, the activity's web field stays null, and only the error group is shown.
		assertNull(activity.web);
		assertEquals(View.GONE, group(activity, ANIMATED).getVisibility());
		assertEquals(View.VISIBLE, group(activity, ERROR).getVisibility());
	}

	@Test
	public void backGoesBackOnlineAndFinishesOffline() {
		WebActivity activity = open(null);
		// setCanGoBack fakes a history, so back calls goBack instead of finishing.
		shadow(activity).setCanGoBack(true);
		back(activity);
		assertEquals(1, shadow(activity).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		setConnected(false);
		back(activity);
		// Offline, back skips goBack even though there is history, and it finishes the activity.
		assertEquals(1, shadow(activity).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWithoutHistoryLogsOutAndFinishes() {
		WebActivity activity = open(null);
		back(activity);
		// With no history, back loads the logout path with childmode before finishing.
		assertEquals("/logout?childmode=true", path(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void clientSwitchesBetweenLoadingPageAndError() {
		WebActivity activity = open(null);
		WebView web = activity.web;
		// Any loaded resource shows the loading group; the end of a page hides it and shows the
		// web view.
		activity.client.onLoadResource(web, "x");
		assertEquals(View.VISIBLE, group(activity, ANIMATED).getVisibility());
		activity.client.onPageFinished(web, "x");
		assertEquals(View.GONE, group(activity, ANIMATED).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		// After an error has been received, the next page end shows the error and hides the web
		// view instead.
		activity.client.onReceivedError(web, -2, "failed", "x");
		activity.client.onPageFinished(web, "x");
		assertEquals(View.VISIBLE, group(activity, ERROR).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
	}

	@Test
	public void timeoutShowsTheErrorWhenNothingLoaded() {
		WebActivity activity = open(null);
		// Advances the main looper's clock to WEB_TIMEOUT minus 100, that is 14900 ms, where no
		// error shows yet; the next 100 ms reaches 15000 and the error shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Configuration.WEB_TIMEOUT - 100));
		assertEquals(View.GONE, group(activity, ERROR).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, group(activity, ERROR).getVisibility());
		assertTrue(activity.client.hasError());

		// a late page end keeps the error
		activity.client.onPageFinished(activity.web, "x");
		assertEquals(View.VISIBLE, group(activity, ERROR).getVisibility());
	}

	/**
	 * Child indexes within Layout's FrameLayout; index 0 is the web view.
	 */
	private static final int ANIMATED = 1, ERROR = 2;

	// the groups of Layout, in the order it adds them
	private static View group(WebActivity activity, int index) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	private static void back(WebActivity activity) {
		// Calls onKeyDown directly, so only the activity's own key handling runs.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
