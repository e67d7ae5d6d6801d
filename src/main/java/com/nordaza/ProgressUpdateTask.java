/*
 * Shows the current ad's download state as text. It is meant to run on the UI thread, which
 * ProgressTimerTask arranges once a second.
 */
package com.nordaza;

import com.nordaza.sdk.video.VideoPlayWindow;

// 预下载文字: 预下载 / 下载中 / 已下载; 尾页时停止计时
public class ProgressUpdateTask implements Runnable {
	private static final String[] TEXTS = { "\u9884\u4e0b\u8f7d", "\u4e0b\u8f7d\u4e2d", "\u5df2\u4e0b\u8f7d" };
	private VideoPlayWindow window;

	public ProgressUpdateTask(VideoPlayWindow window) {
		this.window = window;
	}

	@Override
	public void run() {
		AdResponse.AdItem ad = VideoPlayWindow.getVideoAd(window);
		// With no ad, or once the end page is shown, the timers are stopped and the text is left
		// as it was.
		if (ad == null || window.endPageMode) {
			VideoPlayWindow.stopTimers(window);
			return;
		}
		// apkState must be 0, 1 or 2 to index TEXTS. Any other value throws.
		VideoPlayWindow.getTextView(window).setText(TEXTS[ad.apkState]);
	}
}
