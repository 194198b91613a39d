/*
 * Constants and lookups that the plugin reads. Server URLs come from system properties on every
 * call, so a property set later, as StandInServer.start does, redirects all following requests
 * without a restart. hasConnection asks the system ConnectivityManager.
 */
package com.norbetia.yupiplay.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Settings of the plugin. The server addresses are read from system properties, each time, and
 * default to the stand-in server on this machine.
 */
public class Configuration {

	// version of the plugin, sent with every event
	public static final int VERSION = 1;

	// parse keys
	public static final String PARSE_APPLICATION_ID = "yupiplay";
	public static final String PARSE_CLIENT_KEY = "yupiplay-client";

	// milliseconds before the web app counts as not loaded
	public static final long WEB_TIMEOUT = 15000;

	/**
	 * Not cached: each call re-reads the property and falls back to the local default when it is
	 * unset.
	 */
	public static String getApiUrl() {
		return System.getProperty("yupiplay.api_url", "http://localhost:8765/api");
	}

	public static String getWebUrl() {
		return System.getProperty("yupiplay.web_url", "http://localhost:8765/web");
	}

	// parse wants the trailing slash
	public static String getParseUrl() {
		return System.getProperty("yupiplay.parse_url", "http://localhost:8765/parse/");
	}

	public static int getVersion() {
		return VERSION;
	}

	/**
	 * true when the active network is connected
	 */
	public static boolean hasConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network, as when PluginTestCase.setConnected(false) clears it, counts as
		// offline.
		return info != null && info.isConnected();
	}
}
