/*
 * A ViewPager whose swipe handling can be turned off with setScrollble.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPage extends ViewPager {
    //是否可以滑动
    private boolean scrollable = true;

    public MyViewPage(Context context) {
        super(context);
    }

    public MyViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, returning false here keeps the pager from taking touch streams away from
        // its children.
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also ignores touches that reach the pager itself; only touch paging is
        // gated, so page changes made in code still work.
        if (scrollable) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setScrollble(boolean scrollble) {
        this.scrollable = scrollble;
    }
}
