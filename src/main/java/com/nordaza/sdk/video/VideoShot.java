/*
 * ImageView that scales its image with FIT_CENTER. No image is set here.
 */
package com.nordaza.sdk.video;

import android.content.Context;
import android.widget.ImageView;

// 视频首帧
public class VideoShot extends ImageView {
	public VideoShot(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
