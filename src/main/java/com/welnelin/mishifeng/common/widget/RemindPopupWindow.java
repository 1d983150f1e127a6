/*
 * A PopupWindow whose whole content is one single-line TextView, with the given drawable as its
 * background. showAboveView measures that text view before showing it, then places the window so
 * its bottom meets the anchor's top, clamped to the screen's left, right and top edges. The window
 * is wrap-content sized, not focusable and closes on outside touches.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welnelin.mishifeng.common.R;

/**
 * A one-line reminder bubble (e.g. "分享店铺造福吃货吧！") shown just above a view. The bubble art is
 * the given drawable, which frames the text. It does not take focus, so the screen under it keeps
 * working; a touch outside closes it.
 */
public class RemindPopupWindow extends PopupWindow {

    private final TextView textView;

    public RemindPopupWindow(Context context, String text, int backgroundRes) {
        super(context);
        textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(ContextCompat.getColor(context, R.color.common_widget_text_dark));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setBackgroundResource(backgroundRes);
        // 12dp side padding and 8dp top padding around the text.
        int h = dp(context, 12);
        int v = dp(context, 8);
        // Extra bottom padding leaves room for the bubble's arrow.
        textView.setPadding(h, v, h, v + dp(context, 4));
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(false);
    }

    private static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the bubble with its bottom edge on the anchor's top edge and its left edge on the
     * anchor's left edge, kept inside the screen's width.
     */
    public void showAboveView(View anchor) {
        // Measured with no limits because the window is not shown yet; this gives the natural size
        // of the one-line text.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(unspecified, unspecified);
        int popupWidth = textView.getMeasuredWidth();
        int popupHeight = textView.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        // Example: anchor x 900 and a bubble 300 wide on a 1080 screen give min(900, 780) = 780,
        // so the bubble shifts left to stay on screen.
        int x = Math.max(0, Math.min(location[0], screenWidth - popupWidth));
        // If the anchor is closer to the top than the bubble's height, y is clamped to 0 and the
        // bubble overlaps the anchor.
        int y = Math.max(0, location[1] - popupHeight);
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
