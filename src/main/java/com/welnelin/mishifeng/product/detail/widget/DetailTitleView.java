/*
 * Shows a section title as one TextView inflated into this ConstraintLayout, with an optional icon
 * drawn to the left of the text. All three constructors go through initView, which reads the text
 * and icon from XML attributes when they are present. setTitle can replace the text afterwards.
 */
package com.welnelin.mishifeng.product.detail.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnelin.mishifeng.product.R;

public class DetailTitleView extends ConstraintLayout {
    private String titleText;
    private int iconResId;
    private TextView titleView;

    public DetailTitleView(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.product_layout_model_detail_model_title, this, true);
        titleView = (TextView) findViewById(R.id.tv_model_title);
        // Only the XML-inflating constructors pass attrs, so a view built from code keeps a null
        // title and an iconResId of 0.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.product_DetailTitleView);
            titleText = typedArray.getString(R.styleable.product_DetailTitleView_product_text);
            iconResId = typedArray.getResourceId(R.styleable.product_DetailTitleView_product_icon, 0);
            typedArray.recycle();
        }
        // A missing text attribute leaves whatever text the inflated layout gave the TextView.
        if (titleText != null && titleView != null) {
            titleView.setText(titleText);
        }
        if (titleView != null) {
            // Runs even without attributes: an iconResId of 0 sets no left drawable, so any icon
            // the layout file put on the TextView is cleared.
            titleView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public DetailTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DetailTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
}
