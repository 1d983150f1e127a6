package com.welnelin.mishifeng.main.common.view;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Holds the item list plus a footer state; the footer is taken to sit at the last adapter
 * position.
 */
public abstract class BaseFooterListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected LayoutInflater inflater;

    protected ArrayList<T> items= new ArrayList<>();

    /**
     * 0 means the footer is hidden; any other value shows it.
     */
    protected int footerState = 0;

    protected RecyclerView recyclerView;

    public BaseFooterListAdapter(Context context, RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
    }

    public void setFooterState(int state) {
        this.footerState = state;
        //此时不在滚动状态，可以更新UI
        if (recyclerView.getScrollState() == 0 && !recyclerView.isComputingLayout()) {
            // RecyclerView throws if notified while computing layout, hence the guard above;
            // anything still thrown, such as for position -1 when the adapter is empty, is
            // swallowed.
            try {
                notifyItemChanged(getItemCount() - 1);
            } catch (Throwable e) {
            }
        }
    }

    public int getFooterState() {
        return footerState;
    }

    public boolean isListEmpty() {
        return this.items.isEmpty();
    }

    public boolean isFooterVisible() {
        return footerState != 0;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public void replaceItems(ArrayList<T> dataSource) {
        int oldCount = items.size();

        items.clear();
        // The removal is reported before new items are added, only while the list is idle; a null
        // or empty source leaves the list empty.
        boolean idle = recyclerView.getScrollState() == 0 && !recyclerView.isComputingLayout();
        if (idle) {
            notifyItemRangeRemoved(0, oldCount);
        }

        if (dataSource != null && !dataSource.isEmpty()) {
            items.addAll(dataSource);
        }

        //此时不在滚动状态，可以更新UI
        if (idle) {
            notifyDataSetChanged();
        } else {
            // While scrolling or in layout the change is signalled once the list is free.
            recyclerView.post(this::notifyDataSetChanged);
        }
    }

    public void updateItems(ArrayList<T> dataSource, boolean isReplace) {
        if (isReplace) {
            replaceItems(dataSource);
        } else {
            appendItems(dataSource);
        }
    }

    public void appendItems(ArrayList<T> dataSource) {
        // Null or empty input is ignored; the added items are signalled as inserted from the old
        // size onward, or, while the list scrolls or lays out, as a change once it is free.
        if (dataSource != null && !dataSource.isEmpty()) {
            int old = items.size();
            items.addAll(dataSource);

            //此时不在滚动状态，可以更新UI
            if (recyclerView.getScrollState() == 0 && !recyclerView.isComputingLayout()) {
                notifyItemRangeInserted(old, dataSource.size());
            } else {
                recyclerView.post(this::notifyDataSetChanged);
            }
        }
    }
}
