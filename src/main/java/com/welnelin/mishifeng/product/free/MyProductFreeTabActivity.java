/*
 * Hosts two tabs of the user's free-meal lists under a toolbar with a back button. onCreate sets
 * the layout and status bar, then initView reads the starting tab from the "position" extra and
 * hands the pager to setupViewPager, which installs the adapter and links the tab strip to it. The
 * adapter builds one MyProductFreeListFragment per page: type 0 for the first tab and type 1 for
 * the second.
 */
package com.welnelin.mishifeng.product.free;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.arch.platform.view.BaseActivity;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.widget.NoScrollViewPager;
import com.welnelin.mishifeng.product.R;
import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

@Route(path = "/product/myproductfree/")
public class MyProductFreeTabActivity extends BaseActivity {
    TabLayout tabLayout;
    NoScrollViewPager viewPager;
    public Adapter adapter;
    private SimpleToolbar toolbar;
    private int initialPosition = 0;

    /**
     * getCount fixes the pager at two pages, so getItem is only asked for positions 0 and 1 and
     * its null branch is never reached.
     */
    static class Adapter extends FragmentPagerAdapter {
        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return (MyProductFreeListFragment) super.instantiateItem(container, position);
        }

        @Override
        public MyProductFreeListFragment getItem(int position) {
            // Page 0 gets list type 0 and page 1 gets list type 1; the fragment uses the type for
            // loading, for its empty view and for matching events.
            return position == 0 ? MyProductFreeListFragment.newInstance(0, "全部") : position == 1 ? MyProductFreeListFragment.newInstance(1, "中奖") : null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "全部" : position == 1 ? "已中奖" : "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_activity_my_product_free);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        initView();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setInnerText("我的霸王餐");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        toolbar.setNavigationOnClickListener(v -> {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
        );

        // Defaults to 0, the first tab, when the intent has no "position"; a value of 1 opens the
        // second tab.
        initialPosition = getIntent().getIntExtra("position", 0);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {
        this.adapter = new Adapter(getSupportFragmentManager());
        // A limit of 3 exceeds the two pages, so both list fragments stay alive and keep their
        // loaded rows when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(this.adapter);
        viewPager.setCurrentItem(initialPosition);
        this.viewPager.setScroll(true);
        // The tab titles come from getPageTitle of the adapter installed above.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }
}
