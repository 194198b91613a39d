package com.norbetia.yupiplay.plugin;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import org.json.JSONObject;

/**
 * Process-wide holder for the signed-in user. Every field is mirrored in the SharedPreferences
 * passed to the first getInstance call, under the same key names.
 */
public class User {

	private String email = null;
	private String name = null;
	private String role = null;
	private String avatar = null;
	private Child activeChild = null;
	// key received with the user JSON
	private String key = null;

	// shared settings that stores user data
	private SharedPreferences data;

	// single instance of our class
	private static User instance = null;

	/**
	 * Only the first call's settings are used; later arguments are ignored once the instance
	 * exists.
	 */
	public static User getInstance(SharedPreferences settings) {
		if (instance == null)
			instance = new User(settings);
		return instance;
	}

	// try to get data from shared preferences if exist
	// otherwise set data as null
	private User(SharedPreferences data) {

		// get pointer to shared settings
		this.data = data;

		// restore saved data
		email = this.data.getString("email", null);
		name = this.data.getString("name", null);
		role = this.data.getString("role", null);
		avatar = this.data.getString("avatar", null);
		// The installation is tied to the user only when an email was saved, which is what check()
		// treats as logged in.
		if (email != null)
			// set installation user
			ParseWrapper.setInstallationUser(email);

		// get active child
		activeChild = restoreActiveChild();

		// get key
		key = this.data.getString("key", null);
	}

	/**
	 * accepts user JSON and sets it
	 */
	public void set(String json) {
		// Any JSON error is swallowed. If the email differs and name, role or key is missing,
		// clear() has already run, so the user stays logged out and nothing is saved.
		try {
			// create JSON
			JSONObject jUser = new JSONObject(json);

			// get user email from JSON
			String emailNew = jUser.getString("email");

			// check if user changed
			if (email == null || !email.equals(emailNew))
				clear();
			else {
				// Same email means no change: name, role and key are not refreshed from the new
				// JSON.
				return;
			}

			// set data in this instance, email last: it is what check() reads
			name = jUser.getString("name");
			role = jUser.getString("role");
			key = jUser.getString("key");
			email = jUser.getString("email");

			// save data
			Editor ed = data.edit();
			ed.putString("email", email);
			ed.putString("name", name);
			ed.putString("role", role);
			ed.putString("key", key);
			ed.apply();

			// set installation user
			ParseWrapper.setInstallationUser(email);
		} catch (Exception e) {
		}
	}

	/**
	 * set avatar for parent
	 */
	public void setAvatar(String avatar) {
		// set data in this instance
		this.avatar = avatar;

		// set in preferences
		Editor ed = data.edit();
		ed.putString("avatar", avatar);
		ed.apply();
	}

	/**
	 * is user logged in ?
	 */
	public boolean check() {
		// get user email
		if (email != null)
			return true;
		else
			return false;
	}

	/**
	 * clear user data from memory and shared preferences
	 */
	public void clear() {
		// clear current instance
		email = null;
		name = null;
		role = null;
		avatar = null;
		// clear() empties the whole preferences file, including the avatar and active child keys.
		activeChild = null;
		key = null;

		// clear shared settings
		data.edit().clear().apply();
	}

	/**
	 * get name of user
	 */
	public String getName() {
		return name;
	}

	/**
	 * get email of user
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * get role of user
	 */
	public String getRole() {
		return role;
	}

	/**
	 * get avatar of user
	 */
	public String getAvatar() {
		// An active child's avatar takes precedence over the parent's own avatar.
		if (activeChild != null)
			return activeChild.getAvatar();
		else
			return avatar;
	}

	/**
	 * get active child of user
	 */
	public Child getActiveChild() {
		return this.activeChild;
	}

	/**
	 * set active child of user and store it
	 */
	public void setActiveChild(String activeChildJSON) {
		try {
			JSONObject child = new JSONObject(activeChildJSON);
			// A missing field or a non-integer gender throws before saving, so the previous active
			// child is kept.
			Child activeChild = new Child(child.getString("child_id"),
					child.getString("name"), child.getString("birth"),
					child.getString("avatar"), child.getInt("gender"));
			saveActiveChild(activeChild);
			this.activeChild = activeChild;
		} catch (Exception e) {
		}
	}

	/**
	 * Remove currently active child
	 */
	public void removeActiveChild() {
		this.activeChild = null;
		Editor ed = this.data.edit();
		// Putting null removes the key, so restoreActiveChild finds no id and returns null.
		ed.putString("activeChildName", null);
		ed.putString("activeChildId", null);
		ed.putString("activeChildAvatar", null);
		ed.putString("activeChildBirth", null);
		ed.putInt("activeChildGender", -1);
		ed.apply();
	}

	/**
	 * Save active child to preferences
	 */
	public void saveActiveChild(Child activeChild) {
		Editor ed = this.data.edit();
		ed.putString("activeChildName", activeChild.getName());
		ed.putString("activeChildId", activeChild.getChildId());
		ed.putString("activeChildAvatar", activeChild.getAvatar());
		ed.putString("activeChildBirth", activeChild.getBirth());
		ed.putInt("activeChildGender", activeChild.getGenderInt());
		ed.apply();
	}

	/**
	 * Restore active child from preferences and return him
	 */
	private Child restoreActiveChild() {
		String activeChildId = this.data.getString("activeChildId", null);
		if (activeChildId != null) {
			// Missing fields restore as null, except birth ("") and gender (0).
			Child child = new Child(activeChildId,
					this.data.getString("activeChildName", null),
					this.data.getString("activeChildBirth", ""),
					this.data.getString("activeChildAvatar", null),
					this.data.getInt("activeChildGender", 0));
			// change installation owner
			ParseWrapper.setInstallationChild(child.getChildId());
			return child;
		}
		return null;
	}

	public String getKey() {
		return key;
	}
}
