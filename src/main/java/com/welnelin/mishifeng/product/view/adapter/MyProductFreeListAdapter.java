/*
 * Binds ProductDetail records into list rows whose publish-time text and action button depend on
 * publicity, order and article status, and it records which rows were seen. convert fills the
 * shared fields through bindItem and then picks one status branch. It also tags the item view with
 * its ProductDetail, and onViewAttachedToWindow reads that tag to queue an exposure event. The
 * queue holds at most five events, and checkTrackState empties it when the RecyclerView given to
 * the constructor stops scrolling, so exposures are sent in batches rather than one per attach.
 * onBindViewHolder also replaces the load-more footer's end text.
 */
package com.welnelin.mishifeng.product.view.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.monitor.ExposureEvent;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;

import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class MyProductFreeListAdapter extends BaseQuickAdapter<ProductDetail, BaseViewHolder> implements LoadMoreModule {
    /**
     * Capacity 5 works with the trimming in onViewAttachedToWindow: the queue always holds fewer
     * than min(5, item count) events before each add, or is empty, so add never meets a full
     * queue.
     */
    private Queue<ExposureEvent> exposureQueue = new ArrayBlockingQueue<>(5);
    public MyProductFreeListAdapter(RecyclerView recyclerView) {
        super(R.layout.product_user_free_item);
        // Queued exposures are sent only when scrolling settles to idle, not while the list is
        // moving.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkTrackState();
                }
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ProductDetail friendBean) {
        // A null item returns before any binding, so the recycled holder keeps the views of its
        // previous item.
        if (friendBean == null) return;

        bindItem(baseViewHolder, friendBean);
        // The tag keyed by tv_title's id carries the item to onViewAttachedToWindow, which queues
        // an event only when this tag is a ProductDetail.
        baseViewHolder.itemView.setTag(R.id.tv_title, friendBean);
        // Both views are reset on every bind because a recycled holder still has the visibility
        // left by its previous item; the branches below then change them for each state.
        baseViewHolder.setGone(R.id.btn_submit, true);
        baseViewHolder.setGone(R.id.tv_article_status, false);
        if (friendBean.getPublicityStatus() == 1) {
            // Times are multiplied by 1000 before formatting, which treats the model values as
            // seconds; for example, 60 becomes 60000 ms.
            baseViewHolder.setText(R.id.tv_publish_time, String.format("%s公布", FormatUtils.formatDateTimeMinutes(friendBean.getPublicityTime() * 1000L)));
            // The chained setters act on the same holder; a background resource of 0 removes the
            // button's background.
            baseViewHolder.setText(R.id.btn_submit, "待公布")
                    .setBackgroundResource(R.id.btn_submit, 0)
                    .setTextColor(R.id.btn_submit, baseViewHolder.itemView.getResources().getColor(R.color.text_yellow_dark));
        } else if (friendBean.getPublicityStatus() == 2) {
            baseViewHolder.setText(R.id.tv_publish_time, "名单已公布");
            baseViewHolder.setText(R.id.btn_submit, "未抽中")
                    .setBackgroundResource(R.id.btn_submit, 0)
                    .setTextColor(R.id.btn_submit, baseViewHolder.itemView.getResources().getColor(R.color.text_gray_666));
        } else if (friendBean.getPublicityStatus() == 3) {
            // Under publicity status 3, order status 3 shows the use time and the note actions,
            // and any other order status shows the expiry date.
            if (friendBean.getOrderStatus() == 3) {
                baseViewHolder.setText(R.id.tv_publish_time, String.format("已使用 %s", FormatUtils.formatDateTimeMinutes(friendBean.getRedeemTime() * 1000L)));

                if (friendBean.getArticleId() != 0) {
                    // With a non-zero article id, article status 4 gets the edit label and the
                    // review message, and any other status gets the view label; status 2 also
                    // shows its review text.
                    if (friendBean.getArticleStatus() == 4) {// 未通过
                        baseViewHolder.setText(R.id.tv_article_status, "笔记未通过审核");
                        baseViewHolder.setGone(R.id.tv_article_status, true);
                        // The same label is stored in the item view's tag keyed by btn_submit, so
                        // the row's action can be read from the tag as well as from the button.
                        baseViewHolder.itemView.setTag(R.id.btn_submit, "修改笔记");
                        baseViewHolder.setText(R.id.btn_submit, "修改笔记")
                                .setBackgroundResource(R.id.btn_submit, R.drawable.product_round_bg_yellow)
                                .setTextColor(R.id.btn_submit, baseViewHolder.itemView.getResources().getColor(R.color.udesk_color_333333));
                    } else {
                        if (friendBean.getArticleStatus() == 2) {
                            baseViewHolder.setText(R.id.tv_article_status, "笔记审核中");
                            baseViewHolder.setGone(R.id.tv_article_status, true);
                        }
                        baseViewHolder.itemView.setTag(R.id.btn_submit, "查看笔记");
                        baseViewHolder.setText(R.id.btn_submit, "查看笔记")
                                .setBackgroundResource(R.id.btn_submit, R.drawable.product_round_bg_yellow)
                                .setTextColor(R.id.btn_submit, baseViewHolder.itemView.getResources().getColor(R.color.udesk_color_333333));
                    }
                } else {
                    // orderStatus is already 3 in this branch, so only the article status decides:
                    // 0 or 1 gets the publish label, and any other value goes to the else.
                    if (friendBean.getOrderStatus() == 3 && (friendBean.getArticleStatus() == 0 || friendBean.getArticleStatus() == 1)) {
                        baseViewHolder.itemView.setTag(R.id.btn_submit, "发布笔记");
                        baseViewHolder.setText(R.id.btn_submit, "发布笔记")
                                .setBackgroundResource(R.id.btn_submit, R.drawable.product_round_bg_yellow)
                                .setTextColor(R.id.btn_submit, baseViewHolder.itemView.getResources().getColor(R.color.udesk_color_333333));
                    } else {
                        baseViewHolder.setGone(R.id.btn_submit, false);
                    }
                }
            } else {
                // The expiry is formatted as a date only, unlike the date-and-minutes times in the
                // other branches.
                baseViewHolder.setText(R.id.tv_publish_time, String.format("有效期至 %s", FormatUtils.formatDate(friendBean.getExpireTime() * 1000L)));
                // Order status 2 gets the active yellow button; any other value gets the grey
                // outlined style, and no tag is set.
                if (friendBean.getOrderStatus() == 2) {
                    baseViewHolder.setGone(R.id.iv_status, false);
                    baseViewHolder.itemView.setTag(R.id.btn_submit, "去使用");
                    baseViewHolder.setText(R.id.btn_submit, "去使用")
                            .setBackgroundResource(R.id.btn_submit, R.drawable.product_round_bg_yellow)
                            .setTextColor(R.id.btn_submit, baseViewHolder.itemView.getResources().getColor(R.color.udesk_color_333333));
                } else {
                    baseViewHolder.setGone(R.id.iv_status, true);
                    baseViewHolder.setGone(R.id.btn_submit, false);
                    baseViewHolder.setText(R.id.btn_submit, "已过期")
                            .setBackgroundResource(R.id.btn_submit, R.drawable.product_round_stroke_grey)
                            .setTextColor(R.id.btn_submit, baseViewHolder.itemView.getResources().getColor(R.color.udesk_color_666666));
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // super has already bound the footer, so only its end text is replaced here.
        if (holder.getItemViewType() == LOAD_MORE_VIEW) {
            TextView loadEndView = holder.itemView.findViewById(R.id.load_more_load_end_view_text);
            loadEndView.setText("积极产出优质笔记中奖几率会变大哦！～");
        }
    }

    private void bindItem(@NonNull BaseViewHolder holder, ProductDetail item) {
        if (item == null) {
            return;
        }

        SimpleImageView simpleImageView = (SimpleImageView) holder.getView(R.id.iv_thumbnail);
        simpleImageView.setImageURI(item.getItemPic());

        holder.setText(R.id.tv_title, item.getName());
        holder.setText(R.id.tv_location, item.getBranchName());

        // Prices are stored in hundredths: 1999 * 0.01 prints as ¥19.99. Locale.US keeps the
        // decimal point a dot in every device locale.
        holder.setText(R.id.tv_price, String.format(Locale.US, "¥%.2f", item.getMarketPrice() * 0.01));
        holder.setText(R.id.tv_distance, FormatUtils.formatDistance(item.getDistance()));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Exposures are collected only when AppConfig exists and display tracking is on.
        if (AppConfig.getInstance() != null && AppConfig.getInstance().isTrackDisplay()) {
            // Polls the oldest events until the size falls below min(5, item count). With 3 items
            // and 3 queued it polls once and leaves 2; with 20 items and 5 queued it leaves 4. An
            // empty queue breaks out, because with no items 0 >= 0 would otherwise never end.
            while (exposureQueue.size() >= Math.min(5, getData().size())) {
                if (exposureQueue.size() == 0) {
                    break;
                }
                exposureQueue.poll();
            }
            try {
                View view = holder.getViewOrNull(R.id.tv_title);
                // Rows without a tv_title view queue nothing.
                if (view != null) {
                    // An event is queued only when the item view's tv_title tag holds a ProductDetail.
                    Object tag = holder.itemView.getTag(R.id.tv_title);
                    if (tag instanceof ProductDetail) {
                        ProductDetail freeModel = (ProductDetail) tag;
                        // The status parameter is the publicity status minus one, so 3 is sent as
                        // "2"; the last argument is null for this list.
                        exposureQueue.add(ExposureEvent.newExFreeMealEvent("ex_freeMeal", String.valueOf(freeModel.getAfId()), String.valueOf(freeModel.getPublicityStatus() - 1), null));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkTrackState() {
        try {
            // With no data, nothing is sent and the queue is left as it is.
            if (getData().isEmpty()) {
                return;
            }

            Queue<ExposureEvent> queue = exposureQueue;
            // Events are sent from a snapshot and the queue is then cleared, so each is sent once.
            ExposureEvent[] exposureEvents = queue.toArray(new ExposureEvent[0]);
            queue.clear();
            if (exposureEvents.length > 0) {
                for (ExposureEvent exposureEvent : exposureEvents) {
                    // Each event is sent with its own id and parameter map, in queue order from
                    // oldest to newest.
                    Tracker.trackEventMap(exposureEvent.eventId, exposureEvent.params);
                }
            }
        } catch (Throwable e) {
            // Any failure while sending is printed and swallowed, so a tracking error never leaves
            // the scroll callback.
            e.printStackTrace();
        }
    }

}
