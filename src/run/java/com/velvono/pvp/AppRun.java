/*
 * Starts MainActivity under Robolectric with SiteServer running and waits for its network traffic.
 * It then prints every visible text and saves the screen as out/app.png. The main looper is idled
 * by hand so that posted work runs.
 */
package com.velvono.pvp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app under Robolectric against the stand-in sites, prints the screen, writes out/app.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void start() throws Exception {
		stubs.SiteServer.start();
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = act.getWindow().getDecorView();
		// Up to 100 rounds of 100 ms, about 10 s, for at least two requests to reach SiteServer;
		// the test goes on either way.
		for (int i = 0; i < 100 && stubs.SiteServer.requests.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// One more real second and a final idle let work started by those requests finish before
		// printing.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("out").mkdirs();
		try (FileOutputStream out = new FileOutputStream("out/app.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote out/app.png");
	}

	static void print(View v) {
		// Hidden views and everything under them are left out.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Text goes through Html.fromHtml, so markup is dropped from the printout.
			System.out.println(Html.fromHtml(((TextView) v).getText().toString()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
