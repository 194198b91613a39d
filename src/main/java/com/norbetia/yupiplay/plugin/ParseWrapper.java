/*
 * Sets up the Parse client with the plugin's keys and server, then tags this device's installation
 * with the user's email or the child id. init must run before either setter, since both use the
 * current installation.
 */
package com.norbetia.yupiplay.plugin;

import android.content.Context;

import com.parse.Parse;
import com.parse.ParseInstallation;

/**
 * Ties the Parse installation of this device to the signed-in user and child.
 */
public class ParseWrapper {

	public static void init(Context context) {
		Parse.initialize(new Parse.Configuration.Builder(context)
				.applicationId(Configuration.PARSE_APPLICATION_ID)
				.clientKey(Configuration.PARSE_CLIENT_KEY)
				.server(Configuration.getParseUrl())
				.build());
	}

	public static void setInstallationUser(String email) {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("email", email);
		// The save runs asynchronously, so the call returns before the server answers;
		// JSBridgeTest waits for the objectId to appear.
		installation.saveInBackground();
	}

	public static void setInstallationChild(String childId) {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("childId", childId);
		installation.saveInBackground();
	}
}
