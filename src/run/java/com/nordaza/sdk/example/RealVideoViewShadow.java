/*
 * Test helpers around Robolectric's media player and main looper. media fixes every video's length
 * and pauses the choreographer. surfaceCreated fires the surface callbacks. idle and until move
 * the looper clock, and show prints the visible view tree and saves a PNG. Call media before an
 * activity starts playing, and surfaceCreated once its views exist.
 */
package com.nordaza.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's part: VideoView with a real MediaPlayer, its surface, media info, time, the screen. */
@Implements(VideoView.class)
public class RealVideoViewShadow extends ShadowSurfaceView {

	// every video lasts ms; frames wait for idle() to move the clock
	public static void media(int ms) {
		ShadowChoreographer.setPaused(true);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	public static void surfaceCreated(View root) {
		if (root instanceof VideoView) {
			// Every callback registered on the fake holder is invoked with that holder.
			SurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(root)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback c : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())
				c.surfaceCreated(holder);
		}
		// The walk goes into every child, so it reaches a VideoView nested anywhere under root.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				surfaceCreated(((ViewGroup) root).getChildAt(i));
	}

	public static void idle(long ms) throws InterruptedException {
		// The clock moves in 100 ms steps, so ms rounds up: idle(250) runs three steps, 300 ms in
		// all.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The short real sleep gives other threads a moment between steps.
			Thread.sleep(2);
		}
	}

	public static void until(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 1000 rounds of 10 ms looper time plus 10 ms of real sleep, about 10 s of
		// each. On timeout it returns without failing, so callers must assert afterwards.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	public static void show(View root, String png) throws Exception {
		print(root, "");
		// root must already be laid out, since a bitmap cannot have zero width or height.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// Only the "out" folder is created here, so png paths are expected to lie inside it.
		new File("out").mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View v, String indent) {
		// A hidden view is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		System.out.println(indent + v.getClass().getSimpleName() + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
				: v instanceof WebView ? " " + shadowOf((WebView) v).getLastLoadedUrl() : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
