/*
 * Placed in the com.parse package so it can reach Parse members from that package. reset tries
 * destroy and, if that throws NullPointerException, clears the same static state by hand.
 */
package com.parse;

/**
 * Parse can be initialised once a process; tests, which share one, reset it between them.
 */
public class ParseReset {

	public static boolean isInitialized() {
		return Parse.isInitialized();
	}

	public static void reset() {
		try {
			Parse.destroy();
		} catch (NullPointerException e) {
			// robolectric has no command cache to close
			Parse.eventuallyQueue = null;
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}
}
