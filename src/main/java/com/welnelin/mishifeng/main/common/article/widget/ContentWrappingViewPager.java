/*
 * A ViewPager whose height follows the page at the current item. Each measure pass measures that
 * child at the given width with an unbounded height, then hands ViewPager that height as an exact
 * spec. The last width spec is kept so that adjustHeightToChild can measure the child again
 * outside a layout pass.
 */
package com.welnelin.mishifeng.main.common.article.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class ContentWrappingViewPager extends ViewPager {
    /**
     * Stays 0 until the first onMeasure; 0 is the same value as an UNSPECIFIED spec of size 0, so
     * an earlier adjustHeightToChild measures the child with no width constraint.
     */
    private int widthMeasureSpec = 0;
    public ContentWrappingViewPager(Context context) {
        super(context);
    }

    public ContentWrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void adjustHeightToChild() {
        // Any exception, such as null layout params before the view has any, is printed and leaves
        // the layout unchanged.
        try {
            int height = 0;
            // Treats the current item as a child index; with fewer children, such as none, the
            // height stays 0.
            if (getChildCount() > getCurrentItem()) {
                View child = getChildAt(getCurrentItem());
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
                if (height <= 0) {
                    height = 0;
                }
            }
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = heightMeasureSpec;
            setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.widthMeasureSpec = widthMeasureSpec;
        int height = 0;
        if (getChildCount() > getCurrentItem()) {
            View child = getChildAt(getCurrentItem());
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = child.getMeasuredHeight();
            if (height <= 0) {
                height = 0;
            }
        }
        // EXACTLY overrides whatever height the parent offered, so super lays every page out at
        // the current child's height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
