/*
 * Each method runs when the page calls it and forwards to the User instance, which it looks up
 * again each time from the app-wide preferences. The bridge therefore keeps no user state of its
 * own, and close only finishes the hosting activity.
 */
package com.norbetia.yupiplay.plugin;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Exposed to the web app as YupiPlayAndroid: the web app hands the signed-in user and child to
 * native code through it.
 */
public class JSBridge {

	private Activity activity;

	public JSBridge(Activity activity) {
		this.activity = activity;
	}

	private User user() {
		return User.getInstance(Storage.getUserStorage(activity.getApplicationContext()));
	}

	@JavascriptInterface
	public void setUser(String json) {
		user().set(json);
	}

	@JavascriptInterface
	public void setActiveChild(String json) {
		user().setActiveChild(json);
	}

	@JavascriptInterface
	public void removeActiveChild() {
		user().removeActiveChild();
	}

	@JavascriptInterface
	public void setAvatar(String avatar) {
		user().setAvatar(avatar);
	}

	@JavascriptInterface
	public void logout() {
		user().clear();
	}

	@JavascriptInterface
	public void close() {
		activity.finish();
	}
}
