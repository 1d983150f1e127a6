/*
 * Shows a toolbar and a TabLayout tied to a ViewPager, where each page is a ProductListFragment
 * built from one GroupTabItem. onCreateView reads optional module names from the arguments, and
 * initView then sets up the pager and calls copyTrackParams. copyTrackParams chooses the tab list,
 * either the serialized "types" argument or three built-in defaults, loads it into the adapter,
 * gives each tab a custom view and an empty-state tip, and selects the page given by "typeIndex".
 * When the fragment is recreated, onCreate first removes every restored child fragment.
 */
package com.welnelin.mishifeng.product.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.welnelin.android.arch.tracker.TrackerFragment;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.model.GroupTabItem;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SensorsDataFragmentTitle(title = "大家都在看")
public class ProductHotTabsFragment extends TrackerFragment {

    private SimpleToolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TabLayoutAdapter adapter;
    private String moduleName1;
    private String moduleName2;

    /**
     * Parallel to emptyBackgroundIds and indexed by tab position; only the first three tabs get a
     * tip and background.
     */
    private String[] emptyTips = {
            "滴滴滴，一大波新品正在赶来的路上～",
            "滴滴滴，一大波底价套餐正在向你逼近! 快做好抢购的准备！",
            "小蜜蜂正在积极为你搜罗全城超值套餐"
    };
    private int[] emptyBackgroundIds = {
            R.drawable.ic_product_hot_empty,
            R.drawable.ic_product_hot_empty,
            R.drawable.ic_common_empty_bg
    };

    /**
     * @return ProductHotTabsFragment
     */
    public static ProductHotTabsFragment newInstance() {
        ProductHotTabsFragment fragment = new ProductHotTabsFragment();
        return fragment;
    }

    public ProductHotTabsFragment() {
        // Required empty public constructor
    }

    /**
     * Returns without loading items when there are no arguments, which leaves the pager with zero
     * pages.
     */
    private void copyTrackParams() {
        if (getArguments() == null) {
            return;
        }
        ArrayList<GroupTabItem> list = (ArrayList<GroupTabItem>) getArguments().getSerializable("types");
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>(3);
            GroupTabItem item = new GroupTabItem();
            item.setList_type(1);
            item.setName("新品来袭");
            list.add(item);
            item = new GroupTabItem();
            item.setList_type(2);
            item.setName("底价秒杀");
            list.add(item);
            item = new GroupTabItem();
            item.setList_type(4);
            item.setName("超值套餐");
            list.add(item);
        } else if (list.size() == 3) {
            Collections.swap(list, 1, 2);
        }
        // setItems notifies the pager adapter, and the TabLayout set up with this pager rebuilds
        // its tabs from the new count, so getTabAt(i) below finds one tab per item.
        adapter.setItems(list);

        for (int i = 0; i < list.size(); i++) {
            LinearLayout customTabLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.icommon_custom_tab, null);
            TextView tvTab = customTabLayout.findViewById(R.id.tabContent);
            tvTab.setText(list.get(i).getName());
            // This guard keeps the index within the three-entry tip and background arrays; any
            // further tabs get neither.
            if (i < emptyTips.length) {
                list.get(i).setUiEmptyTip(emptyTips[i]);
                list.get(i).setUiEmptyBackgroundResId(emptyBackgroundIds[i]);
            }
            tabLayout.getTabAt(i).setCustomView(tvTab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            @SensorsDataInstrumented
            public void onTabSelected(TabLayout.Tab tab) {
                // Toggling the custom view's selected state is what switches its selected and
                // unselected look.
                tab.getCustomView().setSelected(true);
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // getInt returns 0 when "typeIndex" is absent, so the first tab is the default.
        viewPager.setCurrentItem(getArguments().getInt("typeIndex"));
    }

    private void initView(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        toolbar.setInnerText("大家都在看");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        viewPager.setAdapter(adapter = new TabLayoutAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(adapter = new TabLayoutAdapter(getChildFragmentManager()));
        // Any exception from copyTrackParams is printed and swallowed, so the view is still
        // returned even if tab setup fails partway.
        try {
            copyTrackParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Child fragments restored from saved state are removed so the pager creates its pages
        // fresh; commitAllowingStateLoss does not throw even if state has already been saved.
        if (savedInstanceState != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                fragmentTransaction.remove(fragments.get(i));
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.product_fragment_list_hot, container, false);

        // Only non-null names are copied, so the fields stay null otherwise and getItem passes
        // them on only when they are set.
        if (getArguments() != null) {
            if (getArguments().getString("module_name_class1") != null) {
                moduleName1 = getArguments().getString("module_name_class1");
            }
            if (getArguments().getString("module_name_class2") != null) {
                moduleName2 = getArguments().getString("module_name_class2");
            }
        }
        initView(root);
        return root;
    }

    /**
     * Each page is a new ProductListFragment whose arguments carry its GroupTabItem under
     * "key.extra", together with any module names.
     */
    class TabLayoutAdapter extends FragmentPagerAdapter {

        private ArrayList<GroupTabItem> items = new ArrayList<>();

        TabLayoutAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The given list is copied into the adapter's own list, and null or empty input clears it;
         * either way the adapter is notified.
         */
        void setItems(ArrayList<GroupTabItem> items) {
            this.items.clear();
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            GroupTabItem type = items.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key.extra", type);
            if (moduleName1 != null) {
                bundle.putString("module_name_class1", moduleName1);
            }
            if (moduleName2 != null) {
                bundle.putString("module_name_class2", moduleName2);
            }
            bundle.putSerializable("key.extra", type);

            ProductListFragment fragment = new ProductListFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = items.get(position).getName();
            // A null tab name becomes an empty title.
            return title == null ? "" : title;
        }
    }

}
