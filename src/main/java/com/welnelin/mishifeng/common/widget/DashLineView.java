/*
 * Draws one dashed line through the center of the view, horizontal or vertical. The constructor
 * reads dash sizes, thickness and color from XML attributes into a single Paint. onDraw uses that
 * Paint on every draw, and setBgColor changes its color and redraws.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnelin.mishifeng.common.R;

public class DashLineView extends View {
    /**
     * Orientation value for a horizontal line; any other attribute value draws a vertical line.
     */
    public static int HORIZONTAL = 0;

    private Paint paint;

    private int orientation;

    public DashLineView(Context context) {
        this(context, null);
    }

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dashGap;
        int dashLength;
        int dashThickness;
        int viewColor;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DashLineView, 0, 0);
        try {
            // The defaults are pixel values: 5 px, 5 px and a 3 px thickness. The default color is
            // transparent, so nothing shows until a color attribute or setBgColor supplies one.
            dashGap = typedArray.getDimensionPixelSize(R.styleable.DashLineView_dashGap, 5);
            dashLength = typedArray.getDimensionPixelSize(R.styleable.DashLineView_dashLength, 5);
            dashThickness = typedArray.getDimensionPixelSize(R.styleable.DashLineView_dashThickness, 3);
            viewColor = typedArray.getColor(R.styleable.DashLineView_divider_line_color, Color.TRANSPARENT);
            orientation = typedArray.getInt(R.styleable.DashLineView_divider_orientation, HORIZONTAL);
        } finally {
            typedArray.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(viewColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dashThickness);
        // DashPathEffect treats the first interval as drawn and the second as skipped, so dashGap
        // sets each drawn segment and dashLength sets the space between segments.
        paint.setPathEffect(new DashPathEffect(new float[]{dashGap, dashLength}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (orientation == HORIZONTAL) {
            // The line sits at half the height, for example y = 10 in a view 20 px tall, and spans
            // the full width.
            float centerY = 0.5f * this.getHeight();
            canvas.drawLine(0, centerY, this.getWidth(), centerY, paint);
        } else {
            float centerX = 0.5f * this.getWidth();
            canvas.drawLine(centerX, 0, centerX, this.getHeight(), paint);
        }
    }

    public void setBgColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
