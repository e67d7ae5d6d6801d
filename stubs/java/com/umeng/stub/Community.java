/*
 * Stand-in for UMeng's community screens (topics and feeds), which can't be had here:
 * it only shows, as a toast, which topic or feed the app asked to open.
 */
package com.umeng.stub;

import android.content.Context;
import android.widget.Toast;

public class Community {
	public static void showTopic(Context ctx, String id, String title) {
		Toast.makeText(ctx, "社区话题: " + title + " (" + id + ")", Toast.LENGTH_LONG).show();
	}

	public static void showFeed(Context ctx, String id) {
		Toast.makeText(ctx, "社区动态: " + id, Toast.LENGTH_LONG).show();
	}
}
