/*
 * Builds a product listing screen with a toolbar (location title, search and collected links), a
 * header, a horizontal product-type strip, and a scrollable tab bar bound to a ViewPager of
 * ArticleProductListFragment pages. onCreate observes the view model's category result, which
 * fills the type strip and rebuilds the tabs only when the tab list has changed. onCreateView
 * inflates the layout, registers with EventBus, wires the views in initView and starts the first
 * category load. Pull-to-refresh and the error view both post a refresh NotifyEvent, which
 * onNotifyEvent handles by resetting the header and tab styles and reloading categories. Swipe
 * refresh is gated by two signals: the pager's scroll state and the header's switch callback.
 */
package com.welnelin.mishifeng.product.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.widget.OnRecycleViewGoTopListener;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.model.ProductCategory;
import com.welnelin.mishifeng.product.model.TabItem;
import com.welnelin.mishifeng.product.view.adapter.ProductTypeAdapter;
import com.welnelin.mishifeng.product.viewmodel.ProductListWrapperViewModel;
import com.welnelin.mishifeng.product.widget.ArticleProductHeaderLayout;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

@SensorsDataFragmentTitle(title = "探店页")
public class ArticleProductListWrapperFragment
        extends TrackerFragment
        implements TabLayout.OnTabSelectedListener,
        OnSwitchSwipeRefreshLayout,
        OnRecycleViewGoTopListener {
    private ArticleProductHeaderLayout headerLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View errorLayout;
    private TextView fixedNoticeView;
    private TextView titleView;
    private RecyclerView productTypesRecyclerView;

    private ProductListWrapperViewModel viewModel;
    private TabLayoutAdapter tabAdapter;
    private ProductTypeAdapter productTypeAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the last value sent by the header through switchSwipeRefreshLayout. Page-scroll
     * updates AND with it, so they cannot turn refresh back on once the header has turned it off.
     */
    private boolean headerRefreshEnabled = true;

    /**
     * 当前选中tab的标识
     */
    public static int selectedTabId;

    private void copyTrackParams() {
        // Only starts a category load; the result arrives through the observer registered in
        // onCreate.
        viewModel.loadCategories();
    }

    /**
     * 有首单提示且不弹窗时显示公告栏，否则隐藏
     */
    private void updateFixedNotice() {
        // Any exception thrown along the user-config chain is caught and printed, which leaves the
        // notice text and visibility as they were.
        try {
            if (TextUtils.isEmpty(AccountUtils.getUserConfig().getFirstOrderBenefit().getTopTips())
                    || AccountUtils.getUserConfig().getFirstOrderBenefit().isIsShowPop()) {
                fixedNoticeView.setText("");
                fixedNoticeView.setVisibility(View.GONE);
            } else {
                fixedNoticeView.setText(AccountUtils.getUserConfig().getFirstOrderBenefit().getTopTips());
                fixedNoticeView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        // This extra carries refresh=product. A -200 event reloads in onNotifyEvent only when this
        // key matches, so the swipe gesture and the error view share the map.
        final HashMap<String, Object> refreshEvent = new HashMap<String, Object>() {
            {
                put("refresh", "product");
            }
        };

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(() -> {
            EventBus.getDefault().post(new NotifyEvent(-200, refreshEvent));
            // The spinner is cleared at once, because the reload runs through the event and not
            // through this layout.
            refreshLayout.setRefreshing(false);
        });
        SimpleToolbar toolbar = view.findViewById(R.id.toolbar);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Refresh is allowed only while the pager is idle, so a horizontal page swipe is
                // not taken as a pull-down.
                setSwipeRefreshEnabled(i == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        errorLayout = view.findViewById(R.id.layout_error);
        errorLayout.setOnClickListener(v -> {
            EventBus.getDefault().post(new NotifyEvent(-200, refreshEvent));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        fixedNoticeView = view.findViewById(R.id.tv_fixed_notice);
        updateFixedNotice();
        titleView = view.findViewById(R.id.tv_title);
        // Must run after titleView is assigned just above, because it writes the title text.
        updateLocationTitle();
        titleView.setOnClickListener(v -> {
            JumpService.navigate("/main/selectcbd", Bundle.EMPTY);
            Tracker.trackEventValue("c_location", "");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        titleView.setCompoundDrawablePadding(DipUtil.dpToPx(view.getContext(), 3));
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_product_localtion, 0, R.drawable.ic_main_nav_city_select, 0);
        //跳转收藏列表
        view.findViewById(R.id.tv_left_nav).setOnClickListener(v -> {
                    JumpService.navigate("/product/collected/", Bundle.EMPTY);
                    Tracker.trackEventValue("c_collectedstore", "");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
        );
        // 跳转搜索页面
        view.findViewById(R.id.iv_search).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("pluginId", "product");
            bundle.putString("method", "searchProduct");
            JumpService.navigate("/search/article", bundle);
            Tracker.trackEventValue("c_search", "");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        headerLayout = view.findViewById(R.id.container_header);
        // The header reports back through switchSwipeRefreshLayout to enable or disable
        // pull-to-refresh.
        headerLayout.setmOnSwitchSwipeRefreshLayout(this);
        // The child fragment manager ties page fragments to this fragment's lifecycle. This
        // fragment is passed in as the go-top listener, which the adapter holds only weakly.
        viewPager.setAdapter(tabAdapter = new TabLayoutAdapter(getChildFragmentManager(), this));
        //设置标签可横向滑动
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager recreates the tabs from the adapter's page titles whenever the
        // adapter changes, which is why the observer sets custom tab views after setTabItems.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        productTypesRecyclerView = view.findViewById(R.id.rv_product_types);
        productTypesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        productTypesRecyclerView.setHasFixedSize(true);
        productTypesRecyclerView.setNestedScrollingEnabled(false);
        productTypeAdapter = new ProductTypeAdapter(getContext());
        productTypesRecyclerView.setAdapter(productTypeAdapter);
    }

    private void updateLocationTitle() {
        City selectedCity = LocateUtils.getSelectedCity();
        City currentCity = LocateUtils.getLocatedCity();
        // Shows the located address only when the located and selected cities share a name. For
        // example, if both are the same city, the address is shown; if a different city is
        // selected, or there is no location yet, the fixed fallback text is shown.
        if (currentCity != null && selectedCity != null && currentCity.getName() != null && currentCity.getName().equals(selectedCity.getName())) {
            titleView.setText(currentCity.getAddress());
        } else {
            titleView.setText("附近美食");
        }
    }

    @Override
    public void scrollToTop() {
        try {
            // Places the pager directly under the header and sets the header's Y to its layout
            // top, which zeroes its translation. It then restores the default tab bar colors.
            viewPager.setY(headerLayout.getHeight());
            headerLayout.setY(headerLayout.getTop());
            tabLayout.setSelectedTabIndicatorColor(getResources().
                    getColor(R.color.common_main_bg));
            tabLayout.setBackgroundColor(getResources().
                    getColor(R.color.common_main_bg));
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                View tabView = tabLayout.getTabAt(i).getCustomView();
                // Only custom views that are TextViews, as the category observer installs them,
                // get their background reset.
                if (tabView instanceof TextView) {
                    tabView.setBackground(getResources().
                            getDrawable(R.drawable.product_selector_tabs_text_bg));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it survives configuration changes together
        // with it.
        viewModel = new ViewModelProvider(this).get(ProductListWrapperViewModel.class);
        viewModel.getCategoryResult().observe(this, resource -> {
            // Results are ignored once the fragment is detached, because the steps below need the
            // context and resources.
            if (resource == null || getActivity() == null) {
                return;
            }
            switch (resource.status) {
                case LOADING:
                    errorLayout.setVisibility(View.GONE);
                    break;

                case SUCCESS:
                    ProductCategory productCategory = resource.data;
                    if (productCategory != null) {
                        try {
                            if (productCategory.getColumn() != null) {
                                productTypeAdapter.setList(productCategory.getColumn());
                            }
                            ArrayList<TabItem> tabItems = productCategory.getCategory();
                            if (tabItems != null) {
                                viewModel.setTabs(tabItems);
                                viewModel.setBanner(productCategory.getAd());
                                // Tabs are rebuilt only when the new list differs by equals. A
                                // reload with identical categories keeps the current pages and
                                // custom tab views.
                                if (!tabItems.equals(tabAdapter.getTabItems())) {
                                    // This triggers notifyDataSetChanged, which recreates the tabs
                                    // through setupWithViewPager, so getTabAt(i) below lines up
                                    // with tabItems index i.
                                    tabAdapter.setTabItems(tabItems);

                                    for (int i = 0; i < tabItems.size(); i++) {
                                        View tabView = LayoutInflater.from(getContext())
                                                .inflate(R.layout.product_custom_tab, null);
                                        TextView tabTextView = tabView.findViewById(R.id.tabContent);
                                        tabTextView.setBackground(getResources().
                                                getDrawable(R.drawable.product_selector_tabs_text_bg));
                                        tabTextView.setText(tabItems.get(i).getName());
                                        tabLayout.getTabAt(i).setCustomView(tabTextView);
                                        tabLayout.setSelectedTabIndicatorColor(getResources().
                                                getColor(R.color.common_main_bg));
                                        tabLayout.setBackgroundColor(getResources().
                                                getColor(R.color.common_main_bg));
                                    }
                                }
                                // This is reached only when a tab list arrived. Every other
                                // success path falls through to showing the error layout: null
                                // data, a null category list, or a caught exception.
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
                case ERROR:
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        });
        // After recreation, the child manager restores the old page fragments. Removing them lets
        // the adapter create fresh pages through getItem, where the go-top listener is set;
        // restored instances skip that call.
        if (savedInstanceState != null) {
            // 重建时清除已恢复的子Fragment
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                ft.remove(fragments.get(i));
            }
            ft.commitAllowingStateLoss();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.product_fragment_list_wrapper, container, false);
        // Registration is made per view and undone in onDestroyView, so events reach only a
        // fragment that has its views.
        EventBus.getDefault().register(this);
        initView(rootView);
        // Runs after initView, because the category observer writes to the views created there.
        copyTrackParams();
        return rootView;
    }

    private void setSwipeRefreshEnabled(boolean enabled) {
        // This never enables the layout while switchSwipeRefreshLayout has disabled it, so that
        // disable is not overridden here.
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled && headerRefreshEnabled);
        }
    }

    @Override
    public void switchSwipeRefreshLayout(boolean enabled) {
        Timber.d("switchSwipeRefreshLayout %s", enabled);
        // Stored so that later page-idle updates in setSwipeRefreshEnabled cannot override it. The
        // layout itself is set directly to the header's value.
        headerRefreshEnabled = enabled;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard skips a second unregister when onDestroyView has already done it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        switch (event.getEventType()) {
            case -2021:
                updateFixedNotice();
            case -200:
            case -201:
                // The refresh key may be absent. By operator precedence, a -201 event reloads
                // regardless of the key, while a -200 event reloads only with refresh=product.
                String refresh = event.getExtraString("refresh", null);
                if (refresh != null && refresh.equals("product") || event.getEventType() == -201) {
                    scrollToTop();
                    viewModel.loadCategories();
                }
                break;
            case -203:
                try {
                    City city = LocateUtils.getSelectedCity();
                    // Prefers the selected city's name. If the city or its name is missing, it
                    // falls back to the location rule in updateLocationTitle.
                    if (city != null && !TextUtils.isEmpty(city.getName())) {
                        titleView.setText(city.getName());
                    } else {
                        updateLocationTitle();
                    }
                    // Returns to the first page, then resets the layout and reloads categories for
                    // the new city. The catch keeps a failure here from reaching the event bus.
                    viewPager.setCurrentItem(0);
                    scrollToTop();
                    viewModel.loadCategories();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onTabSelected(TabLayout.Tab tab) {
        ArrayList<TabItem> tabItems = viewModel.getTabs();
        // The position is checked against the view model's tab list. The chosen id goes into the
        // static field, which is shared by every instance of this class.
        if (tabItems != null && tabItems.size() > tab.getPosition()) {
            TabItem tabItem = tabItems.get(tab.getPosition());
            if (tabItem != null) {
                Tracker.trackEventParam("c_goodlist_tag", "tagId", String.valueOf(tabItem.getId()));
                selectedTabId = tabItem.getId();
            }
        }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Supplies one ArticleProductListFragment per TabItem, passing the item as a serializable
     * argument under key.extra.
     */
    static class TabLayoutAdapter extends FragmentPagerAdapter {
        private ArrayList<TabItem> tabItems = new ArrayList<>();
        /**
         * The reference is weak so that the adapter does not keep the host fragment alive.
         */
        WeakReference<OnRecycleViewGoTopListener> listenerRef;

        TabLayoutAdapter(FragmentManager fm, OnRecycleViewGoTopListener listener) {
            super(fm);
            listenerRef = new WeakReference<>(listener);
        }

        public ArrayList<TabItem> getTabItems() {
            return tabItems;
        }

        @Override
        public int getCount() {
            return tabItems != null ? tabItems.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            TabItem tabItem = tabItems.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key.extra", tabItem);
            ArticleProductListFragment fragment = new ArticleProductListFragment();
            if (listenerRef.get() != null) {
                fragment.setGoTopListener(listenerRef.get());
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public long getItemId(int position) {
            // The tab id becomes the fragment tag key in FragmentPagerAdapter, so a page whose
            // category id reappears is found and reattached instead of rebuilt through getItem.
            return tabItems.get(position).getId();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged remove and re-place every page, so a
            // changed tab list never keeps a page at a stale position.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String name = tabItems.get(position).getName();
            return name == null ? "" : name;
        }

        void setTabItems(ArrayList<TabItem> tabItems) {
            // Copies into the owned list, so the observer's equals check compares against a
            // separate snapshot. A null or empty argument leaves zero pages.
            this.tabItems.clear();
            if (tabItems != null && !tabItems.isEmpty()) {
                this.tabItems.addAll(tabItems);
            }
            notifyDataSetChanged();
        }

    }
}
