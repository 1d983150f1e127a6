/*
 * Shows a paged list of orders in a RecyclerView, with an optional footer row after the orders
 * that appears whenever footerState is nonzero. setItems replaces the backing list and addItems
 * appends a page, and each tells the view what changed. getItemCount adds one row for the footer,
 * and getItemViewType marks that last row with -1, so onCreateViewHolder inflates the footer
 * layout for it and the order layout for every other row. onBindViewHolder fills the common fields
 * of an order row; bindStatusView then chooses the status line and which bottom widgets show, and
 * for statuses 2 and 3 it calls bindArticleButton to set the action button's label, style and
 * click target. Every click handler here opens a screen or dialog, or shows a toast, and also
 * reports the click to the analytics helper.
 */
package com.welnelin.mishifeng.product.order.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.mishifeng.common.AppConst;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.TimeFormatUtils;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.main.common.view.FooterMessage;
import com.welnelin.mishifeng.main.common.view.FooterMessageHolder;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.order.model.OrderListEntity;
import com.welnelin.mishifeng.product.widget.BottomDialogOrderUseType;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list of orders. setItems stores the caller's list itself, so later addItems calls
     * append to that same list object.
     */
    private ArrayList<OrderListEntity> items = new ArrayList<>();
    /**
     * Zero means no footer row. Any other value adds one footer row after the orders and is passed
     * to FooterMessage.create when that row is bound.
     */
    private int footerState = 0;

    /**
     * Used only so setFooterState can tell whether a layout pass is running and post its notify
     * after that pass.
     */
    private RecyclerView recyclerView;

    /**
     * The context is kept for color lookups and for the use-type dialog; the inflater built from
     * it creates both row layouts.
     */
    public OrderListAdapter(Context context, RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.context = context;
    }

    public void setFooterState(int state) {
        this.footerState = state;
        // The footer row is counted, so every change is notified. Notifying is posted during a
        // layout pass, because RecyclerView throws if notified while computing a layout.
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(() -> notifyDataSetChanged());
        } else {
            notifyDataSetChanged();
        }
    }

    public int getFooterState() {
        return footerState;
    }

    @Override
    public int getItemCount() {
        // Example: 10 orders with footerState 2 give 11 rows, where positions 0 to 9 are orders
        // and position 10 is the footer.
        return footerState != 0 ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes view type -1. Each order row uses its own position as its view type, so
        // RecyclerView reuses a holder only for the same position, and onCreateViewHolder treats
        // any type other than -1 as an order row.
        if (footerState != 0) {
            if (position == getItemCount() - 1) {
                return -1;
            }
        }
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Order rows are told apart from the footer by holder class, which onCreateViewHolder
        // chose from the view type. The position can index items directly because the footer is
        // always the last row.
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final OrderListEntity entity = items.get(position);
            viewHolder.orderImage.setImageURI(entity.getItemPic());

            // Source type 1 gets the discount badge; any other value, including an unknown one,
            // gets the bargain badge.
            if (entity.getSourceType() == 1) {
                viewHolder.typeImage.setImageResource(R.drawable.ic_product_type_discount);
            } else {
                viewHolder.typeImage.setImageResource(R.drawable.ic_product_type_bargain);
            }
            viewHolder.nameText.setText(entity.getItemName());
            viewHolder.addressText.setText(entity.getBranchName());
            viewHolder.priceText.setText(FormatUtils.formatYuan(entity.getAmount()));

            //订单状态,时间
            bindStatusView(viewHolder, entity);

            // The listener is replaced on every bind, so it uses the entity now at this row. The
            // order id goes to the detail screen as a string under the key orderId.
            viewHolder.itemView.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", String.valueOf(entity.getId()));
                JumpService.navigate("/product/order-detail", bundle);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else if (holder instanceof FooterMessageHolder) {
            ((FooterMessageHolder) holder).setData(FooterMessage.create(footerState, "好厉害！看完了......"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the footer type from getItemViewType. attachToRoot is false because RecyclerView
        // adds the row to its parent itself.
        if (viewType == -1) {
            return new FooterMessageHolder(inflater.inflate(R.layout.product_branch_product_item_footer_message, parent, false));
        } else {
            return new ViewHolder(inflater.inflate(R.layout.product_my_order_list_item, parent, false));
        }
    }

    /**
     * 更新填充数据
     */
    public void setItems(ArrayList<OrderListEntity> items) {
        // Keeps the given list without copying it, then redraws all rows, including the footer.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 向下填充数据
     */
    public void addItems(ArrayList<OrderListEntity> items) {
        // Appends in place, and the inserted range starts at the old size. Example: 10 orders plus
        // 5 new ones gives size 15, so the start is 15 - 5 = 10 with a count of 5; rows 10 to 14
        // are inserted, and a footer, if shown, moves to row 15.
        this.items.addAll(items);
        notifyItemRangeInserted(this.items.size() - items.size(), items.size());
    }

    /**
     * Looks up the order row's widgets once per inflated row, so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleImageView orderImage;
        SimpleImageView typeImage;
        TextView nameText;
        TextView addressText;
        TextView priceText;
        TextView articleStatusText;
        TextView statusTimeText;
        TextView actionButton;
        /**
         * A ConstraintLayout Group, so one visibility call applies to every view it references.
         */
        Group outOfTimeGroup;
        ImageView outOfTimeImage;

        public ViewHolder(View view) {
            super(view);
            orderImage = view.findViewById(R.id.siv_order);
            typeImage = view.findViewById(R.id.img_order_type);
            nameText = view.findViewById(R.id.tv_order_name);
            addressText = view.findViewById(R.id.tv_order_address);
            priceText = view.findViewById(R.id.tv_order_price);
            articleStatusText = view.findViewById(R.id.tv_article_status);
            statusTimeText = view.findViewById(R.id.tv_order_status_and_time);
            view.findViewById(R.id.view_dash_line);
            actionButton = view.findViewById(R.id.tv_btn);
            outOfTimeGroup = view.findViewById(R.id.group);
            outOfTimeImage = view.findViewById(R.id.img_out_of_time);
        }
    }



    // 根据不同订单状态做不同的逻辑处理
    @SuppressLint("SetTextI18n")
    private void bindStatusView(ViewHolder viewHolder, OrderListEntity entity) {
        // Each numbered status sets the status line and the visibility of the expired badge, the
        // group, the action button and the article status text. Times are in seconds, so they are
        // multiplied by 1000 to get milliseconds, and the 1000L keeps the product in long
        // arithmetic. Status 3 shows the redeem time; the other numbered statuses show the expiry
        // time.
        switch (entity.getStatus()) {
            // 未支付不展示底部区域
            case 1:
                viewHolder.statusTimeText.setText("未支付" + "  " + TimeFormatUtils.formatTime(entity.getExpireTime() * 1000L, "yyyy-MM-dd"));
                viewHolder.outOfTimeImage.setVisibility(View.GONE);
                viewHolder.outOfTimeGroup.setVisibility(View.GONE);
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.articleStatusText.setVisibility(View.GONE);
                break;
            // Paid and not yet used: the button is shown, and bindArticleButton gives it the use
            // action.
            case 2:
                viewHolder.statusTimeText.setText("有效期至" + "  " + TimeFormatUtils.formatTime(entity.getExpireTime() * 1000L, "yyyy-MM-dd"));
                viewHolder.outOfTimeImage.setVisibility(View.GONE);
                viewHolder.outOfTimeGroup.setVisibility(View.VISIBLE);
                bindArticleButton(viewHolder, entity);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.articleStatusText.setVisibility(View.GONE);
                break;
            // Used: the article status text and the button are both shown, and bindArticleButton
            // fills them from the article status.
            case 3:
                viewHolder.statusTimeText.setText("已使用" + "  " + TimeFormatUtils.formatTime(entity.getRedeemTime() * 1000L, "yyyy-MM-dd"));
                viewHolder.outOfTimeImage.setVisibility(View.GONE);
                viewHolder.outOfTimeGroup.setVisibility(View.VISIBLE);
                bindArticleButton(viewHolder, entity);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.articleStatusText.setVisibility(View.VISIBLE);
                break;
            // Expired is the only status that shows the expired badge.
            case 4:
                viewHolder.statusTimeText.setText("已过期" + "  " + TimeFormatUtils.formatTime(entity.getExpireTime() * 1000L, "yyyy-MM-dd"));
                viewHolder.outOfTimeImage.setVisibility(View.VISIBLE);
                viewHolder.outOfTimeGroup.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setVisibility(View.GONE);
                break;
            // 已退款的订单不展示底部区域
            case 5:
                viewHolder.statusTimeText.setText("已退款" + "  " + TimeFormatUtils.formatTime(entity.getExpireTime() * 1000L, "yyyy-MM-dd"));
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.outOfTimeImage.setVisibility(View.GONE);
                viewHolder.outOfTimeGroup.setVisibility(View.GONE);
                viewHolder.articleStatusText.setText("退款成功");
                viewHolder.articleStatusText.setTextColor(ContextCompat.getColor(context, R.color.product_ff5b00));
                viewHolder.articleStatusText.setVisibility(View.VISIBLE);
                break;
            // 已取消的订单不展示底部区域
            case 6:
                viewHolder.statusTimeText.setText("已取消" + "  " + TimeFormatUtils.formatTime(entity.getExpireTime() * 1000L, "yyyy-MM-dd"));
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.outOfTimeImage.setVisibility(View.GONE);
                viewHolder.outOfTimeGroup.setVisibility(View.GONE);
                viewHolder.articleStatusText.setVisibility(View.GONE);
                break;
            // Refund in progress follows the refunded case, with its own label in the same accent
            // color.
            case 7:
                viewHolder.statusTimeText.setText("退款中" + "  " + TimeFormatUtils.formatTime(entity.getExpireTime() * 1000L, "yyyy-MM-dd"));
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.outOfTimeImage.setVisibility(View.GONE);
                viewHolder.outOfTimeGroup.setVisibility(View.GONE);
                viewHolder.articleStatusText.setText("退款中");
                viewHolder.articleStatusText.setTextColor(ContextCompat.getColor(context, R.color.product_ff5b00));
                viewHolder.articleStatusText.setVisibility(View.VISIBLE);

                break;
            // Any other status hides the badge, the group and the article status text, and sets
            // neither the status line nor the button.
            default:
                viewHolder.outOfTimeImage.setVisibility(View.GONE);
                viewHolder.outOfTimeGroup.setVisibility(View.GONE);
                viewHolder.articleStatusText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * bindStatusView calls this only for order statuses 2 and 3. It picks the button's label,
     * colors, background and target from the article status. For article status 1 it also checks
     * the order status: 3 offers publishing a note, and 2 offers the use-type dialog.
     */
    private void bindArticleButton(ViewHolder viewHolder, OrderListEntity entity) {
        switch (entity.getArticleStatus()) {
            case 1:
                if (entity.getStatus() == 3) {
                    viewHolder.articleStatusText.setText("笔记待发布");
                    viewHolder.articleStatusText.setTextColor(ContextCompat.getColor(context, R.color.text_gray_999));
                    viewHolder.actionButton.setText("发布笔记");
                    viewHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.product_color_231815));
                    viewHolder.actionButton.setBackgroundResource(R.drawable.product_order_btn_bg);
                    viewHolder.actionButton.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", String.valueOf(entity.getId()));
                        // While AppConst.flagM is set, a toast is shown instead of opening the
                        // publish screen; the click is tracked either way.
                        if (AppConst.flagM) {
                            ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
                        } else {
                            JumpService.navigate("/publish/article/", bundle);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                } else if (entity.getStatus() == 2) {
                    // Cleared so that text from an earlier bind of this holder does not remain.
                    viewHolder.articleStatusText.setText("");
                    viewHolder.articleStatusText.setTextColor(ContextCompat.getColor(context, R.color.text_gray_999));
                    viewHolder.actionButton.setText("去使用");
                    viewHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.product_color_231815));
                    viewHolder.actionButton.setBackgroundResource(R.drawable.product_order_btn_bg);
                    viewHolder.actionButton.setOnClickListener(v -> {
                        // A new dialog is created on each click and is given the order id as a
                        // string.
                        BottomDialogOrderUseType dialog = new BottomDialogOrderUseType(context, R.style.MyDialogTheme);
                        dialog.setOrderId(String.valueOf(entity.getId()));
                        dialog.show();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                }
                break;
            case 2:
                viewHolder.articleStatusText.setText("笔记审核中");
                viewHolder.articleStatusText.setTextColor(ContextCompat.getColor(context, R.color.text_gray_999));
                viewHolder.actionButton.setText("查看笔记");
                // setFlags replaces all paint flags with the underline flag, which drops
                // anti-aliasing, so anti-aliasing is turned back on right after.
                viewHolder.actionButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                viewHolder.actionButton.getPaint().setAntiAlias(true);
                viewHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.product_color_9b9b9b));
                viewHolder.actionButton.setBackgroundResource(R.drawable.product_order_btn_bg_tr);
                viewHolder.actionButton.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    // The article detail screen gets the activity id under the key id, not the
                    // article id.
                    bundle.putString("id", String.valueOf(entity.getActivityId()));
                    JumpService.navigate("/article/detail", bundle);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                break;
            // Same button as article status 2, but no article status text is set here.
            case 3:
                viewHolder.actionButton.setText("查看笔记");
                viewHolder.actionButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                viewHolder.actionButton.getPaint().setAntiAlias(true);
                viewHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.product_color_9b9b9b));
                viewHolder.actionButton.setBackgroundResource(R.drawable.product_order_btn_bg_tr);
                viewHolder.actionButton.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", String.valueOf(entity.getActivityId()));
                    JumpService.navigate("/article/detail", bundle);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                break;
            case 4:
                viewHolder.articleStatusText.setText("笔记未通过审核");
                viewHolder.articleStatusText.setTextColor(ContextCompat.getColor(context, R.color.text_gray_999));
                viewHolder.actionButton.setText("修改笔记");
                viewHolder.actionButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                viewHolder.actionButton.getPaint().setAntiAlias(true);
                viewHolder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.product_color_9b9b9b));
                viewHolder.actionButton.setBackgroundResource(R.drawable.product_order_btn_bg_tr);
                viewHolder.actionButton.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    // Editing reopens the publish screen with article_id instead of order_id,
                    // behind the same flagM check.
                    bundle.putString("article_id", String.valueOf(entity.getArticleId()));
                    if (AppConst.flagM) {
                        ToastUtils.showToast("您还有一个未完成的发布，请完成后再发布");
                    } else {
                        JumpService.navigate("/publish/article/", bundle);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                break;
            // Article status 5 and any other value only change the background. The button's text,
            // colors, paint flags and click listener stay as they were.
            case 5:
                viewHolder.actionButton.setBackgroundResource(R.drawable.product_order_btn_bg_tr);
                break;
            default:
                viewHolder.actionButton.setBackgroundResource(R.drawable.product_order_btn_bg_tr);
                break;
        }
    }

}
