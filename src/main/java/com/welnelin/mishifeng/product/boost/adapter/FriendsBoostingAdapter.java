/*
 * Shows boost groups still in progress, one row each, with the activity, how many more people are
 * needed and a live day/hour/minute/second countdown to the group's end. convert fills the static
 * fields and starts one CountDownTimer per bound holder, keeping it in the timers map keyed by
 * that holder. Rebinding, recycling and detaching from the RecyclerView each cancel and remove
 * those timers, so no timer keeps writing into views that now show another row. Remaining time is
 * measured against TimeManager's server time, and when a countdown reaches zero a sticky event is
 * posted on the default EventBus.
 */
package com.welnelin.mishifeng.product.boost.adapter;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.TimeFormatUtils;
import com.welnelin.mishifeng.common.util.TimeManager;
import com.welnelin.mishifeng.common.widget.RoundCornerTextView;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.boost.model.FriendsBoostModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

public class FriendsBoostingAdapter extends BaseQuickAdapter<FriendsBoostModel, BaseViewHolder> {

    /**
     * Holds only the most recently started timer. Each row's own timer is kept in timers.
     */
    private CountDownTimer countDownTimer;

    /**
     * Maps each bound view holder to the timer driving its countdown views. An entry is added when
     * convert starts a timer and removed on rebind, recycle or detach.
     */
    private final Map<BaseViewHolder, CountDownTimer> timers = new HashMap<>();

    public FriendsBoostingAdapter(List<FriendsBoostModel> data) {
        super(R.layout.product_friends_boosting_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendsBoostModel item) {
        View viewLine = helper.getView(R.id.view_line);
        // The divider is hidden only on the last item so the list has no trailing line. INVISIBLE
        // keeps its space, so the last row has the same height as the others.
        if (helper.getAdapterPosition() != getData().size() - 1) {
            viewLine.setVisibility(View.VISIBLE);
        } else {
            viewLine.setVisibility(View.INVISIBLE);
        }

        helper.setText(R.id.tv_title, item.getActName());
        // Example: a group of size 5 with 2 current members gives diffNum 3 and shows "3人".
        int diffNum = item.getGroupSize() - item.getGroupCurrentSize();
        helper.setText(R.id.tv_need_people_num, diffNum + "人");
        SimpleImageView item_photo = helper.getView(R.id.siv_item);
        FrameLayout fl_coupon = helper.getView(R.id.fl);
        TextView tv_price = (AppCompatTextView) helper.getView(R.id.tv_price);
        // Type 3 shows the product picture and its remaining stock. Types 2 and 4 show the coupon
        // frame with the market price. Any other type leaves the image, frame and stock text as
        // the holder's previous binding set them.
        if (item.getActType() == 3) {
            helper.setText(R.id.tv_stock, "仅剩" + item.getActLeftStock() + "个");
            item_photo.setImageURI(item.getActBizInfo().getPic());
            item_photo.setVisibility(View.VISIBLE);
            fl_coupon.setVisibility(View.INVISIBLE);
        } else if (item.getActType() == 2 || item.getActType() == 4) {
            item_photo.setVisibility(View.INVISIBLE);
            fl_coupon.setVisibility(View.VISIBLE);
            tv_price.setText(FormatUtils.formatYuan(item.getActBizInfo().getMarketPrice()));
        }


        RoundCornerTextView tv_day = helper.getView(R.id.rctv_day);
        RoundCornerTextView tv_hour = helper.getView(R.id.rctv_hour);
        RoundCornerTextView tv_minute = helper.getView(R.id.rctv_min);
        RoundCornerTextView tv_second = helper.getView(R.id.rctv_sec);
        TextView textView = helper.getView(R.id.tv_day);
        // Cancels the timer started the last time this holder was bound, so two timers never write
        // into the same countdown views.
        CountDownTimer oldTimer = timers.remove(helper);
        if (oldTimer != null) {
            oldTimer.cancel();
        }
        // groupEndTime is in seconds and server time in milliseconds, so the end is scaled by 1000
        // before subtracting. If the end is 1,000 seconds after server time, the timer runs
        // 1,000,000 ms and ticks once a second.
        if (item.getGroupEndTime() * 1000L - TimeManager.getInstance().getServerTime() > 0) {
            countDownTimer = new CountDownTimer(item.getGroupEndTime() * 1000L - TimeManager.getInstance().getServerTime(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Remaining milliseconds are cut to whole seconds and split into day, hour,
                    // minute and second strings at indexes 0 to 3.
                    String[] longs = TimeFormatUtils.splitDuration(millisUntilFinished / 1000);
                    long second = Long.parseLong(longs[3]);
                    long minutes = Long.parseLong(longs[2]);
                    long hour = Long.parseLong(longs[1]);
                    long day = Long.parseLong(longs[0]);
                    // The day box and its label are shown only while at least one full day
                    // remains, and are removed from the layout otherwise.
                    if (day > 0) {
                        textView.setVisibility(View.VISIBLE);
                        tv_day.setVisibility(View.VISIBLE);
                        tv_day.setText(String.valueOf(day));
                    } else {
                        textView.setVisibility(View.GONE);
                        tv_day.setVisibility(View.GONE);
                    }
                    try {
                        // Hours, minutes and seconds are padded to two digits, so 7 minutes shows
                        // as "07" while 12 shows as "12".
                        if (hour < 10) {
                            tv_hour.setText("0" + hour);
                        } else {
                            tv_hour.setText(String.valueOf(hour));
                        }
                        if (minutes < 10) {
                            tv_minute.setText("0" + minutes);
                        } else {
                            tv_minute.setText(String.valueOf(minutes));
                        }
                        if (second < 10) {
                            tv_second.setText("0" + second);
                        } else {
                            tv_second.setText(String.valueOf(second));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        // Posts a sticky NotifyEvent with code -260 when this row's countdown
                        // ends. Because it is sticky, a subscriber that registers after the post
                        // still receives it.
                        EventBus.getDefault().postSticky(new NotifyEvent(-260));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            countDownTimer.start();
            // The timer is stored against its holder so a later rebind, recycle or detach can find
            // it and cancel it.
            timers.put(helper, countDownTimer);
        } else {
            // A group already at or past its end shows a zeroed countdown and hides the day box,
            // without starting a timer.
            textView.setVisibility(View.GONE);
            tv_day.setVisibility(View.GONE);
            tv_hour.setText("00");
            tv_minute.setText("00");
            tv_second.setText("00");
        }

    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // The recycled holder's timer is taken out of the map and cancelled, so it stops updating
        // views that will be bound to another row.
        countDownTimer = timers.remove(holder);
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cancels every running row timer when the adapter leaves the RecyclerView, so none keep
        // ticking once the list is gone.
        for (CountDownTimer timer : timers.values()) {
            timer.cancel();
        }
        timers.clear();
        countDownTimer = null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
