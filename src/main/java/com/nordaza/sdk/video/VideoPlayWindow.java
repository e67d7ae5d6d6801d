/*
 * Player surface for one ad: a VideoView fills a RelativeLayout, with overlay controls (close,
 * scale, download, prefetch text with a circular countdown, sound, and an optional logo) placed by
 * rules that refer to each other's view ids. Clicks and touches are routed by view id to a
 * VideoViewClickListener, which must be set before onPrepared, or the progress timer never starts.
 * After preparation a Timer runs ProgressTimerTask once a second. Pausing records the position, so
 * the next completed seek restarts playback and the countdown ring. switchToEndPage rebuilds the
 * bottom buttons with end-page placement.
 */
package com.nordaza.sdk.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nordaza.SdkUtils;
import com.nordaza.VideoViewClickListener;
import com.nordaza.ProgressTimerTask;
import com.nordaza.ProgressUpdateTask;
import com.nordaza.AdResponse;
import com.nordaza.PlayerConfig;
import com.nordaza.sdk.widget.BiddingXImageView;
import com.nordaza.sdk.widget.CircularProgressBar;
import com.nordaza.sdk.widget.DownloadButton;
import com.nordaza.sdk.widget.ScaleButton;
import com.nordaza.sdk.widget.SoundWidget;
import com.nordaza.AssetImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayWindow extends RelativeLayout implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		View.OnClickListener, View.OnTouchListener {
	// 视频控件
	VideoView videoView = null;
	// 静音按钮
	public SoundWidget soundWidget = null;
	// 放大缩小按钮
	public ScaleButton scaleButton = null;
	// 下载安装按钮
	public DownloadButton downloadButton = null;
	// 预下载按钮
	public TextView textView = null;
	// 小圆环进度
	CircularProgressBar progressBar = null;
	// 右上角: 预下载文字和小圆环
	LinearLayout controlBar = null;
	// 关闭按钮
	ImageView closeButton = null;
	// 广告标识图片
	public BiddingXImageView biddingImage = null;

	/**
	 * This is static, so one URL is shared by every window in the process.
	 */
	private static String videoUrl = "";
	private VideoViewClickListener listener;
	public Context context;
	/**
	 * Button edge in dp: the close button uses 4 dp less and the logo is twice this wide.
	 */
	private float buttonSize = 23;
	// 尾页
	public boolean endPageMode = false;
	// 布局模式
	public int layoutMode = 0;

	public static void setVideoUrl(String url) {
		videoUrl = url;
	}

	public static String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * Set by pauseVideo; the next onSeekComplete consumes it to restart playback.
	 */
	private boolean resumeOnSeek = false;
	// 播放状态, 开启同步时写入PlayerConfig.videoState
	int playState = 0;
	boolean stateSyncEnabled = true;
	/**
	 * Position of the last pause, in milliseconds.
	 */
	int playPosition = 0;
	private AdResponse.AdItem videoAd = null;
	/**
	 * The timer and task are created together in onPrepared and cleared together by cancelTimers;
	 * a new timer may start only when both are null.
	 */
	private Timer progressTimer = null;
	private TimerTask progressTask = null;

	public VideoPlayWindow(Context context) {
		super(context);
		this.context = context;

		videoView = new SFVideoView(context);
		// Ids serve both as keys in onClick and as anchors for LEFT_OF rules, so they must stay
		// unique within this layout.
		videoView.setId(1);

		LayoutParams videoParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		addView(videoView, videoParams);

		videoView.setOnTouchListener(this);
		videoView.setOnPreparedListener(this);

		// 2.关闭按钮
		Bitmap bitmap = AssetImageLoader.loadAssetImage(context, "close.png");
		closeButton = new ImageView(context);
		closeButton.setId(1001);
		// This gives 19 dp at the default buttonSize of 23.
		int buttonPX = dipToPx(context, this.buttonSize - 4);
		LayoutParams closeParams = new LayoutParams(buttonPX, buttonPX);
		// These params are replaced by closeParams in addView below; the real size is bounded by
		// setMaxWidth and setMaxHeight with adjustViewBounds.
		closeButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		closeButton.setAdjustViewBounds(true);
		closeButton.setVisibility(View.INVISIBLE);
		closeButton.setImageBitmap(bitmap);
		closeButton.setMaxHeight(buttonPX);
		closeButton.setMaxWidth(buttonPX);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeParams.topMargin = dipToPx(context, 8);
		closeParams.leftMargin = dipToPx(context, 8);
		addView(closeButton, closeParams);
		closeButton.setOnClickListener(this);

		// 3.放大缩小按钮
		addScaleButton(context);
		if (this.scaleButton != null) {
			scaleButton.setVisibility(View.INVISIBLE);
		}
		// 4.下载按钮
		addDownloadButton(context);
		if (this.downloadButton != null) {
			downloadButton.setVisibility(View.INVISIBLE);
		}
		// 5.预下载按钮
		controlBar = new LinearLayout(context);
		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		int padding = dipToPx(context, 4);
		textView.setPadding(padding, padding, padding, padding);
		textView.setId(2);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		textView.setOnClickListener(this);
		textParams.topMargin = dipToPx(context, 4);
		textParams.rightMargin = dipToPx(context, 4);
		controlBar.addView(textView, textParams);

		// 8.加载进度
		int width = SdkUtils.dp2px(context, 28);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				width, width);
		progressBar = new CircularProgressBar(context);
		progressBar.setId(85);
		controlBar.addView(progressBar, progressParams);

		LayoutParams controlBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		controlBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		controlBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// This is set after progressParams went to addView, and it still applies because the view
		// keeps the same params object until layout.
		progressParams.topMargin = progressParams.rightMargin = dipToPx(context, 8);
		addView(controlBar, controlBarParams);

		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}

		// 6.声音按钮
		addSoundWidget(context);
		// This overrides the GONE set outside end-page mode, so the widget takes up its corner
		// while invisible.
		if (this.soundWidget != null) {
			soundWidget.setVisibility(View.INVISIBLE);
		}
	}

	public static TextView getTextView(VideoPlayWindow videoPlayWindow) {
		return videoPlayWindow.textView;
	}

	public static AdResponse.AdItem getVideoAd(VideoPlayWindow videoPlayWindow) {
		return videoPlayWindow.videoAd;
	}

	private void addSoundWidget(Context context) {
		this.soundWidget = new SoundWidget(context);
		this.soundWidget.setId(6);
		int pxSize = dipToPx(context, this.buttonSize);
		LayoutParams params = new LayoutParams(pxSize, pxSize);
		this.soundWidget.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.soundWidget.setMaxHeight(pxSize);
		this.soundWidget.setMaxWidth(pxSize);
		this.soundWidget.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.soundWidget.setAdjustViewBounds(true);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if (this.endPageMode) {
			// 尾页模式布局调整
			if (this.layoutMode == 0) {
				// Positions the widget against view id 4, the download button.
				params.addRule(RelativeLayout.LEFT_OF, 4);
				params.rightMargin = dipToPx(context, 16);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = dipToPx(context, 8);
			}
		} else {
			// 非尾页模式隐藏
			this.soundWidget.setVisibility(View.GONE);
		}
		params.bottomMargin = dipToPx(context, 8);
		addView(soundWidget, params);
	}

	/**
	 * Each call adds a new view, so callers remove the old scaleButton first to avoid duplicates.
	 */
	public void addScaleButton(Context context) {
		// 放大缩小按钮
		this.scaleButton = new ScaleButton(context);
		this.scaleButton.setId(3);
		int pxSize = dipToPx(context, this.buttonSize);
		LayoutParams params = new LayoutParams(pxSize, pxSize);
		this.scaleButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.scaleButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.scaleButton.setAdjustViewBounds(true);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.bottomMargin = dipToPx(context, 8);
		if (this.endPageMode) {
			// 尾页模式布局调整
			params.addRule(RelativeLayout.LEFT_OF, 6);
			params.rightMargin = dipToPx(context, 16);
			Bitmap bitmap = AssetImageLoader.loadAssetImage(this.context, "scalemini.png");
			this.scaleButton.setImageBitmap(bitmap);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = dipToPx(context, 8);
			Bitmap bitmap = AssetImageLoader.loadAssetImage(this.context, "scale.png");
			this.scaleButton.setImageBitmap(bitmap);
		}
		addView(this.scaleButton, params);
		this.scaleButton.setOnClickListener(this);
	}

	public void addDownloadButton(Context context) {
		// 下载按钮
		this.downloadButton = new DownloadButton(context);
		this.downloadButton.setId(4);
		int width = SdkUtils.dp2px(context, buttonSize);
		LayoutParams downloadParams = new LayoutParams(width, width);
		downloadParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		downloadParams.bottomMargin = dipToPx(context, 8);
		// The button sits bottom-right on the end page and bottom-left during playback.
		if (this.endPageMode) {
			downloadParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			downloadParams.rightMargin = dipToPx(context, 8);
		} else {
			downloadParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			downloadParams.leftMargin = dipToPx(context, 8);
		}
		addView(downloadButton, downloadParams);
		downloadButton.setOnClickListener(this);
	}

	public void setOnCompleteListener(MediaPlayer.OnCompletionListener listener) {
		videoView.setOnCompletionListener(listener);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		videoView.setOnErrorListener(listener);
	}

	/**
	 * Whole seconds left, truncated: a 15500 ms duration at position 4200 ms gives 11300 / 1000 =
	 * 11.
	 */
	public int getRemainTime() {
		return (videoView.getDuration() - videoView.getCurrentPosition()) / 1000;
	}

	private int getVideoDuration() {
		return this.videoView.getDuration() / 1000;
	}

	public int getCurPlayTimeBySeconds() {
		return this.videoView.getCurrentPosition() / 1000;
	}

	public void setVideoViewClickListener(VideoViewClickListener listener) {
		this.listener = listener;
	}

	// DP转PX
	private static int dipToPx(Context context, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, context.getResources().getDisplayMetrics());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			if (this.listener != null) {
				this.listener.onVideoTouch();
			}
		}
		return false;
	}

	/**
	 * A position of 0 means playback has not advanced, so nothing is paused and resumeOnSeek stays
	 * unset. Any exception is only logged, so callers never see a failure.
	 */
	public final void pauseVideo() {
		try {
			// Progress is saved even when the pause itself is skipped.
			saveProgress();
			int position = videoView.getCurrentPosition();
			SdkUtils.log("pauseVideo temp" + position);
			if (position > 0) {
				playPosition = videoView.getCurrentPosition();
				SdkUtils.log("pauseVideo " + playPosition);
				videoView.pause();
				progressBar.setVisibility(View.INVISIBLE);
				stopProgressAnimation();
				// Playback resumes only after a seek completes; onSeekComplete checks this flag.
				resumeOnSeek = true;
			}
		} catch (Exception e) {
			SdkUtils.log(e.toString());
		}
	}

	/**
	 * Publishes playState to the process-wide PlayerConfig.
	 */
	void notifyPlayState() {
		PlayerConfig.videoState = playState;
	}

	public final void saveProgress() {
		// 保存视频播放进度
		PlayerConfig.playPosition = videoView.getCurrentPosition() / 1000;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			switch (v.getId()) {
			case 3: {
				listener.onScaleClick();// 进入、退出全屏播放
			}
				break;
			case 2: {
				listener.onTextClick();// 预下载
			}
				break;
			case 4: {
				listener.onDownloadClick();
			}
				break;
			case 1001: {
				listener.onCloseClick(); // 关闭
			}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (this.listener != null) {
			this.listener.onVideoPrepared();
			// The seek listener is attached to the MediaPlayer given here and is needed for the
			// pause-then-seek resume path.
			mp.setOnSeekCompleteListener(this);
			// The guard stops a repeated onPrepared from stacking a second timer; after
			// cancelTimers, a new one can start.
			if (progressTimer == null && progressTask == null) {
				progressTimer = new Timer();
				progressTask = new ProgressTimerTask(
						this);
				// Fires at once and then every 1000 ms on the Timer's own background thread, not
				// the UI thread.
				progressTimer.schedule(progressTask, 0, 1000);
			}
		}
	}

	/**
	 * Unmutes on leaving only when the user pressed mute, and enterPage mutes again, so the user's
	 * choice is restored on return.
	 */
	public final void leaveViewPage() {
		if (soundWidget != null) {
			SoundWidget soundWidget = this.soundWidget;
			SdkUtils.log("leaveViewPage " + soundWidget.pressMuted);
			if (soundWidget.pressMuted) {
				soundWidget.unmute(); // 切出页面，置静音为有声
			}
		}
		stopProgressAnimation();
	}

	public final void enterPage() {
		if (soundWidget != null) {
			SoundWidget soundWidget = this.soundWidget;
			SdkUtils.log("enterPage " + soundWidget.pressMuted);
			if (soundWidget.pressMuted) {
				soundWidget.mute(); // 切入页面，置有声为静音
			}
		}
	}

	public void setVideoAd(AdResponse.AdItem videoAd) {
		this.videoAd = videoAd;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	public final void stopProgressAnimation() {
		if (this.progressBar != null) {
			progressBar.cancelAnimation();
		}
	}

	/**
	 * endPageMode is set first because addDownloadButton, addSoundWidget and addScaleButton read
	 * it. The download button is rebuilt first, then the sound widget, then the scale button,
	 * following the LEFT_OF chain of ids 4, 6 and 3.
	 */
	public final void switchToEndPage() {
		// 切换为尾页
		endPageMode = true;
		removeView(this.downloadButton);
		addDownloadButton(context);
		// This shows the current sound widget, which is removed and rebuilt at the end of this
		// method.
		soundWidget.setVisibility(View.VISIBLE);

		if (videoAd != null && !TextUtils.isEmpty(videoAd.logoUrl)) {
			// logoPosition 9 means no logo is shown. The image comes from a cache file named after
			// the URL's hashCode plus ".png".
			if (videoAd != null && videoAd.logoPosition != 9
					&& !TextUtils.isEmpty(videoAd.logoUrl)) {
				// A logo view from an earlier switch is reused with only its bitmap refreshed, so
				// it keeps the placement from its first creation.
				if (this.biddingImage != null) {
					biddingImage.setImageBitmap(AssetImageLoader.loadCachedImage(context, videoAd.logoUrl.hashCode() + ".png"));
					biddingImage.setVisibility(View.VISIBLE);
				} else {
					biddingImage = new BiddingXImageView(context);
					biddingImage.setId(7);
					int width = dipToPx(context, this.buttonSize * 2);
					int height = dipToPx(context, 16);
					LayoutParams params = new LayoutParams(width, height);
					biddingImage.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					biddingImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					biddingImage.setMaxWidth(width);
					biddingImage.setMaxHeight(height);
					biddingImage.setAdjustViewBounds(true);

					// 0 is top-right, 1 bottom-right, 2 bottom-left and 3 top-left; any other
					// value gets no alignment rule and so lands top-left by RelativeLayout
					// default.
					if (videoAd.logoPosition == 2) {
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					} else if (videoAd.logoPosition == 3) {
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					} else if (videoAd.logoPosition == 0) {
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					} else if (videoAd.logoPosition == 1) {
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}

					params.leftMargin = dipToPx(context, 0);
					params.bottomMargin = dipToPx(context, 0);
					if (videoAd != null) {
						biddingImage.setImageBitmap(AssetImageLoader.loadCachedImage(context, videoAd.logoUrl.hashCode() + ".png"));						
					}
					addView(biddingImage, params);
					if (videoAd.logoPosition != 9)
						biddingImage.setVisibility(View.VISIBLE);
				}
			}
		}
		// 尾页|预下载按钮不显示
		if (this.downloadButton != null) {
			// layoutMode 4 hides the download button on the end page.
			if (this.layoutMode == 4) {
				this.downloadButton.setVisibility(View.GONE);
			}
		}
		removeView(soundWidget);
		addSoundWidget(context);
		removeView(scaleButton);
		addScaleButton(context);
	}

	public static void stopTimers(VideoPlayWindow videoPlayWindow) {
		videoPlayWindow.cancelTimers();
	}

	/**
	 * Both fields are cleared so that onPrepared's both-null guard lets a later prepare start a
	 * new timer.
	 */
	void cancelTimers() {
		if (this.progressTimer != null) {
			this.progressTimer.cancel();
			this.progressTimer = null;
		}

		if (this.progressTask != null) {
			this.progressTask.cancel();
			this.progressTask = null;
		}
	}

	/**
	 * The context is cast to Activity, so any other Context throws ClassCastException.
	 * ProgressUpdateTask is posted to the UI thread because timer ticks run elsewhere.
	 */
	public static void updateProgressOnUiThread(VideoPlayWindow videoPlayWindow) {
		if (videoPlayWindow.context != null)
			((Activity)videoPlayWindow.context).runOnUiThread(new ProgressUpdateTask(videoPlayWindow));
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// 重新开始播放视频
		SdkUtils.log("onSeekComplete ");
		// Only a seek after pauseVideo restarts playback; the flag is cleared first, so one pause
		// gives one restart.
		if (resumeOnSeek) {
			resumeOnSeek = false;
			this.videoView.start();
			if (this.progressBar != null) {
				// The ring animates the remaining time against the total: a 15000 ms video at 6000
				// ms passes 9000 and 15000.
				int remaining = videoView.getDuration()
						- videoView.getCurrentPosition();
				progressBar.startAnimation(remaining, videoView.getDuration());
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
