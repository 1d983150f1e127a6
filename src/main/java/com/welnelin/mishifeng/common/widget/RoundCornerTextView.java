/*
 * Paints a rounded rectangle over the whole view in onDraw and then lets the text view draw its
 * text on top. Fill colour and radius are read once from the layout attributes, with colour and
 * 3dp defaults, and the gravity is forced to centre.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.welnelin.mishifeng.common.R;

/**
 * A text on a filled rounded rectangle, e.g. one number box of a countdown ("08" hours). The fill
 * colour and corner radius come from the layout (rctv_backgroundColor, rctv_cornerRadius); the
 * text is centred.
 */
public class RoundCornerTextView extends AppCompatTextView {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float cornerRadius;

    public RoundCornerTextView(Context context) {
        this(context, null);
    }

    public RoundCornerTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's usual text appearance, as a plain TextView would
        // get.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RoundCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerTextView);
        int color = a.getColor(R.styleable.RoundCornerTextView_rctv_backgroundColor,
                ContextCompat.getColor(context, R.color.common_widget_round_corner_bg));
        // Defaults to 3dp when the layout gives no radius.
        cornerRadius = a.getDimension(R.styleable.RoundCornerTextView_rctv_cornerRadius,
                3 * context.getResources().getDisplayMetrics().density);
        a.recycle();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill covers the whole view, padding included, and is drawn before super so the text
        // lands on top of it.
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        super.onDraw(canvas);
    }
}
