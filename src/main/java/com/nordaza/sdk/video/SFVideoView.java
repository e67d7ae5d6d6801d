/*
 * A VideoView that only passes the context to its parent and adds nothing.
 */
package com.nordaza.sdk.video;

import android.content.Context;
import android.widget.VideoView;

public class SFVideoView extends VideoView {
	public SFVideoView(Context context) {
		super(context);
	}
}
