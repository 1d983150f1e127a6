/*
 * Makes a LinearLayoutManager page like a pager: a PagerSnapHelper snaps each fling to one item,
 * and listener callbacks report pages as they attach, leave the window and settle. The scroll
 * overrides record the last delta for the detach callback. The snap helper and child listener are
 * only hooked up when the RecyclerView attaches, so no callback fires before that.
 */
package com.welnelin.mishifeng.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PagerLayoutManager extends LinearLayoutManager {

    private PagerSnapHelper snapHelper;
    /**
     * Last scroll delta. Its sign tells the detach callback whether a page went out going forward
     * or back.
     */
    private int scrollDelta;
    private OnViewPagerListener listener;
    private RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // A page leaving the window is reported through onPageAttached (the listener stops it
            // if it was playing). A zero delta counts as forward.
            if (scrollDelta >= 0) {
                if (listener != null) listener.onPageAttached(true, getPosition(view));
            } else {
                if (listener != null) listener.onPageAttached(false, getPosition(view));
            }
        }

        @Override
        public void onChildViewAttachedToWindow(View view) {
            // The first page attached alone is the first layout done: the listener's onPageRelease
            // is its init-complete step. It fires only when getChildCount() is 1.
            if (listener != null && getChildCount() == 1) {
                listener.onPageRelease();
            }
        }
    };

    public PagerLayoutManager(Context context) {
        super(context);
        // The helper is created here but only bound to a RecyclerView in onAttachedToWindow.
        initSnapHelper();
    }

    public PagerLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSnapHelper();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
        // Removing first keeps a re-attached RecyclerView from holding the listener twice and
        // reporting each page twice.
        view.removeOnChildAttachStateChangeListener(attachStateListener);
        view.addOnChildAttachStateChangeListener(attachStateListener);
    }

    // 滑动停止时回调当前吸附的页面
    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // The snap view is the child the helper would snap to; an empty list has none.
            View itemView = snapHelper.findSnapView(this);
            if (itemView == null) return;
            int position = getPosition(itemView);
            // A count of 1 means only one page is laid out, so a scroll stopped between two pages
            // reports nothing. isBottom is true only for the last adapter position, e.g. position
            // 9 of 10 items.
            if (listener != null && getChildCount() == 1) {
                listener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public void scrollToPosition(int position) {
        // The position argument is not read and super is not called. This reports the page the
        // snap helper finds now, with the same single-child rule as onScrollStateChanged.
        View itemView = snapHelper.findSnapView(this);
        if (itemView == null) return;
        int targetPosition = getPosition(itemView);
        if (listener != null && getChildCount() == 1) {
            listener.onPageSelected(targetPosition, targetPosition == getItemCount() - 1);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    // 初始化SnapHelper
    private void initSnapHelper() {
        snapHelper = new PagerSnapHelper();
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.listener = listener;
    }

    public interface OnViewPagerListener {
        void onPageRelease();

        void onPageSelected(int position, boolean isBottom);

        void onPageAttached(boolean isNext, int position);
    }
}
