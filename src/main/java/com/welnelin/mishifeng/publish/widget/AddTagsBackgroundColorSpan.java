/*
 * Draws a tag chip in place of the spanned text: a rounded outline in the given color, the first
 * character in that same color, then at most two more characters in dark gray. getSize reserves
 * the text width plus 60 px, and the outline fills that space.
 */
package com.welnelin.mishifeng.publish.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 圆角描边标签：首字符使用描边颜色，其后字符使用深色文字
 */
public class AddTagsBackgroundColorSpan extends ReplacementSpan {
    private int backgroundColor;
    private int textColor;

    public AddTagsBackgroundColorSpan(int backgroundColor) {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = Color.parseColor("#333333");
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2); // Width for the lines
        // The outline is inset 1 px at the top, bottom and left. If the text measures 100 px, it
        // spans x+1 to x+160, which matches the 160 px that getSize reserves.
        canvas.drawRoundRect(new RectF(x + 1, top + 1, x + (int) (paint.measureText(text, start, end)) + 60, bottom - 1), 20, 20, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1); // Width for the lines
        canvas.drawText(text, start, start + 1, x + 20, y, paint);
        if (end - start > 1) {
            paint.setColor(textColor);
            canvas.drawText(text, start + 1, Math.min(start + 3, end), x + 20 + 20 + (int) paint.measureText(text, start, start + 1), y, paint);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) (paint.measureText(text, start, end)) + 60;
    }
}
