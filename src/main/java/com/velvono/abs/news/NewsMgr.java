/*
 * Base for the news sources. A subclass calls setParser in its constructor; load then fetches a
 * page through the NewsParser, drops items that keep rejects and passes each kept one to
 * formatNewsInfo. Both hooks do nothing by default.
 */
package com.velvono.abs.news;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class NewsMgr {
	protected NewsParser mParser;

	public void formatNewsInfo(NewsInfo info) {
	}

	public String getHtmlFormatted(NewsInfo item) {
		return "";
	}

	/**
	 * NewsParser takes the url last, so the arguments are reordered here. keys name the capture
	 * groups in order.
	 */
	protected void setParser(String urlPrefix, String url, String pattern, String... keys) {
		mParser = new NewsParser(urlPrefix, pattern, keys, url);
	}

	protected boolean keep(JSONObject item) {
		return true;
	}

	/**
	 * The items of page (from 1); empty when there are no more. Here: that page of
	 * mParser's list, each item passed through formatNewsInfo.
	 */
	public Vector<NewsInfo> load(int page) {
		Vector<NewsInfo> vMain = new Vector<NewsInfo>();
		// Any exception, a missing parser included, ends the page with the items gathered so far.
		// A failed fetch therefore looks the same as an empty page.
		try {
			JSONArray jarray = mParser.parse(page);
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject obj = jarray.optJSONObject(i);
				if (!keep(obj)) {
					continue;
				}
				NewsInfo info = new NewsInfo(obj);
				formatNewsInfo(info);
				vMain.add(info);
			}
		} catch (Exception e) {
		}
		return vMain;
	}
}
