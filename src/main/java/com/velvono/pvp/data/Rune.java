/*
 * Rune entry; its constructor hands the JSON object to AbsPerson.
 */
package com.velvono.pvp.data;

import com.velvono.abs.AbsPerson;

import org.json.JSONObject;

public class Rune extends AbsPerson {

	public Rune(JSONObject jobj) {
		super(jobj);
	}
}
