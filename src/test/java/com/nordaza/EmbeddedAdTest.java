/*
 * Checks the embedded video ad in a plain host Activity holding a RelativeLayout. It covers
 * loading, the play button, the countdown, pause and resume, moving to full screen and back, and
 * the end page's links. setUp starts SiteServer, makes every video 15 s long, clears the shared
 * events list and the request log, and creates a fresh ad. play brings a window to one second into
 * playback, which the time checks count from.
 */
package com.nordaza;

import static com.nordaza.FullScreenAdTest.LISTENER;
import static com.nordaza.FullScreenAdTest.events;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.nordaza.sdk.api.MobileAdSDK;
import com.nordaza.sdk.api.VideoAd;
import com.nordaza.sdk.example.RealVideoViewShadow;
import com.nordaza.sdk.video.VideoActivity;
import com.nordaza.sdk.video.VideoWindow;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.SiteServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealVideoViewShadow.class)
public class EmbeddedAdTest {
	Activity host;
	RelativeLayout layout;
	VideoAd ad;

	@Before
	public void setUp() throws Exception {
		SiteServer.start();
		RealVideoViewShadow.media(15000);
		// events and LISTENER are static members of FullScreenAdTest, so each test clears events
		// first.
		events.clear();
		// Cleared so that request counts and searches see only this test's traffic.
		SiteServer.requests.clear();
		MobileAdSDK.initSDKWithPublishedID("demo-publisher", "demo-app", 7);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(layout = new RelativeLayout(host));
		ad = MobileAdSDK.createVideoAd(1);
	}

	VideoWindow window() {
		// The ad's window is taken to be the layout's first child.
		return (VideoWindow) layout.getChildAt(0);
	}

	// addVideoAd, then the play button, then the surface
	VideoWindow play() throws Exception {
		// Adds only when the layout is empty, so a test that already added the ad does not get a
		// second window.
		if (layout.getChildCount() == 0)
			ad.addVideoAd(host, layout, LISTENER);
		RealVideoViewShadow.until(() -> SiteServer.requests.toString().contains("logo.png"));
		// Child 3 is visible right after adding and must be hidden before the play button, child
		// 4, is tapped.
		RealVideoViewShadow.until(() -> window().getChildAt(3).getVisibility() != View.VISIBLE);
		window().getChildAt(4).performClick();
		RealVideoViewShadow.surfaceCreated(window());
		// One second of play leaves 14 of the 15 s, the starting point of the time checks.
		RealVideoViewShadow.idle(1000);
		return window();
	}

	@Test
	public void embeddedAdLoadsThenPlayButtonThenPlaysWithControls() throws Exception {
		ad.addVideoAd(host, layout, LISTENER);
		// Only 10 ms in, before loading ends, child 3 is still visible.
		RealVideoViewShadow.idle(10);
		assertEquals(View.VISIBLE, window().getChildAt(3).getVisibility());
		VideoWindow window = play();
		assertEquals(View.INVISIBLE, window.getChildAt(3).getVisibility());
		assertEquals(View.VISIBLE, window.playWindow.getVisibility());
		assertEquals(View.VISIBLE, window.playWindow.scaleButton.getVisibility());
		// An ACTION_DOWN at (1, 1) on the view with id 1 must hide the scale button.
		window.playWindow.findViewById(1).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1, 1, 0));
		assertEquals(View.INVISIBLE, window.playWindow.scaleButton.getVisibility());
		// 15 s minus the one second that play idled.
		assertEquals(14, window.playWindow.getRemainTime());
	}

	@Test
	public void preloadedAdShowsWithoutLoadingAndFailuresReport() throws Exception {
		ad.preloadAd(host, LISTENER);
		RealVideoViewShadow.until(() -> SiteServer.requests.toString().contains("logo.png"));
		// Real time and a short idle let preloading settle after the logo request, before the
		// requests are counted.
		Thread.sleep(500);
		RealVideoViewShadow.idle(100);
		int requests = SiteServer.requests.size();
		ad.addVideoAd(host, layout, LISTENER);
		RealVideoViewShadow.idle(10);
		assertEquals(View.VISIBLE, window().getChildAt(4).getVisibility());
		// The count is unchanged, so a preloaded ad is shown without new requests.
		assertEquals(requests, SiteServer.requests.size());
		// Ads from createVideoAd(5) and createVideoAd(2) each fail to preload with one error
		// event, in the order asserted.
		MobileAdSDK.createVideoAd(5).preloadAd(host, LISTENER);
		RealVideoViewShadow.until(() -> events.size() == 1);
		MobileAdSDK.createVideoAd(2).preloadAd(host, LISTENER);
		RealVideoViewShadow.until(() -> events.size() == 2);
		assertEquals("[E400, E401]", events.toString());
	}

	@Test
	public void pauseAndResumeFollowTheHost() throws Exception {
		VideoWindow window = play();
		// 14 − 2 = 12 s are left when the ad is paused.
		RealVideoViewShadow.idle(2000);
		ad.onPause();
		RealVideoViewShadow.idle(3000);
		// Still 12 after 3 s of pause, so the countdown stopped.
		assertEquals(12, window.playWindow.getRemainTime());
		ad.onResume();
		RealVideoViewShadow.idle(2000);
		// 12 − 2 = 10, so counting resumed.
		assertEquals(10, window.playWindow.getRemainTime());
	}

	@Test
	public void scaleMovesTheWindowToFullScreenAndBack() throws Exception {
		VideoWindow window = play();
		window.playWindow.scaleButton.performClick();
		Intent intent = shadowOf(host).getNextStartedActivity();
		ActivityController<VideoActivity> full = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		// The same window now sits in the full-screen activity's view tree.
		assertSame(full.get().getWindow().getDecorView(), window.getRootView());
		RealVideoViewShadow.idle(1000);
		// 14 − 1 = 13, so playback went on across the move.
		assertEquals(13, window.playWindow.getRemainTime());
		full.get().onBackPressed();
		RealVideoViewShadow.idle(100);
		assertTrue(full.get().isFinishing());
		full.pause().stop().destroy();
		// Leaving full screen with back puts the window back into the host's layout.
		assertSame(layout, window.getParent());
		// closed in full screen, the ad does not come back into the host's layout
		window.playWindow.scaleButton.performClick();
		full = Robolectric.buildActivity(VideoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		// Tapping view 1001, then button 1 of the dialog it opens, closes the ad while it is in
		// full screen.
		window.playWindow.findViewById(1001).performClick();
		ShadowDialog.getLatestDialog().findViewById(1).performClick();
		full.pause().stop().destroy();
		assertNotSame(layout, window.getParent());
	}

	@Test
	public void endPageLinksDoTheirJobs() throws Exception {
		VideoWindow window = play();
		// 1 + 15 s is past the end of the video, so the end page is in place.
		RealVideoViewShadow.idle(15000);
		WebView web = (WebView) window.findViewById(34438);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The page-finished callback is called by hand, which makes the SDK load its script calls
		// into the page.
		client.onPageFinished(web, "http://ad.example-host/ad/end.html");
		String js = "";
		// After each of ten main-looper tasks, the last loaded URL is appended, so script calls
		// loaded one after another are all collected.
		for (int i = 0; i < 10; i++, shadowOf(android.os.Looper.getMainLooper()).runOneTask())
			js += shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.contains("Bid_M.setDisplayMode(1)") && js.contains("Bid_M.setData({\"about\"") && js.contains("Bid_M.setDeepLink(\"demoapp"));
		String[] links = { "http://ad.example-host/ad/end.html?web", "open://demoapp://x", "dplink://demoapp%3A%2F%2Fy",
				"market://details?id=z", "senddata://a%3D1", "download://http://ad.example-host/ad/app.apk" };
		for (String link : links) {
			client.shouldOverrideUrlLoading(web, link);
			RealVideoViewShadow.idle(300);
		}
		// The click and deep-link reports may arrive in either order, so both orders are matched.
		RealVideoViewShadow.until(() -> events.contains("F201") && SiteServer.requests.toString().matches(".*event=click1.*event=deeplink.*|.*event=deeplink.*event=click1.*")
				&& SiteServer.requests.toString().contains("event=data&data=a%3D1"));
		// Robolectric returns the most recent started intent first, so this is the install intent
		// from download, the last link tapped.
		Intent install = shadowOf(host).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(19, new File(install.getData().getPath()).length());
		String opened = "";
		for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null;)
			opened = i.getDataString() + " " + opened;
		assertEquals("http://ad.example-host/ad/end.html?web demoapp://x demoapp://y market://details?id=z ", opened);
		String requests = SiteServer.requests.toString();
		assertTrue(requests.contains("report?slot=1&event=click1") && requests.contains("event=deeplink") && requests.contains("event=data&data=a%3D1"));
		client.shouldOverrideUrlLoading(web, "video://replay");
		RealVideoViewShadow.idle(1000);
		// Replay brings the play window back.
		assertEquals(View.VISIBLE, window.playWindow.getVisibility());
		// 15 s more lets the replay end before close is sent.
		RealVideoViewShadow.idle(15000);
		client.shouldOverrideUrlLoading(web, "video://close");
		RealVideoViewShadow.idle(100);
		assertEquals("[F200, F204, F203, F201, F200, F206]", events.toString());
		// Close removes the window from the layout altogether.
		assertNull(window.getParent());
	}
}
