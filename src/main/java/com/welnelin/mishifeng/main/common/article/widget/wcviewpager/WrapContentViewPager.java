/*
 * Lets a ViewPager take its height from its content. onMeasure turns any height spec that is not
 * exact into an exact one taken from the pages. The listener that init adds asks for a new layout
 * on each page change, so the height follows the selected page. currentPageView finds the selected
 * page through ObjectAtPositionInterface and returns it only if it is this pager's child;
 * otherwise onMeasure uses the tallest child.
 */
package com.welnelin.mishifeng.main.common.article.widget.wcviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose height wraps the page it shows. With an ObjectAtPositionInterface adapter the
 * current page's view is measured; otherwise the tallest child. A height given in the layout
 * (EXACTLY) is kept.
 */
public class WrapContentViewPager extends ViewPager {

    public WrapContentViewPager(Context context) {
        super(context);
        init();
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Each page may have another height: measure again when the page changes.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // UNSPECIFIED with size 0 lets a page report its full natural height instead of being
            // capped by the parent.
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int height = 0;
            View current = currentPageView();
            if (current != null) {
                // The pager's own width spec is used, so the page wraps its content at the width
                // it will be laid out with.
                current.measure(widthMeasureSpec, unspecified);
                height = current.getMeasuredHeight();
            } else {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.measure(widthMeasureSpec, unspecified);
                    height = Math.max(height, child.getMeasuredHeight());
                }
            }
            // Child heights exclude the pager's padding, so it is added here: for example, a 300
            // px page with 8 px of top and bottom padding gives 316.
            height += getPaddingTop() + getPaddingBottom();
            // Passing EXACTLY to the super call makes ViewPager use this height instead of growing
            // to the largest size the parent allows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The view of the current page when the adapter hands it out and it is attached, else null. */
    private View currentPageView() {
        if (!(getAdapter() instanceof ObjectAtPositionInterface)) {
            return null;
        }
        Object item = ((ObjectAtPositionInterface) getAdapter()).getObjectAt(getCurrentItem());
        // A view that the adapter has not yet added to this pager is skipped, so measuring falls
        // back to the attached children.
        if (item instanceof View && ((View) item).getParent() == this) {
            return (View) item;
        }
        return null;
    }
}
