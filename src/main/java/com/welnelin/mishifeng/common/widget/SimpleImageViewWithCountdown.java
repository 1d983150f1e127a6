/*
 * Shows an image with a countdown on top of it, by inflating a layout into this FrameLayout and
 * keeping the two child views found by id. setCountdown passes both durations unchanged to the
 * CountdownView, and the getters expose either child for further setup.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnelin.mishifeng.common.R;

/**
 * 支持倒计时的图片.
 */

public class SimpleImageViewWithCountdown extends FrameLayout {
  private SimpleImageView simpleImageView;
  private CountdownView countdownView;

  public SimpleImageViewWithCountdown(@NonNull Context context) {
    this(context, null);
  }

  public SimpleImageViewWithCountdown(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SimpleImageViewWithCountdown(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // Passing this as the root attaches the inflated views directly to this frame, so the lookups
    // below search that content; both ids must exist in the layout or the fields stay null.
    View rootView = inflater.inflate(R.layout.common_countdown_simple_image_view, this);
    simpleImageView = rootView.findViewById(R.id.simple_image_view);
    countdownView = rootView.findViewById(R.id.countdown_view);
  }

  public void setCountdown(long countdownMillis, long cycleMillis) {
    countdownView.startCountdown(countdownMillis, cycleMillis);
  }

  public CountdownView getCountdownView() {
    return countdownView;
  }

  public SimpleImageView getSimpleImageView() {
    return simpleImageView;
  }
}
