/*
 * Holds the web view and the click listener meant to receive page calls, with no behavior of its
 * own.
 */
package com.nordaza;

import com.nordaza.sdk.video.VideoWebView;

public class JsBridge {
	public VideoViewClickListener listener = null;
	public VideoWebView webView;

	public JsBridge(VideoWebView webView) {
		this.webView = webView;
	}
}
