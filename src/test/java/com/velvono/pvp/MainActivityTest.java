/*
 * Starts MainActivity with the site server running and an online parameter announcing data version
 * 12, then waits for the update button to become visible, checks that the tabs are on screen, and
 * clicks the button, which must start UpdateActivity.
 */
package com.velvono.pvp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.stub.OnlineParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() {
		// OnlineParams keeps values in a static map, so without clearing, the version set here
		// would leak into later tests.
		OnlineParams.clear();
	}

	@Test
	public void startShowsTabsAndTheUpdateButtonWhenDataIsDue() throws Exception {
		stubs.SiteServer.start();
		OnlineParams.set("update_list_info", "{\"version\":12}");
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		// Assumes the update button is the first child of the content root.
		View update = root.getChildAt(0);
		// Visibility changes only after work posted to the main looper, so this idles and sleeps
		// up to 100 times at 50 ms before asserting.
		for (int i = 0; i < 100 && update.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(View.VISIBLE, update.getVisibility());
		assertTrue(text(root).contains("体验服专区"));
		update.performClick();
		assertEquals(UpdateActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	static String text(View v) {
		// Each TextView contributes its text plus ";", in tree order, so contains("体验服专区") checks
		// that a tab with that label exists.
		String s = v instanceof TextView ? ((TextView) v).getText() + ";" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += text(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}
}
