package com.nordaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

public class AssetImageLoader {

	public static Bitmap loadAssetImage(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			SdkUtils.log("loadAssetImage " + e);
			return null;
		}
	}

	// 读取下载到缓存目录的图片
	public static Bitmap loadCachedImage(Context context, String name) {
		return BitmapFactory.decodeFile(new File(context.getCacheDir(), name).getPath());
	}
}
