/*
 * Contract for an ad placed inside a layout: set the slot id, preload the ad or add it into the
 * caller's RelativeLayout, and forward the host's onResume and onPause to it.
 */
package com.nordaza.sdk.api;

import android.app.Activity;
import android.widget.RelativeLayout;

public interface VideoAd {
	/**
	 * 设置广告位id
	 * @param id 广告位id
	 */
	void setId(int id);

	/**
	 * 添加视频广告到viewGroup
	 * @param activity
	 * @param parentView 视频广告所放的容器
	 * @param listener 广告事件的监听器
	 */
	void addVideoAd(Activity activity, RelativeLayout parentView, VideoAdListener listener);

	/**
	 * 预加载广告
	 */
	void preloadAd(Activity activity, VideoAdListener listener);
	
	/**
	 * 继续播放暂停的视频
	 */
	void onResume();
	
	/**
	 * 暂停正在播放的视频
	 */
	void onPause();
}
