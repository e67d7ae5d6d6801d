/*
 * Stand-in for UMeng's online parameters, a remote configuration service that can't be had here.
 * Every parameter is empty unless a run or test sets it, so the app's given defaults apply.
 */
package com.umeng.stub;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

public class OnlineParams {
	private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<String, String>();

	public static String get(Context ctx, String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public static void set(String key, String value) {
		values.put(key, value);
	}

	public static void clear() {
		values.clear();
	}
}
