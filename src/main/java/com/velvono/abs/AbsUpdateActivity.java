/*
 * Base screen for refreshing data from a server. Subclasses prepare in doPrepare, call
 * initUpdateMgr and showActionBtn, and implement doUpdate, which a button press runs on a new
 * thread. UpdateMgr compares the server's data version, read from an online configuration value,
 * with the last version saved after a successful update, or with the client version when nothing
 * is saved. Log lines from any thread are posted to the main thread and appended to a scrolling
 * text view. Protected helpers fetch HTML and build JSON arrays on a hero object from parallel
 * arrays.
 */
package com.velvono.abs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvono.common.ui.NewsParser;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The data update screen: an action button that runs doUpdate off the UI thread, and a log of its
 * steps. The server's data version is "version" in the online parameter update_list_info.
 */
public abstract class AbsUpdateActivity extends Activity {

	/**
	 * Set in onCreate so subclasses and inner classes can refer to the activity.
	 */
	protected Activity mThis;
	protected UpdateMgr mUpdateMgr;
	/**
	 * Bound to the main looper so worker threads can post log lines and button updates.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Button mActionBtn;
	private TextView mLogView;
	private ScrollView mScroll;

	public static class UpdateMgr {

		private Context mContext;
		/**
		 * Stands in for both the server and the saved version when either is missing, which makes
		 * hasNewVersion false.
		 */
		private int mClientVersion;

		public UpdateMgr(Context ctx, int clientVersion) {
			mContext = ctx;
			mClientVersion = clientVersion;
		}

		public int getServerVersion() {
			// A missing configuration object or version key falls back to the client version,
			// which never counts as newer.
			JSONObject info = JsonUtils.obj(UMengUtil.loadUmConfigure(mContext, "update_list_info"));
			return info == null ? mClientVersion : info.optInt("version", mClientVersion);
		}

		public boolean hasNewVersion() {
			String local = ConfigHelper.GetInstance(mContext).loadKey("data_version");
			// The saved version is used when present, otherwise the client version. For example,
			// saved "3" with server 4 is newer, while saved "4" with server 4 is not. A saved
			// value that is not an integer makes parseInt throw.
			return getServerVersion() > (Utils.exist(local) ? Integer.parseInt(local) : mClientVersion);
		}

		public void saveVersion(int version) {
			// Stored as a string and committed at once, so the next hasNewVersion sees it.
			ConfigHelper.GetInstance(mContext).saveKey("data_version", "" + version);
			ConfigHelper.GetInstance(mContext).commit();
		}
	}

	protected abstract void doPrepare();

	protected abstract boolean doUpdate(String remoteVersion);

	public static void viewActivity(Activity act, Class<?> cls) {
		act.startActivity(new Intent(act, cls));
	}

	/** Shows view as the way into the update screen when the server has newer data. */
	public static void showUpdateButton(final Activity act, final View view, final Handler handler,
			final Class<?> cls, final int clientVersion) {
		// The click listener is set immediately, but visibility is decided after a version check
		// on a new thread. The result is posted through handler, which must belong to the thread
		// that owns view.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewActivity(act, cls);
			}
		});
		new Thread() {
			public void run() {
				final boolean newer = new UpdateMgr(act, clientVersion).hasNewVersion();
				handler.post(new Runnable() {
					@Override
					public void run() {
						view.setVisibility(newer ? View.VISIBLE : View.GONE);
					}
				});
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mThis = this;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mActionBtn = new Button(this);
		// Hidden until a subclass calls showActionBtn.
		mActionBtn.setText("更新数据");
		mActionBtn.setVisibility(View.GONE);
		mActionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUpdate();
			}
		});
		layout.addView(mActionBtn);
		mScroll = new ScrollView(this);
		mLogView = new TextView(this);
		mScroll.addView(mLogView);
		layout.addView(mScroll);
		setContentView(layout);
		// Called last, after the button, log view and scroll view exist, so doPrepare may show the
		// button or write to the log.
		doPrepare();
	}

	protected void initUpdateMgr(int clientVersion) {
		mUpdateMgr = new UpdateMgr(this, clientVersion);
	}

	protected void showActionBtn() {
		mActionBtn.setVisibility(View.VISIBLE);
	}

	private void startUpdate() {
		// Disabled while an update runs so a second press cannot start another thread. It is
		// re-enabled on the main thread afterwards, whatever the result.
		mActionBtn.setEnabled(false);
		new Thread() {
			public void run() {
				// Read once, so the number passed to doUpdate is the same one saved on success.
				int version = mUpdateMgr.getServerVersion();
				showLog("开始更新数据 version " + version);
				boolean result = false;
				try {
					result = doUpdate("" + version);
				} catch (Exception e) {
					// An exception is logged with its text. Since result stays false, the general
					// failure line follows it.
					showFail(e.toString());
				}
				if (result) {
					// The version is saved only on success, so after a failure hasNewVersion still
					// reports an update.
					mUpdateMgr.saveVersion(version);
					showLog("更新数据完成");
				} else {
					showFail("更新数据失败");
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mActionBtn.setEnabled(true);
					}
				});
			}
		}.start();
	}

	protected void showLog(final String log) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLogView.append(log + "\n");
				// Scrolling is posted rather than done at once, so it runs after the appended line
				// has taken effect.
				mScroll.post(new Runnable() {
					@Override
					public void run() {
						mScroll.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		});
	}

	protected void showFail(String log) {
		showLog("[失败] " + log);
	}

	/** null when the page can't be had. */
	protected String getHtml(String url, String charset) {
		// Turns a result that Utils.exist rejects into null.
		String html = httpGetHtml(url, charset);
		return Utils.exist(html) ? html : null;
	}

	protected String getHtmlUTF8(String url) {
		return getHtml(url, "utf-8");
	}

	/** "" when the page can't be had. */
	protected String httpGetHtml(String url, String charset) {
		return NewsParser.downloadHtml(url, false, charset);
	}

	// one object a position in the hero's array named array; columns pair up with fields
	private static void make(JSONObject hero, String array, String[] fields, Object[]... columns) {
		// size is the length of the shortest non-null column, so extra entries in longer columns
		// are dropped. For example, 3 names and 2 values give 2 objects. A null column adds no
		// field, and columns pair with fields by position.
		int size = Integer.MAX_VALUE;
		for (Object[] column : columns) {
			size = column == null ? size : Math.min(size, column.length);
		}
		JSONArray result = new JSONArray();
		for (int i = 0; i < size; i++) {
			JSONObject jobj = new JSONObject();
			for (int j = 0; j < fields.length; j++) {
				if (columns[j] != null) {
					JsonUtils.replace(jobj, fields[j], columns[j][i]);
				}
			}
			result.put(jobj);
		}
		// Replaces whatever hero held under that key with the new array.
		JsonUtils.replace(hero, array, result);
	}

	protected void tipMake(JSONObject hero, String[] names, String[] values) {
		make(hero, "tip", new String[] { "name", "des" }, names, values);
	}

	protected void groupMake(JSONObject hero, String name, String[] names, String[] orders) {
		groupMake(hero, name, names, orders, null);
	}

	/** orders are comma separated keys. */
	protected void groupMake(JSONObject hero, String name, String[] names, String[] orders, String[] des) {
		// Each order string is split on commas into a JSON array. When des is null the objects
		// carry only name and order.
		JSONArray[] order = new JSONArray[orders.length];
		for (int i = 0; i < orders.length; i++) {
			order[i] = JsonUtils.StringToJSONArray(orders[i], ",");
		}
		make(hero, name, new String[] { "name", "order", "des" }, names, order, des);
	}

	protected void growMake(JSONObject hero, String[] names, String[] values) {
		make(hero, "grow", new String[] { "name", "value" }, names, values);
	}

	protected void skinMake(JSONObject hero, String[] names, String[] keys, String[] icons, String[] portraits) {
		make(hero, "skin", new String[] { "name", "key", "icon", "portrait" }, names, keys, icons, portraits);
	}

	/** props: objects with name and base; add keeps the attributes the hero has. */
	protected void attributeMake(JSONObject hero, JSONArray props, boolean add) {
		// With add set, entries are appended to the hero's existing attribute array when there is
		// one. Otherwise a new array replaces it.
		JSONArray result = add ? hero.optJSONArray("attribute") : null;
		result = result == null ? new JSONArray() : result;
		for (int i = 0; i < props.length(); i++) {
			// Each entry is put as it is, without checking that it has name and base.
			result.put(props.opt(i));
		}
		JsonUtils.replace(hero, "attribute", result);
	}

	protected void exifMake(JSONObject hero, String[] names, String[] values) {
		make(hero, "exif", new String[] { "name", "des" }, names, values);
	}
}
