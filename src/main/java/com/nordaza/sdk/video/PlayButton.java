/*
 * Image button that shows the play.png asset fitted and centered. It shows no image when the asset
 * can't be loaded.
 */
package com.nordaza.sdk.video;

import android.content.Context;
import android.widget.ImageView;

import com.nordaza.AssetImageLoader;

// 播放按钮
public class PlayButton extends ImageView {
	public PlayButton(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		setImageBitmap(AssetImageLoader.loadAssetImage(context, "play.png"));
	}
}
