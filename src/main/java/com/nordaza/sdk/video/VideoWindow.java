/*
 * Builds a full-screen black video area from stacked children: a web view, a player window, a
 * preview image, a loading spinner and a play button. Views added later in the constructor draw
 * above earlier ones. Each show method sets visibility across the stack for one stage: waiting to
 * play, loading, playing, or showing a web page. Playback state such as `playPosition`,
 * `videoView` and `progressBar` lives in public fields of `playWindow`. `pauseVideo` stores the
 * position there, and `resumeVideo` seeks back to it.
 */
package com.nordaza.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordaza.PlayClickListener;
import com.nordaza.PlayerConfig;
import com.nordaza.PromptDialog;
import com.nordaza.SdkUtils;
import com.nordaza.VideoStateListener;
import com.nordaza.VideoViewClickListener;

public class VideoWindow extends RelativeLayout {

	private ProgressBarView loadingView = null;

	public VideoPlayWindow playWindow = null;

	private PlayButton playButton = null;

	private VideoShot videoShot = null;

	private Bitmap videoPicture = null;

	/**
	 * Fixed id given to the web view, so the orientation switches can use `findViewById` to check
	 * whether it is still attached before removing it.
	 */
	private int webViewId = 34438;

	private VideoWebView webView = null;

	private Context context = null;

	private boolean landscape = false;

	private PromptDialog videoDialog;

	private VideoViewClickListener videoListener = null;

	/**
	 * Last URL loaded into the web view. `showWebPage` loads a page only when the requested URL
	 * differs from this value, so repeated calls keep the current page.
	 */
	private String currentUrl = "";

	public VideoWindow(Context context, VideoViewClickListener videoListener) {
		super(context);

		this.context = context;
		this.videoListener = videoListener;

		setBackgroundColor(Color.BLACK);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The web view is added first and hidden, so every later child draws over it.
		webView = new VideoWebView(this.context, videoListener);
		webView.setId(webViewId);
		addWebView();
		webView.setVisibility(View.INVISIBLE);

		playWindow = new VideoPlayWindow(this.context);
		LayoutParams playParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The player fills the window and stays hidden until `playVideo` shows it.
		addView(playWindow, playParams);
		playWindow.setVisibility(View.INVISIBLE);

		videoShot = new VideoShot(this.context);
		LayoutParams shotParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		shotParams.addRule(CENTER_IN_PARENT, TRUE);
		addView(videoShot, shotParams);

		// The spinner is capped at 100dp and centred. It stays hidden until `showLoading`.
		loadingView = new ProgressBarView(this.context);

		loadingView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		loadingView.setAdjustViewBounds(true);
		loadingView.setMaxHeight(SdkUtils.dipToPx(this.context, 100.0F));
		loadingView.setMaxWidth(SdkUtils.dipToPx(this.context, 100.0F));
		loadingView.setScaleType(ImageView.ScaleType.CENTER);

		LayoutParams loadingParams = new LayoutParams(SdkUtils.dipToPx(this.context, 100.0F),
				SdkUtils.dipToPx(this.context, 100.0F));
		loadingParams.addRule(CENTER_IN_PARENT, TRUE);
		addView(loadingView, loadingParams);

		loadingView.setVisibility(View.INVISIBLE);

		playButton = new PlayButton(this.context);
		LayoutParams playButtonParams = new LayoutParams(SdkUtils.dipToPx(this.context, 50.0F),
				SdkUtils.dipToPx(this.context, 50.0F));

		playButtonParams.addRule(CENTER_IN_PARENT, TRUE);
		addView(playButton, playButtonParams);
		// The play button is added last, so it sits on top of the preview image. Its click handler
		// is given this window.
		playButton.setOnClickListener(new PlayClickListener(this));
	}

	/**
	 * 获取VideoWindow中的ViewClickListener回调
	 */
	public static VideoViewClickListener getVideoListener(VideoWindow videoWindow) {
		return videoWindow.videoListener;
	}

	public VideoPlayWindow getPlayWindow() {
		return this.playWindow;
	}

	/**
	 * Reads `landscape`, so callers set that flag first. Landscape uses the full display size in
	 * pixels; portrait uses full width by 300dp. The constructor runs this with `landscape` still
	 * false, so the first layout is portrait.
	 */
	private void addWebView() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		LayoutParams webViewParams = null;

		if (this.landscape) {
			webViewParams = new LayoutParams(dm.widthPixels, dm.heightPixels);
		} else {
			webViewParams = new LayoutParams(dm.widthPixels, SdkUtils.dipToPx(getContext(), 300.0F));
		}

		webViewParams.addRule(CENTER_IN_PARENT);
		addView(webView, webViewParams);
	}

	public final void showPlayButton() {
		this.playButton.setVisibility(View.VISIBLE);
		this.videoShot.setVisibility(View.VISIBLE);
		this.loadingView.setVisibility(View.INVISIBLE);
		this.webView.setVisibility(View.INVISIBLE);
		this.playWindow.setVisibility(View.INVISIBLE);
	}

	public final void showLoading() {
		this.loadingView.setVisibility(View.VISIBLE);
		// Besides showing the spinner, this starts its animation. The preview image stays visible
		// behind it.
		this.loadingView.progressAnimation.start();

		this.webView.setVisibility(View.INVISIBLE);
		this.playWindow.setVisibility(View.INVISIBLE);
		this.playButton.setVisibility(View.INVISIBLE);
		this.videoShot.setVisibility(View.VISIBLE);
	}

	public final void hideLoading() {
		this.loadingView.setVisibility(View.INVISIBLE);
	}

	public final void playVideo(String url) {
		SdkUtils.log("\u5f00\u59cb\u64ad\u653e\u89c6\u9891" + url);
		this.loadingView.setVisibility(View.INVISIBLE);

		this.webView.setVisibility(View.INVISIBLE);
		this.playWindow.setVisibility(View.VISIBLE);

		// start from the beginning
		this.playWindow.videoView.setVideoPath(url);
		// Resetting the position to 0 lets `setControlsVisible` start the countdown, which
		// requires `playPosition == 0`. It also makes a later `resumeVideo` seek to the start.
		this.playWindow.playPosition = 0;
		this.playWindow.videoView.start();
		PlayerConfig.videoState = 15;

		this.playButton.setVisibility(View.INVISIBLE);
		this.videoShot.setVisibility(View.INVISIBLE);
	}

	public void setListeners(VideoStateListener listener) {
		this.playWindow.setOnErrorListener(listener);
		this.playWindow.setOnCompleteListener(listener);
	}

	public void setVideoViewClickListener(VideoViewClickListener listener) {
		this.playWindow.setVideoViewClickListener(listener);
	}

	/**
	 * True shows the control bar, close and scale buttons. The countdown starts only when it is
	 * not already animating and playback began from 0. Its remaining time is duration minus
	 * current position. For example, duration 30000 and position 12000 pass 18000 remaining out of
	 * 30000. False hides all four, including the countdown.
	 */
	public final void setControlsVisible(boolean visible) {
		if (visible) {
			this.playWindow.controlBar.setVisibility(View.VISIBLE);
			this.playWindow.closeButton.setVisibility(View.VISIBLE);
			// The close button's clicks are routed to the player window itself.
			this.playWindow.closeButton.setOnClickListener(this.playWindow);
			this.playWindow.scaleButton.setVisibility(View.VISIBLE);
			// show the countdown only while playing from the start and not yet counting
			if (!this.playWindow.progressBar.animating && this.playWindow.playPosition == 0) {
				this.playWindow.progressBar.startAnimation(
						this.playWindow.videoView.getDuration() - this.playWindow.videoView.getCurrentPosition(),
						this.playWindow.videoView.getDuration());
				this.playWindow.progressBar.setVisibility(View.VISIBLE);
			}
		} else {
			this.playWindow.controlBar.setVisibility(View.INVISIBLE);
			this.playWindow.closeButton.setVisibility(View.INVISIBLE);
			this.playWindow.scaleButton.setVisibility(View.INVISIBLE);
			this.playWindow.progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Saves progress before pausing so the stored position matches where playback stopped. Any
	 * exception is logged and the remaining steps are skipped.
	 */
	public final void pauseVideo() {
		VideoPlayWindow window = this.playWindow;
		try {
			window.saveProgress();
			window.videoView.pause();
			window.progressBar.setVisibility(View.INVISIBLE);
			window.pauseVideo();
			window.stopProgressAnimation();
		} catch (Exception e) {
			SdkUtils.log(e.toString());
		}
	}

	/**
	 * Deep link and display mode are reapplied on every call, even when the URL is unchanged and
	 * no reload happens.
	 */
	public final void showWebPage(String url, String deeplink) {
		this.webView.setVisibility(View.VISIBLE);

		this.loadingView.setVisibility(View.INVISIBLE);
		this.playWindow.setVisibility(View.INVISIBLE);

		this.videoShot.setVisibility(View.INVISIBLE);
		this.playButton.setVisibility(View.INVISIBLE);

		this.webView.setDeepLink(deeplink);
		this.webView.setVideoDisplayMode();

		if (!this.currentUrl.equals(url)) {
			this.webView.loadUrl(url);
			this.currentUrl = url;
		}
	}

	/**
	 * With a null context nothing is shown and `videoDialog` keeps its previous value. The dialog
	 * cannot be cancelled, so it closes only through its own controls.
	 */
	public final void showDialog(Context context, String msg, int type, OnClickListener onClickListener) {
		if (context != null) {
			videoDialog = new PromptDialog(context, type, msg, onClickListener);
			videoDialog.setCancelable(false);
			videoDialog.show();
		}
	}

	/**
	 * 获取正在显示的视频弹窗，未显示时返回null
	 */
	public PromptDialog getVideoDialog() {
		// Returns null both when no dialog was ever created and when the last one has been
		// dismissed.
		if (videoDialog != null && videoDialog.isShowing()) {
			return videoDialog;
		}

		return null;
	}

	public final void resumeVideo() {
		SdkUtils.log("startVideo " + this.playWindow.playPosition);
		// Only seeks to the saved position; it does not call `start` on the video view.
		this.playWindow.videoView.seekTo(this.playWindow.playPosition);
	}

	public Bitmap getVideoPicture() {
		if (this.videoPicture == null) {
			return null;
		}

		return this.videoPicture;
	}

	public void setVideoPicture(Bitmap bitmap) {
		// Null is ignored, so the previous picture and preview image remain.
		if (bitmap == null)
			return;

		this.videoPicture = bitmap;
		this.videoShot.setImageDrawable(new BitmapDrawable(this.context.getResources(), bitmap));
	}

	public final void hideScaleButton() {
		this.playWindow.scaleButton.setVisibility(View.GONE);
	}

	/**
	 * Hides the sound control and sets `playState` to 4. It notifies listeners only when
	 * `stateSyncEnabled` is set.
	 */
	public final void resetPlayWindow() {
		this.playWindow.soundWidget.setVisibility(View.GONE);
		this.playWindow.playState = 4;
		if (this.playWindow.stateSyncEnabled) {
			this.playWindow.notifyPlayState();
		}
	}

	/**
	 * The web view is detached only if still present, then re-added with full-screen layout
	 * params. Display mode is reapplied after the re-add.
	 */
	public final void switchToLandscape() {
		this.landscape = true;
		if (this.webView != null) {
			if (findViewById(webViewId) != null) {
				removeView(this.webView);
			}

			addWebView();
			this.webView.setVideoDisplayMode();
		}

		SdkUtils.log("onChangeToLandScape");
	}

	/**
	 * Mirrors `switchToLandscape`, re-adding the web view at full width by 300dp.
	 */
	public final void switchToPortrait() {
		this.landscape = false;
		if (this.webView != null) {
			if (findViewById(webViewId) != null) {
				removeView(this.webView);
			}

			addWebView();
			this.webView.setVideoDisplayMode();
		}

		SdkUtils.log("onChangeToPortrait");
	}

}
