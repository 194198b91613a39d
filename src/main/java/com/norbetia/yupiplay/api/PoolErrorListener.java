package com.norbetia.yupiplay.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error callback for replayed events. A failed event stays pooled for the next replay.
 */
public class PoolErrorListener implements Response.ErrorListener {

	@Override
	public void onErrorResponse(VolleyError error) {
		//for now nothing will happen on error
	}

}
