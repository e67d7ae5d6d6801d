/*
 * get splits text into one Token per code point. Han characters go through the shared singleton's
 * ICU transliterator, and everything else passes through unchanged. android.icu needs API level 24
 * or later.
 */
package com.velvono.common.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/** Hanzi to pinyin, one token a character, through the platform's own transliteration. */
public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public int type;
		public String source;
		public String target;
	}

	private static HanziToPinyin sInstance;
	/**
	 * "Latin-ASCII" after "Han-Latin" strips tone marks, so targets come out as plain ASCII
	 * letters.
	 */
	private final Transliterator mTrans = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static synchronized HanziToPinyin getInstance() {
		if (sInstance == null) {
			sInstance = new HanziToPinyin();
		}
		return sInstance;
	}

	public synchronized ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		// Steps by code point, so a character outside the Basic Multilingual Plane makes one
		// token, not two. Null input gives an empty list.
		for (int i = 0; input != null && i < input.length(); i += Character.charCount(input.codePointAt(i))) {
			Token token = new Token();
			token.source = new String(Character.toChars(input.codePointAt(i)));
			boolean han = Character.UnicodeScript.of(input.codePointAt(i)) == Character.UnicodeScript.HAN;
			// Anything not Han, digits and punctuation included, is typed LATIN with its target
			// equal to its source.
			token.type = han ? Token.PINYIN : Token.LATIN;
			token.target = han ? mTrans.transliterate(token.source).trim() : token.source;
			tokens.add(token);
		}
		return tokens;
	}
}
