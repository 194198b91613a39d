package com.norbetia.yupiplay.api;

import com.unity3d.player.UnityPlayer;

/**
 * Fixed callback for getNotificationsNumberUnity. On success it sends the number to the Unity
 * game object.
 */
public class NotificationsNumberListenerUnity implements NotificationsNumberListener.UserListener {

	// unity game object and method that receive the number
	public static final String GAME_OBJECT = "YupiPlay";
	public static final String METHOD = "OnNotificationsNumber";

	@Override
	public void onResponse(NotificationsNumberListener.NotificationsNumberResponse nResponse) {
		if(nResponse.getStatus()) {
			UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, String.valueOf(nResponse.getNumber()));
		}
	}
	
}
