/*
 * Hosts a four-page search screen whose pages are SearchTabItemFragment instances held by the
 * nested adapter and switched through the tab strip. onCreate reads the initial keyword and page
 * source from the intent, builds the pager, and wires the keyboard search action and page changes
 * so that each runs the current page's doSearch with the text in the search box. The adapter
 * records instantiated fragments in a list that getFragment reads. The page-change listener keeps
 * the last text searched per position, so a page searches again only when that text differs. Back
 * presses are handed to the current page's fragment.
 */
package com.welnelin.mishifeng.search.view;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.TrackManager;
import com.welnelin.mishifeng.main.common.widget.NoScrollViewPager;
import com.welnelin.mishifeng.search.R;
import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/search/tabs")
public class SearchTabsActivity extends BaseActivity {
    public EditText searchEditText;
    TabLayout tabLayout;
    NoScrollViewPager viewPager;
    public String keyword;
    /**
     * Static so the static nested Adapter can read it when building fragments; it is shared by
     * every instance of this activity and holds the value from the latest onCreate that had
     * extras, which may be null if that intent lacked the extra.
     */
    private static String pageSource="";

    @Override
    public void onBackPressed() {
        // The activity's own back handling is not invoked here: the current page's fragment
        // decides what back does, and any exception from the lookup or the call is only printed.
        try {
            adapter.getFragment(viewPager.getCurrentItem()).onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Adapter adapter;
    /**
     * Last text searched on each page through page selection, keyed by pager position; only the
     * page-change listener writes to it.
     */
    SparseArray<String> pageKeywords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.search_activity_search_tabs);
        // Without extras, keyword stays null, so the first page is built with a null keyword, no
        // tracking event is sent, and pageSource keeps its earlier value.
        if (getIntent().getExtras() != null) {
            keyword = getIntent().getExtras().getString("keyword");
            pageSource = getIntent().getStringExtra("page_source");
            if (keyword != null && !"".equals(keyword)){
            TrackManager.trackSearchDetail(keyword, "笔记标签点击搜索", "觅食记搜索", pageSource);}
        }
        searchEditText = (EditText) findViewById(R.id.et_search_keywords);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // Must run after tabLayout and viewPager are found, since setupViewPager binds the tab
        // strip to this.viewPager.
        setupViewPager(viewPager);
        TextView cancel = (TextView) findViewById(R.id.tv_cancle);
        ((ImageView) findViewById(R.id.img_back)).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        cancel.setText(R.string.cancel);
        // Hides the tab strip, then takes the same path as the back key, so the fragment's back
        // handling runs with the tabs already hidden.
        cancel.setOnClickListener(v -> {
            tabLayout.setVisibility(View.GONE);
            onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        pageKeywords = new SparseArray<>();
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        // Only the IME search action is consumed by returning true; other actions return false so
        // the editor's default handling still applies.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keywords = searchEditText.getText().toString().trim();
                String source="";
                // For the first page-source label the pager jumps to index 2 before searching, so
                // the search below goes to that page; for the second label the current page is
                // kept and only the tracking source changes; any other page source tracks with an
                // empty source.
                if("探店页".equals(pageSource)){
                    viewPager.setCurrentItem(2);
                    source="探店搜索";
                }
                else if("觅食记页".equals(pageSource)){
                    source="觅食记搜索";
                }
                // This path does not update pageKeywords, so when this page is next selected it
                // may search again with the same text.
                adapter.getFragment(viewPager.getCurrentItem()).doSearch(keywords);
                TrackManager.trackSearchDetail(keywords,"输入搜索",source,pageSource);

                return true;
            }
            return false;
        });
        searchEditText.setOnClickListener(v -> {
            Tracker.trackEventValue("c_search_input", "");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getSupportFragmentManager(), keyword);
        // A limit of 4 covers the three neighbours that any of the four pages can have, so all
        // pages are instantiated and kept alive while switching.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        this.viewPager.setScroll(false);
        tabLayout.setupWithViewPager(this.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: if 'cake' was stored for position 1 on an earlier selection, selecting
                // page 1 again with 'cake' in the box does nothing; with 'tea' in the box it
                // stores 'tea' for position 1 and runs doSearch on the current page.
                String newKeywords = searchEditText.getText().toString().trim();
                if (!newKeywords.equals(pageKeywords.get(position))) {
                    pageKeywords.put(position, newKeywords);
                    SearchTabItemFragment fragment = adapter.getFragment(
                            SearchTabsActivity.this.viewPager.getCurrentItem());
                    // getFragment can fall back to getItem, which yields null for positions
                    // outside 0 to 3.
                    if (fragment != null) {
                        fragment.doSearch(newKeywords);
                    }
                }
            }

            @Override
           public void onPageScrollStateChanged(int state) {
            }

         });
          }

    /**
     * Supplies the four fixed pages and appends every fragment returned by instantiateItem to
     * fragments, in instantiation order, so callers can reach live pages by index.
     */
    static class Adapter extends FragmentPagerAdapter {

        private String keyword;
        private final List<SearchTabItemFragment> fragments;

        /**
         * Returns the list entry when the index is within the list; otherwise builds a new
         * fragment through getItem that is not attached to the pager.
         */
        public SearchTabItemFragment getFragment(int currentItem) {
            if (fragments != null && currentItem < fragments.size()) {
                return fragments.get(currentItem);
            }
            return getItem(currentItem);
        }

        /**
         * @param fm fragment manager
         */
        public Adapter(FragmentManager fm, String keyword) {
            super(fm);
            this.keyword = keyword;
            fragments = new ArrayList<>();
        }

        @Override
        public final void destroyItem(@NonNull ViewGroup container, int position,
                @NonNull Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super.instantiateItem reuses a fragment the FragmentManager already holds for this
            // position or creates one through getItem; either way it is appended to the list.
            SearchTabItemFragment fragment = (SearchTabItemFragment) super.instantiateItem(container, position);
            fragments.add(fragment);
            return fragment;
        }

        @Override
        public SearchTabItemFragment getItem(int position) {
            // Only the first page receives the initial keyword; all four receive the shared
            // pageSource, and any other position yields null.
            if (position == 0) {
                return SearchTabItemFragment.newInstanceWithSource(0, keyword,pageSource);
            } else if (position == 1) {
                return SearchTabItemFragment.newInstance(1,pageSource);
            } else if (position == 2) {
                return SearchTabItemFragment.newInstance(2,pageSource);
            } else if (position == 3) {
                return SearchTabItemFragment.newInstance(3,pageSource);
            }
            return null;
        }



        @Override
        public int getCount() {
            return 4;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles for the tab strip linked by setupWithViewPager, indexed like getItem;
            // positions outside 0 to 3 get an empty title.
            if (position == 0) {
                return "笔记";
            } else if (position == 1) {
                return "用户";
            } else if (position == 2) {
                return "活动";
            } else if (position == 3) {
                return "店铺";
            }
            return "";
        }
    }

}
