/*
 * Image button that shows the download.png asset fitted and centered. It shows no image when the
 * asset can't be loaded.
 */
package com.nordaza.sdk.widget;

import android.content.Context;
import android.widget.ImageView;

import com.nordaza.AssetImageLoader;

// 下载安装按钮
public class DownloadButton extends ImageView {
	public DownloadButton(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setImageBitmap(AssetImageLoader.loadAssetImage(context, "download.png"));
	}
}
