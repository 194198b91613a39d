/*
 * Makes the loading group visible and spins its image without end. hide stops only the spin and
 * leaves the group's visibility to the caller.
 */
package com.norbetia.yupiplay.plugin;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Shows the loading group with its image turning.
 */
public class LoadingScreen {

	private ImageView image;
	private View group;

	public LoadingScreen(ImageView image, View group) {
		this.image = image;
		this.group = group;
	}

	public void show() {
		group.setVisibility(View.VISIBLE);
		// A full turn about the image's own centre (pivot 0.5 of its width and height) each 1000
		// ms, repeated until hide clears it.
		RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(1000);
		turn.setRepeatCount(Animation.INFINITE);
		image.startAnimation(turn);
	}

	// the group itself is hidden by WebClient
	public void hide() {
		image.clearAnimation();
	}
}
