/*
 * Runs ExampleActivity both ways under Robolectric and prints what happens instead of asserting.
 * Each run starts SiteServer, sets 15-second videos with media, builds the host and launches the
 * VideoActivity the SDK recorded. It then creates surfaces, steps the clock with idle and until,
 * and saves screens under out.
 */
package com.nordaza.sdk.example;

import static com.nordaza.sdk.example.RealVideoViewShadow.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.webkit.WebView;

import com.nordaza.sdk.video.VideoActivity;
import com.nordaza.sdk.video.VideoWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.SiteServer;

/** The SDK example: ExampleActivity, and the host's part under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealVideoViewShadow.class)
public class SdkExampleRun {
	@Test
	public void fullScreenAd() throws Exception {
		SiteServer.start();
		// Must come before the host is built, because the host's onCreate already asks for the ad.
		media(15000); // the host registers the video's media info
		ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Robolectric only records started activities, so the recorded intent is launched by hand.
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		View screen = activity.getWindow().getDecorView();
		surfaceCreated(screen);
		// The view with id 34438 sits directly in the VideoWindow, so its parent is the window.
		VideoWindow window = (VideoWindow) activity.findViewById(34438).getParent();
		until(() -> window.playWindow.getVisibility() == View.VISIBLE);
		// 5 s into the 15 s video, mid-play.
		idle(5000);
		show(screen, "out/sdk-playing.png");
		// 16 s in all, past the end, so the end page is showing.
		idle(11000);
		show(screen, "out/sdk-endpage.png");
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Two taps toggle the sound off and on, and the stream volume is printed after each tap.
		for (int i = 0; i < 2; i++) {
			window.playWindow.soundWidget.performClick();
			System.out.println("tap sound: STREAM_MUSIC volume " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
		window.playWindow.downloadButton.performClick();
		// Waits until the download tap has started an activity before taking that intent.
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		System.out.println("tap download: started " + shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void embeddedAd() throws Exception {
		SiteServer.start();
		media(15000);
		ActivityController<ExampleActivity> hc = Robolectric.buildActivity(ExampleActivity.class, new Intent().putExtra("embedded", true)).setup();
		ExampleActivity host = hc.get(); // preloads
		// A request for logo.png is taken as the end of preloading.
		until(() -> SiteServer.requests.toString().contains("logo.png"));
		idle(500);
		host.videoAd.addVideoAd(host, host.layout, host);
		idle(200);
		show(host.getWindow().getDecorView(), "out/sdk-embedded.png");
		VideoWindow window = (VideoWindow) host.layout.getChildAt(0);
		window.getChildAt(4).performClick(); // play
		// Surfaces are created only after the play tap.
		surfaceCreated(window);
		idle(3000);
		System.out.println("pause, resume; tap scale");
		// The host's pause and resume reach the ad through ExampleActivity's forwarding.
		hc.pause().resume();
		window.playWindow.scaleButton.performClick();
		// The scale tap starts a full-screen VideoActivity, which is launched here from the
		// recorded intent.
		ActivityController<VideoActivity> fc = Robolectric.buildActivity(VideoActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		idle(1000);
		show(fc.get().getWindow().getDecorView(), "out/sdk-embedded-full.png");
		fc.get().onBackPressed();
		idle(200);
		// The full-screen activity is taken through to destroy before the host resumes; the print
		// below then checks where the window ended up.
		fc.pause().stop().destroy();
		hc.resume();
		System.out.println("back in host layout: " + (window.getParent() == host.layout));
		// About 17 s of looper time since play (3000, 1000, 200 and 13000 ms), past the 15 s end.
		idle(13000);
		WebView web = (WebView) window.findViewById(34438);
		// The shadow WebView loads nothing, so the page-finished callback is called by hand.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		idle(200);
		// Split on spaces, each entry is one link the end page could open.
		String links = "http://ad.example-host/ad/end.html?web download://http://ad.example-host/ad/app.apk open://demoapp://open"
				+ " dplink://demoapp%3A%2F%2Fopen market://details?id=demo senddata://liked%3D1 video://replay video://close";
		for (String link : links.split(" ")) {
			if (link.equals("video://close"))
				idle(16000);
			System.out.println(link);
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
			idle(300);
			// Drains and prints every activity the link started.
			for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null;)
				System.out.println("  started " + i);
		}
		System.out.println(SiteServer.requests);
	}
}
