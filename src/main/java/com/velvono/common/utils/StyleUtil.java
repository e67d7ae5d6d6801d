/*
 * Forwards removeAllBlank to RegexParser, which maps null to "" and strips all whitespace.
 */
package com.velvono.common.utils;

public class StyleUtil {

	public static String removeAllBlank(String s) {
		return RegexParser.removeAllBlank(s);
	}
}
