/*
 * Forwards a click on the play button to whichever VideoViewClickListener the window holds at
 * click time, and does nothing when there is none.
 */
package com.nordaza;

import android.view.View;

import com.nordaza.sdk.video.VideoWindow;

public class PlayClickListener implements View.OnClickListener {
	private VideoWindow videoWindow;

	public PlayClickListener(VideoWindow videoWindow) {
		this.videoWindow = videoWindow;
	}

	@Override
	public void onClick(View v) {
		VideoViewClickListener listener = VideoWindow.getVideoListener(videoWindow);
		if (listener != null)
			listener.onPlayClick();
	}
}
