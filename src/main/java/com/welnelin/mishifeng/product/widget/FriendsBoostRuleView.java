/*
 * Inflates a fixed rule layout and uses one boolean XML attribute to decide whether its top image
 * is shown. All three constructors chain to the last, so inflation and the attribute check happen
 * once per instance.
 */
package com.welnelin.mishifeng.product.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnelin.mishifeng.product.R;

/**
 * 助力规则
 */

public class FriendsBoostRuleView extends LinearLayout {

    public FriendsBoostRuleView(Context context) {
        this(context, null);
    }

    public FriendsBoostRuleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FriendsBoostRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.product_friends_boost_rule_layout, this, true);
        // When attrs is null, as from the one-argument constructor, the attribute reads as its
        // default false and the image is hidden.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.product_FriendsBoostRuleView);
        boolean isShowText = typedArray.getBoolean(R.styleable.product_FriendsBoostRuleView_product_isShowTitle, false);
        ImageView imgTop = findViewById(R.id.img_top);
        if (isShowText) {
            imgTop.setVisibility(VISIBLE);
        } else {
            imgTop.setVisibility(GONE);
        }
        // Recycled only after the value is read, since the TypedArray must not be used afterwards.
        typedArray.recycle();
    }
}
