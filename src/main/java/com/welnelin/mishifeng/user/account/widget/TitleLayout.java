/*
 * Provides a settings row with a title, a content text, a right-side value and a bottom border,
 * inflated from user_widget_titlelayout into this LinearLayout. Both constructors call initView
 * first, which inflates the children and makes the whole row clickable. The XML constructor then
 * applies the tl_ attributes, and the setters change the same child views afterwards. A click goes
 * to the OnLayoutClickListener if one is set, and is passed to SensorsDataAutoTrackHelper either
 * way.
 */
package com.welnelin.mishifeng.user.account.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnelin.mishifeng.user.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TitleLayout extends LinearLayout {
    private OnLayoutClickListener layoutClickListener;

    public TitleLayout(Context context) {
        super(context);
        initView(context);
    }

    public void setContent(String title) {
        TextView textView = this.findViewById(R.id.tv_content);
        textView.setText(title);
    }

    public void setContentColor(int id) {
        TextView textView = this.findViewById(R.id.tv_content);
        // id must be a color resource id, since getResources().getColor resolves it and throws
        // Resources.NotFoundException otherwise; setRightContentColor works the same way.
        textView.setTextColor(this.getResources().getColor(id));
    }

    public void setOnLayoutClickListener(OnLayoutClickListener listener) {
        this.layoutClickListener = listener;
    }

    public void setRightContent(String content) {
        TextView textView = this.findViewById(R.id.tv_right_value);
        textView.setText(content);
    }

    public void setRightContentColor(int id) {
        TextView textView = this.findViewById(R.id.tv_right_value);
        textView.setTextColor(this.getResources().getColor(id));
    }

    public void setRightContentLeftDrawable(int res) {
        TextView textView = this.findViewById(R.id.tv_right_value);
        // This passes 0 for the other three sides, which removes any right drawable set earlier;
        // setRightContentRightDrawable likewise clears the left one.
        textView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    public void setRightContentRightDrawable(int res) {
        TextView textView = this.findViewById(R.id.tv_right_value);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
    }

    public void setTitle(String title) {
        TextView textView = this.findViewById(R.id.tv_title);
        textView.setText(title);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.TitleLayout);
        String title = typedArray.getString(R.styleable.TitleLayout_tl_title);
        int titleColor = typedArray.getColor(R.styleable.TitleLayout_tl_title_color, Color.BLACK);
        TextView titleView = this.findViewById(R.id.tv_title);
        // An empty or missing tl_title keeps whatever text the inflated layout gives tv_title,
        // while the color is always set and defaults to black.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        titleView.setTextColor(titleColor);

        String content = typedArray.getString(R.styleable.TitleLayout_tl_content);
        int contentColor = typedArray.getColor(R.styleable.TitleLayout_tl_content_color, Color.BLACK);
        TextView contentView = this.findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        contentView.setTextColor(contentColor);

        // tl_border_visible is read as a raw int and passed to setVisibility, so it must hold a
        // View constant such as 0 for VISIBLE or 8 for GONE; when unset, the border is visible.
        int bv = typedArray.getInt(R.styleable.TitleLayout_tl_border_visible, View.VISIBLE);
        View dv = this.findViewById(R.id.border);
        dv.setVisibility(bv);

        String rightContent = typedArray.getString(R.styleable.TitleLayout_tl_right_content);
        int rightColor = typedArray.getColor(R.styleable.TitleLayout_tl_right_content_color, Color.BLACK);
        TextView rightContentView = this.findViewById(R.id.tv_right_value);
        if (!TextUtils.isEmpty(rightContent)) {
            rightContentView.setText(rightContent);
        }
        rightContentView.setTextColor(rightColor);
    }

    private void initView(Context context) {
        inflate(context, R.layout.user_widget_titlelayout, this);
        // The listener field is read on each click, so setOnLayoutClickListener works whenever it
        // is called.
        this.setOnClickListener(v -> {
            if (layoutClickListener != null) {
                layoutClickListener.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });
    }

    public interface OnLayoutClickListener {
        void onClick(View view);
    }
}
