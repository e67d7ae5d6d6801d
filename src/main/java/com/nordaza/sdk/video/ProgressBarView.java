/*
 * Spinner built from one asset: four frames of loading.png, each shown for 150 ms and turned a
 * further quarter turn, looping without end.
 */
package com.nordaza.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nordaza.AssetImageLoader;

// 加载中: loading.png 每150ms转90度
public class ProgressBarView extends ImageView {
	public AnimationDrawable progressAnimation = new AnimationDrawable();

	public ProgressBarView(Context context) {
		super(context);
		Bitmap bitmap = AssetImageLoader.loadAssetImage(context, "loading.png");
		Matrix matrix = new Matrix();
		// postRotate runs after each frame is added, so frame 0 is unrotated and frames 1 to 3 are
		// turned by 90, 180 and 270 degrees.
		for (int i = 0; i < 4; i++, matrix.postRotate(90))
			progressAnimation.addFrame(new BitmapDrawable(getResources(),
					Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true)), 150);
		progressAnimation.setOneShot(false);
		setImageDrawable(progressAnimation);
	}
}
