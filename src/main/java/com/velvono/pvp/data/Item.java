/*
 * Item entry; its constructor hands the JSON object to AbsPerson.
 */
package com.velvono.pvp.data;

import com.velvono.abs.AbsPerson;

import org.json.JSONObject;

public class Item extends AbsPerson {

	public Item() {
	}

	public Item(JSONObject jobj) {
		super(jobj);
	}
}
