package com.norbetia.yupiplay.plugin;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.TimerTask;

/**
 * Timeout check for the first load: progress 0 means nothing has loaded yet.
 */
public class WebTimeout extends TimerTask {

	private Activity activity;
	private WebView view;
	private Layout layout;
	private WebClient client;

	/**
	 * The web view is taken from the layout once, when the task is built.
	 */
	public WebTimeout(Layout layout, WebClient client) {
		
		this.layout = layout;
		
		// get the web view pointer
		view = layout.getWebView();
		
		this.client = client;
		
	}

	// on timeout display error from plugin
	public void run() {
		
		// check if our web is loaded at this point
		if (view.getProgress() == 0) {
			// hide the loading screen
			layout.getAnimatedGroup().setVisibility(View.GONE);
			// show the error screen
			layout.getErrorGroup().setVisibility(View.VISIBLE);
			// hide the web view
			view.setVisibility(View.GONE);
			// disable the web view
			view.setEnabled(false);
			// set error remotely
			client.setError(true);
		}
	}
}
