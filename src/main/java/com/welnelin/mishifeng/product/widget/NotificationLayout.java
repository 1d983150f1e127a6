/*
 * Shows an icon and a line of text, then hides itself after a given delay. showNotification posts
 * two tasks to one Handler shared by all instances. The first sets the text, loads the icon with
 * Glide and makes the view visible; the second hides the view timeLength milliseconds later.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.welnelin.mishifeng.common.widget.RoundImageView;
import com.welnelin.mishifeng.product.R;

/**
 * 显示一段时间后自动隐藏的通知
 */
public class NotificationLayout extends ConstraintLayout {
    private RoundImageView iconView;
    private TextView contentView;
    /**
     * Static, so every instance queues on the same handler; the no-argument constructor binds it
     * to the looper of the thread that first initializes this class.
     */
    private static Handler handler = new Handler();

    public NotificationLayout(Context context) {
        super(context);
        initView(context);
    }

    public NotificationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NotificationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.product_layout_notification, this);
        iconView = findViewById(R.id.icon_heard);
        contentView = findViewById(R.id.tv_content);
    }

    public void showNotification(final String iconUrl, final String content, int timeLength) {
        // The view updates run on the handler's looper thread rather than the caller's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentView.setText(content);
                Glide.with(iconView).load(iconUrl).into(iconView);
                setVisibility(VISIBLE);
            }
        });
        // The delay is counted from this call, not from when the show task runs; for example, a
        // timeLength of 3000 hides the view about three seconds after the call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, timeLength);
    }
}
