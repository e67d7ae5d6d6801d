/*
 * Fetches a url's whole body as text. Call DoGet or DoGetLuanma first, then GetResponse, which
 * returns "" before a fetch or after any failure and never returns null.
 */
package com.velvono.common.utils;

import java.net.URL;

public class HttpToolkit {

	private String mUrl;
	private String mResponse = "";

	public HttpToolkit(String url) {
		mUrl = url;
	}

	public void DoGet() {
		DoGetLuanma("utf-8");
	}

	/** Reads the page in the given charset, for sites that are not UTF-8. */
	public void DoGetLuanma(String charset) {
		try {
			// The body is read fully into memory before decoding in the given charset.
			mResponse = new String(Utils.read(new URL(mUrl).openStream()), charset);
		} catch (Exception e) {
			mResponse = "";
		}
	}

	public String GetResponse() {
		return mResponse;
	}
}
