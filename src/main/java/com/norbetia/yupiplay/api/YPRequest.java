/*
 * Sends API calls through one shared Volley queue and falls back to the event pool when they
 * cannot be delivered. sendRequest posts at once when a connection exists and otherwise stores the
 * parameters with their url and method in the pool. runPooledRequests later rebuilds requests from
 * those stored maps. Replies go to YPResponseListener and errors to YPErrorListener, which also
 * pools the call.
 */
package com.norbetia.yupiplay.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norbetia.yupiplay.plugin.Configuration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class YPRequest {

	private Context context;
	private RequestQueue queue;
	private EventPool eventPool;
	private static YPRequest instance;

	private YPRequest(Context ctx, EventPool q) {
		context = ctx;
		if (queue == null) {
			eventPool = q;
			queue = Volley.newRequestQueue(ctx);
		}
	}

	/**
	 * The first call fixes the context and the pool; later arguments are ignored.
	 */
	public static YPRequest getInstance(Context ctx, EventPool q) {
		if (instance == null) {
			instance = new YPRequest(ctx, q);
		}
		return instance;
	}

	public void sendRequest(String method, String url, HashMap<String, String> params, YPResponseListener.UserListener listener, YPErrorListener.UserErrorListener errorListener) {
		if (Configuration.hasConnection(context)) {
			JsonObjectRequest req = new JsonObjectRequest(getMethod(method), url, new JSONObject(params), 
                                                          new YPResponseListener(listener), new YPErrorListener(errorListener, this.eventPool, method, url, params));
			queue.add(req);
		} else {
			params.put("url", url);
			params.put("method", method);
			this.eventPool.addEvent(params);
			//eventPool should save here automatically
		}
	}

	/**
	 * "POST" becomes Volley's Request.Method.POST, anything else Request.Method.GET. A null
	 * method throws NullPointerException.
	 */
	private int getMethod(String method) {
		int methodNr = Request.Method.GET;
		if (method.equals("POST")) {
			methodNr = Request.Method.POST;
 		}
		return methodNr;
	}

	public void runPooledRequests() {
		if (Configuration.hasConnection(this.context)) {
			ArrayList<HashMap<String, String>> events = eventPool.getEvents();
			for (HashMap<String, String> event : events) {
				String method = event.get("method");
				String url = event.get("url");
				// The whole stored map, including its url and method keys, becomes the JSON body;
				// PoolErrorListener does nothing, so a failed replay stays pooled.
				JsonObjectRequest req = new JsonObjectRequest(this.getMethod(method), url, new JSONObject(event), new PoolListener(event, this.eventPool), 
                                                                                                                  new PoolErrorListener());
				this.queue.add(req);
			}
		}
	}

}
