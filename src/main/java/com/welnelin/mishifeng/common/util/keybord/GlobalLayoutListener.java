/*
 * Detects the soft keyboard appearing and disappearing on every global layout pass of the watched
 * view's tree. It compares the app display height with the bottom of the window's visible frame.
 * The constructor makes sure display metrics are cached and fixes a 60 dp threshold.
 * checkKeyboardState remembers the last reported height, so the listener fires only on a change.
 * The caller must add this to a ViewTreeObserver before any pass reaches it.
 */
package com.welnelin.mishifeng.common.util.keybord;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软件盘状态监听
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final int minKeyboardHeight;
    private final Rect visibleFrame;
    private OnKeyboardChangedListener listener;
    private View view;
    /**
     * Last reported keyboard height in pixels; 0 means hidden.
     */
    private int keyboardHeight = 0;

    public GlobalLayoutListener(View view, OnKeyboardChangedListener listener) {
        this.view = view;
        // Must come before dpToPx below, which reads the cached app metrics.
        DisplayMetricsHolder.initIfNeeded(view.getContext().getApplicationContext());
        visibleFrame = new Rect();
        minKeyboardHeight = (int) PixelUtil.dpToPx(60);
        this.listener = listener;
    }

    private void checkKeyboardState() {

        // 获取当前窗口可视区域
        view.getRootView().getWindowVisibleDisplayFrame(visibleFrame);

        // 用屏幕高度减去内容区域高度得到可能的键盘高度
        int screenHeight = DisplayMetricsHolder.getAppMetrics().heightPixels;
        // Example: a display height of 2000 px with a visible bottom at 1200 gives 800 px. That is
        // above the threshold of 180 px at density 3, so the keyboard counts as showing.
        int keyboardHeight = screenHeight - visibleFrame.bottom;
        // 两次高度不同的话
        if (this.keyboardHeight != keyboardHeight && keyboardHeight > minKeyboardHeight) {
            this.keyboardHeight = keyboardHeight;
            if (listener != null) {
                listener.onKeyboardChanged(true, this.keyboardHeight, visibleFrame.width(), visibleFrame.bottom);
            }
        } else if (this.keyboardHeight != 0 && keyboardHeight <= minKeyboardHeight) {
            this.keyboardHeight = 0;
            if (listener != null) {
                listener.onKeyboardChanged(false, this.keyboardHeight, visibleFrame.width(), visibleFrame.bottom);
            }
        }


    }

    @Override
    public void onGlobalLayout() {
        if (view == null) {
            return;
        }
        checkKeyboardState();
    }
}
