/*
 * Declares a binding for a screen built from an app bar, toolbar, tabs and a view pager inside a
 * coordinator layout. Subclasses pass every view to the constructor, but only the coordinator
 * layout is kept as a public field for callers.
 */
package com.welnelin.mishifeng.product.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.main.common.widget.NoScrollViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public abstract class ProductActivityMyProductFreeBinding extends ViewDataBinding {
    public final CoordinatorLayout coordinatorLayout;

    /**
     * appbar, tabs, toolbar and viewpager are received here but not stored, so code using this
     * binding can reach only coordinatorLayout.
     */
    protected ProductActivityMyProductFreeBinding(Object _bindingComponent, View _root,
                                                  int _localFieldCount, AppBarLayout appbar, CoordinatorLayout coordinatorLayout,
                                                  TabLayout tabs, SimpleToolbar toolbar, NoScrollViewPager viewpager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coordinatorLayout = coordinatorLayout;
    }

}
