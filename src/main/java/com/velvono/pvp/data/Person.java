/*
 * Hero entry that keeps its source JSON object. Abilities and skins are built from that object on
 * each call, not at construction.
 */
package com.velvono.pvp.data;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.data.AbilityInfo;
import com.velvono.abs.data.SkinInfo;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Person extends AbsPerson {

	/**
	 * Starts as an empty object, so a Person made with the no-arg constructor has null abilities
	 * and an empty skin vector.
	 */
	private JSONObject mJson = new JSONObject();

	public Person() {
	}

	public Person(JSONObject jobj) {
		super(jobj);
		mJson = jobj;
	}

	/** null when the hero has no "ability" array. */
	public Vector<AbilityInfo> getAbilities() {
		JSONArray array = mJson.optJSONArray("ability");
		if (array == null) {
			return null;
		}
		Vector<AbilityInfo> result = new Vector<AbilityInfo>();
		for (int i = 0; i < array.length(); i++) {
			result.add(new AbilityInfo(array.optJSONObject(i)));
		}
		return result;
	}

	/**
	 * Unlike getAbilities, a missing "skin" array gives an empty vector.
	 */
	public Vector<SkinInfo> getSkins() {
		JSONArray array = mJson.optJSONArray("skin");
		Vector<SkinInfo> result = new Vector<SkinInfo>();
		for (int i = 0; array != null && i < array.length(); i++) {
			result.add(new SkinInfo(array.optJSONObject(i)));
		}
		return result;
	}
}
