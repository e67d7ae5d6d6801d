/*
 * parse is the instance entry point. It downloads with the cache off, rewrites the text, runs
 * RegexParser and turns relative url and icon values into absolute ones using the prefix.
 * downloadHtml is static and shares sCache with every caller in the process, locking on the map
 * itself.
 */
package com.velvono.common.ui;

import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.RegexParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists one page of a news site: downloads the url ("[page]" becomes the page number), applies the
 * content replacements and matches the pattern, one object per match with the given keys.
 */
public class NewsParser {

	private static final HashMap<String, String> sCache = new HashMap<String, String>();
	private String mUrlPrefix;
	private String mPattern;
	private String[] mKeys;
	private String mUrl;
	/**
	 * Empty by default, so parse skips the replacement loop until setContentReplacement is called.
	 */
	private String[] mFrom = new String[0];
	private String[] mTo = new String[0];

	public NewsParser(String urlPrefix, String pattern, String[] keys, String url) {
		mUrlPrefix = urlPrefix;
		mPattern = pattern;
		mKeys = keys;
		mUrl = url;
	}

	/**
	 * to must be at least as long as from. Pair i replaces every from[i] with to[i], in array
	 * order, so a later pair sees the output of earlier ones.
	 */
	public void setContentReplacement(String[] from, String[] to) {
		mFrom = from;
		mTo = to;
	}

	public JSONArray parse(int page) throws Exception {
		// A failed download gives "" rather than an exception, and parse then returns an empty
		// array.
		String html = downloadHtml(mUrl.replace("[page]", "" + page), false);
		for (int i = 0; i < mFrom.length; i++) {
			html = html.replace(mFrom[i], mTo[i]);
		}
		JSONArray result = new RegexParser().decodeData(mPattern, html, mKeys);
		for (int i = 0; i < result.length(); i++) {
			JSONObject item = result.getJSONObject(i);
			for (String key : new String[] { "url", "icon" }) {
				String value = item.optString(key);
				// Values that start with "http", "https" included, are kept as they are.
				// "/n/1.html" becomes mUrlPrefix + "/n/1.html", and an empty value stays empty.
				if (value.length() > 0 && !value.startsWith("http")) {
					item.put(key, mUrlPrefix + value);
				}
			}
		}
		return result;
	}

	public static String downloadHtml(String url, boolean cache) {
		return downloadHtml(url, cache, "utf-8");
	}

	/** With cache set, a page already fetched in this process is not fetched again. */
	public static String downloadHtml(String url, boolean cache, String charset) {
		// The lock covers only the lookup and the store, not the fetch. Two threads may therefore
		// download the same url at once, and the later put wins.
		synchronized (sCache) {
			if (cache && sCache.containsKey(url)) {
				return sCache.get(url);
			}
		}
		HttpToolkit http = new HttpToolkit(url);
		http.DoGetLuanma(charset);
		String html = http.GetResponse();
		// Empty responses are not cached, so a failed fetch is tried again next time.
		if (cache && html.length() > 0) {
			synchronized (sCache) {
				sCache.put(url, html);
			}
		}
		return html;
	}
}
