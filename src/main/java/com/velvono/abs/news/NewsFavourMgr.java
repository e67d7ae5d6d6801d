/*
 * Keeps favourites as one JSON array string under KEY in ConfigHelper. add appends an item's JSON
 * after checking its url, and load reads the array back in reverse. No parser is set, so this
 * class works only through its own load.
 */
package com.velvono.abs.news;

import android.app.Activity;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.JsonUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/** 收藏: the items saved with add, kept in the stored settings, newest first. */
public class NewsFavourMgr extends NewsMgr {
	private static final String KEY = "news_favour";
	private final ConfigHelper mConfig;

	public NewsFavourMgr(Activity act) {
		mConfig = ConfigHelper.GetInstance(act);
	}

	/**
	 * Missing or unparsable stored text (loadKey gives "" by default) yields an empty array
	 * instead of null.
	 */
	private JSONArray all() {
		JSONArray jarray = JsonUtils.array(mConfig.loadKey(KEY));
		return jarray == null ? new JSONArray() : jarray;
	}

	/** Saves info unless an item with its url is saved already; false then. */
	public boolean add(NewsInfo info) {
		JSONArray jarray = all();
		for (int i = 0; i < jarray.length(); i++) {
			if (info.mHtmlDetailUrl.equals(jarray.optJSONObject(i).optString("url"))) {
				return false;
			}
		}
		// Appends at the end, which is why load walks backwards to put the newest first. commit
		// writes the staged value to storage.
		mConfig.saveKey(KEY, jarray.put(info.toJson()).toString());
		mConfig.commit();
		return true;
	}

	@Override
	public Vector<NewsInfo> load(int page) {
		Vector<NewsInfo> vMain = new Vector<NewsInfo>();
		// Everything comes on page 1, and any later page is empty, which ends paging in the list's
		// footer.
		JSONArray jarray = page == 1 ? all() : new JSONArray();
		for (int i = jarray.length() - 1; i >= 0; i--) {
			vMain.add(new NewsInfo(jarray.optJSONObject(i)));
		}
		return vMain;
	}
}
