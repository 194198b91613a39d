package com.norbetia.yupiplay.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

public class YPErrorListener implements Response.ErrorListener {

	public interface UserErrorListener {
		public void onErrorResponse(YPResponse error);
	}

	private UserErrorListener mErrorListener;
	private EventPool queue;
	private String mMethod;
	private String mUrl;
	private HashMap<String, String> mParams;

	public YPErrorListener(UserErrorListener errorListener, EventPool q, String method, String url, HashMap<String, String> params) {
		this.mErrorListener = errorListener;
		this.queue = q;
		this.mParams = params;
		this.mUrl = url;
		this.mMethod = method;
	}

	/**
	 * A failed request is queued for replay with its url and method stored in the same map, so
	 * runPooledRequests can rebuild it. Then the user error listener gets the error's message.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		this.mParams.put("url", this.mUrl);
		this.mParams.put("method", this.mMethod);
		queue.addEvent(this.mParams);
		this.mErrorListener.onErrorResponse(new YPResponse(false, "", error.getMessage() == null ? "" : error.getMessage()));
	}

}
