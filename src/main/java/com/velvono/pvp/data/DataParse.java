/*
 * Turns the hero, item and rune JSON files into AbsPerson objects through one shared instance.
 * getPersons and getItemsFiltered each parse their file once and cache the result until the
 * matching clear call. RuneMgr re-reads runes.json on every call. All parsing goes through load,
 * which picks the class from the file name.
 */
package com.velvono.pvp.data;

import android.content.Context;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.DataParseUtil;
import com.velvono.common.utils.JsonUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/** The stored (or else bundled) heroes.json, items.json and runes.json as objects. */
public class DataParse {

	private static DataParse sInstance;
	private Context mContext;
	private Vector<AbsPerson> mPersons;
	private Vector<AbsPerson> mItems;
	public RuneMgr mRuneMgr = new RuneMgr();

	public static synchronized DataParse instance(Context ctx) {
		Context app = ctx.getApplicationContext();
		// A fresh instance, with empty caches, replaces the old one when the application context
		// differs from the one held.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new DataParse();
			sInstance.mContext = app;
		}
		return sInstance;
	}

	// entries that are not objects (an item that failed to parse is saved as null) are left out
	private Vector<AbsPerson> load(String name) {
		Vector<AbsPerson> result = new Vector<AbsPerson>();
		// Used only for its directory methods; the same directories serve all three file names.
		Person p = new Person();
		JSONArray array = JsonUtils.array(DataParseUtil.loadData(mContext, p.dirSDCardJson(),
				p.dirAssetJson() + name));
		// A null array ends the loop at once, so unreadable data gives an empty vector, never
		// null.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jobj = array.optJSONObject(i);
			if (jobj != null) {
				// The file name chooses the class: "heroes.json" gives Person, "items.json" gives
				// Item, and any other name, such as "runes.json", gives Rune.
				result.add(name.equals("heroes.json") ? new Person(jobj)
						: name.equals("items.json") ? new Item(jobj) : new Rune(jobj));
			}
		}
		return result;
	}

	public synchronized Vector<AbsPerson> getPersons() {
		if (mPersons == null) {
			mPersons = load("heroes.json");
		}
		return mPersons;
	}

	/**
	 * The next getPersons call parses heroes.json again.
	 */
	public synchronized void clearPersons() {
		mPersons = null;
	}

	public synchronized Vector<AbsPerson> getItemsFiltered() {
		if (mItems == null) {
			mItems = load("items.json");
		}
		return mItems;
	}

	public synchronized void clearItems() {
		mItems = null;
	}

	/** Reads runes.json on each call, so runes just saved are seen. */
	public class RuneMgr {

		public Vector<AbsPerson> getAll() {
			return load("runes.json");
		}

		public AbsPerson getByName(String name) {
			// Each call parses the whole file again; the first entry whose mName equals name wins,
			// and null means no match.
			for (AbsPerson r : getAll()) {
				if (r.mName.equals(name)) {
					return r;
				}
			}
			return null;
		}
	}
}
