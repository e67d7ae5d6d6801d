/*
 * Drives one ad slot's lifecycle on the main thread: every event ends up in handleMessage, whether
 * it comes from sendEvent, onActivityEvent, EventCenter or a worker thread. Loading runs on a new
 * thread that requests the ad and saves the video and logo to the cache. That thread then posts 98
 * (preloaded) or 101 (ready) with the item, or an error code. Preloaded ads are kept in a static
 * map by slot id until the next start event for that slot takes them. The window's callbacks
 * update the playing, paused and endPage flags, and those flags decide what close, pause and
 * resume do.
 */
package com.nordaza;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.nordaza.sdk.api.MobileAdSDK;
import com.nordaza.sdk.api.VideoAdListener;
import com.nordaza.sdk.video.VideoActivity;
import com.nordaza.sdk.video.VideoWindow;

/**
 * The controller. Events: 99 preload, 100 start (request the ad, download video and logo, play),
 * 101 ad ready, 102 apk downloaded, 103 back, 114/115 activity paused/resumed, 132/133
 * landscape/portrait, 400/401 no ad / download failed; EventCenter 4: volume changed.
 */
public class VideoStateListener implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		VideoViewClickListener, Handler.Callback {
	// 预加载的广告, 按广告位id
	private static final Map<Integer, AdResponse.AdItem> preloaded = new HashMap<Integer, AdResponse.AdItem>();
	public VideoAdListener listener = null;
	public Activity activity = null;
	public boolean activityVisible = false;
	public boolean fullScreen = false;
	private VideoAdImpl videoAd;
	/**
	 * Messages are handled on the main looper with this object as the callback, so worker threads
	 * hand results over by posting here.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);
	private AdResponse.AdItem ad = null;
	// 1: 自动播放, 0: 显示播放按钮
	private int playMode = 0;
	/**
	 * playing is set when the video is prepared and cleared on completion or exit. paused marks
	 * only a pause caused by event 114, so 115 resumes nothing else. endPage is set on completion
	 * and cleared by play.
	 */
	private boolean playing = false, paused = false, endPage = false, controlsShown = false;

	public VideoStateListener(VideoAdImpl videoAd) {
		this.videoAd = videoAd;
		// Registers for EventCenter events at construction. exit unregisters, so no volume events
		// arrive after the ad ends.
		EventCenter.getInstance().register(this);
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public void sendEvent(int event, Object obj) {
		// Asynchronous: the event runs on a later pass of the main loop, even when called from the
		// main thread.
		handler.obtainMessage(event, obj).sendToTarget();
	}

	public void onActivityEvent(int event) {
		// Synchronous, unlike sendEvent: the event is handled on the caller's thread before this
		// returns. The message has no target and only carries what.
		handleMessage(Message.obtain(null, event));
	}

	@Override
	public boolean handleMessage(Message msg) {
		VideoWindow window = videoAd.videoWindow;
		SdkUtils.log("event " + msg.what);
		switch (msg.what) {
		case 4:
			// Only this case checks for a missing window. The other window cases assume addVideoAd
			// has already created one.
			if (window != null)
				window.playWindow.soundWidget.onVolumeChanged();
			break;
		case 99:
			load(true);
			break;
		case 100:
			// remove hands a preloaded ad to exactly one start, so the next start for the slot
			// requests a fresh ad.
			ad = preloaded.remove(videoAd.id);
			if (ad != null) {
				onAdReady();
			} else {
				// The window exists here because addVideoAd creates it before sending 100.
				window.showLoading();
				load(false);
			}
			break;
		case 98:
			// 98 comes only from a preload. The ad is stored rather than shown and replaces any
			// earlier one for the same slot.
			preloaded.put(videoAd.id, (AdResponse.AdItem) msg.obj);
			break;
		case 101:
			ad = (AdResponse.AdItem) msg.obj;
			onAdReady();
			break;
		case 102:
			onApkDownloaded((File) msg.obj);
			break;
		case 103:
			onScaleClick();
			break;
		case 114:
			// Pauses only a video that is actually playing and records that it did. A pause before
			// prepare or after completion is therefore never undone by 115.
			if (playing && !paused) {
				paused = true;
				window.pauseVideo();
				window.playWindow.leaveViewPage();
			}
			break;
		case 115:
			if (paused) {
				paused = false;
				window.playWindow.enterPage();
				window.resumeVideo();
			}
			break;
		case 132:
			window.switchToLandscape();
			break;
		case 133:
			window.switchToPortrait();
			break;
		// Both codes come from load's thread. error informs the listener and then tears the ad
		// down.
		case MobileAdSDK.ERROR_NO_VIDEO:
		case MobileAdSDK.ERROR_DOWNLOAD:
			error(msg.what);
			break;
		}
		return true;
	}

	// 请求广告, 下载视频和logo到缓存目录
	private void load(final boolean preload) {
		// Read on the caller's thread, before the worker starts, because activity can be replaced
		// later.
		final File cache = activity.getCacheDir();
		new Thread() {
			public void run() {
				// event records how far the thread got. It starts as no video, becomes a download
				// error once the JSON parses, and becomes 98 or 101 only after the video file is
				// saved. For example, valid JSON with an unreachable video posts ERROR_DOWNLOAD
				// together with the parsed item.
				int event = MobileAdSDK.ERROR_NO_VIDEO;
				AdResponse.AdItem item = null;
				try {
					byte[] json = get(String.format(SdkConfig.adUrl, Uri.encode(SdkConfig.publisherId), Uri.encode(SdkConfig.appId),
							SdkConfig.channelId, videoAd.id));
					if (json != null) {
						item = AdResponse.parse(new String(json, "UTF-8"));
						event = MobileAdSDK.ERROR_DOWNLOAD;
						// Files are named by the URL's hashCode, so a given URL always maps to the
						// same cache file and each load writes over it again.
						File video = new File(cache, item.videoUrl.hashCode() + ".mp4");
						if (download(item.videoUrl, video)) {
							item.videoFile = video.getPath();
							// The logo's download result is ignored, so a missing logo never fails
							// the ad.
							if (!TextUtils.isEmpty(item.logoUrl))
								download(item.logoUrl, new File(cache, item.logoUrl.hashCode() + ".png"));
							event = preload ? 98 : 101;
						}
					}
				} catch (Exception e) {
					SdkUtils.log("load " + e);
				}
				// Exactly one message is posted, even after an exception, so the main thread
				// always learns the outcome.
				handler.obtainMessage(event, item).sendToTarget();
			}
		}.start();
	}

	/**
	 * Returns the whole body for a 200 response and null for any other status. Connection and read
	 * errors propagate to the caller.
	 */
	private static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Keeps reading until read returns a non-positive count, collecting the whole body in
			// memory.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Every failure becomes false: a non-200 status, a network exception, or a failed file write.
	 */
	private static boolean download(String url, File file) {
		try {
			byte[] data = get(url);
			if (data == null)
				return false;
			// Creates the parent directory first, for example the download folder under the files
			// directory used for apks.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return true;
		} catch (Exception e) {
			SdkUtils.log("download " + url + " " + e);
			return false;
		}
	}

	// 上报到广告服务器
	private void report(final String event) {
		// Does nothing without an ad or without a report URL. The event is appended as an extra
		// query parameter, so reportUrl must already contain a query string.
		if (ad == null || TextUtils.isEmpty(ad.reportUrl))
			return;
		new Thread() {
			public void run() {
				try {
					get(ad.reportUrl + "&event=" + event);
				} catch (Exception e) {
					SdkUtils.log("report " + e);
				}
			}
		}.start();
	}

	/**
	 * With playMode 1 the video starts at once. Otherwise a thumbnail of the cached file and the
	 * play button are shown, and playback waits for onPlayClick.
	 */
	private void onAdReady() {
		VideoWindow window = videoAd.videoWindow;
		// No window yet means nothing can show the ad, so it is kept in ad but not displayed.
		if (window == null)
			return;
		window.hideLoading();
		window.playWindow.setVideoAd(ad);
		if (playMode == 1) {
			play();
		} else {
			window.setVideoPicture(ThumbnailUtils.createVideoThumbnail(ad.videoFile, MediaStore.Images.Thumbnails.MINI_KIND));
			window.showPlayButton();
		}
	}

	private void play() {
		// Clearing endPage makes a close during this playback ask for confirmation again.
		endPage = false;
		videoAd.videoWindow.playVideo(ad.videoFile);
	}

	private void showControls(boolean visible) {
		controlsShown = visible;
		videoAd.videoWindow.setControlsVisible(visible);
		// In full screen the scale button is hidden again after every toggle of the controls.
		if (fullScreen)
			videoAd.videoWindow.hideScaleButton();
	}

	private void finished(int type) {
		SdkUtils.log("finished " + type);
		if (listener != null)
			listener.onVideoAdFinished(type);
	}

	private void error(int code) {
		if (listener != null)
			listener.onVideoAdError(code);
		// After any error the listener is told first and the ad is always ended.
		exit();
	}

	/**
	 * Ends the ad for good. It unregisters from EventCenter and drops parentView so
	 * setActive(false) has nowhere to return to. Then it either finishes the full-screen activity
	 * or detaches the window from its current parent.
	 */
	private void exit() {
		playing = false;
		EventCenter.getInstance().unregister(this);
		VideoWindow window = videoAd.videoWindow;
		// 关闭后恢复音量, 且不再回到调用方的容器
		if (window != null)
			window.playWindow.leaveViewPage();
		// With parentView null, setActive can no longer move the window back into the caller's
		// layout.
		videoAd.parentView = null;
		if (activity instanceof VideoActivity)
			activity.finish();
		else if (window != null && window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
	}

	// 关闭: 播放中先询问, 尾页直接关闭
	private void close() {
		// After completion a close counts as finishing the ad, not as an error, and no
		// confirmation is asked.
		if (endPage) {
			finished(MobileAdSDK.PLAYDONE_CLOSEDETAIL);
			exit();
			return;
		}
		final VideoWindow window = videoAd.videoWindow;
		// The remaining time is captured when the close is requested and is what the listener
		// receives if the user confirms. When the video is not playing it is 0.
		final int remain = playing ? window.playWindow.getRemainTime() : 0;
		if (!playing) {
			closed(remain);
			return;
		}
		// Paused before the dialog appears. Cancelling resumes playback and confirming ends the
		// ad.
		window.pauseVideo();
		window.showDialog(activity, "\u5173\u95ed\u89c6\u9891\u5c06\u65e0\u6cd5\u770b\u5b8c\u5e7f\u544a, \u786e\u5b9a\u5173\u95ed?", 1,
				new View.OnClickListener() {
					public void onClick(View v) {
						if (v.getId() == 1)
							closed(remain);
						else
							window.resumeVideo();
					}
				});
	}

	private void closed(int remain) {
		if (listener != null)
			listener.onVideoAdError(MobileAdSDK.ERROR_CLOSEVIDEO, remain);
		exit();
	}

	public void setActive(boolean active) {
		VideoWindow window = videoAd.videoWindow;
		// Active moves the window into container and inactive moves it back to the caller's
		// parentView. Nothing moves when the target is missing or is already the parent.
		RelativeLayout to = active ? videoAd.container : videoAd.parentView;
		if (window == null || to == null || window.getParent() == to)
			return;
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
		to.addView(window);
		// activity follows the layout the window now lives in, so later dialogs, intents and
		// activity checks use it.
		activity = (Activity) to.getContext();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		endPage = true;
		VideoWindow window = videoAd.videoWindow;
		// The order matters: the countdown stops, the listener hears PLAYDONE, and only then does
		// the window switch to its end page. A page URL then overlays a web page.
		window.playWindow.stopProgressAnimation();
		finished(MobileAdSDK.PLAYDONE);
		window.playWindow.switchToEndPage();
		// 有尾页网页时显示网页, 否则播放窗口的尾页
		if (!TextUtils.isEmpty(ad.pageUrl))
			window.showWebPage(ad.pageUrl, ad.deepLink);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		SdkUtils.log("onError " + what + " " + extra);
		// Returning true tells MediaPlayer the error was handled, so onCompletion is not also
		// called.
		error(MobileAdSDK.ERROR_PLAYING_VIDEO);
		return true;
	}

	@Override
	public void onVideoPrepared() {
		playing = true;
		showControls(true);
	}

	@Override
	public void onVideoTouch() {
		// Taps toggle the controls only while a video is playing.
		if (playing)
			showControls(!controlsShown);
	}

	@Override
	public void onPlayClick() {
		if (ad != null)
			play();
	}

	// 进入、退出全屏播放 (返回键同); 全屏广告则关闭
	@Override
	public void onScaleClick() {
		// There are three cases. A full-screen ad closes. Inside VideoActivity, finishing returns
		// to the caller's layout. Otherwise the window is moved into a new VideoActivity.
		if (fullScreen) {
			close();
			return;
		}
		if (activity instanceof VideoActivity) {
			activity.finish();
			return;
		}
		VideoWindow window = videoAd.videoWindow;
		((ViewGroup) window.getParent()).removeView(window);
		// The window has just been detached so VideoActivity can attach it. The ad object reaches
		// the new activity through a static field.
		VideoActivity.videoAd = videoAd;
		activity.startActivity(new Intent(activity, VideoActivity.class));
	}

	@Override
	public void onTextClick() {
		onDownloadClick();
	}

	@Override
	public void onDownloadClick() {
		// A download starts only from state 0, so taps during or after a download are ignored.
		if (ad != null && ad.apkState == 0)
			startDownload(ad.apkUrl);
	}

	@Override
	public void onCloseClick() {
		close();
	}

	@Override
	public void onWebClose() {
		close();
	}

	@Override
	public void onWebReplay() {
		videoAd.videoWindow.resetPlayWindow();
		// The window is reset and leaves end page mode before play, so the progress timer text
		// does not stop on the replay.
		videoAd.videoWindow.playWindow.endPageMode = false;
		play();
	}

	@Override
	public void openUrl(String url) {
		SdkUtils.openDeepLink(activity, url);
		finished(MobileAdSDK.OPEN_WEB);
	}

	@Override
	public void reportClick(Integer type) {
		// The event is "click" followed by the type. For example, type 2 sends "click2" and null
		// sends "click".
		report("click" + (type == null ? "" : type));
	}

	@Override
	public void reportDeepLink(Object data) {
		report("deeplink");
		finished(MobileAdSDK.LAUNCH_APP);
	}

	// 下载apk到应用目录, 完成后交给安装器
	@Override
	public void startDownload(Object url) {
		final String apkUrl = String.valueOf(url);
		// The apk goes under download in the files directory, named by the URL's hashCode.
		// apkState becomes 1 before the thread starts, so further taps are ignored at once.
		final File file = new File(activity.getFilesDir(), "download/" + apkUrl.hashCode() + ".apk");
		if (ad != null)
			ad.apkState = 1;
		new Thread() {
			public void run() {
				// Posts 102 with the saved file, or with null when the download failed.
				handler.obtainMessage(102, download(apkUrl, file) ? file : null).sendToTarget();
			}
		}.start();
	}

	private void onApkDownloaded(File file) {
		// A failed download returns apkState to 0 so the user can try again. Success marks it 2.
		if (ad != null)
			ad.apkState = file == null ? 0 : 2;
		if (file == null) {
			if (listener != null)
				listener.onVideoAdError(MobileAdSDK.ERROR_DOWNLOAD);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Opens the saved file with the package installer's MIME type as a file URI, then reports
		// INSTALL_APK_DONE.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
		finished(MobileAdSDK.INSTALL_APK_DONE);
	}

	@Override
	public void sendData(String data) {
		// The page's data is URL-encoded so it fits as a single query value after the report URL.
		report("data&data=" + Uri.encode(data));
	}

	@Override
	public void onPageLoaded(Object data) {
		SdkUtils.log("onPageLoaded");
	}

	@Override
	public Object getJsData() {
		// Returns the string "{}" before an ad exists, and the parsed JSONObject once one does.
		return ad == null ? "{}" : ad.data;
	}
}
