/*
 * Builds WebActivity's view tree in code: one FrameLayout that holds, in this order, the web view,
 * the loading group and the error text, each filling the parent. Later children draw on top, so
 * the error covers the loading group and both cover the page; callers switch screens only through
 * visibility, using the getters. WebActivityTest finds the groups by child index, so the add order
 * must stay as it is.
 */
package com.norbetia.yupiplay.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The screen of WebActivity, built in code since the plugin ships as a jar without resources:
 * the web view, the loading screen above it and the error message.
 */
public class Layout {

	private FrameLayout layout;
	private WebView webView;
	private FrameLayout animatedGroup;
	private ImageView loadingImage;
	private TextView errorGroup;

	public Layout(Activity activity) {
		layout = new FrameLayout(activity);
		webView = new WebView(activity);
		layout.addView(webView, fill());

		// loading screen: a plain orange square that turns
		animatedGroup = new FrameLayout(activity);
		animatedGroup.setBackgroundColor(Color.WHITE);
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.rgb(255, 140, 0));
		loadingImage = new ImageView(activity);
		loadingImage.setImageDrawable(shape);
		// Fixed at 120 by 120 pixels and centred, so the square turns about the middle of the
		// screen.
		animatedGroup.addView(loadingImage, new FrameLayout.LayoutParams(120, 120, Gravity.CENTER));
		layout.addView(animatedGroup, fill());

		// error screen
		errorGroup = new TextView(activity);
		errorGroup.setText("No connection to YupiPlay. Please try again later.");
		errorGroup.setTextColor(Color.BLACK);
		errorGroup.setBackgroundColor(Color.WHITE);
		errorGroup.setGravity(Gravity.CENTER);
		layout.addView(errorGroup, fill());
	}

	private static FrameLayout.LayoutParams fill() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public View getLayout() {
		return layout;
	}

	public WebView getWebView() {
		return webView;
	}

	public View getAnimatedGroup() {
		return animatedGroup;
	}

	public ImageView getLoadingImage() {
		return loadingImage;
	}

	public View getErrorGroup() {
		return errorGroup;
	}
}
