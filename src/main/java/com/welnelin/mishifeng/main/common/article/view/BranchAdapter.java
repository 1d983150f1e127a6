/*
 * Adapts a list of Branch items for a RecyclerView, with an optional header at position 0 and a
 * footer message as the last row whenever footerState is not 0. setData replaces or appends items,
 * and setFooterState changes the footer. Both notify through the same path, which defers to a post
 * while the RecyclerView is computing layout. getDataPosition maps adapter positions back to list
 * indexes by skipping the header.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.Branch;
import com.welnelin.mishifeng.main.common.article.view.holder.BranchListHolder;
import com.welnelin.mishifeng.main.common.view.FooterMessage;
import com.welnelin.mishifeng.main.common.view.FooterMessageHolder;

import java.util.ArrayList;

public class BranchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Branch> branches;
    private LayoutInflater inflater;
    /**
     * State 0 hides the footer row. Any other value adds one row whose message comes from
     * FooterMessage.create with this value.
     */
    private int footerState = 0;
    private View headerView;
    private RecyclerView recyclerView;

    public BranchAdapter(Context context, RecyclerView recyclerView) {
        this.branches = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
    }

    /**
     * With refresh, the list is cleared and notified first. Null or empty data adds nothing, so a
     * refresh with null leaves an empty list.
     */
    public void setData(ArrayList<Branch> data,boolean refresh){
        if (refresh) {
            branches.clear();
            notifyDataSetChanged();
        }
        if (data != null && !data.isEmpty()) {
            branches.addAll(data);

        }
        // The layout animation runs only when the list is idle. The notify is posted while
        // RecyclerView is computing a layout, where notifying throws.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.scheduleLayoutAnimation();
        }
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> notifyDataSetChanged());
        } else {
            notifyDataSetChanged();
        }

    }

    public void setFooterState(int footerState) {
        this.footerState = footerState;
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> notifyDataSetChanged());
        } else {
            notifyDataSetChanged();
        }

    }

    public boolean isEmpty() {
        return branches == null || branches.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Example: 3 branches, a header and footer state 2 give 5 rows. The header is at 0,
        // branches at 1 to 3, and the footer at 4.
        return branches.size() + (footerState == 0 ? 0 : 1) + (headerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first. So with a header, no branches and no footer, position 0 is
        // type -2. Branch rows use the default type.
        if (position == 0 && headerView != null)
            return -2;
        else if (footerState != 0 && position == getItemCount() - 1) {
            return -1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header view is shown as given and needs no binding.
        if (getItemViewType(position) == -2)
            return;
        if (holder instanceof BranchListHolder) {
            ((BranchListHolder) holder).setData(branches.get(getDataPosition(position)));
        } else if (holder instanceof FooterMessageHolder) {
            ((FooterMessageHolder) holder).setData(FooterMessage.create(footerState, "暂无更多数据"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type of -2 without a header falls through and inflates a branch row, because only -1
        // selects the footer.
        if (headerView != null && viewType == -2) {
            return new Holder(headerView);
        }
        if (viewType != -1) {
            return new BranchListHolder(inflater.inflate(R.layout.main_layout_branch_list_item, parent, false));
        } else {
            return new FooterMessageHolder(inflater.inflate(R.layout.main_layout_article_list_footer_message, parent, false));
        }
    }

    public int getFooterState() {
        return footerState;
    }

    /**
     * Example: with a header, position 3 maps to list index 2. Without one, positions and indexes
     * are equal.
     */
    public int getDataPosition(int position) {
        return headerView != null ? position - 1 : position;
    }


    /**
     * Wraps headerView unchanged, so the header keeps whatever content it was given.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
