/*
 * Runs on the Timer's own thread and only asks VideoPlayWindow to do the progress update on the UI
 * thread.
 */
package com.nordaza;

import java.util.TimerTask;

import com.nordaza.sdk.video.VideoPlayWindow;

// 每秒在UI线程更新预下载文字
public class ProgressTimerTask extends TimerTask {
	private VideoPlayWindow window;

	public ProgressTimerTask(VideoPlayWindow window) {
		this.window = window;
	}

	@Override
	public void run() {
		VideoPlayWindow.updateProgressOnUiThread(window);
	}
}
