/*
 * onCreateView builds a row of tab buttons above a FrameLayout, and showTab swaps in that tab's
 * fragment, created once and kept in mFragments. Each NewsFragment builds filter and quick-link
 * rows and a list whose footer button pages through mMgr. select resets the list for a filter;
 * loadMore fetches the next page on MultiTaskMng's pool and applies it on the UI thread. Icons
 * load the same way into sIcons, a cache shared by every instance.
 */
package com.velvono.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvono.abs.news.NewsFavourMgr;
import com.velvono.abs.news.NewsMgr;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.MultiTaskMng;
import com.velvono.common.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Tabs (titles) over a container that shows, per tab, the fragment from getFragment(index);
 * each tab's NewsFragment lists, per filter, what getAllNewsMgr(filter) loads.
 */
public abstract class BaseMainNewsFragment extends Fragment {
    /**
     * The id given to the content FrameLayout; showTab's replace finds the container by it.
     */
    static final int CONTAINER_ID = 0x0b0e0001;
    /**
     * Bitmaps by url, shared by every NewsFragment in the process; entries are only ever added.
     * The map is synchronized because pool threads put while the UI thread reads.
     */
    private static final Map<String, Bitmap> sIcons = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    protected Fragment mFavFragment;
    /**
     * One array of filter titles per tab, by tab index; getFragment reads the entry at its index.
     */
    private final Vector<String[]> mFilters;
    private final String[] mTitles;
    /**
     * Each fragment is created on first show and then reused, so a tab keeps its chosen filter
     * when selected again.
     */
    private final Fragment[] mFragments;
    private Button[] mTabs;
    /**
     * Survives view re-creation, so onCreateView shows the last chosen tab again.
     */
    private int mIndex;

    public BaseMainNewsFragment(Vector<String[]> filters, String[] titles) {
        mFilters = filters;
        mTitles = titles;
        mFragments = new Fragment[titles.length];
    }

    /**
     * Called with a filter title, or with "收藏" from the quick-link row, on every select. loadMore
     * tells stale results apart by comparing the returned object with mMgr.
     */
    protected abstract NewsMgr getAllNewsMgr(String title);

    /**
     * Subclasses may override this to give a tab another fragment. The default reads filters by
     * index, so filters needs one entry per title.
     */
    protected Fragment getFragment(int index) {
        return new NewsFragment(mFilters.get(index));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity act = getActivity();
        LinearLayout root = new LinearLayout(act);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(act);
        // mTabs is set here, before showTab reads it, so showTab can only run once the view
        // exists.
        mTabs = new Button[mTitles.length];
        for (int i = 0; i < mTitles.length; i++) {
            final int index = i;
            mTabs[i] = new Button(act);
            mTabs[i].setText(mTitles[i]);
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            // A zero width with weight 1 shares the row equally among the tabs.
            tabs.addView(mTabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(tabs);
        FrameLayout content = new FrameLayout(act);
        content.setId(CONTAINER_ID);
        root.addView(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Shows the stored index, which is 0 the first time.
        showTab(mIndex);
        return root;
    }

    void showTab(int index) {
        mIndex = index;
        for (int i = 0; i < mTabs.length; i++) {
            // The current tab's button is disabled, which marks it and ignores repeat taps.
            mTabs[i].setEnabled(i != index);
        }
        if (mFragments[index] == null) {
            mFragments[index] = getFragment(index);
        }
        // replace removes the previous tab's fragment and its view. The cached instance rebuilds
        // its view through onCreateView when shown again.
        getFragmentManager().beginTransaction().replace(CONTAINER_ID, mFragments[index]).commit();
    }

    /** One tab: filter buttons, optional quick links, and the list of the chosen filter, page by page. */
    public class NewsFragment extends Fragment {
        /**
         * Labels for a second button row, which a subclass sets before the view is created; null
         * means no row. Each tap goes to onClickQuickLink.
         */
        protected String[] mQuickLinkKeys;
        protected Activity mThis;
        private final String[] mFilters;
        /**
         * Items of pages 1 to mPage for the current filter. The adapter reads them, and they are
         * changed only on the UI thread.
         */
        private final Vector<NewsInfo> mItems = new Vector<NewsInfo>();
        private NewsMgr mMgr;
        private String mTitle;
        private LinearLayout mFilterRow;
        /**
         * The last page applied. It is 0 after select, so the next loadMore asks for page 1.
         */
        private int mPage;
        private Button mMore;
        private final BaseAdapter mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                NewsInfo info = mItems.get(position);
                Context ctx = parent.getContext();
                LinearLayout item = new LinearLayout(ctx);
                if (Utils.exist(info.mIcon)) {
                    ImageView icon = new ImageView(ctx);
                    item.addView(icon, 72, 72);
                    showIcon(icon, info.mIcon);
                }
                TextView text = new TextView(ctx);
                text.setText(Html.fromHtml(info.mName + "<br><small>" + info.mTime + "</small>"));
                item.addView(text);
                return item;
            }
        };

        public NewsFragment(String[] filters) {
            mFilters = filters;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mThis = getActivity();
            LinearLayout root = new LinearLayout(mThis);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(buttons(mFilters, false));
            // The filter row is the first child of the HorizontalScrollView that buttons wraps it
            // in; select reaches filter button i by index through it.
            mFilterRow = (LinearLayout) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
            if (mQuickLinkKeys != null) {
                root.addView(buttons(mQuickLinkKeys, true));
            }
            ListView list = new ListView(mThis);
            mMore = new Button(mThis);
            mMore.setText("更多");
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
            // The footer sits at position mItems.size(), which is why both click handlers check
            // position against the size.
            list.addFooterView(mMore);
            list.setAdapter(mAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position < mItems.size()) {
                        mItems.get(position).viewDetail(mThis);
                    }
                }
            });
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position < mItems.size()) {
                        // A long press saves the item to favourites, and the toast says whether it
                        // was new or already there.
                        boolean added = new NewsFavourMgr(mThis).add(mItems.get(position));
                        Utils.ToastShow(mThis, added ? "已加入我的收藏" : "已经在我的收藏里了");
                    }
                    return true;
                }
            });
            root.addView(list, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Uses the first filter when the fragment is new. After its view is rebuilt, it uses
            // the last selected filter, reloaded from page 1. At least one filter is needed.
            select(mTitle == null ? mFilters[0] : mTitle);
            return root;
        }

        private View buttons(String[] keys, final boolean quickLink) {
            LinearLayout row = new LinearLayout(mThis);
            for (final String key : keys) {
                Button b = new Button(mThis);
                // Labels go through Html.fromHtml, so a key may carry markup, but the click passes
                // on the raw key.
                b.setText(Html.fromHtml(key));
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (quickLink) {
                            onClickQuickLink(key);
                        } else {
                            select(key);
                        }
                    }
                });
                row.addView(b);
            }
            HorizontalScrollView scroll = new HorizontalScrollView(mThis);
            scroll.addView(row);
            return scroll;
        }

        protected void onClickQuickLink(String key) {
            // Any quick-link key containing "收藏" selects that title; other keys do nothing here.
            if (key.contains("收藏")) {
                select("收藏");
            }
        }

        void select(String title) {
            mTitle = title;
            for (int i = 0; i < mFilters.length; i++) {
                // Disables the chosen filter's button. A title not among mFilters, such as "收藏",
                // leaves them all enabled.
                mFilterRow.getChildAt(i).setEnabled(!mFilters[i].equals(title));
            }
            // The new manager replaces mMgr before the items are cleared, so a page still loading
            // for the old manager is dropped in loadMore.
            mMgr = getAllNewsMgr(title);
            mPage = 0;
            mItems.clear();
            mAdapter.notifyDataSetChanged();
            loadMore();
        }

        void loadMore() {
            // Manager, page and activity are captured now, since select may change the fields
            // before the pool thread runs.
            final NewsMgr mgr = mMgr;
            final int page = mPage + 1;
            final Activity act = mThis;
            // The button is disabled while loading, so a second tap cannot request the same page
            // twice.
            mMore.setEnabled(false);
            mMore.setText("加载中...");
            MultiTaskMng.execute(new Runnable() {
                @Override
                public void run() {
                    final Vector<NewsInfo> v = mgr.load(page);
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A result for a manager that select has since replaced is discarded.
                            if (mgr != mMgr) {
                                return;
                            }
                            // mPage advances only when a result is applied, so a dropped result
                            // leaves paging where it was.
                            mPage = page;
                            mItems.addAll(v);
                            mAdapter.notifyDataSetChanged();
                            // An empty page disables the button until the next select.
                            // NewsMgr.load also returns empty on failure, so a network error ends
                            // paging too.
                            mMore.setEnabled(!v.isEmpty());
                            mMore.setText(v.isEmpty() ? "没有更多了" : "更多");
                        }
                    });
                }
            });
        }

        private void showIcon(ImageView view, final String url) {
            // A cached bitmap is shown at once, without a task.
            Bitmap bitmap = sIcons.get(url);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                return;
            }
            final Activity act = mThis;
            // The task is keyed by url, so while one download of that url is queued or running,
            // further requests are dropped. The finished download redraws every row, and each row
            // then finds the bitmap in sIcons.
            MultiTaskMng.execute(new MultiTaskMng.IdentityTask(url) {
                @Override
                public void run() {
                    try {
                        InputStream in = new URL(url).openStream();
                        Bitmap b = BitmapFactory.decodeStream(in);
                        in.close();
                        // A failed download stores nothing, so the next getView for that row tries
                        // again.
                        if (b != null) {
                            sIcons.put(url, b);
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
