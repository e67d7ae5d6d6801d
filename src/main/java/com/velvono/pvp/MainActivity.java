/*
 * Builds the start screen in code: a vertical layout with a hidden update button on top and a
 * frame below that takes the rest of the height. On first creation the news fragment goes into the
 * frame. Then cached update data is deleted, and UpdateActivity is given the button to decide on.
 */
package com.velvono.pvp;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velvono.base.fragment.MainNewsFragment;
import com.velvono.common.umeng.UMengSnsUtil;

/** The app's start: the main news screen, with the way into the data update when one is due. */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SNS helper is set up first, with this activity, before any view exists.
		UMengSnsUtil.init(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button update = new Button(this);
		update.setText("更新数据");
		// Starts hidden; showUpdateButton receives the button and a Handler bound to the main
		// thread.
		update.setVisibility(View.GONE);
		root.addView(update);
		FrameLayout content = new FrameLayout(this);
		// The fragment transaction below finds the frame by this id, so the two values must stay
		// equal.
		content.setId(1);
		// A height of 0 with weight 1 makes the frame take all the height the button leaves.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// After recreation the fragment manager restores the fragment itself, and adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(1, new MainNewsFragment()).commit();
		}
		UpdateActivity.deleteCache(this);
		UpdateActivity.showUpdateButton(this, update, new Handler());
	}
}
