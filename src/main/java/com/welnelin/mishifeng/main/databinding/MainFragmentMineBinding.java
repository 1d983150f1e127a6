/*
 * Declares the base binding for the "mine" fragment layout. It has no variables and exposes five
 * views to callers: the floating ad container, the SmartRefreshLayout, the TabLayout, the Toolbar
 * and the ViewPager. MainFragmentMineBindingImpl supplies every view, cast from its bindings
 * array.
 */
package com.welnelin.mishifeng.main.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toolbar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public abstract class MainFragmentMineBinding extends ViewDataBinding {
    public final FrameLayout floatAdLayout;
    public final SmartRefreshLayout refreshLayout;
    public final TabLayout tabLayout;
    /**
     * This is android.widget.Toolbar from the platform, not the AppCompat Toolbar used by the
     * other fragment bindings here, so callers use the platform API on it.
     */
    public final Toolbar toolbar;
    public final ViewPager viewPager;
    /**
     * The subclass passes all ten views; the five that back public fields are assigned below.
     */
    protected MainFragmentMineBinding(Object _bindingComponent, View _root, int _localFieldCount
            ,AppBarLayout appBarLayout
            ,FrameLayout floatAdLayout
            ,SimpleImageView activityImageView
            ,ImageView closeAdView
            ,FrameLayout guideProfileLayout
            ,CoordinatorLayout mainContentLayout,
                                        SmartRefreshLayout refreshLayout, TabLayout tabLayout, Toolbar toolbar, ViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.floatAdLayout = floatAdLayout;
        this.refreshLayout = refreshLayout;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }
}
