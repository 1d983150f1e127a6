/*
 * Declares the base binding type for the main fragment layout: a ViewDataBinding that holds one
 * nullable title string. MainFragmentMainBindingImpl sets that title through setVariable and
 * writes it into a TextView during its binding pass.
 */
package com.welnelin.mishifeng.main.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

public abstract class MainFragmentMainBinding extends ViewDataBinding {

    /**
     * The subclass supplies each of the thirteen view arguments, cast from its bindings array
     * slot; the binding component, root and local field count are forwarded to ViewDataBinding.
     */
    protected MainFragmentMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                      AppBarLayout appbarLayout,
                                      TextView btnCityName,
                                      TextView btnCityNameError,
                                      TextView btnSearch,
                                      TextView btnSearchError, CollapsingToolbarLayout collapseLayout,
                                      FrameLayout flToolbarLayout,
                                      FrameLayout layoutError, TabLayout tabLayout,
                                      Toolbar toolbar,
                                      TextView tvError,
                                      TextView tvTitle,
                                      ViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Stays null until setVariable receives a value for BR.title; the subclass reads it only
     * inside executeBindings.
     */
    @Nullable
    protected String title;
}
