/*
 * Builds a compound view from a layout holding a username label over a SuperTextView background.
 * Its methods set the name and pulse that background. Every constructor reaches initViews through
 * the three-argument one, so the layout must provide tv_user_name and stv_bg before any public
 * method is used.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.coorchice.library.SuperTextView;
import com.welnelin.mishifeng.common.R;

public class GuideWatermarkView extends ConstraintLayout {


    private TextView      usernameView;
    private SuperTextView backgroundView;
    private ScaleAnimation scaleAnimation;


    public GuideWatermarkView(Context context) {
        this(context, null);
    }

    public GuideWatermarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideWatermarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.guide_watermark_view, this, true);
        usernameView = view.findViewById(R.id.tv_user_name);
        backgroundView = view.findViewById(R.id.stv_bg);
    }

    public void startScaleAnimation() {
        // Grows the background from nothing to 2.5 times its size about its own centre over 1.5
        // seconds, played 21 times (20 repeats), and keeps the final frame afterwards;
        // clearBackgroundAnimation stops it early.
        scaleAnimation = new ScaleAnimation(0, 2.5f, 0, 2.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1500);
        scaleAnimation.setRepeatCount(20);
        scaleAnimation.setFillAfter(true);
        backgroundView.setAnimation(scaleAnimation);
        backgroundView.startAnimation(scaleAnimation);
    }

    public void clearBackgroundAnimation() {
        backgroundView.clearAnimation();
    }

    public void setUsername(String username) {
        usernameView.setText(username);
    }

}
