/*
 * Turns a JSON reply from the notifications endpoint into a success flag and a count and passes
 * them to a user callback. The nested default callback ignores the result.
 */
package com.norbetia.yupiplay.api;

import com.android.volley.Response;

import org.json.JSONObject;

public class NotificationsNumberListener implements Response.Listener<JSONObject> {

	private UserListener mListener;

	public interface UserListener {
		public void onResponse(NotificationsNumberResponse nResponse);
	}

    public static class DefaultNotificationsNumberListener implements UserListener {
        @Override
        public void onResponse(NotificationsNumberResponse nResponse) {
            //default do nothing
        }
    }

	public NotificationsNumberListener(UserListener listener) {
		mListener = listener;
	}

	@Override
	public void onResponse(JSONObject response) {
		boolean success = false;
		int number = 0;
		// Fields are read in order, so a reply of {"success": true} with no "n" keeps success true
		// and number 0, while a missing "success" leaves both at false and 0.
		try {
			success = response.getBoolean("success");
			number = response.getInt("n");
		} catch (Exception e) {
			// nothing
		}
		NotificationsNumberResponse res = new NotificationsNumberResponse(success, number);
		mListener.onResponse(res);
	}

	public class NotificationsNumberResponse {

		private boolean success;
		private int number;

		public NotificationsNumberResponse(boolean success, int n) {
			this.success = success;
			this.number = n;
		}

		public boolean getStatus() {
			return this.success;
		}

		public int getNumber() {
			return this.number;
		}

		public String toString() {
			return "Success: " + String.valueOf(this.success) + " N: " + String.valueOf(this.number);
		}

	}

}
