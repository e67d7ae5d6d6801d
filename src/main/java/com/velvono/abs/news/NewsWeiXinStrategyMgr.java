/*
 * The data-col attribute must equal title exactly, so each manager reads the same pages and keeps
 * only its own column's items.
 */
package com.velvono.abs.news;

/** 微信攻略: one list page holds every column; title picks the column. */
public class NewsWeiXinStrategyMgr extends NewsMgr {
	public NewsWeiXinStrategyMgr(String title) {
		setParser("http://wx.gao7.com", "http://wx.gao7.com/wzlm/list-[page].htm",
				"<li data-col=\"" + title + "\"><img src=\"([^\"]*)\"><a href=\"([^\"]*)\">([^<]*)</a><em>([^<]*)</em>",
				"icon", "url", "name", "time");
	}
}
