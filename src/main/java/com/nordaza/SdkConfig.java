/*
 * Static settings read whenever an ad is requested. adUrl is a String.format pattern filled with
 * two strings and then two integers.
 */
package com.nordaza;

public class SdkConfig {
	// 发布者ID
	public static String publisherId = "";
	// 应用ID
	public static String appId = "";
	// 渠道id
	public static int channelId = 0;
	// 广告请求地址: 发布者ID, 应用ID, 渠道id, 广告位id
	public static String adUrl = "http://ad.example-host/video?publisher=%s&app=%s&channel=%d&slot=%d";
}
