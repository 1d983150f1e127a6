/*
 * A ViewPager whose swipe paging can be turned off. scrollEnabled starts false, so swiping does
 * nothing until setScroll(true) is called.
 */
package com.welnelin.mishifeng.main.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    private boolean scrollEnabled;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting while paging is off lets child views still receive their touches.
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        } else {
            // Returning true consumes the touch, so the pager neither pages nor passes the event
            // up.
            return true;
        }
    }

    public void setScroll(boolean scroll) {
        this.scrollEnabled = scroll;
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
