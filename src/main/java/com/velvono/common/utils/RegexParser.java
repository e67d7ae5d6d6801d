/*
 * Regex and substring helpers for scraped HTML that return JSON arrays or strings and never null.
 */
package com.velvono.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegexParser {

	public JSONArray decodeData(String pattern, String text, String[] keys) throws JSONException {
		JSONArray result = new JSONArray();
		if (text == null) {
			return result;
		}
		Matcher m = Pattern.compile(pattern).matcher(text);
		while (m.find()) {
			JSONObject item = new JSONObject();
			// Group i + 1 fills keys[i]; extra keys and extra groups are ignored. A group that did
			// not take part yields null, which put treats as removing the key, so optString later
			// reads "".
			for (int i = 0; i < keys.length && i < m.groupCount(); i++) {
				item.put(keys[i], m.group(i + 1));
			}
			result.put(item);
		}
		return result;
	}

	public static String removeAllBlank(String s) {
		return s == null ? "" : s.replaceAll("\\s+", "");
	}

	public static String removeHtmlAndBlank(String s) {
		// Tags are removed first, then all whitespace, so "<b>a b</b>" gives "ab".
		return removeAllBlank(s == null ? "" : s.replaceAll("<[^>]*>", ""));
	}

	public static JSONArray subStringToJsonArray(String src, String start, String end, boolean include) {
		JSONArray result = new JSONArray();
		int begin;
		int from = 0;
		// Scans non-overlapping start...end pairs. "a[1]b[2]" with "[" and "]" gives ["1","2"], or
		// ["[1]","[2]"] with include. A start with no end after it ends the scan.
		while (src != null && (begin = src.indexOf(start, from)) >= 0) {
			int stop = src.indexOf(end, begin + start.length());
			if (stop < 0) {
				break;
			}
			result.put(include ? src.substring(begin, stop + end.length()) : src.substring(begin + start.length(), stop));
			from = stop + end.length();
		}
		return result;
	}
}
