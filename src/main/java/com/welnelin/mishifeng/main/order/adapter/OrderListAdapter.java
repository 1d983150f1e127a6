/*
 * Shows orders in a RecyclerView, with an optional header row at position 0 and a footer row at
 * the end whenever loadState is nonzero. View type -2 marks the header and -1 the footer; any
 * other row is an order, and toDataPosition removes the header offset to index into orders.
 * addOrders and setLoadState post notifyDataSetChanged for later when the RecyclerView is
 * computing layout. Order row clicks go to the OnItemClickListener with the order and its adapter
 * position, and are also passed to the analytics click tracker.
 */
package com.welnelin.mishifeng.main.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.view.FooterMessage;
import com.welnelin.mishifeng.main.common.view.FooterMessageHolder;
import com.welnelin.mishifeng.main.order.model.Order;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener itemClickListener;

    private LayoutInflater inflater;

    private ArrayList<Order> orders = new ArrayList<>();

    /**
     * 0 means no footer; any other value adds one footer row whose content comes from
     * FooterMessage.create with this state.
     */
    private int loadState = 0;

    private View header;

    private RecyclerView recyclerView;

    public OrderListAdapter(Context context, RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
    }

    /**
     * Posts the notify during a layout, because notifying mid-layout throws.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> notifyDataSetChanged());
        } else {
            notifyDataSetChanged();
        }
    }

    public boolean isEmpty() {
        return orders == null || orders.isEmpty();
    }

    @Override
    public int getItemCount() {
        // Example: 10 orders, loadState 1 and a header give 12 rows.
        return orders.size() + (loadState != 0 ? 1 : 0) + (header == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && header != null) {
            return -2;
        }
        // Example: 10 orders, no header and loadState 3 make position 10 the footer.
        if (loadState != 0 && position == getItemCount() - 1) {
            return -1;
        }
        // The default view type is 0, which onCreateViewHolder turns into an order row.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == -2) {
            // The header view is supplied ready-made, so there is nothing to bind.
            return;
        }
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(orders.get(toDataPosition(position)));
        } else if (holder instanceof FooterMessageHolder) {
            ((FooterMessageHolder) holder).setData(FooterMessage.create(loadState, ""));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type -2 only maps to the header while a header view exists; otherwise it falls through
        // to an order row.
        if (header != null && viewType == -2) {
            return new HeaderHolder(header);
        } else if (viewType == -1) {
            return new FooterMessageHolder(inflater.inflate(R.layout.main_layout_article_list_footer_message, parent, false));
        }
        return new ViewHolder(inflater.inflate(R.layout.main_item_order_list, parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * With refresh true the old orders are cleared. A null or empty list adds nothing but still
     * notifies, so refreshing with an empty page empties the list.
     */
    public void addOrders(ArrayList<Order> orders, boolean refresh) {
        if (refresh) {
            this.orders.clear();
            notifyDataSetChanged();
        }

        if (orders != null && !orders.isEmpty()) {
            this.orders.addAll(orders);
        }
        // The layout animation is scheduled only while the list is idle, so new rows do not
        // animate in the middle of a scroll.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.scheduleLayoutAnimation();
        }
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> notifyDataSetChanged());
        } else {
            notifyDataSetChanged();
        }
    }

    public int getLoadState() {
        return loadState;
    }

    public int toDataPosition(int adapterPosition) {
        if (header != null) {
            // Example: with a header, adapter position 3 maps to orders index 2.
            return adapterPosition - 1;
        }
        return adapterPosition;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView tipView;
        SimpleImageView coverImage;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_order_pic);
            titleView = itemView.findViewById(R.id.tv_title);
            tipView = itemView.findViewById(R.id.tv_title_tip);
        }

        public void bind(Order data) {
            titleView.setText(data.getItemName());
            tipView.setText(data.getBranchName());
            coverImage.setImageURI(data.getItemPic());
            // The listener is set again on each bind, so a click reports the order bound last.
            // getAdapterPosition is read at click time, so it reflects later moves.
            itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(data, getAdapterPosition());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    /**
     * The adapter ignores the boolean this returns.
     */
    public interface OnItemClickListener {
        boolean onItemClick(Order data, int position);
    }
}
