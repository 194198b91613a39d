/*
 * Every caller opens the same private preferences file by name, so stored user data survives a
 * process restart.
 */
package com.norbetia.yupiplay.plugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private preferences where User mirrors its fields.
 */
public class Storage {

	private static final String USER_STORAGE = "yupiplay_user";

	public static SharedPreferences getUserStorage(Context context) {
		return context.getSharedPreferences(USER_STORAGE, Context.MODE_PRIVATE);
	}
}
