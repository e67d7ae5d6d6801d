/*
 * Helpers over org.json that turn parse and put failures into null or silent no-ops instead of
 * exceptions.
 */
package com.velvono.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static JSONObject obj(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			return null;
		}
	}

	public static JSONArray array(String json) {
		try {
			return new JSONArray(json);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Copies key only when source has it, JSONObject.NULL values included; otherwise target keeps
	 * its old value.
	 */
	public static void replace(JSONObject target, JSONObject source, String key) {
		if (source != null && source.has(key)) {
			replace(target, key, source.opt(key));
		}
	}

	public static void replace(JSONObject target, String key, Object value) {
		try {
			// A JSONException, such as for a NaN number, leaves target unchanged.
			target.put(key, value);
		} catch (JSONException e) {
		}
	}

	public static void replaceJsonArray(JSONObject target, JSONObject source, String key) {
		// Copies only when the value is an array. Any other type, or a missing key, leaves target
		// as it is.
		JSONArray array = source.optJSONArray(key);
		if (array != null) {
			replace(target, key, array);
		}
	}

	public static JSONArray StringToJSONArray(String s, String separator) {
		JSONArray array = new JSONArray();
		// separator is a regular expression. Parts are trimmed and blank ones dropped, so "a;
		// b;;c" split on ";" gives ["a","b","c"].
		for (String part : s.split(separator)) {
			if (part.trim().length() > 0) {
				array.put(part.trim());
			}
		}
		return array;
	}
}
