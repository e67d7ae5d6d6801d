/*
 * Holds one news item. It is built from the name, time, url and icon keys that NewsParser emits,
 * written back to the same keys by toJson for NewsFavourMgr, and opened in WebViewActivity by
 * viewDetail.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.content.Intent;

import com.velvono.common.wallpapers.WebViewActivity;

import org.json.JSONObject;

public class NewsInfo {
	public String mName;
	public String mTime;
	public String mHtmlDetailUrl;
	public String mIcon;
	public String mType;

	public NewsInfo(JSONObject obj) {
		// optString turns missing keys into "", which is why callers test mIcon with Utils.exist.
		mName = obj.optString("name");
		mTime = obj.optString("time");
		mHtmlDetailUrl = obj.optString("url");
		mIcon = obj.optString("icon");
	}

	public void setType(String type) {
		mType = type;
	}

	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		try {
			// mType is not written, so a stored favourite comes back without it.
			obj.put("name", mName).put("time", mTime).put("url", mHtmlDetailUrl).put("icon", mIcon);
		} catch (Exception e) {
		}
		return obj;
	}

	public void viewDetail(Context act) {
		act.startActivity(new Intent(act, WebViewActivity.class).putExtra(WebViewActivity.URL, mHtmlDetailUrl));
	}
}
