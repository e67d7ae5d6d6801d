/*
 * Checks the full-screen video ad: init and debug logging, the countdown ring and close button,
 * and the end page with sound and download. It also covers pause and resume, volume-key muting,
 * rotation and error reports. Each test starts from setUp with valid IDs and 15 s videos, and
 * show() launches the ad from a plain host Activity. The shared events list records each listener
 * call as a short code, and the assertions compare those codes in order.
 */
package com.nordaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordaza.sdk.api.MobileAdSDK;
import com.nordaza.sdk.api.VideoAdListener;
import com.nordaza.sdk.example.RealVideoViewShadow;
import com.nordaza.sdk.video.VideoActivity;
import com.nordaza.sdk.video.VideoPlayWindow;
import com.nordaza.sdk.video.VideoWindow;
import com.nordaza.sdk.widget.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.SiteServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealVideoViewShadow.class)
public class FullScreenAdTest {
	/**
	 * Static and shared with EmbeddedAdTest, so setUp in either class clears it.
	 */
	static final List<String> events = new ArrayList<String>();
	/**
	 * Finishes are kept as "F" plus the type, errors as "E" plus the code, with "/remain" added
	 * when remaining seconds are passed.
	 */
	static final VideoAdListener LISTENER = new VideoAdListener() {
		public void onVideoAdFinished(int type, int extra) {
			events.add("F" + type);
		}

		public void onVideoAdFinished(int type) {
			events.add("F" + type);
		}

		public void onVideoAdError(int code, int remain) {
			events.add("E" + code + "/" + remain);
		}

		public void onVideoAdError(int code) {
			events.add("E" + code);
		}
	};
	ActivityController<VideoActivity> controller;
	VideoWindow window;

	@Before
	public void setUp() throws Exception {
		SiteServer.start();
		RealVideoViewShadow.media(15000);
		events.clear();
		MobileAdSDK.initSDKWithPublishedID("demo-publisher", "demo-app", 7);
	}

	// showFullVideo from a host activity, the recorded VideoActivity started, its surface created
	VideoPlayWindow show() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MobileAdSDK.showFullVideo(host, LISTENER);
		// The SDK only records its start of VideoActivity, so the test builds it from that intent
		// and keeps the controller for lifecycle steps.
		controller = Robolectric.buildActivity(VideoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		// The VideoWindow is the first child of the content view's first child.
		window = (VideoWindow) ((ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		RealVideoViewShadow.surfaceCreated(window);
		// An error or finish event also ends the wait, so a failed load does not sit out the full
		// 10 s limit.
		RealVideoViewShadow.until(() -> !events.isEmpty() || window.playWindow.getRemainTime() > 0);
		return window.playWindow;
	}

	@Test
	public void initKeepsChannelOfValidIdsAndDebugSwitchesLog() throws Exception {
		// An empty publisher ID is ignored, so the request below still carries the IDs from setUp.
		MobileAdSDK.initSDKWithPublishedID("", "app", 9);
		MobileAdSDK.setDebug(false);
		ShadowLog.clear();
		show();
		assertTrue(SiteServer.requests.contains("GET http://ad.example-host/video?publisher=demo-publisher&app=demo-app&channel=7&slot=0"));
		// With debug off, nothing is logged under the MobileAdSDK tag.
		assertTrue(ShadowLog.getLogsForTag("MobileAdSDK").isEmpty());
		MobileAdSDK.setDebug(true);
		MobileAdSDK.initSDKWithPublishedID("", "app", 9);
		// The invalid call keeps channel 7, and with debug on it now logs.
		assertEquals(7, SdkConfig.channelId);
		assertFalse(ShadowLog.getLogsForTag("MobileAdSDK").isEmpty());
	}

	@Test
	public void playsWithCountdownAndCloseThenShowsEndPageWithLogoSoundAndDownload() throws Exception {
		VideoPlayWindow play = show();
		RealVideoViewShadow.idle(5000);
		CircularProgressBar ring = (CircularProgressBar) play.findViewById(85);
		assertEquals(View.VISIBLE, ring.getVisibility());
		// 5 of 15 s played, within 0.05.
		assertEquals(5f / 15, ring.getProgress(), 0.05);
		assertEquals(View.VISIBLE, play.findViewById(1001).getVisibility());
		// 5 + 10.5 = 15.5 s, past the 15 s end.
		RealVideoViewShadow.idle(10500);
		assertFalse(ring.animating);
		assertEquals("[F200]", events.toString());
		assertEquals(View.INVISIBLE, window.findViewById(34438).getVisibility());
		assertTrue(play.findViewById(7).isShown() && play.soundWidget.isShown() && play.downloadButton.isShown());
		AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
		// Set to 6 so muting and unmuting can be seen: 0 after one tap, 6 after the next.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		play.soundWidget.performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		play.soundWidget.performClick();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		play.downloadButton.performClick();
		// Download reports F201 and starts an install of an APK.
		RealVideoViewShadow.until(() -> events.contains("F201"));
		assertEquals("application/vnd.android.package-archive", shadowOf(controller.get()).getNextStartedActivity().getType());
		// Muted again, so the close below has to restore 6.
		play.soundWidget.performClick();
		play.scaleButton.performClick(); // in a full-screen ad it closes, and the muted volume comes back
		assertEquals("[F200, F201, F206]", events.toString());
		assertTrue(controller.get().isFinishing());
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void pauseStopsAtPositionAndCountdownAndResumeGoesOn() throws Exception {
		VideoPlayWindow play = show();
		RealVideoViewShadow.idle(5000);
		controller.pause();
		CircularProgressBar ring = (CircularProgressBar) play.findViewById(85);
		assertFalse(ring.animating);
		RealVideoViewShadow.idle(3000);
		// Paused after 5 s: 15 − 5 = 10 left, unchanged by 3 s of pause.
		assertEquals(10, play.getRemainTime());
		controller.resume();
		RealVideoViewShadow.idle(2000);
		// 2 s after resume, 8 s are left and the ring shows about 7 of 15.
		assertEquals(8, play.getRemainTime());
		assertTrue(ring.animating);
		assertEquals(7f / 15, ring.getProgress(), 0.05);
	}

	@Test
	public void volumeKeyMutesAndLeavingThePageUnmutes() throws Exception {
		VideoPlayWindow play = show();
		AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// At volume 0, a volume-down key is what sets pressMuted.
		controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		RealVideoViewShadow.idle(100);
		assertTrue(play.soundWidget.pressMuted);
		RealVideoViewShadow.idle(1000);
		controller.pause();
		// Leaving the page brings the volume back to 5, and resuming mutes it again.
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		controller.resume();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void rotationResizesEndPage() throws Exception {
		show();
		View web = window.findViewById(34438);
		DisplayMetrics dm = web.getResources().getDisplayMetrics();
		Configuration land = new Configuration(web.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.get().onConfigurationChanged(land);
		RealVideoViewShadow.idle(100);
		// Landscape makes the end page as tall as the screen; portrait sets it back to 300 dip.
		assertEquals(dm.heightPixels, web.getLayoutParams().height);
		land.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.get().onConfigurationChanged(land);
		RealVideoViewShadow.idle(100);
		assertEquals(SdkUtils.dipToPx(web.getContext(), 300), web.getLayoutParams().height);
	}

	@Test
	public void closingWhilePlayingAsksThenReportsRemainingSeconds() throws Exception {
		VideoPlayWindow play = show();
		RealVideoViewShadow.idle(4000);
		controller.get().onBackPressed();
		RealVideoViewShadow.idle(100);
		// Back opens a dialog, and its button 0 goes on playing.
		ShadowDialog.getLatestDialog().findViewById(0).performClick();
		RealVideoViewShadow.idle(2000);
		// About 6.1 s played out of 15 leaves the 9 s reported.
		assertEquals(9, play.getRemainTime());
		play.findViewById(1001).performClick();
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		// Closing mid-play reports E403 with those 9 remaining seconds.
		assertEquals("[E403/9]", events.toString());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void errorsForNoAdAndPlayerFailure() throws Exception {
		// With channel 8 the first show ends in E400.
		MobileAdSDK.initSDKWithPublishedID("demo-publisher", "demo-app", 8);
		show();
		MobileAdSDK.initSDKWithPublishedID("demo-publisher", "demo-app", 7);
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(15000, 0);
		// The player fails 1 s in, which gives E402 and finishes the activity.
		info.scheduleErrorAtOffset(1000, 1, 0);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> info);
		show();
		RealVideoViewShadow.idle(2000);
		assertTrue(controller.get().isFinishing());
		assertEquals("[E400, E402]", events.toString());
	}
}
