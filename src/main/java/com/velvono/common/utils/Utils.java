package com.velvono.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class Utils {

	public static String getSubString(String src, String start, String end, boolean include) {
		if (src == null || start == null || end == null) {
			return "";
		}
		int begin = src.indexOf(start);
		if (begin < 0) {
			return "";
		}
		int from = begin + start.length();
		int stop = src.indexOf(end, from);
		if (stop < 0) {
			return "";
		}
		return include ? src.substring(begin, stop + end.length()) : src.substring(from, stop);
	}

	public static String getSubStringRemoveHtml(String src, String start, String end, boolean include) {
		return getSubString(src, start, end, include).replaceAll("<[^>]*>", "").trim();
	}

	public static boolean exist(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean contain(String s, String part) {
		return exist(s) && exist(part) && s.contains(part);
	}

	public static void ToastShow(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static void copyToClipboard(Context ctx, String text, String toast) {
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
		ToastShow(ctx, toast);
	}
}
