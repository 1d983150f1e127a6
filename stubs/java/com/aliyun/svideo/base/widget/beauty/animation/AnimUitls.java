/*
 * Stand-in for the base module of the Aliyun short-video demo (com.aliyun.svideo.base), which no
 * registry serves: only the members the app calls.
 */
package com.aliyun.svideo.base.widget.beauty.animation;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class AnimUitls {

    /** Slides the view up into place from below its own height. */
    public static void startAppearAnimY(View view) {
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        animation.setDuration(250);
        view.startAnimation(animation);
    }
}
