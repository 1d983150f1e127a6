/*
 * Slides a button partly off screen and dims it while a RecyclerView scrolls, then brings it back
 * once scrolling stops. The constructor builds two 300 ms animator sets that each move
 * translationX and alpha together, and their listeners keep the hidden flag in step with them.
 * onScrollStateChanged starts the slide-out on any non-idle state and pauses a pending slide-in;
 * on idle it resumes or starts the slide-in, which waits 2000 ms before moving.
 */
package com.welnelin.mishifeng.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public class AutoScrollRightButtonScrollListener extends RecyclerView.OnScrollListener {
    private View button;
    /**
     * Set by the animator listeners; true after a slide-out ends and false after a slide-in ends
     * or either set is cancelled.
     */
    boolean hidden;
    /**
     * For example, a width of 48 and an end margin of 16 give 24 + 16 = 40, so half the button
     * stays visible.
     */
    float translationDistance;
    private ObjectAnimator translateOut;
    private ObjectAnimator fadeOut;
    private AnimatorSet slideOutSet;

    private ObjectAnimator translateIn;
    private ObjectAnimator fadeIn;
    private AnimatorSet slideInSet;

    public static boolean sAutoScrollEnabled;

    /**
     * 构造函数
     * 参数初始化
     * @param btn 按钮
     */
    public AutoScrollRightButtonScrollListener(View btn) {
        // With a null button every field stays unset, which is why onScrollStateChanged returns
        // early when button is null.
        if (btn == null) {
            return;
        }

        button = btn;
        button.setTranslationX(0);

        // The cast requires the button to sit in a ConstraintLayout, and width is read as the
        // layout value.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) button.getLayoutParams();
        // 隐藏时移出的距离：半个按钮宽度加右边距
        translationDistance = layoutParams.width/2f + layoutParams.getMarginEnd();
        // --->>>
        translateOut = ObjectAnimator.ofFloat(button, "translationX", 0, translationDistance);
        // --->>> 淡出
        fadeOut= ObjectAnimator.ofFloat(button, "alpha", 1, 0.5f);

        slideOutSet = new AnimatorSet();
        slideOutSet.setDuration(300);
        slideOutSet.play(translateOut).with(fadeOut);
        //  <<<---
        translateIn = ObjectAnimator.ofFloat(button, "translationX", translationDistance, 0);
        //  淡入<<<---
        fadeIn= ObjectAnimator.ofFloat(button, "alpha", 0.5f, 1);

        slideInSet = new AnimatorSet();
        slideInSet.setDuration(300);
        // The delay keeps the button out for two seconds after scrolling stops before it moves
        // back.
        slideInSet.setStartDelay(2000);
        slideInSet.play(translateIn).with(fadeIn);

        slideOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                hidden = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a finished slide-out marks the button hidden. The idle branch shows it when
                // this flag is set or the slide-out is still running.
                hidden = true;
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                hidden = false;
            }
        });

        slideInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                hidden = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                hidden = false;
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                // A resumed slide-in may still be in its delay, so the button is counted as out
                // until it ends.
                hidden = true;
            }
        });
    }

    /**
     * onScrollStateChanged
     * 重写父类方法，变化View
     * @param rv  你的RecyclerView
     * @param newState 新的状态
     */
    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        if (button == null) {
            return;
        }

        //判断当状态为停止滚动的时候
        if(newState == RecyclerView.SCROLL_STATE_IDLE){
            // 显示
            if(hidden || slideOutSet.isRunning()){
                // Resuming keeps what is left of the delay instead of restarting the full two
                // seconds.
                if(slideInSet.isPaused()){
                    slideInSet.resume();
                } else if(!slideInSet.isRunning()){
                    slideInSet.start();
                }
            }
        }else{  // 重置: 1. 暂停已有延迟任务 2. 开始隐藏按钮动画

            // 暂停已有延迟任务
            if (slideInSet.isStarted()) {
                slideInSet.pause();
            }

            // 开始隐藏按钮动画
            if (!slideOutSet.isRunning() && !hidden) {
                slideOutSet.start();
            }
        }
    }
}
