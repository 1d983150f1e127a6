/*
 * Screen at route "/user/coupon-history" showing two fixed tabs over a ViewPager, each page a
 * CouponListFragment: position 0 gets type "2" and position 1 gets type "3". Back finishes the
 * activity, and the tabs take their titles from the adapter.
 */
package com.welnelin.mishifeng.user.coupon.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.coupon.view.CouponListFragment;
import com.welnelin.mishifeng.user.R;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

@Route(path = "/user/coupon-history")
public class MyCouponListHistoryActivity extends MSFBaseActivity {

    private SimpleToolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);

        toolbar.setInnerText("我的历史优惠券");
        toolbar.setNavigationOnClickListener((view) -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Linking the tabs before the adapter is set still works, because the tab layout fills in
        // its tabs when the pager later gets its adapter.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_my_coupon_list_history);

        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarColor(R.color.white);
        bar.statusBarDarkFont(true);
        bar.fitsSystemWindows(true);
        bar.init();

        initView();
    }

    /**
     * Static, so it holds no reference to the activity; pages are rebuilt from their position
     * alone.
     */
    static class TabAdapter extends FragmentPagerAdapter {
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int p) {
            Bundle bundle = new Bundle();
            // Any position other than 0 gets type "3"; getCount keeps positions to 0 and 1.
            if (p == 0) {
                bundle.putString("type", "2");
            } else {
                bundle.putString("type", "3");
            }
            Fragment fragment = new CouponListFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as the types in getItem.
            return position == 0 ? "已使用" : "已过期";
        }
    }
}
