/*
 * Binds rows for current free-meal activities: an image carousel when an activity has several
 * pictures, a per-second countdown to its end time, text fields, and a signup button styled by
 * whether the user has entered. Each holder's PollingUtil, carousel task and CountDownTimer are
 * kept in three maps keyed by the holder. convert clears that holder's old entries before creating
 * new ones. Attach and detach callbacks resume and stop the carousel, and detaching the adapter
 * stops all carousels and cancels all timers. A finished countdown posts a -258 event carrying the
 * row's adapter position.
 */
package com.welnelin.mishifeng.product.free.adapter;

import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.PollingUtil;
import com.welnelin.mishifeng.common.util.TimeManager;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.util.FormatUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.free.model.ProductFreeModel;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class FreeMealCurAdapter extends BaseQuickAdapter<ProductFreeModel, BaseViewHolder> {
    private PollingUtil pollingUtil;
    private Runnable pollingTask;
    /**
     * Keyed by view holder so a rebind or detach can find and stop exactly that row's carousel and
     * timer.
     */
    private final Map<BaseViewHolder, PollingUtil> pollingUtils = new HashMap<>();
    private final Map<BaseViewHolder, Runnable> pollingTasks = new HashMap<>();
    private final Map<BaseViewHolder, CountDownTimer> countDownTimers = new HashMap<>();
    public FreeMealCurAdapter(List<ProductFreeModel> list) {
        super(R.layout.product_free_meal_cur_item, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductFreeModel item) {
        SimpleImageView simpleImageView = helper.getView(R.id.img_free_meal);
        // Stopping and dropping the old task and timer first keeps a rebound holder from cycling
        // the previous item's pictures or ticking its old countdown.
        stopPolling(helper);
        pollingUtils.remove(helper);
        pollingTasks.remove(helper);
        CountDownTimer oldTimer = countDownTimers.remove(helper);
        if (oldTimer != null) {
            oldTimer.cancel();
        }
        pollingUtil = new PollingUtil(new Handler(Looper.getMainLooper()));
        // A null or empty picture list leaves the image untouched; one picture is set once with no
        // polling.
        if (item.getActivity().getPics() != null && !item.getActivity().getPics().isEmpty()) {
            int size = item.getActivity().getPics().size();
            if (size == 1) {
                simpleImageView.setImageURI(Uri.parse(item.getActivity().getPics().get(0)));
            } else {
                // Cycle through the pictures one after another
                AtomicInteger index = new AtomicInteger();
                // Each run shows the picture at index and then advances it, wrapping to 0; with 3
                // pictures the sequence is 0, 1, 2, 0, 1 and so on, one step per 2000 ms.
                pollingTask = () -> {
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getActivity().getPics().get(index.get())))
                            .setProgressiveRenderingEnabled(true).build();
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setImageRequest(imageRequest)
                            .build();
                    simpleImageView.setController(controller);
                    index.getAndIncrement();
                    if (size == index.get()) {
                        index.set(0);
                    }
                };
                pollingUtil.startPolling(pollingTask, 2000L, true);
                pollingUtils.put(helper, pollingUtil);
                pollingTasks.put(helper, pollingTask);
            }
        }
        helper.setText(R.id.tv_free_meal_title, item.getActivity().getName());
        helper.setText(R.id.tv_free_meal_branch, item.getBranch().getName());
        helper.setText(R.id.tv_free_meal_dis, FormatUtils.formatDistance(item.getBranch().getDistance()));
        TextView textView = helper.getView(R.id.tv_free_meal_count_down);
        // The duration treats the end time as seconds (times 1000) minus the server time, ticking
        // every 1000 ms.
        countDownTimers.put(helper, new CountDownTimer(item.getActivity().getEndTime() * 1000L - TimeManager.getInstance().getServerTime(), 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 90061000 ms gives 90061 s, so second 1, minute 1501 % 60 = 1, hour 25 %
                // 24 = 1, day 25 / 24 = 1, and the day form of the text is used.
                long second = (millisUntilFinished / 1000) % 60;
                long minute = ((millisUntilFinished / 1000) / 60) % 60;
                long hour = (((millisUntilFinished / 1000) / 60) / 60) % 24;
                long day = (((millisUntilFinished / 1000) / 60) / 60) / 24;
                if (textView != null && textView.getContext() != null) {
                    try {
                        if (day != 0) {
                            textView.setText(String.format("距结束:%s天 %s时%s分%s秒", day, hour, minute, second));
                        } else {
                            textView.setText(String.format("距结束:%s时%s分%s秒", hour, minute, second));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                try {
                    // getAdapterPosition returns -1 (NO_POSITION) if the holder is not bound to a
                    // position when the timer ends.
                    EventBus.getDefault().post(new NotifyEvent(-258, "position", helper.getAdapterPosition()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start());
        String price = FormatUtils.formatAmount(item.getActivity().getMarketPrice());
        helper.setText(R.id.tv_price, price);
        TextView signIn = helper.getView(R.id.tv_sign_in_btn);
        // Entered rows get the white background and the "entered" label; others get the yellow one
        // with the signup label.
        if (item.getActivity().isEntered()) {
            signIn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_bg_fff_corner_15));
            signIn.setText("已报名");
        } else {
            signIn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_bg_fde044_corner_15));
            signIn.setText("我要报名");
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // stopPolling reads pollingUtils, so it has to run before the maps are cleared.
        for (BaseViewHolder holder : pollingTasks.keySet()) {
            stopPolling(holder);
        }
        pollingUtils.clear();
        pollingTasks.clear();
        for (CountDownTimer timer : countDownTimers.values()) {
            timer.cancel();
        }
        countDownTimers.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Stops the polling task of this row.
     */
    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        // Only the carousel stops here; the countdown timer keeps running while the row is
        // off-screen.
        stopPolling(holder);
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        PollingUtil util = pollingUtils.get(holder);
        Runnable task = pollingTasks.get(holder);
        // Rows without a carousel have no entries, so only multi-picture rows resume polling.
        if (util != null && task != null) {
            util.startPolling(task, 2000L, false);
        }
    }

    /**
     * A no-op for holders that never set up a carousel.
     */
    private void stopPolling(BaseViewHolder holder) {
        PollingUtil util = pollingUtils.get(holder);
        Runnable task = pollingTasks.get(holder);
        if (util != null && task != null) {
            util.stopPolling(task);
        }
    }
}
