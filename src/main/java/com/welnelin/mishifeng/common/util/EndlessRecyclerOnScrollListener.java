/*
 * Calls onLoadMore with the next page number when a list laid out by LinearLayoutManager scrolls
 * to within visibleThreshold items of its end. It then waits until the item count grows past
 * previousTotal before it can fire again.
 */
package com.welnelin.mishifeng.common.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 用于监听RecyclerView底部，使多次上拉加载时，如果上次尚未结束，则忽略本次请求
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    //用来标记上一次数据集合真实总数
    public int previousTotal = 0;
    //距离底部剩余多少项时触发加载
    public int visibleThreshold = 5;
    private LinearLayoutManager layoutManager;
    /**
     * Starts true, so the first scroll that sees more than zero items only records the count and
     * does not request a page.
     */
    private boolean loading = true;

    /**
     * Starts at 1, so the first onLoadMore call receives 2.
     */
    private int currentPage = 1;
    int visibleItemCount;
    int totalItemCount;
    int firstVisiblePosition;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        visibleItemCount = view.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (loading) {
            // A load counts as finished only when the total exceeds the last recorded total. If a
            // load adds no items, loading stays true and no further page is requested.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: with 20 items, 8 visible and the first visible at 7, 20 - 8 = 12 is at most 7 +
        // 5 = 12, so page 2 is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisiblePosition + visibleThreshold)) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
