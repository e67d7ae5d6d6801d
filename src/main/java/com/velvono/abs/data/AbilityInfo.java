/*
 * Wraps a JSON object as an AbsPerson subtype, adding no members of its own.
 */
package com.velvono.abs.data;

import com.velvono.abs.AbsPerson;

import org.json.JSONObject;

public class AbilityInfo extends AbsPerson {

	public AbilityInfo(JSONObject jobj) {
		super(jobj);
	}
}
