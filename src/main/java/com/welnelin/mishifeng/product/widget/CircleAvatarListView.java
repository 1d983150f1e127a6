/*
 * Shows only the first winner's nickname from a winner list, as one single-line TextView that
 * replaces any earlier children.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.product.free.model.ProductFreeModel;

import java.util.List;

public class CircleAvatarListView extends LinearLayout {

    public CircleAvatarListView(Context context) {
        this(context, null);
    }

    public CircleAvatarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleAvatarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleAvatarListView, 0, 0);
        typedArray.getInt(R.styleable.CircleAvatarListView_circleOverlappingLength, 0);
        typedArray.recycle();
    }


    /*显示第一位获奖用户的昵称*/
    public void showWinnerNicknames(Context context, List<ProductFreeModel.WinnerBean> mWinnerList) {
        // Clearing first means repeated calls leave exactly one label. The list must hold at least
        // one winner, because an empty list throws at get(0).
        removeAllViews();

        TextView tv = new TextView(context);
        tv.setText(mWinnerList.get(0).getUserNickname());
        tv.setTextColor(ContextCompat.getColor(context, R.color.udesk_color_333333));
        tv.setTextSize(12);
        tv.setMaxLines(1);
        tv.setSingleLine(true);
        // Long nicknames keep their start and end, with an ellipsis in the middle; setTextSize(12)
        // is in sp.
        tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        tv.setLayoutParams(params);
        addView(tv);

        requestLayout();
    }
}
