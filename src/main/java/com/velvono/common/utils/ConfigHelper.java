/*
 * Wraps the private SharedPreferences file "config". loadKey reads committed values, saveKey only
 * stages a value in one shared editor, and commit writes everything staged so far.
 */
package com.velvono.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigHelper {

	private static ConfigHelper sInstance;
	private Context mContext;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	private ConfigHelper(Context ctx) {
		mContext = ctx;
		mPrefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}

	/** One instance per application, so keys saved through one call are committed by the next. */
	public static synchronized ConfigHelper GetInstance(Context ctx) {
		Context app = ctx.getApplicationContext();
		// A different application context replaces the instance, which drops any values staged but
		// not yet committed.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new ConfigHelper(app);
		}
		return sInstance;
	}

	public String loadKey(String key) {
		return mPrefs.getString(key, "");
	}

	public void saveKey(String key, String value) {
		mEditor.putString(key, value);
	}

	public void commit() {
		// commit writes synchronously on the calling thread.
		mEditor.commit();
	}
}
