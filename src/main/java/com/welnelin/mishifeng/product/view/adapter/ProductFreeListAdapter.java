/*
 * Binds ProductFreeModel rows of three view types and runs a countdown to each type-0 row's end
 * time. convert fills the shared fields through initView. Type-0 rows also get the sign-up button
 * and a tracking event from setenteredBtn, plus a CountDownTimer from ViewHolder.bind; that holder
 * is registered in timedHolders so clearAll can cancel its timer. A finished countdown asks the
 * ProductFreeViewModel passed to setViewMode to reload the page, so setViewMode has to be called
 * before type-0 rows are bound; otherwise the reload throws, and the exception is printed and
 * swallowed. Exposure events are queued as rows attach and sent together when the RecyclerView
 * stops scrolling.
 */
package com.welnelin.mishifeng.product.view.adapter;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.android.arch.tracker.TrackEvent;
import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.mishifeng.common.model.AppConfig;
import com.welnelin.mishifeng.common.monitor.ExposureEvent;
import com.welnelin.mishifeng.common.util.TimeManager;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.ProductDetail;
import com.welnelin.mishifeng.product.free.ProductFreeListFragment;
import com.welnelin.mishifeng.product.free.model.ProductFreeModel;
import com.welnelin.mishifeng.product.free.viewmodel.ProductFreeViewModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

@Keep
public class ProductFreeListAdapter extends BaseMultiItemQuickAdapter<ProductFreeModel, ProductFreeListAdapter.ViewHolder> implements LoadMoreModule {

    /**
     * Each countdown captures this value at bind time, so a later setViewMode does not reach
     * timers that are already running.
     */
    private ProductFreeViewModel mViewMode;
    private Queue<ExposureEvent> mTrackQueue = new ArrayBlockingQueue<>(5);
    /** The holders whose countdowns clearAll cancels. */
    private Set<ViewHolder> timedHolders = new HashSet<>();

    public ProductFreeListAdapter(List<ProductFreeModel> orderList, RecyclerView recyclerView) {
        super(orderList);
        // Types 0 and 1 share one layout but stay separate view types, so RecyclerView recycles
        // their holders only within each type; convert binds nothing for type 2.
        addItemType(0, R.layout.product_free_item);
        addItemType(1, R.layout.product_free_item);
        addItemType(2, R.layout.product_free_item_title);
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

    public void setViewMode(ProductFreeViewModel mViewMode) {
        this.mViewMode = mViewMode;
    }

    @Override
    protected void convert(ViewHolder holder, ProductFreeModel item) {
        ProductDetail activity = item.getActivity();
        if (item.getItemType() == 0) {
            initView(holder, item);
            setenteredBtn(holder.getView(R.id.btn_submit), activity);
            holder.bind(mViewMode, item, holder.getView(R.id.tv_time));
            // The set holds each holder once, however often it is rebound.
            timedHolders.add(holder);
            holder.setGone(R.id.iv_status, false);
            // Counts above 10000 show "10000+", while exactly 10000 still shows the number. The
            // ternary mixes a String and an int, so String.valueOf receives the boxed Object.
            holder.setText(R.id.tv_user_count, String.valueOf(activity.getUserNum() > 10000 ? "10000+" : activity.getUserNum()));
            // A level id of 0 selects the text for all users instead of a level threshold.
            if (activity.getLevelId() != 0) {
                holder.setText(R.id.tv_level_tip, String.format("LV%s以上等级免报名费", activity.getLevelId()));
            } else {
                holder.setText(R.id.tv_level_tip, "所有用户免报名费");
            }
            holder.setGone(R.id.tv_user_count_exp, false);

        } else if (item.getItemType() == 1) {
            // Type-1 rows get no countdown, no sign-up button binding and no click-tracking event,
            // only the shared fields, these visibilities and the sign-up count.
            initView(holder, item);
            holder.setGone(R.id.view_line, false);
            holder.setGone(R.id.rl_bottom, false);
            holder.setGone(R.id.btn_submit, false);
            holder.setGone(R.id.iv_status, true);
            holder.setText(R.id.tv_user_count_exp, String.format("%s人已报名", String.valueOf(activity.getUserNum())));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder.getItemViewType() == LOAD_MORE_VIEW) {
            TextView loadEndView = holder.itemView.findViewById(R.id.load_more_load_end_view_text);
            loadEndView.setText("更多霸王餐活动敬请期待～");
        }
    }

    private void initView(ViewHolder holder, ProductFreeModel item) {
        ProductDetail activity = item.getActivity();
        SimpleImageView simpleImageView = (SimpleImageView) holder.getView(R.id.iv_thumbnail);
        simpleImageView.setImageURI(activity.getItemPic());

        holder.setText(R.id.tv_title, activity.getName());
        holder.setText(R.id.tv_location, item.getBranch().getName());

        // The price is in hundredths, as in the other lists: 2550 prints as ¥25.50.
        holder.setText(R.id.tv_price, String.format(Locale.US, "¥%.2f", activity.getMarketPrice() * 0.01));
        holder.setText(R.id.tv_distance, FormatUtils.formatDistance(item.getBranch().getDistance()));
    }

    /**
     * Runs on every bind of a type-0 row: it sets the button for the entered or not-entered state,
     * then sends the application_click event built from the same record.
     */
    private void setenteredBtn(TextView btnView, ProductDetail productDetail) {
        if (productDetail.isEntered()) {
            btnView.setBackground(btnView.getResources().getDrawable(R.drawable.product_round_stroke_grey));
            btnView.setText("已报名");
        } else {
            btnView.setBackground(btnView.getResources().getDrawable(R.drawable.product_round_bg_yellow));
            btnView.setText("我要报名");
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("item_id", String.valueOf(productDetail.getItemId()));
        map.put("page_name", "霸王餐");
        map.put("item_name", productDetail.getName());
        // A missing branch gives empty strings for both branch fields instead of a failed lookup.
        map.put("branch_id", productDetail.getBranch() != null ? String.valueOf(productDetail.getBranch().getId()) : "");
        map.put("branch_name", productDetail.getBranch() != null ? productDetail.getBranch().getName() : "");
        // market_price is sent as the raw value, without the 0.01 scaling used for display.
        map.put("market_price", productDetail.getMarketPrice());
        map.put("apply_number", String.valueOf(productDetail.getUserNum()));
        map.put("af_id", String.valueOf(productDetail.getId()));
        // Milliseconds left, computed the same way as the countdown's duration; the value is
        // negative once the end time has passed.
        long remainTime = productDetail.getEndTime() * 1000L - TimeManager.getInstance().getServerTime();
        map.put("remain_time", String.valueOf(remainTime));
        map.put("level_honey", productDetail.getEntryHoney());
        map.put("user_level", String.valueOf(productDetail.getLevelId()));
        TrackEvent.Builder builder = TrackEvent.track();
        builder.setValue(map);
        Tracker.trackEventObject("application_click", builder.build());
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (AppConfig.getInstance() != null && AppConfig.getInstance().isTrackDisplay()) {
            // The same trimming as in the other list: before each add the queue holds fewer than
            // min(5, item count) events, or none, so add never exceeds the capacity of 5.
            while (mTrackQueue.size() >= Math.min(5, getData().size())) {
                if (mTrackQueue.size() == 0) {
                    break;
                }
                mTrackQueue.poll();
            }

            // holder.item is assigned only in bind, which convert calls for type-0 rows, so only
            // type-0 holders queue an exposure.
            ProductFreeModel item = holder.item;
            if (item != null) {
                mTrackQueue.add(ExposureEvent.newExFreeMealEvent("ex_freeMeal", String.valueOf(item.getActivity().getId()), String.valueOf(ProductFreeListFragment.getFreeStatus(item)), item.getActivity().isEntered() ? "1" : "0"));
            }
        }
    }

    private void checkTrackState() {
        try {
            if (getData().isEmpty()) {
                return;
            }

            Queue<ExposureEvent> queue = mTrackQueue;
            // Events are sent from a snapshot and the queue is then cleared, so each is sent once.
            ExposureEvent[] exposureEvents = queue.toArray(new ExposureEvent[0]);
            queue.clear();
            if (exposureEvents.length > 0) {
                for (ExposureEvent exposureEvent : exposureEvents) {
                    Tracker.trackEventMap(exposureEvent.eventId, exposureEvent.params);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the rows' countdowns, so none writes to a view or reloads the page once it is gone.
     */
    public void clearAll() {
        // Cancelling leaves holder.timer set; bind cancels any earlier timer again before it
        // creates a new one.
        for (ViewHolder holder : timedHolders) {
            if (holder.timer != null) {
                holder.timer.cancel();
            }
        }
        // After clearing, holders bound later register themselves again in convert.
        timedHolders.clear();
    }

    @Keep
    public static class ViewHolder extends BaseViewHolder {

        /**
         * The item from the most recent bind; onViewAttachedToWindow reads it to build the
         * exposure event.
         */
        ProductFreeModel item;
        CountDownTimer timer;

        public ViewHolder(View view) {
            super(view);
        }

        public void bind(ProductFreeViewModel viewModel, ProductFreeModel item, TextView timeView) {
            this.item = item;

            // A recycled holder cancels its previous countdown first, so two timers never write to
            // the same view.
            if (timer != null) {
                timer.cancel();
            }
            // The duration is the end time in ms minus server time, ticking every second; a
            // deadline already past gives a non-positive duration, and CountDownTimer then calls
            // onFinish right at start.
            timer = new CountDownTimer(this.item.getActivity().getEndTime() * 1000L - TimeManager.getInstance().getServerTime(), 1000L) {
                @Override
                public void onTick(long time) {
                    // Splits the remaining ms into parts: for example, 90061000 gives 1 day, 1
                    // hour, 1 minute and 1 second, and the day part appears only when it is
                    // non-zero.
                    long second = time / 1000 % 60;
                    long minute = time / (1000 * 60) % 60;
                    long hour = time / (1000 * 60 * 60) % 24;
                    long day = time / (1000 * 60 * 60 * 24);
                    // Skips the tick when there is no view or the view has no context.
                    if (timeView == null || timeView.getContext() == null) return;
                    try {
                        if (day != 0) {
                            timeView.setText(String.format("报名截止:%s天 %s时%s分%s秒", day, hour, minute, second));
                        } else {
                            timeView.setText(String.format("报名截止:%s时%s分%s秒", hour, minute, second));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        // Reloads the list so expired activities are replaced; a null view model
                        // throws here, and the exception is caught below.
                        viewModel.loadFreePage(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

}
