/*
 * Host activity that uses the ad SDK. onCreate initializes the SDK, then either asks for a
 * full-screen ad or, with the boolean extra "embedded", creates a video ad and preloads it so a
 * caller can add it to layout later. Resume and pause are forwarded to that ad, and every listener
 * callback is printed.
 */
package com.nordaza.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.nordaza.sdk.api.MobileAdSDK;
import com.nordaza.sdk.api.VideoAd;
import com.nordaza.sdk.api.VideoAdListener;

/** A host app: a full-screen ad, or (extra "embedded") an embedded ad, preloaded for a later addVideoAd. */
public class ExampleActivity extends Activity implements VideoAdListener {
	public VideoAd videoAd;
	public RelativeLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileAdSDK.setDebug(true);
		// Initialization has to run before any show or create call.
		MobileAdSDK.initSDKWithPublishedID("demo-publisher", "demo-app", 7);
		if (!getIntent().getBooleanExtra("embedded", false)) {
			MobileAdSDK.showFullVideo(this, this);
			// Returning here leaves videoAd and layout null, which is why onResume and onPause
			// check videoAd first.
			return;
		}
		// Kept in a field so that addVideoAd can be given this layout later.
		setContentView(layout = new RelativeLayout(this));
		videoAd = MobileAdSDK.createVideoAd(1);
		videoAd.preloadAd(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoAd != null)
			videoAd.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoAd != null)
			videoAd.onPause();
	}

	@Override
	public void onVideoAdFinished(int type, int extra) {
		System.out.println("onVideoAdFinished(" + type + ", " + extra + ")");
	}

	@Override
	public void onVideoAdFinished(int type) {
		System.out.println("onVideoAdFinished(" + type + ")");
	}

	@Override
	public void onVideoAdError(int code, int remain) {
		System.out.println("onVideoAdError(" + code + ", " + remain + ")");
	}

	@Override
	public void onVideoAdError(int code) {
		System.out.println("onVideoAdError(" + code + ")");
	}
}
