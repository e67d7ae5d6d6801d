/*
 * Lists a paged site section whose path is built from site and category. In this pattern the url
 * group comes before the icon group, so the keys follow that order.
 */
package com.velvono.abs.news;

public class NewsGao7Mgr extends NewsMgr {
	public NewsGao7Mgr(String site, String category) {
		setParser("http://www.gao7.com", "http://www.gao7.com/" + site + "/" + category + "/list-[page].shtm",
				"<dl><dt><a href=\"([^\"]*)\"><img src=\"([^\"]*)\"></a></dt><dd><a[^>]*>([^<]*)</a><span>([^<]*)</span>",
				"url", "icon", "name", "time");
	}
}
