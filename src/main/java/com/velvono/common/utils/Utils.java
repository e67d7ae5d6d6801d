/*
 * Small static helpers for substrings, null-or-empty tests, toasts, the clipboard and reading a
 * stream fully. read backs DataParseUtil.loadData and HttpToolkit.
 */
package com.velvono.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/** "" when start or end is not found; a null src throws, as the callers expect. */
	public static String getSubString(String src, String start, String end, boolean include) {
		// Uses the first start and the first end after it. "x<b>y</b>z" with "<b>" and "</b>"
		// gives "y", or "<b>y</b>" with include.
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
		// Tags are stripped after the cut, so start and end are matched against the raw HTML.
		return getSubString(src, start, end, include).replaceAll("<[^>]*>", "").trim();
	}

	public static boolean exist(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean contain(String s, String part) {
		// Unlike String.contains, an empty part counts as not contained.
		return exist(s) && exist(part) && s.contains(part);
	}

	public static void ToastShow(Context ctx, String msg) {
		// Toast.makeText needs a thread with a Looper, normally the UI thread.
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}

	public static void copyToClipboard(Context ctx, String text, String toast) {
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		// "text" is the clip's label. The toast is shown after the copy.
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
		ToastShow(ctx, toast);
	}

	/** Reads the stream to its end, then closes it. */
	public static byte[] read(InputStream in) throws IOException {
		// Reads 8192 bytes at a time into memory, so the whole stream must fit there. The stream
		// is closed in finally, even when a read throws.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
