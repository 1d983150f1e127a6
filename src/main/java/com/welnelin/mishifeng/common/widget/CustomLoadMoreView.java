/*
 * Supplies the views for the load-more footer of the BaseLoadMoreView adapter library. getRootView
 * inflates common_view_load_more, and each state getter returns the matching child of that layout,
 * found through the holder.
 */
package com.welnelin.mishifeng.common.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.R;

import java.util.Objects;

public class CustomLoadMoreView extends BaseLoadMoreView {
    @Override
    public View getLoadComplete(BaseViewHolder holder) {
        // requireNonNull throws NullPointerException if the layout lacks this id, instead of
        // handing null to the adapter.
        return Objects.requireNonNull(holder.findView(R.id.load_more_load_complete_view));
    }

    @Override
    public View getLoadEndView(BaseViewHolder holder) {
        return Objects.requireNonNull(holder.findView(R.id.load_more_load_end_view));
    }

    @Override
    public View getLoadFailView(BaseViewHolder holder) {
        return Objects.requireNonNull(holder.findView(R.id.load_more_load_fail_view));
    }

    @Override
    public View getLoadingView(BaseViewHolder holder) {
        return Objects.requireNonNull(holder.findView(R.id.load_more_loading_view));
    }

    @Override
    public View getRootView(ViewGroup parent) {
        // attachToRoot is false: the parent only supplies layout parameters, and the adapter
        // attaches the view itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.common_view_load_more, parent, false);
    }
}
