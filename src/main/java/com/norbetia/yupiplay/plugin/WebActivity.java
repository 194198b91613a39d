package com.norbetia.yupiplay.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Hosts the web app in a WebView, or shows only the error group when offline at creation.
 */
public class WebActivity extends Activity {

	// user agent for the web view
	protected String agent = "YupiPlayAndroid";

	protected WebView web;

	// initialize loading screen
	protected LoadingScreen loading;
	protected WebClient client;

	// on activity creation, check if there is an internet connection and 
	// set the view accordingly
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// create layout
		Layout layoutObject = new Layout(this);
		setContentView(layoutObject.getLayout());

		// get UI elements to change visibility and enable/disable
		View animatedGroup = layoutObject.getAnimatedGroup();
		View errorGroup = layoutObject.getErrorGroup();

		// by default the loading screen and the webview are visible
		animatedGroup.setVisibility(View.VISIBLE);
		errorGroup.setVisibility(View.GONE);

		// if no connection is available, show error message
		if (!Configuration.hasConnection(getApplicationContext())) {
			// hide the loading screen
			animatedGroup.setVisibility(View.GONE);

			// show the error screen
			errorGroup.setVisibility(View.VISIBLE);
		} else {
			// no error to show so continue

			// get WebView from UI layout
			web = layoutObject.getWebView();

			// get WebView settings
			WebSettings settings = web.getSettings();

			// enable javascript
			settings.setJavaScriptEnabled(true);

			// set user agent
			settings.setUserAgentString(agent);

			// create User object
			User user = User.getInstance(Storage
					.getUserStorage(getApplicationContext()));

			// link loading image to loading screen
			loading = new LoadingScreen(layoutObject.getLoadingImage(),
					layoutObject.getAnimatedGroup());

			// start listening to native JS calls
			web.addJavascriptInterface(new JSBridge(this), "YupiPlayAndroid");

			web.setWebChromeClient(new ChromeClient());

			// initialize WebClient to handle the loading and error screens
			client = new WebClient(this, loading, layoutObject);
			web.setWebViewClient(client);

			// Extras are null when the activity is started without any.
			Bundle extras = getIntent().getExtras();
			String goTo = null;
			if (extras != null)
				goTo = extras.getString("goto");
			// create URL for mobile web app
			String url = Configuration.getWebUrl();
			// Path choice: "/signup" by default, "/child/avatar" with an active child. goto
			// "avatar" gives "/child/avatar"; goto "yupiplay" gives "/login" when an email is
			// stored, else "/signup". Any other goto value keeps the earlier choice.
			String param = "/signup";
			// get current active child
			Child activeChild = user.getActiveChild();
			// check if our web will login or sign up a child
			if (activeChild != null)
				param = "/child/avatar";
			// check if our web will use goto param to navigate
			if (goTo != null) {
				if (goTo.equals("avatar"))
					param = "/child/avatar";
				if (goTo.equals("yupiplay"))
					param = "/signup";
				if (goTo.equals("yupiplay") && user.getEmail() != null)
					param = "/login";
			}
			url += param;

			// load web app
			web.loadUrl(url);

			// show the error screen if nothing has loaded in time
			web.postDelayed(new WebTimeout(layoutObject, client), Configuration.WEB_TIMEOUT);
		}
	}

	// restore the WebView state
	@Override
	public void onRestoreInstanceState(Bundle b) {
		super.onRestoreInstanceState(b);
		// web stays null when the activity was created offline, so there is no state to restore or
		// save.
		if (web != null)
			web.restoreState(b);
	}

	// save the WebView state
	@Override
	public void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		if (web != null)
			web.saveState(b);
	}

	// this enables us to have a custom back button
	// based on which state the web app is in
	// so in some cases back button could mean close app, in others use history
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With history, back goes back only while online; offline it closes the activity instead
		// of loading a page that cannot load.
		if ((web != null) && (keyCode == KeyEvent.KEYCODE_BACK)
				&& (web.canGoBack())) {
			// check connection
			if (!Configuration.hasConnection(getApplicationContext())) {
				finish();
				return true;
			} else {
				web.goBack();
				return true;
			}
		}

		// if goback cannot be found anywhere, exit
		if ((web != null) && (keyCode == KeyEvent.KEYCODE_BACK)
				&& (!web.canGoBack())) {
			// perform logout on web
			web.loadUrl(Configuration.getWebUrl() + "/logout?childmode=true");
			// finish activity
			finish();
		}

		// Reached for all other keys and for back without history, after the logout load and
		// finish().
		return super.onKeyDown(keyCode, event);
	}
}
