/*
 * The data-type attribute must start with title. With hero null the name group takes any text;
 * otherwise it is "[^<]*" + hero + "[^<]*". No icon group is captured, so the list shows no image.
 */
package com.velvono.abs.news;

/** Official news of the type that starts with title; with a hero, only the items that name him. */
public class NewsPVPMgr extends NewsMgr {
	public NewsPVPMgr(String title, String hero) {
		setParser("http://pvp.qq.com", "http://pvp.qq.com/news/list-[page].shtml",
				"<li data-type=\"" + title + "[^\"]*\"><a href=\"([^\"]*)\">([^<]*" + (hero == null ? "" : hero + "[^<]*")
						+ ")</a><span>([^<]*)</span>", "url", "name", "time");
	}
}
