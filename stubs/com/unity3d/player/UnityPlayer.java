/*
 * Stand-in for Unity's player, the host that loads the plugin in a Unity game: it only prints
 * the message that would reach the game object. Not part of the plugin's jar.
 */

package com.unity3d.player;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("unity: " + gameObject + "." + method + "(" + message + ")");
	}
}
