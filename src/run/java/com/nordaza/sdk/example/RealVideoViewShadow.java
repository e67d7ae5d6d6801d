package com.nordaza.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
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

/** The host's part for video: a VideoView with a real MediaPlayer, its surface, the media info, and time. */
@Implements(VideoView.class)
public class RealVideoViewShadow extends ShadowSurfaceView {

	/** Every video the player opens lasts ms; frames wait for the clock (idle) to pass. */
	public static void media(int ms) {
		ShadowChoreographer.setPaused(true);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/** Fires surfaceCreated on each VideoView under root. */
	public static void surfaceCreated(View root) {
		if (root instanceof VideoView)
			for (SurfaceHolder.Callback c : ((ShadowSurfaceView) Shadow.extract(root)).getFakeSurfaceHolder().getCallbacks())
				c.surfaceCreated(((ShadowSurfaceView) Shadow.extract(root)).getFakeSurfaceHolder());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				surfaceCreated(((ViewGroup) root).getChildAt(i));
	}

	/** Lets ms of main-looper time pass, in steps, while worker threads run. */
	public static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(2);
		}
	}

	/** Idles until the condition holds (in 10 ms steps, at most 10 s). */
	public static boolean until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		return condition.getAsBoolean();
	}

	/** Prints the visible views under root and writes a PNG of it. */
	public static void show(View root, String png) throws Exception {
		print(root, "");
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		new File(png).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + png);
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
		if (v instanceof android.webkit.WebView)
			text = " " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl();
		System.out.println(indent + v.getClass().getSimpleName() + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
