/*
 * The public ad object for one ad slot. It lazily creates one VideoStateListener, reuses it across
 * calls, and owns the VideoWindow that listener drives. addVideoAd builds the window inside the
 * caller's layout and then sends event 100. preloadAd only sends 99. onResume and onPause forward
 * 115 and 114 once a listener exists, and before that they do nothing.
 */
package com.nordaza;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.nordaza.sdk.api.VideoAd;
import com.nordaza.sdk.api.VideoAdListener;
import com.nordaza.sdk.video.VideoWindow;

public class VideoAdImpl implements VideoAd {
	// 广告位id
	public int id = 0;
	public boolean fullScreen = false;
	public VideoWindow videoWindow = null;
	public VideoStateListener stateListener = null;
	public VideoAdListener listener = null;
	// 视频窗口当前所在的容器
	public RelativeLayout container = null;
	// 调用方的容器
	public RelativeLayout parentView = null;

	public void setVideoAdListener(VideoAdListener listener) {
		this.listener = listener;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The latest activity always replaces the stored one. A non-null listener replaces both this
	 * object's listener and the state listener's, while null keeps the previous ones.
	 */
	private VideoStateListener getStateListener(Activity activity, VideoAdListener listener) {
		if (stateListener == null)
			stateListener = new VideoStateListener(this);
		stateListener.activity = activity;
		if (listener != null)
			stateListener.listener = this.listener = listener;
		return stateListener;
	}

	public void initVideoWindow(Activity activity, RelativeLayout container) {
		getStateListener(activity, null);
		this.container = container;
		// The state listener is passed to the constructor and to both setters, so playback, error
		// and click callbacks all reach it.
		videoWindow = new VideoWindow(activity, stateListener);
		videoWindow.setListeners(stateListener);
		videoWindow.setVideoViewClickListener(stateListener);
	}

	@Override
	public void addVideoAd(Activity activity, RelativeLayout parentView, VideoAdListener listener) {
		getStateListener(activity, listener);
		this.parentView = parentView;
		// The caller's layout becomes both parentView and container. setActive later moves the
		// window between these two.
		initVideoWindow(activity, parentView);
		parentView.addView(videoWindow);
		// Goes through the handler, so the start event runs after this method returns and the
		// window is already attached.
		stateListener.sendEvent(100, null);
	}

	@Override
	public void preloadAd(Activity activity, VideoAdListener listener) {
		getStateListener(activity, listener).sendEvent(99, null);
	}

	@Override
	public void onResume() {
		if (stateListener != null)
			stateListener.onActivityEvent(115);
	}

	@Override
	public void onPause() {
		if (stateListener != null)
			stateListener.onActivityEvent(114);
	}
}
