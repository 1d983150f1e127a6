/*
 * Shows a scrollable tab bar over a ViewPager of product list pages, with one page per category
 * item received through the view model. The observer set up in onCreate installs a fresh
 * TabLayoutAdapter whenever a successful category list arrives. It shows the error layout when the
 * load fails or the category list is null, and tapping that layout loads again. onCreateView binds
 * the views in initViews and then starts the first load. Tab selection records the chosen item's
 * id in the static selectedTabId, and NotifyEvent codes either reload the list or refresh the city
 * shown in the toolbar and title.
 */
package com.welnelin.mishifeng.product.view;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.R;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.model.City;
import com.welnelin.mishifeng.common.util.LocateUtils;
import com.welnelin.mishifeng.common.widget.CityTextDrawable;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.model.ProductCategory;
import com.welnelin.mishifeng.product.model.TabItem;
import com.welnelin.mishifeng.product.viewmodel.ProductListWrapperViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductListWrapperFragment extends TrackerFragment implements TabLayout.OnTabSelectedListener {

    private View errorLayout;
    private SimpleToolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Static, so it holds the id of the tab last selected in any instance and outlives the
     * fragment. It stays at its default of 0 until a tab is selected.
     */
    public static int selectedTabId;
    /**
     * Replaced by a new instance on every successful load, so code must reread this field rather
     * than keep an older reference.
     */
    private TabLayoutAdapter adapter;
    private TextView titleView;
    private ProductListWrapperViewModel viewModel;

    public static ProductListWrapperFragment newInstance() {
        return new ProductListWrapperFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.a(this).a(ProductListWrapperViewModel.class);
        // A null resource is ignored. LOADING only hides the error layout, and the existing tabs
        // stay on screen until SUCCESS replaces them.
        viewModel.b().observe(this, resource -> {
            if (resource == null) {
                return;
            }
            switch (resource.a) {
                case LOADING:
                    errorLayout.setVisibility(View.GONE);
                    break;
                case SUCCESS:
                    ProductCategory productCategory = resource.d;
                    // A null ProductCategory and a null category list both show the error layout.
                    // An empty list is not caught here; it passes through setItems and yields zero
                    // tabs.
                    if (productCategory == null || productCategory.getCategory() == null) {
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        ArrayList<TabItem> items = productCategory.getCategory();
                        if (adapter != null) {
                            // Emptying the old adapter first drops its count to zero and notifies
                            // its observers before it is swapped out.
                            adapter.setItems(null);
                        }
                        viewModel.a(items);
                        // FragmentPagerAdapter keeps its existing pages through
                        // notifyDataSetChanged by default, so a brand-new adapter is installed
                        // instead of only refilling the old one.
                        viewPager.setAdapter(adapter = new TabLayoutAdapter(getChildFragmentManager()));
                        // Pages are found by position tag, so the ones built from the earlier list
                        // are removed before the new adapter is filled.
                        FragmentManager pageManager = getChildFragmentManager();
                        FragmentTransaction pageTransaction = pageManager.beginTransaction();
                        for (Fragment page : pageManager.getFragments()) {
                            pageTransaction.remove(page);
                        }
                        // Committed immediately, so the old pages are already gone when setItems
                        // notifies the pager and it asks for pages again.
                        pageTransaction.commitNowAllowingStateLoss();
                        adapter.setItems(items);
                    }
                    break;
                case ERROR:
                    errorLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        });

        // 恢复状态时移除已缓存的子 Fragment
        if (savedInstanceState != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            List<Fragment> cacheFragments = fragmentManager.getFragments();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < cacheFragments.size(); i++) {
                transaction.remove(cacheFragments.get(i));
            }
            // commitNow applies the removal synchronously, so it finishes before onCreateView
            // attaches the first adapter.
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.product_fragment_list_wrapper, container, false);
        EventBus.a().a(this);
        initViews(rootView);
        // Starts the first load as soon as the views are bound. The result reaches the screen only
        // through the observer registered in onCreate.
        refreshData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (EventBus.a().b(this)) {
            EventBus.a().c(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.a().b(this)) {
            EventBus.a().c(this);
        }
    }

    /**
     * Wraps viewModel.c() for the first load and for error-layout retries. onNotifyEvent calls
     * viewModel.c() directly instead.
     */
    private void refreshData() {
        viewModel.c();
    }

    private void initViews(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        errorLayout = rootView.findViewById(R.id.layout_error);
        // Tapping the error layout retries the same load.
        errorLayout.setOnClickListener(v -> refreshData());
        titleView = rootView.findViewById(R.id.tv_title);
        titleView.setText("附近美食");
        titleView.setOnClickListener(v -> {
            JumpService.navigate("/main/selectcbd", Bundle.EMPTY);
        });
        titleView.setCompoundDrawablePadding(DipUtil.c(rootView.getContext(), 3.0f));
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_main_nav_city_select, 0);

        // The fallback name is used when LocateUtils.a() returns null or a city with an empty
        // name. For example, a null city leaves the toolbar showing 上海.
        City city = LocateUtils.a();
        String cityName = "上海";
        if (city != null && !TextUtils.isEmpty(city.getName())) {
            cityName = city.getName();
        }
        toolbar.setNavigationIcon(new CityTextDrawable(rootView.getContext(), cityName, R.drawable.ic_down_arrow));
        toolbar.setNavigationOnClickListener(v -> {
            JumpService.navigate("/city/list", Bundle.EMPTY);
            Tracker.a("c_goodlist_city", "");
        });
        // The menu click handler matches this entry by comparing entity.b with this same literal,
        // so both strings must stay identical or the search entry stops responding.
        toolbar.a(1, "搜索", R.drawable.ic_btn_search);
        toolbar.setOnMenuItemClickListener(item -> {
            SimpleToolbar.MenuEntity entity = toolbar.b(item.getItemId());
            if (entity != null && "搜索".equals(entity.b)) {
                Bundle bundle = new Bundle();
                bundle.putString("pluginId", "product");
                bundle.putString("method", "searchProduct");
                JumpService.navigate("/search/article", bundle);
                Tracker.a("c_goodlist_search", "");
                return true;
            }
            // Any other menu entry is reported as unhandled.
            return false;
        });

        // The first adapter starts with an empty list, so the pager shows no pages until a
        // successful load arrives.
        adapter = new TabLayoutAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager builds the tabs from the adapter's page titles and rebuilds them when
        // the pager's adapter is replaced.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.a(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ArrayList<TabItem> items = viewModel.d();
        // tab.c() is used as the item index. The size check skips a tab past the end of the view
        // model's list; for example, index 3 with 3 items is ignored.
        if (items != null && items.size() > tab.c()) {
            TabItem tabItem = items.get(tab.c());
            if (tabItem != null) {
                Tracker.a("ex_goodlist_tag", String.valueOf(tabItem.getId()));
                // A null item leaves selectedTabId unchanged and sends no tracking call.
                selectedTabId = tabItem.getId();
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Subscribe(a = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent e) {
        // Codes -200 and -201 share one branch. -201 always reloads, while -200 reloads only when
        // the "refresh" extra equals "product"; a missing extra or any other value does nothing.
        switch (e.a()) {
            case -200:
            case -201:
                String item = e.a("refresh", null);
                if ((item != null && item.equals("product")) || e.a() == -201) {
                    viewModel.c();
                }
                break;
            case -203:
                // The toolbar icon follows LocateUtils.a() and is left as it is when that returns
                // null. The title follows LocateUtils.b() and falls back to the default text when
                // that city is null or unnamed.
                City city = LocateUtils.a();
                if (city != null) {
                    toolbar.setNavigationIcon(new CityTextDrawable(getActivity(), city.getName(), R.drawable.ic_main_nav_city_select));
                }
                city = LocateUtils.b();
                if (city != null && !TextUtils.isEmpty(city.getName())) {
                    titleView.setText(city.getName());
                } else {
                    titleView.setText("附近美食");
                }
                // Code -203 always ends with a reload, even when both city lookups return null.
                viewModel.c();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps its own list of tab items and builds one ProductListFragment per item. Each fragment
     * receives its TabItem as a Serializable argument under "key.extra".
     */
    class TabLayoutAdapter extends FragmentPagerAdapter {
        private ArrayList<TabItem> items;

        TabLayoutAdapter(FragmentManager fm) {
            super(fm);
            items = new ArrayList<>();
        }

        /**
         * Copies the given elements into the adapter's own list, so later changes to the caller's
         * list do not reach the pager. A null or empty argument clears every page.
         */
        void setItems(ArrayList<TabItem> items) {
            this.items.clear();
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no page with this position's tag exists
            // yet. That is why stale pages are removed before new items arrive.
            TabItem item = items.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key.extra", item);
            Fragment fragment = new ProductListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            String name = items.get(position).getName();
            // A null name gives an empty tab title rather than a null one.
            return name == null ? "" : name;
        }
    }
}
