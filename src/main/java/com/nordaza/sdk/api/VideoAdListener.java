/*
 * Callbacks from the SDK to the host app, using the MobileAdSDK codes: 200-series values for
 * finish types and 400-series values for errors, each with an overload that carries an extra int.
 */
package com.nordaza.sdk.api;

public interface VideoAdListener {
	/**
	 * 当视频播放完成，通知调用者。
	 * @param playtype 结束类型
	 * @param extra 附加参数
	 */
	void onVideoAdFinished(int playtype, int extra);
	/**
	 * 	 当视频播放完成，通知调用者。
	 * @param playtype 结束类型
	 */
	void onVideoAdFinished(int playtype);

	/**
	 * 当视频播放错误通知调用方
	 * @param errorCode 错误代码
	 *        400: 无视频
	 *        401: 下载出错
	 *        402: 播放视频出错
	 *        403: 手动关闭视频页面
	 * @param remainTime 剩余时间
	 */
	void onVideoAdError(int errorCode, int remainTime);
	
	void onVideoAdError(int errorcode);
}
