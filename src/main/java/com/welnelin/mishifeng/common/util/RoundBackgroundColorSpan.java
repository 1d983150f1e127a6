/*
 * Draws a span's text inside a filled rounded pill with its own colors. getSize reports the text
 * width at a fixed text size plus padding. draw paints the background and the centered text into
 * that space, then restores the paint color it changed.
 */
package com.welnelin.mishifeng.common.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.welnelin.android.arch.platform.BaseApplication;

/**
 * 执行绘制圆角背景span的类
 */
public class RoundBackgroundColorSpan extends ReplacementSpan {

    /**
     * 10 dp in pixels, used both as the text size and as the extra width added to the span.
     */
    int padding = BitmapUtils.dpToPx(BaseApplication.getInstance(),10);
    /**
     * 背景色和字体色
     */
    private int bgColor, textColor;

    public RoundBackgroundColorSpan(int bgColor, int textColor) {

        this.bgColor = bgColor;

        this.textColor = textColor;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        //设置字体大小
        paint.setTextSize(padding);
        //确定要绘制文字的边框大小
        RectF rect = new RectF(x, top + 10, x + ((int) paint.measureText(text, start, end) + padding), bottom - 7);
        //保存当前画笔颜色
        int color = paint.getColor();
        //设置绘制背景的画笔颜色
        paint.setColor(bgColor);
        //绘制圆角矩形背景
        canvas.drawRoundRect(rect, rect.height(), rect.height(), paint);
        //设置绘制文字的画笔颜色
        paint.setColor(textColor);
        //确定文字的左边距和基线
        float textLeft = x + (rect.width() - paint.measureText(text, start, end)) / 2;
        // Halfway between the pill height and the line's baseline, raised by 2 px: a pill 30 px
        // high with baseline y = 40 puts the text baseline at (30 + 40) / 2 - 2 = 33.
        float textBasic = (rect.height() + y) / 2 - 2;
        //绘制文字
        canvas.drawText(text, start, end, textLeft, textBasic, paint);
        //还原画笔颜色
        paint.setColor(color);
    }

    /**
     * fm is left untouched, so the line height stays that of the surrounding text.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        //设置要绘制文字的大小
        paint.setTextSize(padding);
        //返回要绘制的文字的长度
        return (int) paint.measureText(text, start, end) + padding;
    }

}
