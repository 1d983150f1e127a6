/*
 * Replaces BottomSheetBehavior's choice of the list that drives nested scrolling, for sheets that
 * contain a ViewPager. onLayoutChild remembers the sheet. updateScrollingChild then finds the
 * sheet's first ViewPager and works out which child view is the current page. It enables nested
 * scrolling only on the lists inside that page and requests a new layout. Nothing changes when the
 * page changes unless updateScrollingChild is called again, and the call does nothing before the
 * sheet's first layout.
 */
package com.welnelin.mishifeng.map.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ScrollingView;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A bottom sheet holding a ViewPager: the sheet drags along with the list of the pager's current
 * page, not with the first list it finds in the sheet.
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /**
     * Weak, so the behavior does not keep a detached sheet alive; it is refreshed on every layout.
     */
    private WeakReference<V> sheetRef;

    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ViewPagerBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with ViewPagerBottomSheetBehavior");
        }
        // The cast is unchecked because V is erased; the checks above prove only the behavior's
        // class.
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        sheetRef = new WeakReference<>(child);
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /**
     * Leaves nested scrolling on only for the lists of the pager's current page, then lays the
     * sheet out again: the layout makes the behavior take the first nested-scrolling list, now
     * the current page's.
     */
    public void updateScrollingChild() {
        V sheet = sheetRef == null ? null : sheetRef.get();
        ViewPager pager = sheet == null ? null : findViewPager(sheet);
        // Returns quietly when the sheet has not been laid out yet, has been collected, or
        // contains no ViewPager.
        if (pager == null) {
            return;
        }
        List<View> pages = pages(pager);
        View current = currentPage(pager, pages);
        if (current == null) {
            return;
        }
        for (View page : pages) {
            // The other pages are switched off because the layout takes the first nested-scrolling
            // view in the sheet, which could sit in a page left of the current one.
            setNestedScrolling(page, page == current);
        }
        sheet.requestLayout();
    }

    private static ViewPager findViewPager(View view) {
        // The search is depth-first, so the first pager in child order wins and pagers inside it
        // are never looked at.
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager pager = findViewPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    /**
     * The pager's pages (not its decor views), left to right, which is adapter order.
     */
    private static List<View> pages(ViewPager pager) {
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Decor views are not pages, and counting them would shift the index that currentPage
            // computes.
            if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
                pages.add(child);
            }
        }
        // Child order is the order in which pages were added, not their place on screen, so the
        // list is sorted by left edge.
        Collections.sort(pages, (a, b) -> Integer.compare(a.getLeft(), b.getLeft()));
        return pages;
    }

    /**
     * The pager keeps the pages within its offscreen limit on either side of the current item, so
     * the current page's place among them follows from the current item.
     */
    private static View currentPage(ViewPager pager, List<View> pages) {
        // Current item 3 with limit 1 keeps items 2 to 4, so first is 2 and index is 1; at item 0,
        // first clamps to 0 and index is 0. An index past the laid-out pages gives null.
        int first = Math.max(0, pager.getCurrentItem() - pager.getOffscreenPageLimit());
        int index = pager.getCurrentItem() - first;
        return index < pages.size() ? pages.get(index) : null;
    }

    private static void setNestedScrolling(View view, boolean enabled) {
        // Recursion stops at the first scrolling view on each branch, so a list nested inside
        // another list keeps its own setting.
        if (view instanceof ScrollingView || view instanceof AbsListView) {
            ViewCompat.setNestedScrollingEnabled(view, enabled);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setNestedScrolling(group.getChildAt(i), enabled);
            }
        }
    }
}
