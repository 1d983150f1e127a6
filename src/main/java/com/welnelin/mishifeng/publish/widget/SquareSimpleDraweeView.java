/*
 * Fresco SimpleDraweeView subclass whose constructors all forward to the parent.
 */
package com.welnelin.mishifeng.publish.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class SquareSimpleDraweeView extends SimpleDraweeView {

    public SquareSimpleDraweeView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs pass through unchanged, so the size comes entirely from SimpleDraweeView's
        // own measuring of the given specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public SquareSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
