/*
 * A countdown display for a time window between a start and an end timestamp, both in milliseconds
 * on the System.currentTimeMillis clock. The bg_style attribute picks a banner or a detail layout,
 * and only the detail layout adds a background view. startCountdown counts down to the start; when
 * that finishes it posts an EventBus event and calls itself again to count down to the end,
 * posting another event when that finishes. updateStatus sets the status label for the current
 * phase each time. The single startTimer field holds the running timer, and release cancels it and
 * unregisters the context from the default EventBus.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.TimeFormatUtils;

import org.greenrobot.eventbus.EventBus;

public class CountdownView extends FrameLayout {
    private TextView statusText;
    /**
     * Boxes for hours, minutes, seconds and the fourth split field. bgView is only found in the
     * detail layout and stays null for the banner.
     */
    private SuperTextView hourView, minuteView, secondView, millisecondView, bgView;
    private TextView interval1Text, interval2Text, interval3Text;

    /**
     * Holds the running timer; while it is non-null, startCountdown does not create another one.
     */
    private CountDownTimer startTimer;

    /**
     * 0：banner，1：详情
     */
    private int bgStyle = 0;

    public CountdownView(Context context) {
        super(context);
        initView(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        // Only this constructor registers the context with the default EventBus; release
        // unregisters it.
        EventBus.getDefault().register(context);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        TypedArray typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.CountdownView);
        try {
            bgStyle = typedArray.getInt(R.styleable.CountdownView_bg_style, 0);
        } finally {
            typedArray.recycle();
        }
        View view;
        if (bgStyle == 0) {
            view = inflater.inflate(R.layout.common_countdown_view_banner, this, true);
        } else {
            view = inflater.inflate(R.layout.common_countdown_view_detail, this, true);
            bgView = view.findViewById(R.id.stv_bg);
        }
        statusText = view.findViewById(R.id.tv_countdown_status);
        hourView = view.findViewById(R.id.stv_hour);
        minuteView = view.findViewById(R.id.stv_minute);
        secondView = view.findViewById(R.id.stv_second);
        millisecondView = view.findViewById(R.id.stv_millisecond);
        interval1Text = view.findViewById(R.id.tv_interval1);
        interval2Text = view.findViewById(R.id.tv_interval2);
        interval3Text = view.findViewById(R.id.tv_interval3);
    }

    /**
     * Each argument is a color string for Color.parseColor, which throws IllegalArgumentException
     * on a value it cannot parse. A null, empty or exactly "#00000000" argument leaves that group
     * of views unchanged.
     */
    public void setTextColors(String statusColor, String timeNumColor, String timeSymbolColor) {
        if (statusColor != null && !statusColor.equals("") && !statusColor.equals("#00000000")) {
            int statusTextColor = Color.parseColor(statusColor);
            statusText.setTextColor(statusTextColor);
        }
        if (timeNumColor != null && !timeNumColor.equals("") && !timeNumColor.equals("#00000000")) {
            int numTextColor = Color.parseColor(timeNumColor);
            hourView.setTextColor(numTextColor);
            minuteView.setTextColor(numTextColor);
            secondView.setTextColor(numTextColor);
            millisecondView.setTextColor(numTextColor);
        }
        if (timeSymbolColor != null && !timeSymbolColor.equals("") && !timeSymbolColor.equals("#00000000")) {
            int symbolTextColor = Color.parseColor(timeSymbolColor);
            interval1Text.setTextColor(symbolTextColor);
            interval2Text.setTextColor(symbolTextColor);
            interval3Text.setTextColor(symbolTextColor);
            // The symbol color also fills the solid backgrounds of the digit boxes.
            hourView.setSolid(symbolTextColor);
            minuteView.setSolid(symbolTextColor);
            secondView.setSolid(symbolTextColor);
            millisecondView.setSolid(symbolTextColor);
        }
    }

    public void setBgColor(String bgColor) {
        // Only the detail style has bgView, so other styles return before it is touched.
        if (bgStyle != 1) {
            return;
        }
        if (bgColor != null && !bgColor.equals("") && !bgColor.equals("#00000000")) {
            int bgTextColor = Color.parseColor(bgColor);
            bgView.setSolid(bgTextColor);
        }
    }

    public interface OnCountDownFinishListener {
    }

    public void setOnCountDownFinishListener(
            OnCountDownFinishListener onCountDownFinishListener) {
    }

    public void startCountdown(final long startTime, final long endTime) {
        long now = System.currentTimeMillis();
        // The status label is set for the current phase before any timer starts.
        updateStatus(startTime, endTime);
        if (now < startTime) {
            long millisInFuture = startTime - now;
            // If a timer is already running, the call only refreshes the status and leaves that
            // timer counting with the times it captured.
            if (startTimer == null) {
                startTimer = new CountDownTimer(millisInFuture, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // millisUntilFinished is turned into whole seconds for
                        // TimeFormatUtils.splitDuration, whose four strings fill the hour, minute,
                        // second and fourth box in order. An hour value of "00" hides the hour box
                        // and its separator.
                        long duration = millisUntilFinished / 1000;
                        String[] timeData = TimeFormatUtils.splitDuration(duration);
                        if (timeData[0].equals("00")) {
                            hourView.setVisibility(GONE);
                            interval1Text.setVisibility(GONE);
                            minuteView.setText(timeData[1]);
                            secondView.setText(timeData[2]);
                            millisecondView.setText(timeData[3]);
                        } else {
                            hourView.setVisibility(VISIBLE);
                            interval1Text.setVisibility(VISIBLE);
                            hourView.setText(timeData[0]);
                            minuteView.setText(timeData[1]);
                            secondView.setText(timeData[2]);
                            millisecondView.setText(timeData[3]);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reaching the start posts an event, clears the field and re-enters
                        // startCountdown. Because now is past startTime, that call takes the end
                        // branch if endTime is still ahead.
                        EventBus.getDefault().post(new NotifyEvent(-224, "type", -251));
                        startTimer.cancel();
                        startTimer = null;
                        startCountdown(startTime, endTime);
                    }
                };
                startTimer.start();
            }
        } else if (endTime > now) {
            long millisInFuture = endTime - now;
            if (startTimer == null) {
                startTimer = new CountDownTimer(millisInFuture, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        long duration = millisUntilFinished / 1000;
                        String[] timeData = TimeFormatUtils.splitDuration(duration);
                        if (timeData[0].equals("00")) {
                            hourView.setVisibility(GONE);
                            interval1Text.setVisibility(GONE);
                            minuteView.setText(timeData[1]);
                            secondView.setText(timeData[2]);
                            millisecondView.setText(timeData[3]);
                        } else {
                            hourView.setVisibility(VISIBLE);
                            interval1Text.setVisibility(VISIBLE);
                            hourView.setText(timeData[0]);
                            minuteView.setText(timeData[1]);
                            secondView.setText(timeData[2]);
                            millisecondView.setText(timeData[3]);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // At the end an event is posted and the field is cleared, so a later
                        // startCountdown can start a new timer. The label then switches to the
                        // ended state and the boxes are zeroed.
                        EventBus.getDefault().post(new NotifyEvent(-224, "type", -252));
                        startTimer = null;
                        updateStatus(startTime, endTime);
                        minuteView.setText("00");
                        secondView.setText("00");
                        millisecondView.setText("00");
                    }
                };
                startTimer.start();
            }
        } else {
            // The window is already over: no timer is started, the hours are hidden and the other
            // boxes are zeroed.
            hourView.setVisibility(GONE);
            interval1Text.setVisibility(GONE);
            minuteView.setText("00");
            secondView.setText("00");
            millisecondView.setText("00");
        }
    }

    /**
     * Cancels any running timer but keeps the reference in startTimer, so startCountdown will not
     * create a new timer after release.
     */
    public void release(Context context) {
        EventBus.getDefault().unregister(context);
        if (startTimer != null) startTimer.cancel();
    }

    /**
     * Chooses the label by comparing the current time with the window: before the start, inside
     * the window, or after its end.
     */
    private void updateStatus(long startTime, long endTime) {
        long now = System.currentTimeMillis();
        if (startTime > now) {
            statusText.setText("距开始");
        } else if (endTime > now) {
            statusText.setText("距结束");
        } else {
            statusText.setText("已结束");
        }
    }
}
