/*
 * Draws a filled triangle in a colour set by the caller, measured with a height of half its width,
 * pointing down with its tip at the bottom centre.
 */
package com.welnelin.mishifeng.product.detail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {

    private Paint paint = new Paint();
    private Path path = new Path();
    /**
     * 0 is fully transparent, so nothing shows until setPaintColor is called.
     */
    private int paintColor = 0;

    public TriangleView(Context context) {
        super(context);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(paintColor);
        paint.setAntiAlias(true);
        path.moveTo(0, 0);
        // Because onMeasure makes the height half the width, this point is (w/2, h). For example,
        // width 40 gives corners (0,0), (20,20) and (40,0).
        path.lineTo(getMeasuredHeight(), getMeasuredWidth() >> 1);
        path.lineTo(getMeasuredWidth(), 0);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {//这个方法用来测量view的大小
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the available width is used; the height spec is ignored.
        setMeasuredDimension(width, (int) (width * 0.5f));
    }

    public void setPaintColor(int color){
        this.paintColor = color;
        // Invalidating makes onDraw run again with the new colour.
        invalidate();
    }
}
