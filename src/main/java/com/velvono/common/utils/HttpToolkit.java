package com.velvono.common.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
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
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try (InputStream in = conn.getInputStream()) {
				mResponse = new String(in.readAllBytes(), charset);
			}
		} catch (Exception e) {
			mResponse = "";
		}
	}

	public String GetResponse() {
		return mResponse;
	}
}
