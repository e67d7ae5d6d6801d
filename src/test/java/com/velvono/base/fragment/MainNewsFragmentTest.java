/*
 * Drives MainActivity's news fragment under Robolectric against the local site server: it clicks
 * tab labels, waits for lists to fill, and checks what each list shows and what tapping or
 * long-pressing an entry does. setUp starts the server before building the activity, so the
 * activity's first requests already go through it. Every test then works on the shared act field.
 * The helpers find views by walking the decor view tree. waitFor alternates real sleeps with
 * main-looper idling, so work running off the test thread has time to finish and whatever it posts
 * to the looper gets run.
 */
package com.velvono.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.wallpapers.WebViewActivity;
import com.velvono.pvp.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainNewsFragmentTest {
	MainActivity act;
	/**
	 * Only heroAndSearchTitles uses this; it calls the fragment's managers directly instead of
	 * going through views.
	 */
	MainNewsFragment main;

	@Before
	public void setUp() throws Exception {
		// Must come before buildActivity, since start() sets the proxy properties that route the
		// activity's HTTP requests to the local server.
		SiteServer.start();
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Looks up the fragment under id 1 and casts it; a missing fragment leaves main null and
		// fails only in heroAndSearchTitles.
		main = (MainNewsFragment) act.getSupportFragmentManager().findFragmentById(1);
		idle();
	}

	static void idle() {
		// Robolectric's main looper is paused, so posted work runs only when the test idles it;
		// this runs everything due within the next 50 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is checked before each sleep, so one that already holds returns at once;
		// otherwise this polls up to 100 times at 100 ms (about 10 s real time) and then fails
		// through the final assertTrue.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(done.call());
	}

	static <T extends View> T find(View v, Class<T> type, String text) {
		// Pre-order depth-first search that returns the first match. A null text matches any view
		// of the type; a non-null text assumes type is TextView or a subclass, because the view is
		// cast to TextView.
		if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	View view(String text) {
		return find(act.getWindow().getDecorView(), TextView.class, text);
	}

	void click(String text) {
		// The label itself is the failure message, so a missing tab or button names itself.
		assertNotNull(text, view(text));
		view(text).performClick();
		idle();
	}

	ListView list() {
		return find(act.getWindow().getDecorView(), ListView.class, null);
	}

	List<String> shown() {
		List<String> names = new ArrayList<String>();
		// The adapter's last item is never counted, so shown().size() == 2 needs getCount() == 3;
		// list() walks the view tree again on every pass.
		for (int i = 0; i < list().getAdapter().getCount() - 1; i++) {
			names.add(((NewsInfo) list().getAdapter().getItem(i)).mName);
		}
		return names;
	}

	static List<String> names(List<NewsInfo> items) {
		List<String> names = new ArrayList<String>();
		for (NewsInfo info : items) {
			names.add(info.mName);
		}
		return names;
	}

	String clip() {
		// Throws if nothing has been copied yet, so call it only after an action that copies.
		return ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void tabsListFiltersPageByPageAndOpenDetail() throws Exception {
		// Splitting on ";" gives the ten tab and sub-tab labels that must all be on screen right
		// after setUp.
		for (String title : "攻略;新闻;体验服专区;王者学院;热门攻略;冒险攻略;英雄攻略;新手攻略;符文;解题".split(";")) {
			assertNotNull(title, view(title));
		}
		waitFor(() -> shown().size() == 2);
		assertEquals("王者学院第一课: 补刀与经济", shown().get(0));
		// Holds until the first entry's picture has actually been requested from the server, not
		// just listed.
		waitFor(() -> SiteServer.requests.contains("GET http://wx.gao7.com/i/1.png"));
		click("更多");
		waitFor(() -> shown().size() == 3);
		assertEquals("王者学院第三课: 团战站位", shown().get(2));
		// A second "更多" reaches the end: the "没有更多了" label appears and the count stays at 3.
		click("更多");
		waitFor(() -> view("没有更多了") != null);
		assertEquals(3, shown().size());

		// Position 0 with a null view is enough for the item-click listener to start
		// WebViewActivity. The intent it recorded is then used to build that activity, which
		// checks which URL its WebView loads.
		list().performItemClick(null, 0, 0);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView webView = find(web.getWindow().getDecorView(), WebView.class, null);
		assertEquals("http://wx.gao7.com/a/11.htm", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void weixinGiftsListDefaultsAndCopyOnTap() throws Exception {
		click("新闻");
		click("微信礼包");
		waitFor(() -> shown().size() == 3);
		assertEquals("礼包兑换地址", shown().get(2));
		// Tapping a gift entry copies its text to the clipboard and shows a toast naming it,
		// instead of opening a page.
		list().performItemClick(null, 0, 0);
		assertEquals("王者荣耀", clip());
		assertEquals("王者荣耀 已经复制到剪贴板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dailyQuestionsShowAnswers() throws Exception {
		click("解题");
		waitFor(() -> shown().size() == 2);
		assertEquals("哪位英雄的被动可以回复生命?<br>答案:程咬金", shown().get(0));
		// mTime carries the question's date line, while mName holds the question with its answer
		// joined by "<br>".
		assertEquals("微信[每日一题]日期:3月1日", ((NewsInfo) list().getAdapter().getItem(0)).mTime);
		click("更多");
		waitFor(() -> view("没有更多了") != null);
		assertEquals(2, shown().size());
	}

	@Test
	public void experienceServerTabFiltersQuickLinksAndFavourites() throws Exception {
		click("体验服专区");
		waitFor(() -> shown().equals(Arrays.asList("体验服3月1日更新公告", "体验服资格第五批发放")));
		click("体验资讯");
		waitFor(() -> shown().equals(Arrays.asList("体验服新英雄抢先看", "体验服装备改动汇总")));

		ListView list = list();
		// Position 1 is long-pressed twice. The first press adds the entry to favourites; the
		// second sees it already there, so "我的收藏" later lists it once.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals("已加入我的收藏", ShadowToast.getTextOfLatestToast());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals("已经在我的收藏里了", ShadowToast.getTextOfLatestToast());
		click("我的收藏");
		waitFor(() -> shown().equals(Arrays.asList("体验服装备改动汇总")));

		click("微信报名攻略");
		// The community stub shows the requested feed or topic as a toast, so the toast text
		// proves which id was opened.
		assertEquals("社区动态: 56cc1be27019c952a875fab2", ShadowToast.getTextOfLatestToast());
		click("体验服交流区");
		assertEquals("社区话题: 体验服交流区 (56cbad4cee785049e0d6ef13)", ShadowToast.getTextOfLatestToast());
		click("手Q报名地址");
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://pvp.qq.com/cp/a20151013exp/index.htm", intent.getDataString());

		click("客户端下载");
		assertTrue(ShadowToast.showedToast("温馨提醒:\n若无体验服资格\n下载客户端也无法登录\n请先查看报名攻略"));
		// The warning toast comes first and the download activity only starts later, so the test
		// polls with peek before taking the intent.
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals("http://dlied1.qq.com/pvp/exp/pvp_exp_1.apk", shadowOf(act).getNextStartedActivity().getDataString());
		assertEquals("http://dlied1.qq.com/pvp/exp/pvp_exp_1.apk", clip());
	}

	@Test
	public void heroAndSearchTitles() {
		// load(1) is called on the test thread and its list is checked directly. The key string
		// ("@李白@", "搜索:李白", "符文", "攻略") selects which manager is returned.
		assertEquals(Arrays.asList("李白连招与出装"), names(main.getAllNewsMgr("@李白@").load(1)));
		// the other game's result is left out
		assertEquals(Arrays.asList("李白: 青莲剑仙攻略"), names(main.getAllNewsMgr("搜索:李白").load(1)));
		assertEquals(Arrays.asList("符文系统详解", "新手符文搭配"), names(main.getAllNewsMgr("符文").load(1)));
		main.getAllNewsMgr("攻略").load(1);
		// Page 1 of the guide list maps to list-1 on the site, as recorded by the server.
		assertTrue(SiteServer.requests.contains("GET http://www.gao7.com/wzlm/gl/list-1.shtm"));
	}
}
