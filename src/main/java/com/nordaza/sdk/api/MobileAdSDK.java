/*
 * Static entry point for the SDK. initSDKWithPublishedID stores the publisher, app and channel
 * identifiers in the shared static fields of SdkConfig. showFullVideo builds a fresh VideoAdImpl,
 * hands it to VideoActivity through a static field and starts that activity for full-screen
 * playback. createVideoAd instead returns an ad object that the caller places itself through the
 * VideoAd interface. The int constants are the finish and error codes passed to VideoAdListener.
 * Both init and showFullVideo only log and return when run below API 14.
 */
package com.nordaza.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.nordaza.SdkUtils;
import com.nordaza.SdkConfig;
import com.nordaza.VideoAdImpl;
import com.nordaza.sdk.video.VideoActivity;

public class MobileAdSDK {
	// 安装完成
	public static final int INSTALL_APK_DONE = 201;
	// 播放完成
	public static final int PLAYDONE = 200;
	// 播放完成跳过视频
	public static final int PLAYDONE_SKIPVIDEO = 202;
	// 打开APP
	public static final int LAUNCH_APP = 203;
	// 打开网页
	public static final int OPEN_WEB = 204;
	// 关闭detail页
	public static final int PLAYDONE_CLOSEDETAIL = 206;
	// 无视频
	public static final int ERROR_NO_VIDEO = 400;
	// 下载错误
	public static final int ERROR_DOWNLOAD = 401;
	// 播放视频出错
	public static final int ERROR_PLAYING_VIDEO = 402;
	// 手动关闭视频
	public static final int ERROR_CLOSEVIDEO = 403;
	/** 是否输出log,debug版本 */
	public static boolean isDebug = false;
	// 全屏播放的视频广告
	private static VideoAdImpl videoAd = null;

	/**
	 * 初始化sdk 
	 * @param publisherId 发布者ID
	 * @param appId 应用ID
	 * @param appChannelId 渠道id
	 */
	public static void initSDKWithPublishedID(
			String publisherId, 
			String appId,
			int appChannelId) {
		// A null or empty id aborts initialization and leaves any earlier SdkConfig values in
		// place.
		if (TextUtils.isEmpty(publisherId) || TextUtils.isEmpty(appId)) {
			SdkUtils.log("publisherId or appid is null");
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SdkUtils.log("\u6682\u65f6\u4e0d\u652f\u6301android4.0\u4ee5\u4e0b\u673a\u578b");
			return;
		}
		// The channel id is not checked, so any int, including zero or a negative value, is
		// stored.
		SdkConfig.publisherId = publisherId;
		SdkConfig.appId = appId;
		SdkConfig.channelId = appChannelId;
	}

	/**
	 * 设置是否为debug模式
	 * @param debug true:输出log
	 */
	public static void setDebug(boolean debug) {
		MobileAdSDK.isDebug = debug;
	}

	/**
	 * 以全屏播放的方式播放视频广告
	 * 
	 * @param context
	 *            必要参数，用于启动全屏播放页面
	 * @param listener
	 *            可选参数，播放事件回调
	 */
	public static void showFullVideo(Context context, VideoAdListener listener) {
		if (context == null) {
			SdkUtils.log("context is null");
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SdkUtils.log("\u6682\u65f6\u4e0d\u652f\u6301android4.0\u4ee5\u4e0b\u673a\u578b");
			return;
		}
		videoAd = new VideoAdImpl();
		videoAd.setVideoAdListener(listener);
		videoAd.fullScreen = true;
		// This must be set before startActivity, because VideoActivity.onCreate reads this static
		// and shows nothing if it is null.
		VideoActivity.videoAd = videoAd;
		Intent intent = new Intent(context, VideoActivity.class);
		// A non-Activity context has no task to launch into, so Android requires
		// FLAG_ACTIVITY_NEW_TASK there.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 创建视频广告对象
	 * @param id 广告位id
	 * @return 广告对象
	 */
	public static VideoAd createVideoAd(int id) {
		// This only sets the slot id; unlike showFullVideo, it sets no fullScreen flag and starts
		// no activity.
		VideoAd videoAd = new VideoAdImpl();
		videoAd.setId(id);
		return videoAd;
	}


}
