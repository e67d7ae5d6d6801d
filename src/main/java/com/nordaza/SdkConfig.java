package com.nordaza;

public class SdkConfig {
	// 渠道id
	public static int channelId = 0;
	// 广告请求地址: 渠道id, 广告位id
	public static String adUrl = "http://ad.example-host/video?channel=%d&slot=%d";
}
