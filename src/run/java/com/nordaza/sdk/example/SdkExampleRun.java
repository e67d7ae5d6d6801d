package com.nordaza.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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

/** The SDK example: the host's part for ExampleActivity under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RealVideoViewShadow.class)
public class SdkExampleRun {

	@Test
	public void fullScreenAd() throws Exception {
		SiteServer.start();
		RealVideoViewShadow.media(15000);
		ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		View screen = activity.getWindow().getDecorView();
		RealVideoViewShadow.surfaceCreated(screen);
		VideoWindow window = (VideoWindow) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		RealVideoViewShadow.until(() -> window.playWindow.getVisibility() == View.VISIBLE);
		RealVideoViewShadow.idle(5000);
		RealVideoViewShadow.show(screen, "out/sdk-playing.png");
		RealVideoViewShadow.idle(11000);
		RealVideoViewShadow.show(screen, "out/sdk-endpage.png");
	}

	@Test
	public void embeddedAd() throws Exception {
		SiteServer.start();
		RealVideoViewShadow.media(15000);
		ActivityController<ExampleActivity> hc = Robolectric.buildActivity(ExampleActivity.class, new Intent().putExtra("embedded", true)).setup();
		ExampleActivity host = hc.get();
		RealVideoViewShadow.until(() -> SiteServer.requests.toString().contains("logo.png"));
		RealVideoViewShadow.idle(500);
		host.showAd();
		RealVideoViewShadow.idle(200);
		RealVideoViewShadow.show(host.getWindow().getDecorView(), "out/sdk-embedded.png");
		VideoWindow window = (VideoWindow) host.layout.getChildAt(0);
		System.out.println("tap play");
		window.getChildAt(window.getChildCount() - 1).performClick();
		RealVideoViewShadow.surfaceCreated(window);
		RealVideoViewShadow.idle(3000);
		System.out.println("pause / resume at " + window.playWindow.getCurPlayTimeBySeconds() + " s");
		hc.pause().resume();
		System.out.println("tap scale: full screen");
		window.playWindow.scaleButton.performClick();
		Intent full = shadowOf(host).getNextStartedActivity();
		ActivityController<VideoActivity> fc = Robolectric.buildActivity(VideoActivity.class, full).setup();
		VideoActivity activity = fc.get();
		RealVideoViewShadow.idle(1000);
		RealVideoViewShadow.show(activity.getWindow().getDecorView(), "out/sdk-embedded-full.png");
		System.out.println("back: into the host layout");
		activity.onBackPressed();
		RealVideoViewShadow.idle(200);
		fc.pause().stop().destroy();
		hc.resume();
		System.out.println("in host layout: " + (window.getParent() == host.layout));
		RealVideoViewShadow.idle(13000);
		WebView web = (WebView) window.findViewById(34438);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		RealVideoViewShadow.idle(200);
		System.out.println("page got: " + shadowOf(web).getLastLoadedUrl());
		for (String link : new String[] { "http://ad.example-host/ad/end.html?web", "download://http://ad.example-host/ad/app.apk",
				"open://demoapp://open?item=1", "dplink://demoapp%3A%2F%2Fopen%3Fitem%3D1", "market://details?id=com.example.demo",
				"senddata://liked%3D1", "video://replay", "video://close" }) {
			if (link.equals("video://close"))
				RealVideoViewShadow.idle(16000);
			System.out.println("link " + link);
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
			RealVideoViewShadow.idle(300);
			for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null;)
				System.out.println("  started " + i);
		}
		System.out.println("requests " + SiteServer.requests);
	}
}
