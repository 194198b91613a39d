/*
 * Handles the reply to a replayed pooled event: a success flag of true removes that event from the
 * pool, while anything else or a parse error keeps it for the next replay.
 */
package com.norbetia.yupiplay.api;

import com.android.volley.Response;

import java.util.HashMap;

import org.json.JSONObject;

public class PoolListener implements Response.Listener<JSONObject> {

	private EventPool pool;
	private HashMap<String, String> event;

	public PoolListener(HashMap<String, String> event, EventPool pool) {
		this.pool = pool;
		this.event = event;
	}

	@Override
	public void onResponse(JSONObject response) {
		try {
			if(response.getBoolean("success")) {
				pool.removeEvent(this.event);
			}
		} catch (Exception e) {
			// nothing for now
		}
	}

}
