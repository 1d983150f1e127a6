/*
 * Links a ViewPager to the bottom sheet that contains it. The code walks up the view tree to the
 * first ancestor whose CoordinatorLayout params carry a ViewPagerBottomSheetBehavior. It then
 * registers a listener that asks that behavior to update its scrolling child on every page change.
 */
package com.welnelin.mishifeng.map.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

/**
 * BottomSheetBehavior attach方法
 */
public final class BottomSheetUtils {

    public static void attachBottomSheet(ViewPager viewPager){
        View bottomSheetContainer = findBottomSheetContainer(viewPager);
        // When no such ancestor exists, no listener is added and page changes do not affect any
        // sheet.
        if(bottomSheetContainer!=null){
            viewPager.addOnPageChangeListener(new BottomSheetViewPagerListener(viewPager, bottomSheetContainer));
        }
    }

    private static View findBottomSheetContainer(View view){
        // The pager itself is checked first; the walk stops with null once a parent is not a View.
        while (view != null){
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if(layoutParams instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior() instanceof ViewPagerBottomSheetBehavior) {
                return view;
            }
            ViewParent parent = view.getParent();
            view = parent!=null&&parent instanceof View ? (View)parent : null;
        }
        return null;
    }

    private static class BottomSheetViewPagerListener extends ViewPager.SimpleOnPageChangeListener {

        private final ViewPager pager;
        private final ViewPagerBottomSheetBehavior<View> behavior;

        private BottomSheetViewPagerListener(ViewPager pager, View sheetContainer){
            this.pager = pager;
            behavior = ViewPagerBottomSheetBehavior.from(sheetContainer);
        }

        @Override
        public void onPageSelected(int position) {
            // Posting runs the update after the current page-selection handling finishes, not
            // inside the callback.
            pager.post(behavior::updateScrollingChild);
        }
    }
}
