/*
 * Shows the user's price-drop reminders, one row per RemindMode with product image, name, shop,
 * current price and a status line comparing current and expected price. The adapter owns its list,
 * refilled by setDataList and shortened by removeItem, each followed by a full refresh. Delete,
 * edit and row taps do no work themselves: they pass the holder's adapter position to the
 * onSwipeListener set through setSwipeListener.
 */
package com.welnelin.mishifeng.product.detail.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.RemindMode;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 降价提醒
 */
public class RemindPriceAdapter extends RecyclerView.Adapter<RemindPriceAdapter.ViewHolder> {

    /**
     * Package-visible and returned live by getRemindModes, so changes made to it from outside go
     * unnoticed until a notify.
     */
    List<RemindMode> remindModes = new ArrayList<>();
    private LayoutInflater inflater;

    public RemindPriceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<RemindMode> getRemindModes() {
        return remindModes;
    }

    @Override
    public int getItemCount() {
        return remindModes.size();
    }

    public void setDataList(List<RemindMode> data) {
        // Copies the entries into the adapter's own list; null or empty input leaves it empty.
        remindModes.clear();
        if (data != null && !data.isEmpty()) {
            remindModes.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, as List.remove does.
        remindModes.remove(position);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View itemLayout;
        SimpleImageView productImage;
        TextView productName;
        TextView shopName;
        TextView price;
        TextView status;
        Button deleteButton;
        Button editButton;
        TextView emptyStatus;


        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.cl_item);
            productImage = itemView.findViewById(R.id.iv_product_image);
            productName = itemView.findViewById(R.id.tv_product_name);
            shopName = itemView.findViewById(R.id.tv_shop_name);
            price = itemView.findViewById(R.id.tv_price);
            status = itemView.findViewById(R.id.tv_status);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            editButton = itemView.findViewById(R.id.btnEdit);
            emptyStatus = itemView.findViewById(R.id.tv_status_empty);
        }

        /**
         * Listeners are reset on each bind. They send getAdapterPosition at tap time, which can be
         * RecyclerView.NO_POSITION (-1) while the row is being removed, and do nothing beyond
         * tracking when no listener is set.
         */
        public void bind(final RemindMode data) {
            deleteButton.setOnClickListener(v -> {
                if (swipeListener != null) {
                    swipeListener.onDelete(getAdapterPosition());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            });

            editButton.setOnClickListener(v -> {
                if (swipeListener != null) {
                    swipeListener.onEdit(getAdapterPosition());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            itemLayout.setOnClickListener(v -> {
                if (swipeListener != null) {
                    swipeListener.onItemClick(getAdapterPosition());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            productImage.setImageURI(data.getItemPic());
            productName.setText(data.getItemName());
            shopName.setText(data.getBranchName());
            price.setText(FormatUtils.formatYuan(data.getCurrentPrice()));
            // Status 2 shows only the empty-status label, hiding both the price and the comparison
            // line.
            if (data.getActivityStatus() == 2) {
                emptyStatus.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                price.setVisibility(View.GONE);
            } else {
                emptyStatus.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                price.setVisibility(View.VISIBLE);
                // Difference in the units formatYuan takes; e.g. current 3500 against expected
                // 3000 gives 500, and because current is higher the down-arrow icon and the
                // "higher than expected" text are chosen.
                int deltaPrice = Math.abs(data.getCurrentPrice() - data.getExpectedPrice());
                String deltaPriceString;
                // A gap of exactly 10000 still goes through formatYuan; only larger gaps show the
                // fixed label.
                if (deltaPrice > 10000) {//如果期望价格差距太大了，限制一下
                    deltaPriceString = "¥100+";
                } else {
                    deltaPriceString = FormatUtils.formatYuan(deltaPrice);
                }
                if (data.getCurrentPrice() > data.getExpectedPrice()) {
                    status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_product_price_down, 0, 0, 0);
                    status.setText(String.format("比期望价高%s", deltaPriceString));
                    status.setTextColor(itemView.getResources().getColor(R.color.text_gray_999));
                } else if (data.getCurrentPrice() < data.getExpectedPrice()) {
                    status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_product_price_up, 0, 0, 0);
                    status.setText(String.format("比期望价低%s", deltaPriceString));
                    status.setTextColor(itemView.getResources().getColor(R.color.text_gray_999));
                } else if (data.getCurrentPrice() == data.getExpectedPrice()) {
                    // Equal prices clear the icon and use the red color instead of grey.
                    status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    status.setText("已达到期望价格");
                    status.setText(String.format("已达到期望价格"));
                    status.setTextColor(itemView.getResources().getColor(R.color.product_price_red));
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.product_item_remind, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(remindModes.get(position));
    }

    /**
     * Null until setSwipeListener is called; bind checks it on every tap.
     */
    private onSwipeListener swipeListener;

    public void setSwipeListener(onSwipeListener onSwipeListener) {
        swipeListener = onSwipeListener;
    }

    public interface onSwipeListener {
        void onDelete(int pos);

        void onEdit(int pos);

        void onItemClick(int pos);
    }
}
