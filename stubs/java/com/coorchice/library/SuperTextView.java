/*
 * Stand-in for com.coorchice:SuperTextView, which no registry serves: only the members the app
 * calls. A TextView that draws a rounded background behind its text: a solid fill or a
 * top-to-bottom gradient, and a stroke.
 */
package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;


public class SuperTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private float corner;
    private int solid = Color.TRANSPARENT;
    private float strokeWidth;
    private int strokeColor = Color.BLACK;
    private boolean shaderEnable;
    private int shaderStartColor = Color.TRANSPARENT;
    private int shaderEndColor = Color.TRANSPARENT;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The radius of the rounded corners, in pixels.
     */
    public SuperTextView setCorner(float corner) {
        this.corner = corner;
        invalidate();
        return this;
    }

    /**
     * The width of the stroke, in pixels; 0 draws no stroke.
     */
    public SuperTextView setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
        return this;
    }

    /**
     * The fill colour of the background.
     */
    public SuperTextView setSolid(int solid) {
        this.solid = solid;
        invalidate();
        return this;
    }

    /**
     * The colour of the stroke.
     */
    public SuperTextView setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
        return this;
    }

    /**
     * The top colour of the gradient fill; turns the gradient on.
     */
    public SuperTextView setShaderStartColor(int shaderStartColor) {
        this.shaderStartColor = shaderStartColor;
        this.shaderEnable = true;
        invalidate();
        return this;
    }

    /**
     * The bottom colour of the gradient fill; turns the gradient on.
     */
    public SuperTextView setShaderEndColor(int shaderEndColor) {
        this.shaderEndColor = shaderEndColor;
        this.shaderEnable = true;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The drawing follows the scroll of the text, so the background stays in place.
        float left = getScrollX();
        float top = getScrollY();
        float half = strokeWidth / 2f;
        rect.set(left + half, top + half, left + width - half, top + height - half);
        float radius = Math.min(corner, Math.min(rect.width(), rect.height()) / 2f);

        paint.setStyle(Paint.Style.FILL);
        if (shaderEnable) {
            paint.setColor(Color.BLACK);
            paint.setShader(new LinearGradient(0, rect.top, 0, rect.bottom,
                    shaderStartColor, shaderEndColor, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setShader(null);
        } else if (Color.alpha(solid) != 0) {
            paint.setColor(solid);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
