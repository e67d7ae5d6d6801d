/*
 * Delegates to VideoWebView.injectJsData for the web view it was built with.
 */
package com.nordaza;

import com.nordaza.sdk.video.VideoWebView;

// 页面加载后传入广告数据 Bid_M.setData
public class SetJsDataTask implements Runnable {
	private VideoWebView webView;

	public SetJsDataTask(VideoWebView webView) {
		this.webView = webView;
	}

	@Override
	public void run() {
		VideoWebView.injectJsData(webView);
	}
}
