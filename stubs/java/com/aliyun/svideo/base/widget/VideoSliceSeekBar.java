/*
 * Stand-in for the base module of the Aliyun short-video demo (com.aliyun.svideo.base), which no
 * registry serves: only the members the app calls. A bar with two thumbs that pick a span, in
 * percent (0..100) of the video, at least a minimum apart, and a cursor for the playing frame.
 * Flag 0 of the listener is the left thumb, 1 the right one.
 */
package com.aliyun.svideo.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VideoSliceSeekBar extends View {
    public interface SeekBarChangeListener {
        void seekBarValueChanged(float leftThumb, float rightThumb, int flag);

        void onSeekStart();

        void onSeekEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SeekBarChangeListener listener;
    private float left;
    private float right = 100;
    private int minDiff;
    private boolean showFrame;
    private float frameProgress;
    private int dragging = -1;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgressMinDiff(int minDiff) {
        this.minDiff = minDiff;
    }

    public void setLeftProgress(int progress) {
        left = Math.max(0, Math.min(progress, right - minDiff));
        invalidate();
    }

    public void setRightProgress(int progress) {
        right = Math.min(100, Math.max(progress, left + minDiff));
        invalidate();
    }

    public void showFrameProgress(boolean show) {
        showFrame = show;
    }

    /** The cursor's place as a fraction (0..1) of the video. */
    public void setFrameProgress(float progress) {
        frameProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        paint.setColor(Color.argb(128, 0, 0, 0));
        canvas.drawRect(0, 0, w * left / 100, getHeight(), paint);
        canvas.drawRect(w * right / 100, 0, w, getHeight(), paint);
        paint.setColor(Color.parseColor("#FFC300"));
        canvas.drawRect(w * left / 100, 0, w * left / 100 + 8, getHeight(), paint);
        canvas.drawRect(w * right / 100 - 8, 0, w * right / 100, getHeight(), paint);
        if (showFrame) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(w * frameProgress, 0, w * frameProgress + 4, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        float percent = Math.max(0, Math.min(100, event.getX() * 100 / getWidth()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(percent - left) <= Math.abs(percent - right) ? 0 : 1;
                if (listener != null) {
                    listener.onSeekStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) {
                    setLeftProgress((int) percent);
                } else if (dragging == 1) {
                    setRightProgress((int) percent);
                }
                if (listener != null && dragging >= 0) {
                    listener.seekBarValueChanged(left, right, dragging);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                if (listener != null) {
                    listener.onSeekEnd();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
