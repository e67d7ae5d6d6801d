/*
 * Exercises UpdateActivity against the local site server and online parameters, then reads back
 * the JSON files it writes under the Person data directory. Each test sets its parameters before
 * building the activity, and tearDown clears them so they can't carry over. The full update is
 * started either by clicking the on-screen button and polling the log text, or by calling doUpdate
 * directly. The other tests call the class's public and static steps one at a time: cache
 * deletion, pinyin keys, runes, item detail, in-game detail and play items.
 */
package com.velvono.pvp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.stub.OnlineParams;
import com.velvono.abs.DataParseUtil;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.pvp.data.Person;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	/**
	 * Directory where UpdateActivity's output files are read by load() and written by the tests'
	 * own saveData calls.
	 */
	String dir = new Person().dirSDCardJson();

	@Before
	public void setUp() throws Exception {
		stubs.SiteServer.start();
	}

	@After
	public void tearDown() {
		OnlineParams.clear();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls up to 200 times at 50 ms (about 10 s). The extra idle after the loop runs anything
		// posted just as the condition turned true, before the last check.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	String load(String name) {
		// The context argument is null here; only the directory and file name are used by these
		// reads.
		return DataParseUtil.loadData(null, dir, name);
	}

	/**
	 * Linear search on the "key" field; returns null when absent, so a missing hero shows up as a
	 * NullPointerException in the asserts.
	 */
	JSONObject hero(JSONArray heroes, String key) {
		for (int i = 0; i < heroes.length(); i++) {
			if (heroes.optJSONObject(i).optString("key").equals(key)) {
				return heroes.optJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void updateFromScreenWritesHeroData() throws Exception {
		// hero_keys names a key with no matching data, which the log must later report as "[失败]
		// UMnokey不存在".
		OnlineParams.set("update_list_info", "{\"version\":12,\"hero_keys\":\"nokey\"}");
		// detail_<key> parameters add or override hero fields. Here bashenyan gets its name, and
		// libai gets gold "1" plus a play list.
		OnlineParams.set("detail_bashenyan", "{\"name\":\"八神\",\"skill\":[{\"name\":\"x\"}]}");
		OnlineParams.set("detail_libai", "{\"gold\":\"1\",\"play\":[{\"title\":\"出装\",\"items\":\"poj,wus\"}]}");
		UpdateActivity act = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		View button = layout.getChildAt(0);
		// Assumes child 0 of the layout is the update button and child 1 is a group whose first
		// child is the log TextView.
		TextView log = (TextView) ((ViewGroup) layout.getChildAt(1)).getChildAt(0);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		waitFor(() -> log.getText().toString().contains("更新数据完成"));

		JSONArray sort = new JSONArray(load("sort.json"));
		assertEquals(12, sort.length());
		assertEquals("王者", sort.getJSONObject(0).getString("rank"));
		assertFalse(sort.getJSONObject(0).has("heroid"));

		JSONArray heroes = new JSONArray(load("heroes.json"));
		assertEquals(3, heroes.length()); // 貂蝉, whose 4399 page is missing, is dropped
		JSONObject libai = hero(heroes, "libai");
		assertEquals("青莲剑仙", libai.getString("title"));
		assertEquals("131", libai.getString("id"));
		assertEquals("8", libai.getJSONArray("grow").getJSONObject(1).getString("value"));
		JSONObject skill = libai.getJSONArray("ability").getJSONObject(1);
		assertEquals("将进酒", skill.getString("name"));
		assertEquals("10", skill.getString("cooldown"));
		assertEquals("[\"1501\",\"2502\",\"3503\"]", libai.getJSONArray("rune").getJSONObject(1).getString("order"));
		assertEquals("千年之狐", libai.getJSONArray("skin").getJSONObject(1).getString("name"));
		assertEquals("3000", libai.getJSONArray("attribute").getJSONObject(0).getString("base"));
		// Comes from the detail_libai parameter above, while lvbu keeps the value read from the
		// site ("13888").
		assertEquals("1", libai.getString("gold"));
		assertEquals("788", libai.getString("diamond"));
		// The comma-separated items string "poj,wus" from the parameter is stored as a JSON array
		// string.
		assertEquals("[\"poj\",\"wus\"]", libai.getJSONArray("recommend_items").getJSONObject(0).getString("order"));
		assertEquals("13888", hero(heroes, "lvbu").getString("gold"));
		assertEquals("八神", hero(heroes, "bashenyan").getString("name"));
		assertEquals("{}", load("skin_name.json"));

		assertEquals(7, new File(Environment.getExternalStorageDirectory(), "velvono/pvp/image").list().length);
		String text = log.getText().toString();
		assertTrue(text.contains("更新英雄ingame成功libai"));
		assertTrue(text.contains("[失败] 更新皮肤图标失败lvbu1"));
		assertTrue(text.contains("[失败] UMnokey不存在"));
		// After a successful run, the version from update_list_info is saved as data_version.
		assertEquals("12", ConfigHelper.GetInstance(act).loadKey("data_version"));
	}

	@Test
	public void badRankPageAndMissingInGameAnswerKeepTheUpdateGoing() throws Exception {
		// A file named "<path>?<query>" makes the site server answer that exact query from it.
		// Writing it replaces the rank answer for this request with a JSONP body that doesn't
		// parse as JSON.
		File page = new File("stubs/sites/apps.game.qq.com/yxzj/idata_more/app_from_helper/Hero.php?mode=HeroRank&userId=USER_ID&token=TOKEN&openid=OPEN_ID&uin=UIN&serverId=1160&uniqueRoleId=UNIQUE_ROLE_ID&unAuth=true&HeroType=0&GradeOfRank=-6&retInfo=jQuery172009839578707103458_1464330368033&_=1464330378351");
		File inGame = new File("stubs/sites/ac.ingame.qq.com/php/ingame/wzry/wzryinterface.php?callback=&interfaceType=6505&heroid=131");
		// Renaming the in-game answer for hero 131 means the server no longer serves that exact
		// query from this file.
		File moved = new File(inGame.getPath() + ".off");
		Files.write(page.toPath(), "jQuery172({\"data\":[{\"heroid\":\"131\"],\"recordsTotal\":52})".getBytes("UTF-8"));
		assertTrue(inGame.renameTo(moved));
		try {
			UpdateActivity act = Robolectric.buildActivity(UpdateActivity.class).setup().get();
			// With both answers unusable, doUpdate must still return true: no sort.json is
			// written, but heroes.json is, with the site values for libai and lvbu.
			assertTrue(act.doUpdate("12"));
			assertFalse(new File(dir, "sort.json").exists());
			JSONArray heroes = new JSONArray(load("heroes.json"));
			assertEquals("青莲剑仙", hero(heroes, "libai").getString("title"));
			assertEquals("13888", hero(heroes, "lvbu").getString("gold"));
		} finally {
			page.delete();
			moved.renameTo(inGame);
		}
	}

	@Test
	public void deleteCacheOncePerVersion() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		File heroes = new File(dir, "heroes.json");
		DataParseUtil.saveData("[]", dir, "heroes.json");
		// The first call for this version deletes heroes.json; the second, after the file is
		// recreated, leaves it, so deletion happens once per version.
		UpdateActivity.deleteCache(act);
		assertFalse(heroes.exists());
		DataParseUtil.saveData("[]", dir, "heroes.json");
		UpdateActivity.deleteCache(act);
		assertTrue(heroes.exists());
	}

	@Test
	public void pinYinKeys() {
		// With true, the first character is spelled in full and later ones by their initials, e.g.
		// 诸葛亮 gives zhu+g+l = "zhugl". 鲁班七号 gives only "lub". With false, every syllable is
		// spelled out, as in "lvbu".
		assertEquals("lius", UpdateActivity.getPinYin("刘禅", true));
		assertEquals("lvbu", UpdateActivity.getPinYin("吕布", false));
		assertEquals("libai", UpdateActivity.getPinYin("李白", false));
		assertEquals("zhugl", UpdateActivity.getPinYin("诸葛亮", true));
		assertEquals("lub", UpdateActivity.getPinYin("鲁班七号", true));
	}

	@Test
	public void otherPublicCalls() throws Exception {
		UpdateActivity act = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		// Writes runes.json and downloads the rune pictures, three files in the image directory.
		act.updateRunes();
		JSONArray runes = new JSONArray(load("runes.json"));
		assertEquals(3, runes.length());
		JSONObject rune = runes.getJSONObject(0);
		assertEquals("五级;红色;攻击速度;暴击率", rune.getString("filter"));
		assertTrue(rune.getJSONArray("common").getJSONObject(0).getBoolean("percent"));
		assertEquals("生命回复5秒", runes.getJSONObject(2).getJSONArray("common").getJSONObject(1).getString("key"));
		assertEquals(0, runes.getJSONObject(2).getJSONArray("adven").length()); // its empty entry is left out
		assertEquals(3, new File(Environment.getExternalStorageDirectory(), "velvono/pvp/image").list().length);

		// Reads the item's page from the given href and returns price, type, prop and a pinyin key
		// built from the name ("poj" for 破·军).
		JSONObject item = act.updateItemDetail(new JSONObject("{\"name\":\"破·军\",\"href\":\"http://news.4399.com/gonglue/wzlm/daoju/pojun.html\"}"));
		assertEquals("2950 攻击 物理攻击+180 poj", item.getString("price") + " " + item.getString("type") + " " + item.getString("prop") + " " + item.getString("key"));
		assertTrue(UpdateActivity.getInGameDetailJson("131").contains("侠客行"));

		DataParseUtil.saveData("[{\"key\":\"libai\",\"name\":\"李白\"}]", dir, "heroes.json");
		// Reads heroes.json and writes heroes.json.exif, where each hero gets its play entries and
		// a detail_<key> field.
		act.generatePlayItems();
		JSONObject exif = new JSONArray(load("heroes.json.exif")).getJSONObject(0);
		assertEquals(2, exif.getJSONArray("play").length());
		assertTrue(exif.has("detail_libai"));
	}

	@Test
	public void updateButtonHiddenWithoutNewerServerData() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		View view = new View(act);
		// No update_list_info is set, so the parameter reads as empty and the view must end up
		// GONE.
		UpdateActivity.showUpdateButton(act, view, new Handler(Looper.getMainLooper()));
		waitFor(() -> view.getVisibility() == View.GONE);
	}
}
