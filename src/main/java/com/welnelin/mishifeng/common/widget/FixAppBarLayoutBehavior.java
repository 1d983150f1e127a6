/*
 * An AppBarLayout behavior that stops a running fling when a new touch or nested scroll begins. It
 * also ignores nested scroll callbacks while a non-touch scroll is underway. stopFling reaches the
 * superclass's private fling runnable and scroller by reflection and cancels both. Non-touch
 * pre-scroll callbacks set nonTouchScrolling, each intercepted touch event sets scrollBlocked from
 * it, and onStopNestedScroll clears both.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True while nested scroll callbacks are to be ignored. Each intercepted touch event first
     * resets it, then sets it if nonTouchScrolling is true; onStopNestedScroll clears it.
     */
    private boolean scrollBlocked;
    private boolean nonTouchScrolling;

    /**
     * Looks up the fling runnable field two superclasses up under its m-prefixed name, falling
     * back to the unprefixed name three levels up. NoSuchFieldException propagates to stopFling if
     * neither exists.
     */
    private Field getFlingRunnableField() throws NoSuchFieldException {
        try {
            return getClass().getSuperclass().getSuperclass().getDeclaredField("mFlingRunnable");
        } catch (NoSuchFieldException e) {
            return FixAppBarLayoutBehavior.class.getSuperclass().getSuperclass().getSuperclass().getDeclaredField("flingRunnable");
        }
    }

    /**
     * Same lookup as getFlingRunnableField, for the OverScroller field.
     */
    private Field getScrollerField() throws NoSuchFieldException {
        try {
            return getClass().getSuperclass().getSuperclass().getDeclaredField("mScroller");
        } catch (NoSuchFieldException e) {
            return FixAppBarLayoutBehavior.class.getSuperclass().getSuperclass().getSuperclass().getDeclaredField("scroller");
        }
    }

    private void stopFling(AppBarLayout appBarLayout) {
        try {
            Field flingRunnableField = getFlingRunnableField();
            Field mScrollerField = getScrollerField();
            flingRunnableField.setAccessible(true);
            mScrollerField.setAccessible(true);

            Runnable flingRunnable = (Runnable) flingRunnableField.get(this);
            OverScroller overScroller = (OverScroller) mScrollerField.get(this);
            // Removing the runnable from the app bar stops further fling steps, and nulling the
            // field drops the superclass's reference to it.
            if (flingRunnable != null) {
                appBarLayout.removeCallbacks(flingRunnable);
                flingRunnableField.set(this, null);
            }
            if (overScroller != null && !overScroller.isFinished()) {
                overScroller.abortAnimation();
            }
        } catch (NoSuchFieldException e) {
            // Lookup and access failures are only printed, so the touch or scroll continues
            // without stopping the fling.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        scrollBlocked = false;
        // A touch that arrives while a fling-driven scroll is in progress blocks the nested scroll
        // callbacks below until the scroll stops.
        if (nonTouchScrolling) {
            scrollBlocked = true;
        }

        // ACTION_DOWN starts a new gesture, so any fling still moving the app bar is stopped
        // first.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stopFling(child);
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                     AppBarLayout abl, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // A new nested scroll also cancels the fling before the superclass decides whether to
        // accept it.
        stopFling(abl);
        return super.onStartNestedScroll(coordinatorLayout, abl, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent,
                  AppBarLayout appBarLayout, View target, int dx, int dy, int[] consumed, int type) {
        // TYPE_NON_TOUCH marks scrolling driven by a fling rather than a finger.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            nonTouchScrolling = true;
        }
        if (!scrollBlocked) {
            super.onNestedPreScroll(parent, appBarLayout, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed,
                  int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (!scrollBlocked) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent,
                  AppBarLayout appBarLayout, View target, int type) {
        super.onStopNestedScroll(parent, appBarLayout, target, type);
        // Clearing both flags after the superclass finishes lets the next gesture scroll normally.
        nonTouchScrolling = false;
        scrollBlocked = false;
    }
}
