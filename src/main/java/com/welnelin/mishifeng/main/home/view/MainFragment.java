/*
 * Builds the home screen: a city button, a search button and a scrollable TabLayout bound to a
 * ViewPager with one article page per tab. The first page also gets a banner. Home data arrives
 * through the activity-scoped MainViewModel's LiveData. On success the data is stored back into
 * that view model, every old child page is removed, and the pager adapter is rebuilt from the view
 * model's tab list. On error a retry overlay is shown instead. EventBus notifications and taps on
 * the error overlay both end in refreshData(). Selecting a tab restyles the tab texts and sends a
 * tracking event.
 */
package com.welnelin.mishifeng.main.home.view;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.main.R;
import com.welnelin.mishifeng.main.common.article.view.ArticleListFragment;
import com.welnelin.mishifeng.main.databinding.MainFragmentMainBinding;
import com.welnelin.mishifeng.main.home.model.HomeData;
import com.welnelin.mishifeng.main.home.model.TabItem;
import com.welnelin.mishifeng.main.home.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * usage: 首页
 */
public class MainFragment extends TrackerFragment implements
        TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Shared with BannerWrapFragment through the activity scope, which is how the banner page sees
     * the banners stored here.
     */
    private MainViewModel viewModel;
    private MainFragmentMainBinding binding;
    private TabLayoutAdapter pagerAdapter;
    /**
     * Stays 0 until highlightTab first reads a tab's text size. The captured value is then the
     * fixed base, so repeated highlighting does not keep growing or shrinking the text.
     */
    private float baseTabTextSize;

    /**
     * Reused for every tab event; each selection overwrites the tagId entry.
     */
    HashMap<String, String> trackParams = new HashMap<>();

    /**
     * The arguments bundle is empty; nothing in this class reads it.
     */
    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        viewModel.setTitle("觅食蜂");
        viewModel.getHomeLiveData().observe(this, resource -> {
                    // A null resource is ignored, as is a SUCCESS carrying null data below.
                    if (resource == null) {
                        return;
                    }
                    try {
                        switch (resource.status) {
                            case SUCCESS:
                                HomeData homeData = resource.data;
                                if (homeData == null) {
                                    return;
                                }
                                // Stored in the shared view model before the pager is rebuilt, so
                                // the new pages read the current values.
                                viewModel.setBanners(homeData.getBanners());
                                viewModel.setTabItems(homeData.getTabItems());
                                viewModel.setArticles(homeData.getArticles());
                                viewModel.setBanners(homeData.getBanners());

                                // FragmentPagerAdapter reattaches fragments it finds by tag in the
                                // child manager. Clearing the adapter, detaching it and removing
                                // every child page forces new pages with new arguments instead of
                                // stale ones.
                                if (pagerAdapter != null) {
                                    pagerAdapter.updateTabs(null);
                                }
                                binding.viewPager.setAdapter(null);
                                FragmentTransaction oldPages = getChildFragmentManager().beginTransaction();
                                for (Fragment page : getChildFragmentManager().getFragments()) {
                                    oldPages.remove(page);
                                }
                                oldPages.commitNowAllowingStateLoss();
                                binding.viewPager.setAdapter(pagerAdapter = new TabLayoutAdapter(getChildFragmentManager()));
                                pagerAdapter.updateTabs(viewModel.getTabItems());

                                // An empty tab list leaves the pager with no pages and shows the
                                // overlay with a prompt text instead.
                                if (homeData.getTabItems() == null || homeData.getTabItems().isEmpty()) {
                                    binding.layoutError.setVisibility(View.VISIBLE);
                                    binding.tvErrorMessage.setText("第一个探店的人有额外奖励，现在就来写一篇觅食笔记吧！");
                                } else {
                                    binding.layoutError.setVisibility(View.GONE);
                                }

                                break;
                            // On error the current pages stay in place under the overlay, and
                            // tapping the overlay calls refreshData().
                            case ERROR:
                                ToastUtils.showToast(resource.getMessage());
                                binding.layoutError.setVisibility(View.VISIBLE);
                                binding.tvErrorMessage.setText("暂时无法获取文章，点击屏幕重试一下");
                                break;
                            default:
                                break;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events are delivered only while
        // this fragment's view exists.
        EventBus.getDefault().register(this);

        binding = DataBindingUtil.inflate(inflater, R.layout.main_fragment_main, container, false);
        // Drop restored child fragments; the pager recreates them
        if (savedInstanceState != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                trans.remove(fragments.get(i));
            }
            trans.commitNowAllowingStateLoss();
        }

        initView(binding.getRoot());
        return binding.getRoot();
    }

    private void initView(View view) {
        binding.btnCityName.setOnClickListener(this);
        binding.btnSearch.setOnClickListener(this);
        // The adapter must exist before initCityAndTabs(), which may push tabs into it.
        binding.viewPager.setAdapter(pagerAdapter = new TabLayoutAdapter(getChildFragmentManager()));
        binding.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager builds the tabs from the adapter's count and getPageTitle.
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        binding.tabLayout.addOnTabSelectedListener(this);

        initCityAndTabs();
        bindClickListeners();
    }

    private void bindClickListeners() {
        binding.layoutError.setOnClickListener((v) -> refreshData());
        binding.btnCityNameError.setOnClickListener(this);
        binding.btnSearchError.setOnClickListener(this);
    }

    private void initCityAndTabs() {
        // Starts the same way refreshData() does, by giving the view model a new empty parameter
        // map.
        viewModel.setParams(new HashMap<String, String>(1));

        City city = LocateUtils.getCurrentCity();
        // Used when no city is located or the located city has an empty name.
        String cityName = "上海";
        if (city != null && !TextUtils.isEmpty(city.getName())) {
            cityName = city.getName();
        }
        binding.btnCityName.setText(cityName);
        binding.btnCityNameError.setText(cityName);


        ArrayList<TabItem> tabItems = viewModel.getTabItems();
        // Restores tabs the view model already holds, as happens when this view is recreated while
        // the activity-scoped view model survives.
        if (tabItems != null && !tabItems.isEmpty()) {
            pagerAdapter.updateTabs(tabItems);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The isRegistered check turns this into a no-op when onDestroyView already unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ArrayList<TabItem> tabs = viewModel.getTabItems();
        // Bounds are checked against the view model's tab list, so a tab position beyond that list
        // is neither restyled nor tracked.
        if (tabs != null && tabs.size() > tab.getPosition()) {
            highlightTab(tab.getPosition());
            TabItem item = tabs.get(tab.getPosition());
            if (item != null) {
                trackParams.put("tagId", String.valueOf(item.getId()));
                Tracker.trackEvent("ex_home_tag", trackParams);
            }
        }
    }

    // Bolds and enlarges the selected tab's text, shrinks the others
    private void highlightTab(int position) {
        try {
            // Assumes the TabLayout's first child is the strip holding one ViewGroup per tab; any
            // cast failure is caught below and skips the restyle.
            ViewGroup tabStrip = (ViewGroup) binding.tabLayout.getChildAt(0);
            List<TextView> views = new ArrayList<>();
            int count = tabStrip.getChildCount();
            for (int i = 0; i < count; i++) {
                ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
                int textCount = tabView.getChildCount();
                for (int j = 0; j < textCount; j++) {
                    View v = tabView.getChildAt(j);
                    if (v instanceof TextView) {
                        views.add((TextView) v);
                    }
                }
            }

            // The list index is matched against the tab position, which assumes exactly one
            // TextView per tab. Sizes are set relative to the first original tab text size. At
            // density 3, a 42px text becomes 48px when selected and 36px otherwise.
            if (baseTabTextSize == 0 && !views.isEmpty()) {
                baseTabTextSize = views.get(0).getTextSize();
            }
            // Each found TextView is set to the base size plus or minus 2dp, with fake bold only
            // on the selected one.
            for (int i = 0; i < views.size(); i++) {
                TextView v = views.get(i);
                TextPaint paint = v.getPaint();
                if (i == position) {
                    paint.setFakeBoldText(true);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTabTextSize + DipUtil.dipToPxFloat(getActivity(), 2));
                } else {
                    paint.setFakeBoldText(false);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTabTextSize - DipUtil.dipToPxFloat(getActivity(), 2));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View view) {
        // The normal buttons and their copies on the error overlay lead to the same destinations
        // and events.
        int id = view.getId();
        if (id == R.id.btn_city_name || id == R.id.btn_city_name_error) {
            JumpService.navigate("/city/list", Bundle.EMPTY);
            Tracker.trackEvent("c_home_city", "");
        } else if (id == R.id.btn_search || id == R.id.btn_search_error) {
            JumpService.navigate("/search/tabs", Bundle.EMPTY);
            Tracker.trackEvent("c_home_search", "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        int code = event.getCode();
        switch (code) {
            // For code -200, a refresh happens only when the refresh extra equals index; a missing
            // extra defaults to null and is ignored.
            case -200:
                String eventAction = event.getExtra("refresh", null);
                if (eventAction != null && eventAction.equals("index")) {
                    refreshData();
                }

                break;
            // For code -203, both city labels take the current city name, with no default-name
            // fallback, and the data is then reloaded.
            case -203:
                City city = LocateUtils.getCurrentCity();
                if (city != null) {
                    binding.btnCityName.setText(String.valueOf(city.getName()));
                    binding.btnCityNameError.setText(String.valueOf(city.getName()));
                }
                refreshData();
                break;
            default:
        }
    }

    /**
     * Called from the overlay tap and both event codes; each call hands the view model a new empty
     * parameter map.
     */
    public void refreshData() {
        viewModel.setParams(new HashMap<String, String>(1));
    }

    class TabLayoutAdapter extends FragmentPagerAdapter {
        /**
         * Never null. The adapter keeps its own copy of the tabs, so clearing it does not touch
         * the view model's list.
         */
        private ArrayList<TabItem> tabItems = new ArrayList<>();

        TabLayoutAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A null or empty list clears all pages. Otherwise the first tab is highlighted in a
         * posted runnable, so it runs after the TabLayout rebuilds its tabs from
         * notifyDataSetChanged.
         */
        void updateTabs(ArrayList<TabItem> newTabs) {
            tabItems.clear();
            if (newTabs != null && !newTabs.isEmpty()) {
                tabItems.addAll(newTabs);
                binding.tabLayout.post(() -> highlightTab(0));
            }
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            TabItem item = tabItems.get(position);
            Bundle args  = new Bundle();
            args.putString("category_id", String.valueOf(item.getId()));

            args.putString("tagTitle", item.getTitle());
            args.putString("source", "1");
            Fragment fragment;
            if (position == 0) {
                fragment = new BannerWrapFragment();
            } else {
                fragment = new ArticleListFragment();
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabItems != null ? tabItems.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null tab title shows as an empty tab label.
            String title = tabItems.get(position).getTitle();
            return title != null ? title : "";
        }
    }
}
