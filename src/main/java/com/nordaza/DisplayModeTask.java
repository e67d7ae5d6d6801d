/*
 * Passes the view's current Configuration.orientation value to the page's Bid_M.setDisplayMode
 * through a javascript: URL.
 */
package com.nordaza;

import com.nordaza.sdk.video.VideoWebView;

// 传入显示模式: 1 竖屏, 2 横屏
public class DisplayModeTask implements Runnable {
	private VideoWebView webView;

	public DisplayModeTask(VideoWebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		webView.loadUrl("javascript:Bid_M.setDisplayMode(" + webView.getResources().getConfiguration().orientation + ");");
	}
}
