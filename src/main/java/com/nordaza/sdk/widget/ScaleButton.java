/*
 * A plain ImageView subclass. No image or scaling is set here.
 */
package com.nordaza.sdk.widget;

import android.content.Context;
import android.widget.ImageView;

// 放大缩小按钮, 图片由VideoPlayWindow设置
public class ScaleButton extends ImageView {
	public ScaleButton(Context context) {
		super(context);
	}
}
