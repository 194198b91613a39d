/*
 * Converts a JSON reply into a YPResponse for the user listener, which is called for every reply
 * even when parsing fails.
 */
package com.norbetia.yupiplay.api;

import com.android.volley.Response;

import org.json.JSONObject;

public class YPResponseListener implements Response.Listener<JSONObject> {

	public interface UserListener {
		public void onResponse(YPResponse response);
	}

	private UserListener mListener;

	public YPResponseListener(UserListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onResponse(JSONObject response) {
		boolean success = false;
		String eventId = "";
		String message = "";
		// If "success" is missing the read throws first, so message and event id stay empty even
		// when the reply has them.
		try {
			success = response.getBoolean("success");
			if (response.has("message")) {
				message = response.getString("message");
			}
			if (response.has("event_id")) {
				eventId = response.getString("event_id");
			}
		} catch (Exception e) {
			// nothing
		}

		YPResponse res = new YPResponse(success, eventId, message);
		this.mListener.onResponse(res);
	}

}
