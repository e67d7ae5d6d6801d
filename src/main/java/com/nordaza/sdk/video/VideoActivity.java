/*
 * Full-screen host for a VideoAdImpl handed over through the static videoAd field. onCreate wraps
 * the ad's video window in a new container, and it builds the window and sends event 100 only on
 * the ad's first show. Resume, pause, back presses and orientation changes are then forwarded as
 * numeric events to the ad's state listener. onPause clears the static field, so the hand-off must
 * be repeated before the next launch.
 */
package com.nordaza.sdk.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nordaza.SdkUtils;
import com.nordaza.EventCenter;
import com.nordaza.VideoStateListener;
import com.nordaza.VideoAdImpl;

public class VideoActivity extends Activity {

	/**
	 * Set by MobileAdSDK.showFullVideo just before launch and cleared in onPause.
	 */
	public static VideoAdImpl videoAd = null;
	private VideoStateListener videoController = null;
	private RelativeLayout container = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Without a handed-over ad the activity stays blank, and videoController stays null, so
		// every later callback does nothing.
		if (videoAd == null) {
			return;
		}
		// 创建视频容器
		container = new RelativeLayout(this);
		// Only an ad whose window was never built gets a new window and event 100; an ad that
		// already has a window just has it moved into this container.
		if (videoAd.videoWindow == null) {
			videoAd.initVideoWindow(VideoActivity.this, container);
			videoAd.stateListener.setPlayMode(1);
			// A listener already set on the state listener is kept; the ad's own listener is used
			// only when none is set.
			if (videoAd.stateListener.listener == null) {
				videoAd.stateListener.listener = videoAd.listener;
			}
			videoAd.stateListener.sendEvent(100, null);
		}
		// This is reassigned on every create, so the state listener always refers to the current
		// activity instance.
		videoAd.stateListener.activity = this;
		videoAd.container = container;
		VideoWindow videoWindow = videoAd.videoWindow;
		videoController = videoAd.stateListener;

		// addView requires the window to have no parent; otherwise Android throws
		// IllegalStateException.
		container.addView(videoWindow);
		setContentView(container);
		videoController.activityVisible = true;
		videoController.fullScreen = videoAd.fullScreen;
		SdkUtils.log("VideoActivity onCreate");

	}

	@Override
	public void onBackPressed() {
		if (videoController != null) {
			// The back key does not call super, so it never finishes the activity here; closing is
			// left to whatever handles event 103.
			videoController.sendEvent(103, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkUtils.log("VideoActivity.onResume() " + videoController);
		if (videoController != null) {	
			videoController.onActivityEvent(115);
			// Only ads that are not full screen are toggled with setActive on resume, pause and
			// destroy.
			if (!videoController.fullScreen) {
				videoController.setActive(true);
			}
			// Orientation is re-sent on every resume: 132 for landscape, 133 for portrait, and
			// nothing when the orientation is undefined.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				SdkUtils.log("VideoActivity ORIENTATION_LANDSCAPE");
				videoController.sendEvent(132, null);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				SdkUtils.log("VideoActivity ORIENTATION_PORTRAIT");
				videoController.sendEvent(133, null);
			}
		}
	}

	@Override
	protected void onDestroy() {
		SdkUtils.log("VideoActivity onDestroy");
		if (videoAd != null && videoAd.container != null) {
			videoAd.container.removeView(videoAd.videoWindow);
		}
		if (videoController != null) {
			videoController.activityVisible = false;
			if (!videoController.fullScreen) {
				videoController.setActive(false);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Unlike onResume, any orientation other than landscape sends 133 here.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SdkUtils.log("\u6a2a\u5c4f");
			if (videoController != null) {
				videoController.sendEvent(132,
						null);
			}
		} else {
			SdkUtils.log("\u7ad6\u5c4f");
			if (videoController != null) {
				videoController.sendEvent(133, null);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SdkUtils.log("VideoActivity.onPause()");
		if (videoController != null) {
			videoController.onActivityEvent(114);
			if (!videoController.fullScreen) {
				videoController.setActive(false);
			}
		}
		// The hand-off field is cleared on every pause, so a later showFullVideo must set it
		// again.
		videoAd = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			// Volume keys are reported to EventCenter as event 4 and are still passed to super for
			// default handling.
			EventCenter.getInstance().post(4, null);
			break;
		default:
			break;
	}
		return super.onKeyDown(keyCode, event);
	}
}
