/*
 * Builds a tabbed news screen whose three tab titles and per-tab filter lists are passed to the
 * parent, which asks getAllNewsMgr for a NewsMgr per filter title. getAllNewsMgr picks a loader by
 * exact title, by membership in a semicolon-delimited list, or by an "@"-wrapped key, and
 * otherwise falls back to a search loader. Two inner loaders return one page of items, from a
 * remotely configured JSON list or from a parsed web page. Their items copy the detail URL to the
 * clipboard when opened. getFragment swaps in a custom NewsFragment with its own quick links for
 * the third tab.
 */
package com.velvono.base.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.velvono.abs.news.News18183Mgr;
import com.velvono.abs.news.NewsFavourMgr;
import com.velvono.abs.news.NewsGao7Mgr;
import com.velvono.abs.news.NewsMgr;
import com.velvono.abs.news.NewsPVPMgr;
import com.velvono.abs.news.NewsPVPPCMgr;
import com.velvono.abs.news.NewsWeiXinStrategyMgr;
import com.velvono.abs.news.NewsYXBaoMgr;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsParser;
import com.velvono.common.umeng.UMengSnsUtil;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.common.utils.Configure;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.MultiTaskMng;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.WebViewActivity;

import java.util.Vector;

import org.json.JSONArray;

/**
 * 所有信息集合
 */
public class MainNewsFragment extends BaseMainNewsFragment {
    /**
     * Loader for the "微信礼包" filter; its items come from a configurable JSON array whose default is
     * the literal passed in load.
     */
    class NewsUMMgr extends NewsMgr {

        @Override
        public void formatNewsInfo(NewsInfo info) {

        }

        @Override
        public String getHtmlFormatted(NewsInfo item) {
            return "";
        }

        @Override
        public Vector<NewsInfo> load(int page) {

            // loadUmConfigure returns the configured value for this key, or this literal when none
            // is set, so the list can change without a new build.
            String js = UMengUtil.loadUmConfigure(getActivity(), "link_list_libao", "[{ \"icon\": \"http://img3.18183.duoku.com/assets/games/1445842259_324.jpg\", \"time\": \"关注《王者荣耀》官方微信号后,可以每日答题,签到领奖品!<br>点击复制后,到微信搜索官方微信号即可\", \"url\": \"王者荣耀\", \"name\": \"王者荣耀官方微信号\" }, { \"icon\": \"http://pack.gao7.com/content/images/pack/libaodaquan.jpg\", \"time\": \"1点击复制《手游礼包大全》微信号,到微信搜索并关注《手游礼包大全》<br>2回复《王者荣耀》后,即可领取礼包<br>3礼包数量有限\", \"url\": \"libaofabu\", \"name\": \"关注《手游礼包大全》,即可领取CDKEY,可兑换礼品\" }, { \"icon\": \"http://game.gtimg.cn/images/yxzj/img2015/herovideo/niumo_video.png\", \"time\": \"* 点击复制网址用浏览器打开<br>* 或是直接到王者荣耀官方微信号点击礼包兑换也可\", \"url\": \"http://pvp.qq.com/act/agile/28443/index.html\", \"name\": \"礼包兑换地址\" }]");

            JSONArray jarray;

            // Only page 1 has content; every later page gets an empty array and so an empty
            // vector.
            if (page == 1) {
                jarray = JsonUtils.array(js);
            } else {
                jarray = new JSONArray();
            }

            Vector<NewsInfo> vMain = new Vector<NewsInfo>();

            // A null or empty array gives an empty vector, never null.
            if (jarray != null && jarray.length() != 0) {

                for (int i = 0; i < jarray.length(); i++) {
                    // viewDetail is overridden so tapping an item copies mHtmlDetailUrl to the
                    // clipboard and shows a message.
                    NewsInfo info = new NewsInfo(jarray.optJSONObject(i)) {
                        @Override
                        public void viewDetail(Context act) {
                            Utils.copyToClipboard(act, mHtmlDetailUrl, mHtmlDetailUrl + " 已经复制到剪贴板");
                        }
                    };
                    vMain.add(info);

                }

            }

            return vMain;
        }

    }

    /**
     * Loader for the "解题" filter; it builds its rows by scraping a single page.
     */
    public static class NewsQuestionMgr extends NewsMgr {


        public JSONArray getQuestionPerDay() {
            String url = "http://www.gao7.com/wzlm/detail-590882.shtm";
            String pattern = "<tr>[^@]+@([^<]+)<[^@]+@([^<]+)<[^@]+@([^<]+)<";
            JSONArray r = new JSONArray();
            try {
                NewsParser np = new NewsParser("", pattern, new String[]{"time", "name", "url"}, url);
                // Two HTML fragments are replaced with "@" before matching, so the "@" anchors in
                // the pattern sit right before each wanted value.
                np.setContentReplacement(new String[]{");\">", "target=\"_blank\" title=\"\">"}, new String[]{"@", "@"});
                // Any exception is swallowed and leaves r as the empty array, so load then returns
                // no items.
                r = np.parse(0);
            } catch (Exception e) {
            }
            return r;
        }

        @Override
        public void formatNewsInfo(NewsInfo info) {

        }

        @Override
        public String getHtmlFormatted(NewsInfo item) {
            return "";
        }

        @Override
        public Vector<NewsInfo> load(int page) {

            JSONArray jarray;

            if (page == 1) {
                jarray = getQuestionPerDay();
            } else {
                jarray = new JSONArray();
            }

            Vector<NewsInfo> vMain = new Vector<NewsInfo>();

            if (jarray != null && jarray.length() != 0) {

                for (int i = 0; i < jarray.length(); i++) {
                    NewsInfo info = new NewsInfo(jarray.optJSONObject(i)) {
                        @Override
                        public void viewDetail(Context act) {
                            Utils.copyToClipboard(act, mHtmlDetailUrl, mHtmlDetailUrl + " 已经复制到剪贴板");
                        }
                    };
                    vMain.add(info);

                }

                // Second pass reshapes each row. The answer is appended to the name after a line
                // break, the icon is cleared and the type becomes "question". The time gets a
                // prefix, e.g. "3-1" becomes "微信[每日一题]日期:3-1".
                for (NewsInfo info : vMain) {
                    info.mName = info.mName + "<br>答案:" + info.mHtmlDetailUrl;
                    info.mIcon = null;
                    info.setType("question");
                    info.mTime = "微信[每日一题]日期:" + info.mTime;
                }

            }

            return vMain;
        }

    }

    /**
     * The three tab titles match getFilters' three arrays by index.
     */
    public MainNewsFragment() {
        super(getFilters(), new String[]{"攻略", "新闻", "体验服专区"});
    }

    static Vector<String[]> getFilters() {
        Vector<String[]> sList = new Vector<String[]>();
        // Splitting on ";" gives seven filter titles for the first tab.
        sList.add("王者学院;热门攻略;冒险攻略;英雄攻略;新手攻略;符文;解题".split(";"));
        sList.add(new String[]{
                "娱乐漫画", "资讯", "官方公告", "微信礼包"
        });
        sList.add(new String[]{
                "测服公告"
        });
        return sList;
    }

    @Override
    protected NewsMgr getAllNewsMgr(String title) {

        NewsMgr mgr = null;

        // Order matters. Each list test wraps the title in semicolons, so only whole entries
        // match. For example, "攻略" becomes ";攻略;", which is not in the list at 173, so it reaches
        // the exact match at 177.
        if (title.equals("收藏")) {
            mgr = new NewsFavourMgr(getActivity());
        } else if (title.equals("体验公告")) {
            mgr = new NewsPVPPCMgr(title, "");
        } else if (title.equals("体验资讯")) {
            mgr = new News18183Mgr(title, "");
        } else if (";冒险攻略;王者学院;娱乐漫画;".contains(";" + title + ";")) {
            mgr = new NewsWeiXinStrategyMgr(title);
        } else if (title.equals("资讯")) {
            mgr = new NewsGao7Mgr("wzlm", "zx");
        } else if (title.equals("攻略")) {
            mgr = new NewsGao7Mgr("wzlm", "gl");

        } else if (title.contains("@")) {
            // Titles containing "@" get a hero loader keyed by the text between the "@" markers,
            // as returned by Utils.getSubString.
            mgr = new NewsPVPMgr("英雄", Utils.getSubString(title, "@", "@", false));
        } else if (";官方公告;英雄攻略;新手攻略;热门攻略;".contains(";" + title + ";")) {
            mgr = new NewsPVPMgr(title, null);
        } else if (title.equals("新手")) {
            mgr = new NewsGao7Mgr("wzlm", "xs");
        } else if (title.equals("微信礼包")) {
            mgr = new NewsUMMgr();
        } else if (title.equals("解题")) {
            mgr = new NewsQuestionMgr();
        } else {
            // Fallback for any other title: a "搜索:" marker is removed, so "搜索:abc" searches for
            // "abc".
            String key = title;
            if (key.contains("搜索:")) {
                key = key.replace("搜索:", "");
            }
            mgr = new NewsYXBaoMgr(Configure.getGameNameValids(getActivity()), Configure.getGameSearchKey(getActivity(), key));
        }
        return mgr;
    }

    @Override
    protected Fragment getFragment(int index) {

        // The third tab, index 2, is replaced by a fragment with two filters and is kept in
        // mFavFragment; other indexes use the parent.
        if (index == 2) {
            mFavFragment = new NewsFragment(new String[]{"体验公告", "体验资讯"}) {
                {
                    // onClickQuickLink matches these labels by substring, so renaming a label can
                    // stop its action.
                    mQuickLinkKeys = "我的收藏;<small>微信报名攻略</small>;<small>手Q报名地址</small>;<small>客户端下载</small>;<small>体验服交流区</small>".split(";");
                }

                protected void onClickQuickLink(String ck) {
                    super.onClickQuickLink(ck);
                    // The hint text is read from configuration on every click, with this literal
                    // as the default.
                    String downloadHint = UMengUtil.loadUmConfigure(mThis, "download_hint", "温馨提醒:\n若无体验服资格\n下载客户端也无法登录\n请先查看报名攻略");
                    if (ck.contains("体验服交流")) {
                        UMengSnsUtil.init(mThis).viewTopicDetailActivity("56cbad4cee785049e0d6ef13", "体验服交流区");
                    }
                    if (ck.contains("客户端")) {
                        Utils.ToastShow(mThis, downloadHint);
                        final String url = "http://pvp.qq.com/cp/a20151013exp/index.htm";
                        // The page download runs on a MultiTaskMng task off the UI thread. The
                        // link is then extracted between the given markers on the UI thread,
                        // opened in the browser and copied.
                        MultiTaskMng.execute(new MultiTaskMng.IdentityTask(url) {
                            @Override
                            public void run() {
                                final String html = NewsParser.downloadHtml(url, true);
                                mThis.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String url = Utils.getSubString(html, "<a class=\"btn1 pa\" href=\"", "\" target=\"", false);
                                        WebViewActivity.ViewInWebBrowser(mThis, url);
                                        Utils.copyToClipboard(mThis, url, "客户端连接已经复制到剪贴板");
                                    }
                                });
                            }
                        });
                    }
                    // The checks are separate ifs, so a label containing more than one key fires
                    // each matching action. "<small>微信报名攻略</small>" matches here.
                    if (ck.contains("微信")) {
                        UMengSnsUtil.instance().viewFeedDetail("56cc1be27019c952a875fab2");
                    }
                    if (ck.contains("手Q")) {
                        WebViewActivity.ViewInWebBrowser(mThis, "http://pvp.qq.com/cp/a20151013exp/index.htm");
                    }
                }
            };
            return mFavFragment;
        }

        return super.getFragment(index);
    }

}
