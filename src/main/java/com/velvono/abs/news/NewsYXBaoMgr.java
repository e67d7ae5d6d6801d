/*
 * Searches for searchKey, percent-encoded into the query. keep then drops every result whose game
 * field is not one of the listed names.
 */
package com.velvono.abs.news;

import java.net.URLEncoder;

import org.json.JSONObject;

/** Search results for searchKey, kept only for the games named in gameNames (";" separated). */
public class NewsYXBaoMgr extends NewsMgr {
	private final String mGameNames;

	public NewsYXBaoMgr(String gameNames, String searchKey) {
		// Wrapping the list in ";" makes keep compare whole names. With gameNames "AB", an item
		// whose game is "A" is dropped, since ";A;" does not occur in ";AB;".
		mGameNames = ";" + gameNames + ";";
		String key = searchKey;
		try {
			// If encoding fails, the raw key is used.
			key = URLEncoder.encode(searchKey, "UTF-8");
		} catch (Exception e) {
		}
		setParser("http://so.yxbao.com", "http://so.yxbao.com/search?k=" + key + "&p=[page]",
				"<li><img src=\"([^\"]*)\"><a href=\"([^\"]*)\">([^<]*)</a><i>([^<]*)</i><em>([^<]*)</em>",
				"icon", "url", "name", "game", "time");
	}

	@Override
	protected boolean keep(JSONObject item) {
		return mGameNames.contains(";" + item.optString("game") + ";");
	}
}
