/*
 * The item name comes from the link's title attribute, which must contain key. The link text is
 * matched but not kept, and no icon group is captured.
 */
package com.velvono.abs.news;

/** The experience server's notices on the official site; key, when given, must be in the title. */
public class NewsPVPPCMgr extends NewsMgr {
	public NewsPVPPCMgr(String title, String key) {
		setParser("http://pvp.qq.com", "http://pvp.qq.com/cp/exp/list-[page].shtml",
				"<li><a href=\"([^\"]*)\" title=\"([^\"]*" + key + "[^\"]*)\">[^<]*</a><span>([^<]*)</span>",
				"url", "name", "time");
	}
}
