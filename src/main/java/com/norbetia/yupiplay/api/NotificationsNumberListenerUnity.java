package com.norbetia.yupiplay.api;

/**
 * Fixed callback for getNotificationsNumberUnity. It reads the status and does nothing more.
 */
public class NotificationsNumberListenerUnity implements NotificationsNumberListener.UserListener {

	@Override
	public void onResponse(NotificationsNumberListener.NotificationsNumberResponse nResponse) {
		if(nResponse.getStatus()) {
		}
	}
	
}
