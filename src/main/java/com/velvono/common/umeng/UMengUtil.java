/*
 * Reads online parameters through OnlineParams, treating null and "" alike as unset. The
 * one-argument form falls back to "".
 */
package com.velvono.common.umeng;

import android.content.Context;

import com.umeng.stub.OnlineParams;

public class UMengUtil {

	/** The online parameter, or def when it is not set. */
	public static String loadUmConfigure(Context ctx, String key, String def) {
		String value = OnlineParams.get(ctx, key);
		return value == null || value.length() == 0 ? def : value;
	}

	public static String loadUmConfigure(Context ctx, String key) {
		return loadUmConfigure(ctx, key, "");
	}
}
