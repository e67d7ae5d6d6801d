/*
 * A plain ImageView subclass with no behavior of its own.
 */
package com.nordaza.sdk.widget;

import android.content.Context;
import android.widget.ImageView;

// 广告标识图片
public class BiddingXImageView extends ImageView {
	public BiddingXImageView(Context context) {
		super(context);
	}
}
