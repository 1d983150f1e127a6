/*
 * RelativeLayout that measures itself as a square, taking its height from the width constraint.
 */
package com.welnelin.mishifeng.publish.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PublishRelativeLayout extends RelativeLayout {

    /**
     * 强制正方形
     *
     * @param context 所有者
     */
    public PublishRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec as the height spec, so height follows width. With an exact 1080 px
        // width, the layout measures 1080 by 1080 whatever height its parent offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public PublishRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PublishRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
