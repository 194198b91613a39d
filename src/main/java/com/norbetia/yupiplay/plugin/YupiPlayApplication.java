package com.norbetia.yupiplay.plugin;

import android.app.Application;

//
// This custom application class is used to initialize Parse
//
public class YupiPlayApplication extends Application {

	/**
	 * Runs before any activity, so Parse is initialised before User calls ParseWrapper.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// initialize Parse
		ParseWrapper.init(this.getApplicationContext());
	}
}
