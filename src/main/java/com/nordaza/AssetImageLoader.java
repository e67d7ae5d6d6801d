/*
 * Decodes a bitmap from the app's assets or from a file in the cache directory. When opening or
 * decoding fails it logs and returns null instead of throwing.
 */
package com.nordaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AssetImageLoader {

	public static Bitmap loadAssetImage(Context context, String name) {
		try {
			return decode(context.getAssets().open(name));
		} catch (Exception e) {
			SdkUtils.log("loadAssetImage " + e);
			return null;
		}
	}

	// 读取下载到缓存目录的图片
	public static Bitmap loadCachedImage(Context context, String name) {
		try {
			return decode(new FileInputStream(new File(context.getCacheDir(), name)));
		} catch (Exception e) {
			SdkUtils.log("loadCachedImage " + e);
			return null;
		}
	}

	/**
	 * The stream is closed in every case, even when decoding throws, so callers never close what
	 * they opened.
	 */
	private static Bitmap decode(InputStream in) throws Exception {
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
