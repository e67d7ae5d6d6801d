/*
 * Rebuilds the app's local data files for heroes, skins, prices, runes, items and hero rankings.
 * It downloads several web pages and JSON feeds, scrapes them with regular expressions and
 * substring cuts, and saves the merged JSON under the Person, Item and Rune data directories.
 * doUpdate drives a hero update: updateRank saves sort.json, then updateAllHero calls
 * updateHeroList. updateHeroList merges two hero lists, enriches each hero through detail sources
 * in a fixed order, overlays values from UMengUtil remote configuration and writes heroes.json and
 * skin_name.json. Several downloaded pages are cached in instance fields on first use, and most
 * steps catch their own exceptions and report through showLog or showFail.
 */
package com.velvono.pvp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsUpdateActivity;
import com.velvono.abs.DataParseUtil;
import com.velvono.abs.data.AbilityInfo;
import com.velvono.abs.data.SkinInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.HanziToPinyin;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.Item;
import com.velvono.pvp.data.Person;
import com.velvono.pvp.data.Rune;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugs into AbsUpdateActivity through doPrepare and doUpdate; the static helpers view,
 * deleteCache, showUpdateButton and getPinYin work without an instance.
 */
public class UpdateActivity extends AbsUpdateActivity {

	/**
	 * DataParse instance whose rune manager resolves rune names in getRuneid and whose person and
	 * item lists are cleared around each rebuild.
	 */
	private DataParse mDataParse;
	String[] mDetailSkinUrls;
	/**
	 * Hero index page of the wiki source, downloaded once by getPVPJoyHtml and reused for every
	 * hero looked up by this instance.
	 */
	private String mPvpJoyHtml;
	/**
	 * Every official skin record keyed by its szHeroTitle; built on the first
	 * updateSkinInfoByHelper call and reused for later heroes.
	 */
	HashMap<String, JSONObject> mSkinMap;

	/**
	 * Semicolon-terminated list of distinct locate labels built by addLocate; being static, it
	 * keeps growing across instances in one process.
	 */
	private static String mLocate = "";
	/**
	 * Mapped skin names that matched no hero in updateSkinDetail, each stored with an empty value
	 * and written to skin_name.json by updateHeroList.
	 */
	private JSONObject mSkinNames = new JSONObject();
	/**
	 * Translates a skin title scraped from a skin page into a text holding the skin name and hero
	 * names; updateSkinDetail accepts a skin only when this text contains the hero's name or
	 * title.
	 */
	private HashMap<String, String> mSkinNameMap = new HashMap<String, String>();

	public UpdateActivity() {
		// 页面上找到的皮肤名 -> 皮肤名 + 英雄名
		mSkinNameMap.put("纯白花嫁", "纯白花嫁 小乔周瑜");
		mSkinNameMap.put("圣诞老人（老夫子）", "圣诞老人 老夫子");
		mSkinNameMap.put("超时空战士狄仁杰", "超时空战士 狄仁杰");
		mSkinNameMap.put("天鹅之梦", "天鹅之梦 小乔");
		mSkinNameMap.put("露娜", "圣诞狂欢&圣诞恋歌 吕布和貂蝉");
		mSkinNameMap.put("天魔缭乱", "天魔缭乱 吕布");
		mSkinNameMap.put("鬼武者", "鬼武者 宫本武藏");
		mSkinNameMap.put("紫霞仙子（露娜）", "紫霞仙子 露娜");
		mSkinNameMap.put("化身博士", "化身博士 扁鹊");
		mSkinNameMap.put("地狱火孙悟空", "地狱火 孙悟空");
		mSkinNameMap.put("海洋之心武则天", "海洋之心 武则天");
		mSkinNameMap.put("千年之狐", "千年之狐 李白");
		// mParse is declared without an initializer, so every decodeData call depends on this
		// assignment.
		mParse = new RegexParser();
	}

	/**
	 * Posts viewActivity to the UI thread, so callers on a worker thread can open this screen.
	 */
	public static void view(final Activity act) {
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				viewActivity(act, UpdateActivity.class);
			}
		});
	}
	
	/**
	 * Runs its cleanup at most once per CLIENT_DEFAULT_VERSION: the first call stores a flag under
	 * a key such as version11 and deletes the saved heroes.json. Any exception is swallowed.
	 */
	public static void deleteCache(Context ctx) {
		try {
			String key = "version" + CLIENT_DEFAULT_VERSION;
			String version = ConfigHelper.GetInstance(ctx).loadKey(key);
			// The flag is committed before the delete, so a delete that fails is not tried again
			// on later calls.
			if (!Utils.exist(version)) {
				ConfigHelper.GetInstance(ctx).saveKey(key, "exist");
				ConfigHelper.GetInstance(ctx).commit();

				// 删除这个旧的数据
				Person person = new Person();
				DataParseUtil.deleteData(person.dirSDCardJson(), "heroes.json");
			}
		} catch (Exception e) {

		}

	}
	
	/**
	 * Delegates to the base class with this activity class and CLIENT_DEFAULT_VERSION.
	 */
	public static void showUpdateButton(final Activity act, View view,
			final Handler handler) {
		showUpdateButton(act, view, handler, UpdateActivity.class, 
				CLIENT_DEFAULT_VERSION);
		
	}

	/**
	 * This value names the cache flag in deleteCache and is also passed to the update manager and
	 * to showUpdateButton.
	 */
	private static final int CLIENT_DEFAULT_VERSION = 11;

	@Override
	protected void doPrepare() {

		// Must run before any update because parsePVPDetail later reads mUpdateMgr for the version
		// query it appends to each page request.
		initUpdateMgr(CLIENT_DEFAULT_VERSION);
		showActionBtn();
		mDataParse = DataParse.instance(mThis);

	}

	@Override
	protected boolean doUpdate(String remoteVersion) {
		mDataParse = DataParse.instance(mThis);
		
		// Rankings are fetched and saved first; updateRank returns nothing, so its outcome never
		// changes the result of doUpdate.
		updateRank();

		// False only when the merged hero list came back empty.
		boolean result = updateAllHero();
		
		// Clears the persons that updateAllHero loaded for its icon checks.
		mDataParse.clearPersons();
		
		return result;

	}

	/**
	 * Overlays per-hero remote configuration onto the scraped heroes in place. For each hero the
	 * entry named detail_ plus its key is read, and text of 5 characters or fewer counts as
	 * absent. The keys skill and play are renamed by plain text replacement to ability and
	 * recommend_items, so they line up with the scraped field names before copying.
	 */
	protected void updateAllByUM(Vector<JSONObject> parsedAll) {
		for (int i = 0; i < parsedAll.size(); i++) {
			JSONObject localItem = parsedAll.get(i);
			String json = UMengUtil.loadUmConfigure(mThis,
					"detail_" + localItem.optString("key"), "");
			if (json != null && json.length() > 5) {
				try {
					json = json.replace("\"skill\"", "\"ability\"").replace(
							"\"play\"", "\"recommend_items\"");
					JSONObject jobj = new JSONObject(json);

					// 解析英雄得play, items 里面的内容
					JSONArray items = jobj.optJSONArray("recommend_items");
					if (items != null) {
						for (int j = 0; j < items.length(); j++) {
							JSONObject item = items.optJSONObject(j);
							JSONArray itemOrder = JsonUtils
									.StringToJSONArray(item.optString("items"), ",");
							item.remove("items");
							item.put("order", itemOrder);
							item.put("name", item.optString("title"));
							item.remove("title");
						}

					}

					// Copies these fields and the two arrays below from the remote entry into the
					// hero, so remote values take the place of scraped ones.
					JsonUtils.replace(localItem, jobj, "points");
					JsonUtils.replace(localItem, jobj, "gold");
					JsonUtils.replace(localItem, jobj, "diamond");

					JsonUtils.replace(localItem, jobj, "title");
					JsonUtils.replace(localItem, jobj, "name");
					JsonUtils.replaceJsonArray(localItem, jobj,
							"recommend_items");
					JsonUtils.replaceJsonArray(localItem, jobj, "ability");
					// Merges the remote filter into the hero's semicolon list, then drops publish
					// from the hero.
					addFilter(localItem, jobj.optString("filter"));
					localItem.remove("publish");

				} catch (Exception e) {
					// A bad entry is reported and skipped; the remaining heroes are still
					// processed.
					showFail("updateAllByUM +" + e.toString());
				}

			}
		}
	}

	/**
	 * Appends heroes that exist only in remote configuration. The semicolon list hero_keys in
	 * update_list_info names them, and bashenyan is added whenever the list does not already
	 * contain that text. A key already present in parsedAll is logged and skipped. New heroes are
	 * collected first and appended after the loop, so an exception anywhere adds none of them.
	 */
	protected void addNewHeroes(Vector<JSONObject> parsedAll) {
		Vector<JSONObject> needAdd = new Vector<JSONObject>();

		try {
			String json = UMengUtil.loadUmConfigure(mThis, "update_list_info");
			if (Utils.exist(json)) {
				String heroKeys = new JSONObject(json).optString("hero_keys");
				if (!heroKeys.contains("bashenyan")) {
					heroKeys = heroKeys + ";" + "bashenyan";
				}
				String[] personKeysNeedUpdate = heroKeys.split(";");
				for (String str : personKeysNeedUpdate) {
					JSONObject umHero = JsonUtils.obj(UMengUtil
							.loadUmConfigure(mThis, "detail_" + str).replace(
									"\"skill\"", "\"ability\""));
					if (umHero == null) {
						showFail("UM" + str + "不存在");
						continue;
					}
					// The configuration key becomes the hero key, and the remote build list is
					// removed here; updateAllByUM reads it again later and stores it in reshaped
					// form.
					JsonUtils.replace(umHero, "key", str);
					umHero.remove("recommend_items");

					// 检查不存在 才增加
					boolean isExist = false;
					for (int i = 0; i < parsedAll.size(); i++) {
						if (parsedAll.get(i).optString("key").equals(str)) {
							isExist = true;
							break;
						}
					}

					if (isExist) {
						showLog("不添加UM新英雄" + str);
					} else {
						needAdd.add(umHero);
						showLog("添加UM新英雄" + str);
					}

				}
				// 增加新英雄
				parsedAll.addAll(needAdd);
			}
		} catch (Exception e) {

		}
	}

	// return is success
	private boolean updateAllItem() {
		// Downloads and saves items.json through updateItems, then reads the filtered items and
		// checks each icon with existAvatar. Failures are reported without stopping, and the
		// result is false only when the downloaded list is empty.
		boolean result = true;
		showLog("更新物品列表");
		JSONArray jarray = updateItems();

		if (jarray != null && jarray.length() != 0) {
			mDataParse.clearItems();
			final Vector<AbsPerson> items = mDataParse.getItemsFiltered();

			for (AbsPerson item : items) {

				if (!item.existAvatar(mThis)) {
					showFail("更新物品图片失败" + item.mName + item.mIcon);
				}
			}

		} else {
			result = false;
		}

		return result;
	}

	private void generalItems() {
		
	}
	
	// return is success
	private boolean updateAllHero() {
		// Rebuilds heroes.json through updateHeroList, then checks every hero's avatar, each
		// ability icon and each skin icon. Failures are only reported, and the result is false
		// only when the merged list is empty.
		boolean result = true;
		showLog("更新英雄列表");
		JSONArray jarray = updateHeroList();

		if (jarray != null && jarray.length() != 0) {
			mDataParse.clearPersons();
			final Vector<Person> persons = new Vector<Person>();

			if (jarray != null && jarray.length() > 0) {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jitem = jarray.optJSONObject(i);
					Person p = new Person(jitem);
					persons.add(p);
				}
			}

			// 更新头像
			for (Person p : persons) {

				showLog("更新英雄" + p.mName);

				// 更新头像
				if (!p.existAvatar(mThis)) {
					showFail("更新头像失败" + p.mName + p.mIcon);
				}

				// 更新所有技能的图标
				if (p.getAbilities()==null) {
					showFail("解析英雄详细失败" + p.mName);
					continue;
				} else {
					for (AbilityInfo ab : p.getAbilities()) {
						if (!ab.existAvatar(mThis)) {
							showFail("更新技能图标失败" + ab.mName + ab.mIcon);
						}
					}	
				}
				
				for (SkinInfo skin : p.getSkins()) {
					if (!skin.existAvatar(mThis)) {
						showFail("更新皮肤图标失败" + skin.mKey + skin.mIcon);
					}
				}

			}
		} else {
			result = false;

		}

		return result;
	}

	/**
	 * Probes in-game ids 100 to 299 one request at a time and logs the name and id for each answer
	 * whose detail carries a name.
	 */
	private void findHiddenHeroes() {
		for (int i = 100; i < 300; i++) {
			String name = Utils.getSubString(
					JsonUtils.obj(getInGameDetailJson("" + i))
							.optJSONObject("data").optString("detail"),
					"\"name\":\"", "\"", false);
			if (Utils.exist(name)) {
				showLog("find " + name + i);

			}
		}
	}

	/**
	 * Returns the raw in-game interface response for one hero id; updateByInGame builds the same
	 * request itself instead of calling this.
	 */
	public static String getInGameDetailJson(String id) {
		String url = "http://ac.ingame.qq.com/php/ingame/wzry/wzryinterface.php"
				+ "?callback=&interfaceType=6505&heroid=" + id;
		HttpToolkit http = new HttpToolkit(url);
		http.DoGet();
		String html = http.GetResponse();
		return html;
	}

	/**
	 * Regex extractor shared by every scraping method; assigned in the constructor.
	 */
	public RegexParser mParse;

	/**
	 * Adds wiki data when getPVPJoyHtml finds the hero's page: the title after the 称号 label, name
	 * and base attribute pairs matched on the page with all blanks removed, and three text blocks
	 * passed to exifMake with the labels empty, 小编 and 大神. A null page leaves the hero unchanged.
	 */
	private void updateByPVPJoy(JSONObject hero) {
		// 增加详细
		String heroHtml = getPVPJoyHtml(hero);
		if (heroHtml != null) {
			String title = Utils.getSubStringRemoveHtml(heroHtml, "称号:", "<",
					false);
			JsonUtils.replace(hero, "title", title);

			try {
				JSONArray props = mParse.decodeData(
						"<span>([^<]+)<i>([^<]+)<",
						RegexParser.removeAllBlank(heroHtml), new String[] {
								"name", "base" });

				attributeMake(hero, props, false);

				String[] values = {
						""
								+ Utils.getSubStringRemoveHtml(heroHtml,
										"英雄介绍：“", "”", false),
						"" + Utils.getSubStringRemoveHtml(heroHtml, "小编点评",
								"</em>", false),
						"" + Utils.getSubStringRemoveHtml(heroHtml, "高玩点评",
								"</em>", false) };
				String[] names = { "", "小编", "大神" };
				exifMake(hero, names, values);

			} catch (Exception e) {
				showLog(e.toString());
			}
		}
	}

	/**
	 * Delegates to updateSkinInfoByHelper, which replaces the hero's skin array.
	 */
	private void updateSkinList(JSONObject hero) throws Exception {
		updateSkinInfoByHelper(hero);
	}

	/**
	 * Keeps filter as a semicolon-joined list without repeats: existing A plus new B gives A;B,
	 * and adding A again changes nothing. The test is a substring check, so a value already
	 * contained in a longer tag also counts as present. An empty filter is ignored.
	 */
	private void addFilter(JSONObject source, String filter) {
		showLog("addFilter " + source.opt("name") + filter);
		if (Utils.exist(filter)) {
			try {
				String filterOld = source.optString("filter");
				if (!filterOld.contains(filter)) {
					if (Utils.exist(filterOld)) {
						source.remove("filter");
						source.put("filter", filterOld + ";" + filter);
					} else {
						source.remove("filter");
						source.put("filter", filter);
					}
				}

			} catch (Exception e) {

			}

		}

	}

	/**
	 * Adds one skin to the hero when the mapped name from mSkinNameMap contains the hero's name or
	 * title, with blanks removed. A page name that is not in the map is reported and skipped. A
	 * mapped name that belongs to another hero is recorded in mSkinNames, which is saved as
	 * skin_name.json.
	 */
	private void updateSkinDetail(JSONObject hero, String htmlDetail, String icon) throws Exception {
		String heroName = hero.optString("name");
		String heroTitle = hero.optString("title");
		// The page's hidden h1 holds the skin title that serves as the mSkinNameMap key.
		String skinNameFound = Utils.getSubString(htmlDetail,
				"<h1 class=\"hide\">", "<", false);
		
		String skinName = mSkinNameMap.get(skinNameFound);
		
		if (!Utils.exist(skinName)) {
			showFail("updateSkinDetial name not add to map : " + skinNameFound + icon);
		} else if (Utils.contain(skinName, StyleUtil.removeAllBlank(heroName))
				|| Utils.contain(skinName, StyleUtil.removeAllBlank(heroTitle))) {
			addFilter(hero, "新增皮肤");

			JSONArray arraySkins = hero.optJSONArray("skin");

			if (arraySkins == null) {
				arraySkins = new JSONArray();
			}

			JSONObject skinItem = new JSONObject();
			// The description is the div after the pa marker; tags, blanks and the nbsp and emsp
			// entities are stripped.
			String des = Utils.getSubString(htmlDetail, " pa\">", "</div>", false);
			String portrait = Utils.getSubString(htmlDetail, "<a href=\"http://game.gtimg.cn", "\"", false);
			portrait = "http://game.gtimg.cn" + portrait;

			skinItem.put("portrait", portrait);
			skinItem.put("name", skinName);
			skinItem.put(
					"des",
					RegexParser.removeHtmlAndBlank(des).replace("&nbsp;", "")
							.replace("&emsp;", ""));
			// 书写icon
			skinItem.put("icon", icon);

			// Screenshots prefer images whose URL contains v_, and tc_pic images are used only if
			// none match. Every .gif image is appended afterwards in both cases.
			JSONArray images = RegexParser.subStringToJsonArray(htmlDetail,
					"<img src=\"", "\" ", false);

			if (images != null && images.length() > 0) {
				JSONArray screenShots = new JSONArray();
				for (int i = 0; i < images.length(); i++) {
					String screenUrl = images.optString(i);
					if (screenUrl.contains("v_")) {
						screenShots.put(screenUrl);
					}
				}

				if (screenShots.length() == 0) {
					for (int i = 0; i < images.length(); i++) {
						String screenUrl = images.optString(i);
						if (screenUrl.contains("tc_pic")) {
							screenShots.put(screenUrl);
						}
					}
				}

				// 添加gif图片
				for (int i = 0; i < images.length(); i++) {
					String screenUrl = images.optString(i);
					if (screenUrl.contains(".gif")) {
						screenShots.put(screenUrl);
					}
				}

				if (screenShots != null && screenShots.length() > 0) {
					skinItem.put("screenshot", screenShots);
				}
			}

			// Skin keys are the hero key plus a 1-based position: with two skins already present,
			// the new one gets the key followed by 3.
			int idindex = arraySkins.length() + 1;
			skinItem.put("key", hero.optString("key") + idindex);
			arraySkins.put(skinItem);

			hero.remove("skin");
			hero.put("skin", arraySkins);
		} else {
			// 记录不属于该英雄的皮肤名
			mSkinNames.put(skinName, "");
		}

	}

	/**
	 * Copies every field of this hero's entry in the bundled price.json into the hero, reading the
	 * file from the Rune asset directory on each call. A hero missing from the file keeps its
	 * fields, and success is logged either way.
	 */
	private void updatePrice(JSONObject hero) {
		String key = hero.optString("key");
		
		// The Rune is built from an empty object only to obtain dirAssetJson.
		Rune r = new Rune(new JSONObject());
		String assetFullPath = r.dirAssetJson() + "price.json";
		String json = DataParseUtil.loadData(mThis, "", assetFullPath);
		
		JSONObject jsonObject = JsonUtils.obj(json);
		JSONObject heroPrice = jsonObject.optJSONObject(key);
		
		if (heroPrice != null) {
			JSONArray names = heroPrice.names();
			for (int i=0; i< names.length(); i++) {
				String priceKey = names.optString(i);
				JsonUtils.replace(hero, heroPrice, priceKey);
			}
		}
		
		showLog("更新英雄price成功" + key);
	}

	/**
	 * Skipped entirely when the hero has no "id", and after the icon when the in-game answer has no
	 * detail (shown as a failure). Confront texts 1 to 4 are joined with "<br>", and empty ones are
	 * left out.
	 */
	private void updateByInGame(JSONObject hero) throws Exception {

		String id = hero.optString("id");
		
		if (Utils.exist(id)) {
			// The icon is set from the id before the request, so it stays even when the detail
			// lookup fails.
			String icon = "http://ossweb-img.qq.com/images/yxzj/ingame/res/portrait/"
					+ id + ".png";
			JsonUtils.replace(hero, "icon", icon);

			String url = "http://ac.ingame.qq.com/php/ingame/wzry/wzryinterface.php"
					+ "?callback=&interfaceType=6505&heroid=" + id;
			HttpToolkit http = new HttpToolkit(url);
			http.DoGet();
			JSONObject jsonObject = JsonUtils.obj(http.GetResponse());
			// The response nests a JSON string under data.detail; blanks are removed from that
			// string before it is parsed.
			JSONObject detail = jsonObject == null ? null : jsonObject.optJSONObject("data");
			String json = detail == null ? "" : detail.optString("detail");
			JSONObject data = JsonUtils.obj(StyleUtil.removeAllBlank(json));
			if (data == null) {
				showFail("更新英雄ingame失败" + hero.optString("key"));
				return;
			}
			JsonUtils.replace(hero, data, "channelid");

			String useSkill = data.optString("useskill");
			String battleGroup = data.optString("battlegroup");

			String confront = data.optString("confront1");
			for (int i = 2; i <= 4; i++) {
				String confrontText = data.optString("confront" + i);

				if (Utils.exist(confrontText)) {
					confront = confront + "<br>" + confrontText;
				}
			}

			// Labels pair by position with useskill, battlegroup and the joined confront text.
			tipMake(hero,
					new String[] { "操作技巧", "团战思路", "对抗方法" },
					new String[] { useSkill, battleGroup, confront });

			// Without scraped abilities four empty slots are created, so cooldowns, costs and
			// names still land on slots 1 to 4.
			JSONArray abilities = hero.optJSONArray("ability");
			if (abilities == null) {
				abilities = JsonUtils.array("[{},{},{},{}]");
				hero.put("ability", abilities);
			}

			// 增加额外的技能上去
			for (int i = 0; i < abilities.length(); i++) {
				// Slot i reads fields numbered i+1. In tips, 技能1 to 技能4 become the passive, first,
				// second and ultimate labels. The hotkey is 被动 for slot 0 and the number i
				// otherwise.
				JSONObject ability = abilities.optJSONObject(i);
				ability.put("cooldown", data.optString("skillcool" + (i + 1)));
				ability.put("cost", data.optString("skillspend" + (i + 1)));
				ability.put("tip", data.optString("skilltips" + (i + 1))
						.replace("技能1", "被动").replace("技能2", "技能一")
						.replace("技能3", "技能二").replace("技能4", "大招"));
				ability.remove("name");
				ability.put("name", data.optString("skillname" + (i + 1)));
				ability.put("hotkey", i == 0 ? "被动" : i);
			}

			String herokey = hero.optString("key");
			String[] addName = { "1~5级", "6~10级", "11~15级" };
			// Only the third group carries a description, taken from adddesc.
			String[] des = { "", "", data.optString("adddesc") };
			String[] order = { "", "", "" };
			// Builds the leveling order. Each addskillN value, for N from 1 to 15, maps to ability
			// index 1, 2 or 3 depending on whether it ends in 10, 20 or 30, with 1 as the default.
			// Entries fall into three groups of five by (N-1)/5; for example, addskill7 = 20 adds
			// the hero key plus _2 to the second group.
			for (int i = 1; i <= 15; i++) {
				String abilitykey = data.optString("addskill" + i) + "@";
				int index = 1;
				if (abilitykey.contains("10@")) {
					index = 1;
				}
				if (abilitykey.contains("20@")) {
					index = 2;
				}
				if (abilitykey.contains("30@")) {
					index = 3;
				}
				abilitykey = herokey + "_" + index;

				int group = (i - 1) / 5;
				order[group] = order[group] + abilitykey + ",";
			}

			groupMake(hero, "add_ability", addName, order, des);

			// make runes

			String html = getHtmlUTF8("http://pvp.qq.com/ingame/all/src/runes.json");
			String[] orders = new String[] { "", "" };
			String[] names = new String[] { "主流符文(4级)", "主流符文(5级)" };
			// Two recommended rune sets, for levels 4 and 5, each looking up its red, blue and
			// green ids in that order. A missing id stops that set, so its order keeps only the
			// colors found before it.
			for (int i = 0; i < 2; i++) {
				String[] colors = "red;blue;green".split(";");
				for (String color : colors) {
					String runeid = data.optString(color + "rune" + (i + 4));
					if (!Utils.exist(runeid)) {
						showFail("符文" + color + "rune" + (i + 4) + "找不到");
						break;
					} else {
						String key = getRuneid(html, runeid);
						orders[i] = orders[i] + key + ",";
					}

				}
			}

			groupMake(hero, "rune", names, orders);

			showLog("更新英雄ingame成功" + hero.optString("key"));
		}
		
	}

	/**
	 * Resolves an in-game rune id to a local rune key. It cuts the text from the first occurrence
	 * of the id to the next icon, reads the name field there and looks that name up in the rune
	 * manager. An unknown name is reported and yields an empty key, which still adds a comma entry
	 * in the caller.
	 */
	private String getRuneid(String html, String runeid) {
		String newHtml = Utils.getSubString(html, runeid, "icon", false);
		String name = Utils.getSubString(newHtml, "\"name\":\"", "\"", false);
		Rune rune = (Rune) mDataParse.mRuneMgr.getByName(name);
		String s;
		if (rune == null) {
			showFail("符文" + name + runeid + "找不到");
			s = "";
		} else {
			s = rune.mKey;
		}
		return s;
	}

	/**
	 * Finds the hero's wiki page. Each link's image alt text, with .png removed, is tested as a
	 * substring of the hero name followed by its title. Every matching link is downloaded and the
	 * last match wins. The result is null when nothing matches or parsing fails.
	 */
	private String getPVPJoyHtml(JSONObject hero) {
		String result = null;
		String inFullName = hero.optString("name") + hero.optString("title");
		if (mPvpJoyHtml == null) {
			mPvpJoyHtml = getHtml("http://pvp.joyme.com/wxwiki/382976.shtml",
					"utf-8");
		}
		String html = mPvpJoyHtml;
		try {
			JSONArray pvplist = mParse.decodeData(
					"<a href=\"([^\"]+)\"><cite><img alt=\"([^\"]+)\"", html,
					new String[] { "url", "name" });
			for (int i = 0; i < pvplist.length(); i++) {
				JSONObject pvpItem = pvplist.optJSONObject(i);
				String name = pvpItem.optString("name").replace(".png", "");
				if (inFullName.contains(name)) {
					result = getHtml(
							"http://pvp.joyme.com/wxwiki/"
									+ pvpItem.optString("url"), "utf-8");
				}

			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Scrapes the gb2312 hero list page and fetches each hero through updateHero4399Detail. A hero
	 * is skipped when its name already appears anywhere in the serialized result, which also drops
	 * a name contained in an earlier entry's text. Null details are left out, and an exception
	 * stops the scan but keeps the heroes gathered so far.
	 */
	private JSONArray update4399HeroList() {
		String url = "http://news.4399.com/gonglue/wzlm/yingxiong/";
		String pattern = "<li rel=\"([^\"]+)\" style=\"display:none;\"><a href=\"([^\"]+)\"><img[^\"]+\"([^\"]+)\"[^>]+>([^<]+)<";
		JSONArray result = new JSONArray();
		try {
			HttpToolkit http = new HttpToolkit(url);
			http.DoGetLuanma("gb2312");
			String html = http.GetResponse();
			JSONArray herolist = mParse.decodeData(pattern, html, new String[] {
					"locate", "href", "icon", "name" });
			for (int i = 0; i < herolist.length(); i++) {
				JSONObject jobj = herolist.optJSONObject(i);
				boolean need = !result.toString().contains(jobj.optString("name"));
				if (need) {
					JSONObject heroDetail = updateHero4399Detail(jobj);
					if (heroDetail != null) {
						result.put(heroDetail);
					}

				}
			}
		} catch (Exception e) {
			showFail("更新PVP英雄列表数据错误" + e.toString());

		}

		return result;
	}

	/**
	 * Merges the two hero lists and enriches each hero. The main.json list fixes the order: a
	 * list-page hero with the same key receives its grow and id and takes that place. List-page
	 * heroes still without an id follow, except for two excluded names; three names get fixed ids,
	 * and one of them moves to the front of this tail. The files are saved even after an
	 * exception, holding the heroes finished so far.
	 */
	private JSONArray updateHeroList() {
		JSONArray result = new JSONArray();
		try {
			JSONArray listPVP = updateHeroListByPVP();
			JSONArray list4399 = update4399HeroList();

			// 按pvp 的顺序合并两个列表
			final Vector<JSONObject> pvporder = new Vector<JSONObject>();

			for (int i = 0; i < listPVP.length(); i++) {
				JSONObject itemPVP = listPVP.optJSONObject(i);
				for (int j = 0; j < list4399.length(); j++) {
					JSONObject item4399 = list4399.optJSONObject(j);

					if (itemPVP.optString("key").equals(
							item4399.optString("key"))) {
						item4399.put("grow", itemPVP.optJSONArray("grow"));
						item4399.put("id", itemPVP.optString("id"));
						pvporder.add(item4399);
					}
				}
			}

			// 添加pvp 列表里没有的英雄
			final Vector<JSONObject> order4399noExist = new Vector<JSONObject>();
			for (int j = 0; j < list4399.length(); j++) {
				JSONObject item4399 = list4399.optJSONObject(j);
				String name = item4399.optString("name");

				if (name.contains("阿尔雯") || name.contains("玛尔菲兹")) {
					continue;
				}

				// Heroes matched above already carry an id, so only list-page heroes absent from
				// main.json pass this test.
				if (!item4399.has("id")) {
					if (name.contains("钟馗")) {
						item4399.put("id", "175");
					}
					if (name.contains("不知火舞")) {
						item4399.put("id", "157");
					}
					if (name.contains("艾琳")) {
						item4399.put("id", "155");
						order4399noExist.add(0, item4399);
						continue;
					}

					order4399noExist.add(item4399);
				}

			}
			pvporder.addAll(order4399noExist);
			addNewHeroes(pvporder);

			// Step order matters: parsePVPDetail replaces the ability array that updateByInGame
			// then fills slot by slot, and updatePrice and updateSkinList write afterwards. An
			// exception from any step ends the loop for all remaining heroes.
			for (JSONObject jobj : pvporder) {

				showLog("update detail " + jobj.optString("name"));
				// 增加详细
				updateByPVPJoy(jobj);

				// 增加详细
				parsePVPDetail(jobj);

				// 增加详细
				updateByInGame(jobj);

				updatePrice(jobj);

				updateSkinList(jobj);

				// The hero object is added before updateAllByUM runs, but since it is the same
				// object, the remote overlay still reaches heroes.json.
				result.put(jobj);

				showLog("update update detail done " + jobj.optString("name"));

			}

			// 列表初步更新完成 合并友盟数据
			updateAllByUM(pvporder);

		} catch (Exception e) {
			showFail("合并英雄数据错误" + e.toString());

		}
		Person person = new Person();
		DataParseUtil
				.saveData(result.toString(), person.dirSDCardJson(), "heroes.json");
		DataParseUtil
				.saveData(mSkinNames.toString(), new Person().dirSDCardJson(), "skin_name.json");
		showLog("保存英雄列表数据成功");
		return result;
	}

	/**
	 * Writes heroes.json.exif. For each loaded person it stores one object holding a detail_ key
	 * with an empty value and a play array of up to two entries from getPlayItem, titled as the
	 * highest win-rate build and the plain build.
	 */
	public void generatePlayItems() {
		try {
			// 取得所有英雄的出装
			JSONArray jArray = new JSONArray();
			for (AbsPerson p : mDataParse.getPersons()) {
				JSONArray play = new JSONArray();
				for (int i = 0; i < 2; i++) {
					JSONObject jPlayItem = getPlayItem(
							(i == 0 ? (p.mName + "出装(胜率最高)")
									: (p.mName + "出装")), (Person) p, i);
					if (jPlayItem != null) {
						play.put(jPlayItem);
					}
				}

				JSONObject jobj = new JSONObject();
				jobj.put("detail_" + p.mKey, "");
				jobj.put("play", play);
				showLog("读取英雄Play" + p.mName);
				jArray.put(jobj);
			}
			Person p = new Person();
			DataParseUtil.saveData(jArray.toString(), p.dirSDCardJson(),
					"heroes.json.exif");
			showLog("保存英雄Play数据成功");

		} catch (Exception e) {
			showFail("读取play错误" + e.toString());
		}
	}

	private JSONObject getPlayItem(String title, Person p, int index)
			throws Exception {
		JSONObject playItem = new JSONObject();

		return playItem;
	}

	/**
	 * Reads the main.json hero list. Each entry's hero_id becomes key and its ename becomes id,
	 * and the raw score fields and hero_type are removed. Any failure returns the entries
	 * converted before it.
	 */
	private JSONArray updateHeroListByPVP() throws JSONException {
		String url = "http://pvp.qq.com/web201510/js/main.json";

		JSONArray result = new JSONArray();

		try {
			HttpToolkit http = new HttpToolkit(url);
			http.DoGet();
			String html = http.GetResponse();

			JSONArray pvpherolist = new JSONArray(html);

			for (int i = 0; i < pvpherolist.length(); i++) {
				JSONObject jobj = pvpherolist.optJSONObject(i);

				String key = jobj.optString("hero_id");
				String id = jobj.optString("ename");

				JSONObject exif = new JSONObject();

				// Scores use integer division by ten before going into the grow group, so a
				// survive_value of 75 gives 7.
				int health = jobj.optInt("survive_value") / 10;
				int attack = jobj.optInt("attack_value") / 10;
				int ability = jobj.optInt("skill_value") / 10;
				int difficult = jobj.optInt("difficulty_value") / 10;

				String[] names = "生存能力;攻击伤害;技能效果;上手难度".split(";");
				growMake(jobj, names, new String[] { health + "", attack + "",
						ability + "", difficult + "" });

				jobj.put("key", key);
				jobj.put("id", id);
				jobj.remove("hero_type");
				jobj.remove("ename");

				jobj.remove("survive_value");
				jobj.remove("attack_value");
				jobj.remove("skill_value");
				jobj.remove("difficulty_value");

				result.put(jobj);

			}

		} catch (Exception e) {
			showFail("更新英雄PVP异常错误+" + e.toString());
		}

		return result;

	}

	/**
	 * Splits on the enumeration comma 、 and appends each label with a trailing semicolon unless
	 * mLocate already contains it, so A、B added to an empty list gives A;B; and the test is by
	 * substring.
	 */
	private void addLocate(String in) {
		String[] locates = in.split("、");
		for (int i = 0; i < locates.length; i++) {
			String locate = locates[i];
			if (!mLocate.contains(locate)) {
				mLocate = mLocate + locate + ";";
			}

		}
	}

	/**
	 * Builds name, title and key from one hero detail page. The header cell holds title-name,
	 * split on the dash after -望- is reduced to a single dash. Without a dash the whole text is
	 * the name, and four names get fixed titles. The key is the full lowercase pinyin of the name,
	 * and any failure returns null, which the caller skips.
	 */
	public JSONObject updateHero4399Detail(JSONObject jobj) {
		String name = "未知姓名";
		JSONObject result = new JSONObject();
		try {
			String href = jobj.optString("href");
			String html = getHtml(href, "gb2312");
			name = Utils.getSubString(html, "scope=\"col\">", "</th>", false);
			name = name.replace("-望-", "-");
			if (name.contains("-")) {
				result.put("title", name.split("-")[0]);
				// With more than one dash, only the first two parts are used.
				name = name.split("-")[1];
				result.put("name", name);
			} else {
				result.put("name", name);
				if (name.equals("张良")) {
					result.put("title", "言灵之书");
				}
				if (name.equals("亚瑟")) {
					result.put("title", "圣骑之力");
				}
				if (name.equals("牛魔")) {
					result.put("title", "精英酋长");
				}
				if (name.equals("露娜")) {
					result.put("title", "月光之女");
				}
			}

			String keyFull = getPinYin(name, false).toLowerCase();

			result.put("key", keyFull);

			showLog("update exif " + name);

		} catch (Exception e) {
			showFail("更新英雄EXIF异常错误" + name + e.toString());
			result = null;
		}

		return result;
	}

	/**
	 * Fills background, abilities, relations and skins from the hero's official page, which is
	 * addressed by id and requested with the server version as a query parameter. If the story
	 * block is missing, nothing else is parsed and the hero is returned unchanged.
	 */
	private JSONObject parsePVPDetail(JSONObject jobj) throws Exception {
		String id = jobj.optString("id");
		String key = jobj.optString("key");

		String url = "http://pvp.qq.com/web201510/hero-mod/[key].shtml";

		String needUrl = url.replace("[key]", id);

		String html = NewsParser.downloadHtml(needUrl + "?version="
				+ mUpdateMgr.getServerVersion(), false, "gbk");
		String bg = Utils.getSubStringRemoveHtml(html,
				"<div class=\"herodetail-story-text\">", "</div>", false);

		if (!Utils.exist(bg)) {
			showLog("pvp parse no exist" + key);
		} else {
			// 英雄背景故事
			jobj.remove("background");
			jobj.put("background", bg.replace("”查看更多-->", ""));

			// 解析技能图标
			String patternSkill = "<img class=\"skill-icon\" src=\"([^\"]+)\"[^>]+>[^>]+>([^<]+)<[^>]+>[^>]+>([^<]+)<";
			JSONArray skill = mParse.decodeData(patternSkill, html,
					new String[] { "icon", "name", "effect" });
			jobj.remove("ability");
			// Ability keys are 0-based, so the first matched icon gets key_0; updateByInGame later
			// treats slot 0 as the passive.
			for (int i = 0; i < skill.length(); i++) {
				skill.getJSONObject(i).put("key", key + "_" + i);
			}
			jobj.put("ability", skill);

			// 解析英雄关系
			JSONArray relate = mParse.decodeData(
					" data-relatename=\"([^\"]+)\"", html,
					new String[] { "relate" });

			if (relate != null && relate.length() > 0) {
				String[] relates = new String[relate.length()];
				// Relation values go to groupMake in page order against the three labels, and
				// their count follows the page rather than the label count.
				String[] names = new String[] { "最佳搭档", "压制英雄", "被压制英雄" };
				for (int i = 0; i < relate.length(); i++) {
					String rItem = relate.optJSONObject(i).optString("relate");
					relates[i] = rItem;
				}
				groupMake(jobj, "relation", names, relates);

			}

			// 解析皮肤列表
			String skin = Utils.getSubString(html,
					"<ul class=\"herodetail-skin-list\" data-imgname=\"", "\">",
					false);
			// Only the number of comma-separated entries in data-imgname is used. Skin n gets icon
			// and portrait URLs built from the hero key and n, except that skin 1 uses the hero's
			// own portrait. Names are left empty.
			if (skin != null && skin.length() > 0) {
				int size = skin.split(",").length;
				String[] names = new String[size];
				String[] icons = new String[size];
				String[] keys = new String[size];
				String[] ports = new String[size];

				for (int i = 0; i < size; i++) {
					int pictureIndex = i + 1;
					names[i] = "";
					icons[i] = "http://game.gtimg.cn/images/yxzj/img2015/mainskin/"
							+ key + "_skin" + pictureIndex + ".jpg";
					keys[i] = key + pictureIndex;

					ports[i] = "http://game.gtimg.cn/images/yxzj/img2015/mainskin/pc-skin-"
							+ key + "-" + pictureIndex + ".jpg";
					if (pictureIndex == 1) {
						ports[i] = "http://game.gtimg.cn/images/yxzj/img2015/mainskin/pc-hero-"
								+ key + ".jpg";
					}
				}
				skinMake(jobj, names, keys, icons, ports);
			}

			showLog("更新英雄PVP成功" + key);

		}

		return jobj;

	}

	/**
	 * Turns a Chinese name into a lowercase key. Four names have fixed results, and a name
	 * containing 鲁班 is cut down to just that text first. Otherwise the HanziToPinyin tokens are
	 * joined: the first pinyin token in full, later ones reduced to their first letter when
	 * isSimple is true, and other tokens as their source text. As a pattern, tokens liu and shan
	 * give liushan, or lius in simple form.
	 */
	public static String getPinYin(String hanzi, Boolean isSimple) {
		
		if (hanzi.equals("刘禅")) {
			if (isSimple) {
				return "lius";
			}
			return "liushan";

		}

		if (hanzi.contains("鲁班")) {
			hanzi = "鲁班";
		}

		if (hanzi.contains("宫本")) {
			if (isSimple) {
				return "gongbwz";
			}
			return "gongbenwuzang";
	
		}

		
		if (hanzi.contains("吕布")) {
			if (isSimple) {
				return "lvb";
			}
			return "lvbu";
		}
		
		if (hanzi.contains("老夫子")) {
			if (isSimple) {
				return "laofz";
			}
			return "laofuzi";
		}
		ArrayList<HanziToPinyin.Token> pinyinList = HanziToPinyin.getInstance()
				.get(hanzi);
		StringBuilder sb = new StringBuilder();
		if (pinyinList != null && pinyinList.size() > 0) {
			for (HanziToPinyin.Token token : pinyinList) {
				if (HanziToPinyin.Token.PINYIN == token.type) {
					if(sb.length() == 0) {
						sb.append(token.target);
					} else {
						if(isSimple) {
							sb.append(token.target.charAt(0));
						} else {
							sb.append(token.target);
						}
					}
				} else {
					sb.append(token.source);
				}
			}
		}
		return sb.toString().toLowerCase();

	}
	
	/**
	 * Scrapes the gb2312 item list page, converts each item with updateItemDetail and always
	 * writes items.json, even when the scan stopped early.
	 */
	private JSONArray updateItems() {
		String url = "http://news.4399.com/gonglue/wzlm/daoju/";
		String pattern = "<li rel=\"([^\"]+)\" style=\"display:none;\"><a href=\"([^\"]+)\"><img[^\"]+\"([^\"]+)\"[^>]+>([^<]+)<";
		JSONArray result = new JSONArray();

		try {

			HttpToolkit http = new HttpToolkit(url);
			http.DoGetLuanma("gb2312");
			String html = http.GetResponse();
			JSONArray herolist = mParse.decodeData(pattern, html, new String[] {
					"locate", "href", "icon", "name" });
			for (int i = 0; i < herolist.length(); i++) {
				JSONObject jobj = herolist.optJSONObject(i);
				result.put(updateItemDetail(jobj));
			}

		} catch (Exception e) {
			showFail("更新物品数据错误" + e.toString());

		}
		Item item = new Item();

		DataParseUtil.saveData(result.toString(), item.dirSDCardJson(),
				"items.json");
		return result;
	}

	// 增加物品的详细 处理物品的属性信息
	public JSONObject updateItemDetail(JSONObject jobj) {
		JSONObject result = new JSONObject();
		try {
			String name = jobj.optString("name");
			name = name.replace("·", "");

			String href = jobj.optString("href");
			HttpToolkit http = new HttpToolkit(href);
			http.DoGetLuanma("gb2312");
			String html = http.GetResponse();

			// Every div becomes p so that the single pattern below, written for p tags, also
			// matches div layouts.
			html = html.replace("div", "p");

			String pattern = "<p align=\"center\">([^<]+)</p>[^>]+>[^>]+>[^>]+>([^<]+)<";

			JSONArray itemProp = mParse.decodeData(pattern, html, new String[] {
					"prop", "value" });

			showLog("更新物品" + name);
			// 解析物品价格
			String propValue = "";
			// The first match gives price and type, and later matches become value followed by
			// prop, joined by <br>. For example, matches (A,x), (B,y), (C,z) give price A, type x
			// and prop yB<br>zC.
			for (int i = 0; i < itemProp.length(); i++) {
				JSONObject jskill = itemProp.optJSONObject(i);
				String prop = jskill.optString("prop");
				String value = jskill.optString("value");

				if (i == 0) {
					result.put("price", prop);
					result.put("type", value);
				} else {
					if (i == itemProp.length() - 1) {
						propValue = propValue + value + prop;
					} else {
						propValue = propValue + value + prop + "<br>";
					}

				}

			}
			
			// Item keys use the short pinyin form, unlike hero keys.
			String key = getPinYin(name, true);

			result.put("prop", propValue);
			result.put("key", key);
			result.put("icon", jobj.optString("icon"));
			result.put("name", name);

		} catch (Exception e) {
			showFail("物品解析错误" + jobj.optString("name") + e.toString());
			result = null;
		}

		return result;
	}

	
	/**
	 * Downloads the rune data script and keeps the object literal between var data= and the
	 * attribute comment banner. It normalises attribute names, writes runes.json to the Person
	 * data directory, then calls existAvatar on every rune in the rune manager and logs each name.
	 */
	public void updateRunes() throws Exception{
		String url = "http://www1.ggqx.com/pvp/tool/fw/js/data.js";
		HttpToolkit http = new HttpToolkit(url);
		http.DoGet();
		String html = http.GetResponse();
		
		html = StyleUtil.removeAllBlank(Utils.getSubString(html, "var data=", "/************属性显示数组*************/", false));

		// The order makes every regeneration spelling end as 生命回复5秒: 生命回复5秒 first shrinks to 生命回复
		// and 每5秒回血 becomes 生命回复, then each 生命回复 gains 5秒. Both armor-penetration spellings end as
		// 法术护甲穿透.
		html = html.replace("法术穿透护甲", "法术护甲穿透").replace("生命回复5秒", "生命回复").replace("每5秒回血", "生命回复").replace("生命回复", "生命回复5秒");
		html = html.replace("法术穿透", "法术护甲穿透");
		JSONObject jsonObject = new JSONObject(html);
		JSONArray names = jsonObject.names();
		HashMap<String, String>  map = new HashMap<String, String>();
		map.put("level1", "一级");
		map.put("level2", "二级");
		map.put("level3", "三级");
		map.put("level4", "四级");
		map.put("level5", "五级");
		map.put("type1", "红色");
		map.put("type2", "蓝色");
		map.put("type3", "绿色");
		
		JSONObject allFilters = new JSONObject();
		
		JSONArray allFormattedRunes = new JSONArray();
		for (int i=0; i< names.length(); i++) {
			
			JSONObject rune = jsonObject.optJSONObject(names.optString(i));
			// 这里给每个符文打标签 一级级符文
			
			String jsonRune = rune.toString().replace("\"id\"", "\"key\"");
			// The id field is renamed to key by text replacement, and the object is parsed again
			// from that text.
			JSONObject runeFormatted = new JSONObject(jsonRune);
		
			String[] common_attrs = runeFormatted.optString("common_attr").split("/");
			JSONArray commonProps = getProps(common_attrs);
			runeFormatted.put("common", commonProps);
			
			String[] adven_attrs = runeFormatted.optString("adven_attr").split("/");
			runeFormatted.put("adven", getProps(adven_attrs));
			
			// The filter lists the level and color labels, then every common attribute key; for
			// example, level 3, type 2 and attribute 物理攻击 give 三级;蓝色;物理攻击. A level or type missing
			// from the map appears as null.
			String filter = map.get("level" + rune.optString("level"));
			filter = filter + ";" + map.get("type" + rune.optString("type"));
			
			
			
			for (int j=0; j<commonProps.length(); j++) {
				JSONObject prop = commonProps.optJSONObject(j);
				filter = filter + ";" + prop.optString("key");
				allFilters.put(prop.optString("key") , "");
			}
			
			runeFormatted.put("filter", filter);
			
			runeFormatted.remove("type");
			runeFormatted.remove("level");
			runeFormatted.remove("common_attr");
			runeFormatted.remove("adven_attr");
			
			
			runeFormatted.put("icon" , "http://www1.ggqx.com/pvp/tool/fw/images/fw/[key].png"
					.replace("[key]", runeFormatted.optString("key")));
			
			allFormattedRunes.put(runeFormatted);
			
		}

		DataParseUtil
				.saveData(allFormattedRunes.toString(), new Person().dirSDCardJson(), "runes.json");
		for (AbsPerson r : mDataParse.mRuneMgr.getAll()) {
			r.existAvatar(mThis);
			showLog(r.mName);
		}
	}
	
	/**
	 * Splits entries such as "物理攻击+2.3%" into key "物理攻击", value "2.3" and percent true. Both the
	 * full-width "＋" and the ASCII "+" act as separators. An entry that does not split into
	 * exactly two parts is reported through showFail and left out.
	 */
	private JSONArray getProps(String[] props) throws Exception{
		JSONArray result = new JSONArray();
		for (String p : props) {
			// A percent sign marks the value as a percentage and is removed before splitting.
			boolean isPercent = false;
			if (p.contains("%")) {
				p = p.replace("%", "");
				isPercent = true;
			}
			p = p.replace("＋", "@");
			p = p.replace("+", "@");
			
			String[] keyvalue = p.split("@");
			if (keyvalue != null && keyvalue.length == 2) {
				
			} else {
				showFail("符文解析错误" + p);
				continue;
			}
			
			JSONObject resultItem = new JSONObject();
			resultItem.put("key", StyleUtil.removeAllBlank(keyvalue[0]));
			resultItem.put("value", StyleUtil.removeAllBlank(keyvalue[1]));
			resultItem.put("percent", isPercent);
			result.put(resultItem);
		}
		
		return result;
	}

	/**
	 * Replaces the hero's skin array with the official skin list. On first use it downloads the
	 * helper page, parses the object inside the SkinInfo eval call and indexes each entry by
	 * szHeroTitle; heroes are then looked up by name. Each skin gets small and large icon URLs,
	 * szDesc joined with szAppendProp, szTitle as its name and the hero key plus its 1-based
	 * position. Any exception is swallowed, and the hero keeps its earlier skins.
	 */
	private void updateSkinInfoByHelper(JSONObject hero) {
		try {
			String heroname = hero.optString("name");
			if (mSkinMap == null) {
				mSkinMap = new HashMap<String, JSONObject>();
				String url = "http://bang.qq.com/app/tool/wzry/download?roleJob=%E6%B0%B8%E6%81%92%E9%92%BB%E7%9F%B3II&appOpenid=&uniqueRoleId=UNIQUE_ROLE_ID&toOpenid=OPEN_ID&accessToken=&nickname=&gameId=20001&roleLevel=30&isMainRole=1&roleName=player&uin=UIN&serverName=%E6%89%8BQ150%E5%8C%BA&areaId=1&areaName=%E5%AE%89%E5%8D%93&token=TOKEN&userId=USER_ID&openid=OPEN_ID&serverId=1160&roleId=ROLE_ID&";
				String html = httpGetHtml(url, "utf-8");
				String json = Utils.getSubString(html, "var SkinInfo = eval('(", ")'); ", false);
				JSONObject allSkins = new JSONObject(json);
				JSONArray names = allSkins.names();
				for (int i=0; i<names.length(); i++) {
					String name = names.getString(i);
					JSONObject item = allSkins.optJSONObject(name);
					mSkinMap.put(item.getString("szHeroTitle"), item);
				}
			}
			
			JSONObject item = mSkinMap.get(heroname);
			if (item == null) {
				showFail("读取皮肤失败" + heroname);
			} 
			
			JSONArray skin = new JSONArray();
			JSONArray skinRemote = item.optJSONArray("skins");
			for (int i=0; i<skinRemote.length(); i++) {
				JSONObject skinItem = skinRemote.optJSONObject(i);
				JSONObject skinToSave = new JSONObject();
				skinToSave.put("icon", formatOfficialIcon(skinItem, "szSmallIcon"));
				skinToSave.put("portrait", formatOfficialIcon(skinItem, "szLargeIcon"));
				skinToSave.put("des", skinItem.optString("szDesc") + " " + skinItem.optString("szAppendProp"));
				skinToSave.put("key", hero.optString("key") + (i+1));
				skinToSave.put("name", skinItem.optString("szTitle"));
				skin.put(skinToSave);
			}
			
			hero.put("skin", skin);
			
			showLog("更新英雄skin成功 " + skin.length() + " " + hero.optString("key"));

		} catch (Exception e) {

		}

	}

	/**
	 * Inserts the field value into the path template with each dot turned into a slash, so a.b
	 * becomes the segment a/b.
	 */
	private String formatOfficialIcon(JSONObject jobj, String key) {
		return "http://shp.qpic.cn/tgos/[icon]/0"
				.replace("[icon]", jobj.optString(key).replace(".", "/"));
	}
	
	/**
	 * Fetches ranking pages for grades "-1" to "-6" and joins their data arrays with commas into
	 * one array. It then drops three fields and saves the result as sort.json. If the joined array
	 * does not parse, the failure is shown and the previous sort.json stays.
	 */
	private void updateRank() {
		String allJson = "";
		String url = "http://apps.game.qq.com/yxzj/idata_more/app_from_helper/Hero.php" + 
				"?mode=HeroRank&userId=USER_ID&token=TOKEN&openid=OPEN_ID&uin=UIN&serverId=1160&uniqueRoleId=UNIQUE_ROLE_ID&unAuth=true&HeroType=0&GradeOfRank=[rank]&retInfo=jQuery172009839578707103458_1464330368033&_=1464330378351";
		// Grades are requested as -1 to -6, substituted into the rank placeholder.
		for (int i=1; i<=6; i++) {
			String toReplace = "-" + i;
			String urlRank = url.replace("[rank]", toReplace);
			
			// recordsTotal only drives logging: when it is absent a failure is shown, but the page
			// is still joined.
			String json = httpGetHtml(urlRank, "utf8");
			String found = Utils.getSubString(json, "\"recordsTotal\":", ",", true);
			String hint = "find rank " + i + " = " + found;
			if (Utils.exist(found)) {
				showLog(hint);
			} else {
				showFail(hint);
			}
			// Keeps just the objects inside the data array, so the pages can be joined with commas
			// and wrapped in one pair of brackets.
			json = Utils.getSubString(json, "{\"data\":[", "],\"recordsTotal\":", false);
			allJson = allJson + (( i == 1) ? "" : ",") + json;
		}

		allJson = "[" + allJson + "]";
		JSONArray jarray = null;
		try {
			jarray = new JSONArray(allJson);
			for (int i=0; i<jarray.length(); i++) {
				JSONObject jitem = jarray.optJSONObject(i);
				jitem.remove("heroid");
				jitem.remove("gradeofrank");
				jitem.remove("herotypename");
			}
		} catch (Exception e) {
			showFail("updateRank " + e.toString());
			return;
		}
		Person person = new Person();
		// Long field names are shortened by text replacement on the serialized array; for example,
		// winpercent becomes win and heroname becomes name.
		DataParseUtil.saveData(jarray.toString().replace("gradeofrankname", "rank").
				replace("gameactpercnt", "act").replace("heroname", "name").replace("mvppercnt", "mvp").replace("winpercent", "win"), person.dirSDCardJson(), "sort.json");
		 
	}

	
}
