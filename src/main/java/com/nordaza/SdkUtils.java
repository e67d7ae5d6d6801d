/*
 * Small static helpers: logging that only happens in debug mode, dp and sp to pixel conversion,
 * and opening a URI in another app.
 */
package com.nordaza;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;

import com.nordaza.sdk.api.MobileAdSDK;

public class SdkUtils {

	public static void log(String msg) {
		if (MobileAdSDK.isDebug) {
			Log.d("MobileAdSDK", msg);
		}
	}

	public static int dipToPx(Context context, float dip) {
		// The float result is truncated, not rounded. For example, 1.5 dp at density 1.0 gives 1
		// px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public static int dp2px(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int spToPx(Context context, float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	// 打开deeplink, 无可打开的应用时返回false
	public static boolean openDeepLink(Context context, String link) {
		try {
			// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity. Any
			// exception, such as no app handling the URI, is logged and turned into false.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		} catch (Exception e) {
			log("openDeepLink " + e);
			return false;
		}
	}

	public static void openMarket(Context context, String url) {
		// Uses the same path as a deep link and drops the success result.
		openDeepLink(context, url);
	}
}
