/*
 * Reads two online parameters, each with a fixed default game name.
 */
package com.velvono.common.utils;

import android.content.Context;

import com.velvono.common.umeng.UMengUtil;

public class Configure {
	/** Game names, separated by ";", whose search results belong to this app. */
	public static String getGameNameValids(Context ctx) {
		return UMengUtil.loadUmConfigure(ctx, "game_name_valids", "王者荣耀");
	}

	/** The search text for key: the game's name before it. */
	public static String getGameSearchKey(Context ctx, String key) {
		// The result is the name followed directly by key, with nothing between them. An unset
		// parameter uses the default name.
		return UMengUtil.loadUmConfigure(ctx, "game_search_key", "王者荣耀") + key;
	}
}
