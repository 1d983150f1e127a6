/*
 * Adapter for a RecyclerView of UserInfo rows, with an optional header view at position 0 and an
 * optional footer row after the data. View type -2 marks the header and -1 the footer. Every other
 * position uses the default type from the base adapter and gets a UserListHolder. Adapter
 * positions are turned into list indexes by toDataPosition, which skips the header. Data and
 * footer changes both notify the whole data set, posting the notify when the RecyclerView is in
 * the middle of a layout.
 */
package com.welnelin.mishifeng.main.common.article.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.article.model.UserInfo;
import com.welnelin.mishifeng.main.common.article.view.holder.UserListHolder;
import com.welnelin.mishifeng.main.common.view.FooterMessage;
import com.welnelin.mishifeng.main.common.view.FooterMessageHolder;

import java.util.ArrayList;

public class UserInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<UserInfo> items = new ArrayList<>();

    // 0 means no footer row is shown
    private int footerType = 0;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private View headerView;

    /**
     * The RecyclerView is kept so that notifies can check its scroll and layout state.
     */
    public UserInfoAdapter(Context context, RecyclerView recyclerView) {
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
    }

    /**
     * With clear=true the new page replaces the old rows; otherwise it is added after them. A null
     * or empty list adds nothing but still triggers a notify, so a footer change shows up.
     */
    public void appendItems(ArrayList<UserInfo> items, boolean clear) {
        if (clear) {
            this.items.clear();
            notifyDataSetChanged();
        }
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }

        // Notifying while RecyclerView is computing layout throws IllegalStateException, so the
        // notify is posted then. The layout animation runs only when the list is idle.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.scheduleLayoutAnimation();
        }
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> notifyDataSetChanged());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Footer type 0 hides the footer row. The notify is posted during a layout, as in appendItems.
     */
    public void setFooterType(int type) {
        footerType = type;
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> notifyDataSetChanged());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Counts only data items; the header and footer rows are not included.
     */
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Example: 10 users, a footer and no header give 11 positions, and the footer sits at
        // position 10.
        return items.size() + (footerType == 0 ? 0 : 1) + (headerView == null ? 0 : 1);
    }

    // -2: header row, -1: footer row
    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so with a header and a footer the header keeps position 0
        // and the footer takes the last position.
        if (position == 0 && headerView != null) {
            return -2;
        } else if (footerType != 0 && position == getItemCount() - 1) {
            return -1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header view is built outside the adapter, so there is nothing to bind.
        if (getItemViewType(position) == -2) {
            return;
        }
        if (holder instanceof UserListHolder) {
            ((UserListHolder) holder).setData(items.get(toDataPosition(position)));
        } else if (holder instanceof FooterMessageHolder) {
            ((FooterMessageHolder) holder).setData(FooterMessage.create(footerType, "暂无更多数据"));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header is wrapped in a plain Holder around the same View instance each time it is
        // created.
        if (headerView != null && viewType == -2) {
            return new Holder(headerView);
        }
        // Any type other than -1, including the default data type, inflates a user row.
        if (viewType != -1) {
            return new UserListHolder(inflater.inflate(R.layout.main_layout_user_list_item, parent, false));
        } else {
            return new FooterMessageHolder(inflater.inflate(R.layout.main_layout_article_list_footer_message, parent, false));
        }
    }

    /**
     * Bare holder for the header view; it carries no binding logic.
     */
    public class Holder extends RecyclerView.ViewHolder {

        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public int getFooterType() {
        return footerType;
    }

    /**
     * Example: with a header, adapter position 3 maps to list index 2; without one, positions map
     * one to one.
     */
    public int toDataPosition(int position) {
        return headerView != null ? position - 1 : position;
    }
}
