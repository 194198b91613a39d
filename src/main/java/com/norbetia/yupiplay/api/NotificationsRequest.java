/*
 * Posts the parameter map as JSON to the notifications endpoint on its own Volley queue and routes
 * the reply through NotificationsNumberListener.
 */
package com.norbetia.yupiplay.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norbetia.yupiplay.plugin.Configuration;

import java.util.HashMap;

import org.json.JSONObject;

public class NotificationsRequest {

	private Context ctx;
	private RequestQueue queue;

	public NotificationsRequest(Context context) {
		ctx = context;
		queue = Volley.newRequestQueue(ctx);
	}

	public void send(HashMap<String, String> params, NotificationsNumberListener.UserListener listener) {
		String url = Configuration.getApiUrl() + "/notifications";
		// With no connection nothing is sent or queued and the listener is never called; no error
		// listener is given, so failed requests reach no callback.
		if(Configuration.hasConnection(ctx)) {
			JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new NotificationsNumberListener(listener), null);
			queue.add(req);
		}
	}

}
