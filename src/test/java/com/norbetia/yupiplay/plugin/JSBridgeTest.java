/*
 * Drives JSBridge as the page would, through the instance that WebActivity registers on its web
 * view. It checks the results in User, in its preferences and in the Parse installation. The tests
 * cover the sign-in to logout sequence, which updates are refused, and that the stored user
 * outlives a simulated restart.
 */
package com.norbetia.yupiplay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.norbetia.yupiplay.PluginTestCase;
import com.parse.ParseInstallation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class JSBridgeTest extends PluginTestCase {

	private WebActivity activity;
	private JSBridge bridge;

	@Before
	public void openScreen() {
		activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		bridge = (JSBridge) shadowOf(activity.web).getJavascriptInterface("YupiPlayAndroid");
	}

	private static User user() {
		return User.getInstance(Storage.getUserStorage(context()));
	}

	@Test
	public void webAppHandsTheUserAndChildToNativeCode() throws Exception {
		bridge.setUser(USER);
		SharedPreferences prefs = Storage.getUserStorage(context());
		assertEquals("ann@example.org", prefs.getString("email", null));
		assertEquals("Ann", prefs.getString("name", null));
		assertEquals("parent", prefs.getString("role", null));
		assertEquals("k1", prefs.getString("key", null));
		// the stand-in answered the installation's save
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		assertEquals("ann@example.org", installation.getString("email"));
		// The installation save is asynchronous; the objectId appears only once StandInServer's
		// 201 answer has been handled.
		waitFor(() -> installation.getObjectId() != null);

		bridge.setActiveChild(child("c1"));
		assertEquals("c1", user().getActiveChild().getChildId());
		assertEquals("c1", prefs.getString("activeChildId", null));
		bridge.setAvatar("ann.png");
		// While a child is active, getAvatar gives the child's avatar, not the one just set for
		// the user.
		assertEquals("bo.png", user().getAvatar());
		bridge.removeActiveChild();
		assertNull(user().getActiveChild());
		// Once the child is removed, the user's own avatar shows again.
		assertEquals("ann.png", user().getAvatar());

		bridge.logout();
		assertFalse(user().check());
		// Logout empties every stored preference, not only the user's keys.
		assertTrue(prefs.getAll().isEmpty());
		bridge.close();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void userChangesOnlyWithAnotherEmailAndCompleteJson() {
		bridge.setUser(USER);
		// Same email: the changed name is ignored.
		bridge.setUser(USER.replace("Ann", "Eve"));
		assertEquals("Ann", user().getName());
		bridge.setUser(USER.replace("ann@", "eve@").replace("Ann", "Eve"));
		assertEquals("Eve", user().getName());
		assertEquals("eve@example.org", ParseInstallation.getCurrentInstallation().getString("email"));

		bridge.setActiveChild(child("c1"));
		// A non-numeric gender makes the child JSON unusable, so the earlier child stays active.
		bridge.setActiveChild(child("c2").replace("\"gender\":1", "\"gender\":\"x\""));
		assertEquals("c1", user().getActiveChild().getChildId());

		// JSON without role and key leaves no valid user and clears the active child too, instead
		// of keeping the old ones.
		bridge.setUser("{\"email\":\"bob@example.org\",\"name\":\"Bob\"}");
		assertFalse(user().check());
		assertNull(user().getActiveChild());
	}

	@Test
	public void userOutlivesTheProcess() throws Exception {
		bridge.setUser(USER);
		bridge.setAvatar("ann.png");
		// restartProcess drops the cached User, so the values below come back from the
		// preferences.
		restartProcess();
		assertEquals("ann@example.org", user().getEmail());
		assertEquals("Ann", user().getName());
		assertEquals("parent", user().getRole());
		assertEquals("k1", user().getKey());
		assertEquals("ann.png", user().getAvatar());

		user().setActiveChild(child("c1"));
		restartProcess();
		assertEquals("c1", user().getActiveChild().getChildId());
		assertEquals("2015-01-02", user().getActiveChild().getBirth());
		assertEquals("bo.png", user().getAvatar());
		// Parse is not reset by restartProcess, so the installation still holds the child id set
		// before it.
		assertEquals("c1", ParseInstallation.getCurrentInstallation().getString("childId"));
	}
}
