/*
 * Slides a floating button partly off the right edge while a RecyclerView scrolls and brings it
 * back once scrolling stops. Two animator sets move the button by half its width plus its end
 * margin and fade it to half opacity, then reverse both. The buttonVisible flag, set by their
 * listeners, is true once the slide-out has finished. The scroll callback combines it with the
 * sets' running and paused states so that no animation is started twice.
 */
package com.welnelin.mishifeng.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class AutoScrollRightButtonScrollListenerNew extends RecyclerView.OnScrollListener {


    private View targetView;
    float slideDistance;

    private ObjectAnimator slideInX;
    private ObjectAnimator slideInAlpha;
    private ObjectAnimator slideOutX;
    private ObjectAnimator slideOutAlpha;

    private AnimatorSet slideOutSet;
    private AnimatorSet slideInSet;
    /**
     * True from a finished slide-out until the following slide-in ends or is cancelled.
     */
    boolean buttonVisible = false;
    public static boolean enabled = false;

    //初始化
    public AutoScrollRightButtonScrollListenerNew(View buttonView) {
        if (buttonView == null) return;

        targetView = buttonView;

        targetView.setTranslationX(0);
        int maginEnd;
        // The button must sit in a FrameLayout, or this cast fails. For example, a width of 120 px
        // with a 30 px end margin gives a slide of 60 + 30 = 90 px.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) targetView.getLayoutParams();
        maginEnd = layoutParams.getMarginEnd();
        slideDistance = layoutParams.width / 2f + maginEnd;
        slideOutX = ObjectAnimator.ofFloat(targetView, "translationX", 0, slideDistance);
        slideOutAlpha = ObjectAnimator.ofFloat(targetView, "alpha", 1.0f, 0.5f);

        slideOutSet = new AnimatorSet();
        slideOutSet.setDuration(300);
        slideOutSet.play(slideOutX).with(slideOutAlpha);

        slideInX = ObjectAnimator.ofFloat(targetView, "translationX", slideDistance, 0);
        slideInAlpha = ObjectAnimator.ofFloat(targetView, "alpha", 0.5f, 1.0f);

        slideInSet = new AnimatorSet();
        slideInSet.setDuration(300);
        // The one-second delay keeps the button aside briefly after scrolling stops and lets a
        // running slide-out finish first.
        slideInSet.setStartDelay(1000);
        slideInSet.play(slideInX).with(slideInAlpha);

        slideOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                buttonVisible = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                buttonVisible = true;
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                buttonVisible = false;
            }

        });

        slideInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                buttonVisible = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                buttonVisible = false;
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
                buttonVisible = true;
            }
        });
    }

    public void startSlideIn() {
        if (targetView == null) return;
        // The button is returned only if it is currently slid out, and a paused slide-in is
        // resumed rather than restarted.
        if (buttonVisible) {
            if (slideInSet.isPaused()) {
                slideInSet.resume();
            } else if (!slideInSet.isRunning()) {
                slideInSet.start();
            }
        }
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (targetView == null) {
            return;
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The slide-in also starts while the slide-out is still running, because its
            // one-second delay outlasts the 300 ms slide-out.
            if (buttonVisible || slideOutSet.isRunning()) {
                if (slideInSet.isPaused()) {
                    slideInSet.resume();
                } else if (!slideInSet.isRunning()) {
                    slideInSet.start();
                }
            }
        } else {
            // Pausing a started slide-in, even during its delay, keeps the button aside for the
            // whole new scroll.
            if (slideInSet.isStarted()) {
                slideInSet.pause();
            }
            // The slide-out starts only if the button is not already aside, so repeated scroll
            // states do not replay it.
            if (!slideOutSet.isRunning() && !buttonVisible) {
                slideOutSet.start();
            }
        }
    }


}
