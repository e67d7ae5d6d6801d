/*
 * Turns the ad server's JSON body into an AdItem. parse keeps the whole object in data and copies
 * selected keys into the public fields. Other code later fills videoFile and changes apkState.
 */
package com.nordaza;

import org.json.JSONObject;

/**
 * The ad server's answer: one ad as JSON.
 */
public class AdResponse {

	public static class AdItem {
		public JSONObject data;
		public String videoUrl, logoUrl, pageUrl, deepLink, apkUrl, reportUrl;
		// 0: 右上 1: 右下 2: 左下 3: 左上 9: 不显示
		public int logoPosition = 9;
		// 下载到缓存的视频
		public String videoFile;
		// apk 0: 未下载 1: 下载中 2: 已下载
		public int apkState = 0;
	}

	public static AdItem parse(String json) throws Exception {
		AdItem ad = new AdItem();
		JSONObject o = ad.data = new JSONObject(json);
		// video is the only required key: getString throws when it is absent, and load then
		// reports no ad. Every other key falls back to an empty string, or to 9 for logoPosition.
		ad.videoUrl = o.getString("video");
		ad.logoUrl = o.optString("logo");
		ad.logoPosition = o.optInt("logoPosition", 9);
		ad.pageUrl = o.optString("page");
		ad.deepLink = o.optString("deeplink");
		ad.apkUrl = o.optString("apk");
		ad.reportUrl = o.optString("report");
		return ad;
	}
}
