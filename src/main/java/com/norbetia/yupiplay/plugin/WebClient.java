package com.norbetia.yupiplay.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Switches between the loading screen, the error screen and the web view as the page loads or
 * fails.
 */
public class WebClient extends WebViewClient {

	// error handling
	private boolean error = false;
	private Layout layout;
	private View animatedGroup;
	private View errorGroup;

	// save the reference
	protected Activity activity;

	// loading screen
	protected LoadingScreen loading;

	public WebClient(Activity activity, LoadingScreen loading, Layout layout) {
		this.activity = activity;
		this.loading = loading;
		animatedGroup = layout.getAnimatedGroup();
		errorGroup = layout.getErrorGroup();
	}

	/**
	 * this event is triggered on resource load start
	 * so a new loading screen can be started
	 */
	@Override
	public void onLoadResource(WebView view, String url) {
		// Every resource load resets the error flag. onPageFinished therefore keeps the error
		// screen only if no resource load followed the error.
		error = false;
		loading.show();
	}

	/**
	 * this event is triggered on page navigation or back start
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// hide the error
		errorGroup.setVisibility(View.GONE);
		view.setEnabled(false);
	}

	/**
	 * hide the loading screen and show the web view
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		loading.hide();
		// The loading group is hidden and the web view shown only on a load without an error.
		if (!error) {
			// make sure to hide the animated group (at this point only the
			// webview is visible)
			animatedGroup.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			view.setEnabled(true);
		}
		// The flag is reset for the next load.
		error = false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		error = true;
		// make sure to show only the error
		animatedGroup.setVisibility(View.GONE);

		// show the error screen
		errorGroup.setVisibility(View.VISIBLE);

		view.setVisibility(View.GONE);
		view.setEnabled(false);
	}

	/**
	 * check if an error occurred
	 */
	public boolean hasError() {
		return error;
	}

	/**
	 * set the error state remotely
	 */
	public void setError(boolean status) {
		// Lets WebTimeout mark a failure so onPageFinished leaves the error screen up.
		if (status)
			error = true;
		else
			error = false;
	}

}
