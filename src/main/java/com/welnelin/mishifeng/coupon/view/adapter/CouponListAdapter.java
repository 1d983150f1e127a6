/*
 * Adapts a list of CouponItem rows plus an optional trailing footer row to a RecyclerView. Item
 * count and view type both come from the inherited items list and footer visibility.
 * onCreateViewHolder picks the footer holder or a coupon layout by view type and display style,
 * and onBindViewHolder fills each holder, handing the registered selection listener to coupon
 * rows. The display style is fixed at construction and also sets the footer text.
 */
package com.welnelin.mishifeng.coupon.view.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.coupon.model.CouponItem;
import com.welnelin.mishifeng.coupon.view.holder.CouponListHolder;
import com.welnelin.mishifeng.coupon.view.holder.RedeemCodeHolder;
import com.welnelin.mishifeng.main.common.R;
import com.welnelin.mishifeng.main.common.view.BaseFooterListAdapter;
import com.welnelin.mishifeng.main.common.view.FooterMessage;
import com.welnelin.mishifeng.main.common.view.FooterMessageHolder;

public class CouponListAdapter extends BaseFooterListAdapter<CouponItem> {

    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Style 1 uses the full coupon layout. Any other value uses the small layout and is passed on
     * to the holder, and style 2 also blanks the footer text.
     */
    private int displayStyle = 1;

    public CouponListAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    public CouponListAdapter(Context context, RecyclerView recyclerView, int displayStyle) {
        super(context, recyclerView);
        this.displayStyle = displayStyle;
        if (displayStyle == 2) {
            // Style 2 sets footer state 3 at once, before any data is loaded.
            setFooterState(3);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public int getItemCount() {
        return items.size() + (isFooterVisible() ? 1:0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is only ever the last row. With 5 items and the footer shown, the count is 6,
        // position 5 gets type 101 and positions 0 to 4 get 100.
        if (isFooterVisible() && position == getItemCount() - 1) {
            return 101;
        }
        return 100;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterMessageHolder) {
            FooterMessageHolder holder1 = (FooterMessageHolder) holder;
            if (displayStyle == 2) {
                holder1.setData(FooterMessage.create(footerState, " "));
            } else {
                holder1.setData(FooterMessage.create(footerState, "已经到底了"));
            }
        } else if (holder instanceof CouponListHolder) {
            CouponListHolder holder1 = (CouponListHolder) holder;
            // The listener is set again on every bind, so a recycled holder forwards to the
            // adapter's current listener.
            holder1.setOnItemSelectedListener(onItemSelectedListener);
            holder1.setData(items.get(position));
        } else if (holder instanceof RedeemCodeHolder) {
            RedeemCodeHolder holder1 = (RedeemCodeHolder) holder;
            holder1.setData("");
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 101) {
            return new FooterMessageHolder(inflater.inflate(R.layout.main_layout_article_list_footer_message, parent, false));
        }
        if (displayStyle == 1) {
            return new CouponListHolder(inflater.inflate(R.layout.main_layout_coupon_list_item, parent, false));
        } else {
            return new CouponListHolder(inflater.inflate(R.layout.main_layout_coupon_list_item_small, parent, false), displayStyle);
        }
    }

    /**
     * Receives the item whose use button was tapped. When a listener is registered, the holder
     * skips its own tracking event and link opening.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(CouponItem item);
    }

}
