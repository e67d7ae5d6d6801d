/*
 * A process-wide holder for the Activity that Community's topic and feed screens are shown from.
 * init replaces the instance on every call, and instance() returns null until init has been
 * called.
 */
package com.velvono.common.umeng;

import android.app.Activity;

import com.umeng.stub.Community;

public class UMengSnsUtil {
	private static UMengSnsUtil sInstance;
	private final Activity mAct;

	private UMengSnsUtil(Activity act) {
		mAct = act;
	}

	public static UMengSnsUtil init(Activity act) {
		sInstance = new UMengSnsUtil(act);
		return sInstance;
	}

	public static UMengSnsUtil instance() {
		return sInstance;
	}

	public void viewTopicDetailActivity(String id, String title) {
		Community.showTopic(mAct, id, title);
	}

	public void viewFeedDetail(String id) {
		Community.showFeed(mAct, id);
	}
}
