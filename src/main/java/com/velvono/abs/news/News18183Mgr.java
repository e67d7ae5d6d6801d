/*
 * Builds a NewsParser over a paged list whose matches yield icon, url, name and time, in that
 * group order. Key is spliced into the pattern as regular-expression text.
 */
package com.velvono.abs.news;

/** 18183's experience server news; key, when given, must be in the title. */
public class News18183Mgr extends NewsMgr {
	public News18183Mgr(String title, String key) {
		setParser("http://www.18183.com", "http://www.18183.com/wzry/tiyan/list_[page].html",
				"<div class=\"item\"><img src=\"([^\"]*)\"><h3><a href=\"([^\"]*)\">([^<]*" + key + "[^<]*)</a></h3><p>([^<]*)</p>",
				"icon", "url", "name", "time");
	}
}
