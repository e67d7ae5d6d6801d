package com.nordaza.sdk.video;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.nordaza.AssetImageLoader;

// 加载中: 旋转的图片
public class ProgressBarView extends ImageView {
	public Animation progressAnimation;

	public ProgressBarView(Context context) {
		super(context);
		setImageBitmap(AssetImageLoader.loadAssetImage(context, "loading.png"));
		progressAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		progressAnimation.setDuration(1000);
		progressAnimation.setRepeatCount(Animation.INFINITE);
		progressAnimation.setInterpolator(new LinearInterpolator());
		setAnimation(progressAnimation);
	}
}
