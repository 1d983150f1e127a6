/*
 * Shows a go-to-top floating button while the user scrolls back up a RecyclerView, and scrolls the
 * list to the top when the button is tapped. onScrolled records the RecyclerView and how many
 * screens deep the list is. The click handler uses that depth to choose between an instant jump
 * and a smooth scroll.
 */
package com.welnelin.mishifeng.common.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class AutoScrollTopButtonScrollListener extends RecyclerView.OnScrollListener {

    private FloatingActionButton goTopButton;
    private int scrollDepth;
    private RecyclerView recyclerView;
    private OnRecycleViewGoTopListener goTopListener;

    public AutoScrollTopButtonScrollListener(FloatingActionButton goTopButton, OnRecycleViewGoTopListener listener) {
        this(goTopButton);
        this.goTopListener = listener;
    }

    public AutoScrollTopButtonScrollListener(FloatingActionButton goTopButton) {
        if (goTopButton == null) return;
        this.goTopButton = goTopButton;
        this.goTopButton.hide();
        // A tap before the first onScrolled finds no RecyclerView, so it only reports the click to
        // the tracking helper.
        this.goTopButton.setOnClickListener(v -> {
            if (recyclerView != null) {
                if (goTopListener != null) {
                    goTopListener.scrollToTop();
                }
                // Depth counts whole screens: an offset of 3300 over an extent of 800 gives 4 and
                // an instant jump, while 2500 gives 3 and a smooth scroll.
                if (scrollDepth > 3) {
                    recyclerView.scrollToPosition(0);
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.recyclerView = recyclerView;
        int computeVerticalScrollOffset = this.recyclerView.computeVerticalScrollOffset();
        int computeVerticalScrollExtent = this.recyclerView.computeVerticalScrollExtent();
        // Movements of 10 px or less are ignored so that small jitters do not toggle the button.
        if (Math.abs(dy) <= 10) return;
        if (goTopButton == null) return;
        if (dy < 0 && computeVerticalScrollExtent > 0
                && (scrollDepth = computeVerticalScrollOffset / computeVerticalScrollExtent) >= 1) {
            if (!goTopButton.isShown()) {
                goTopButton.show();
            }
        } else {
            if (goTopButton.isShown()) {
                goTopButton.hide();
            }
        }
    }
}
