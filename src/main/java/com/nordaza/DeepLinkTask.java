/*
 * Hands the web view's deep link to the page's Bid_M.setDeepLink. A null link is sent as an empty
 * string, quoted as a JSON literal so it stays valid inside the javascript: URL.
 */
package com.nordaza;

import org.json.JSONObject;

import com.nordaza.sdk.video.VideoWebView;

// 页面加载后传入deeplink
public class DeepLinkTask implements Runnable {
	private VideoWebView webView;

	public DeepLinkTask(VideoWebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		String link = VideoWebView.getDeepLink(webView);
		webView.loadUrl("javascript:Bid_M.setDeepLink(" + JSONObject.quote(link == null ? "" : link) + ");");
	}
}
