/*
 * Draws either a bitmap or a short text label, centred in the drawable's bounds. The constructors
 * store the text and colour, then init builds two anti-aliased paints, decodes a bitmap only when
 * a resource id is set, and cuts the text to three characters. draw uses the bitmap when one
 * exists and otherwise the text.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

public class TextDrawable extends Drawable {

    private Rect textBounds = new Rect();
    private String text;
    private Paint paint;
    private Paint textPaint;
    private int textColor = Color.BLACK;
    private Bitmap bitmap;
    private int resourceId;
    private RectF bitmapBounds = new RectF();

    public TextDrawable(Context context, String text) {
        this(context, text, Color.BLACK);
    }

    public TextDrawable(Context context, String text, int textColor) {
        this.text = text;
        this.textColor = textColor;
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 文字画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Converts 14sp to pixels with the display metrics, so the label follows screen density
        // and the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14
                , context.getResources().getDisplayMetrics()));
        textPaint.setColor(textColor);

        if (resourceId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        if (!TextUtils.isEmpty(text)) {
            // Keeps at most three characters, e.g. "Hello" becomes "Hel"; null and empty text pass
            // through unchanged, and null text makes draw return early.
            text = text.substring(0, Math.min(3, text.length()));
        }
    }


    @Override
    public void draw(Canvas canvas) {
        Rect bound = getBounds();
        if (bitmap != null) {
            bitmapBounds.set(bound.left, bound.top, bound.right, bound.bottom);
            // Halving right and bottom gives the bounds' centre only when the bounds start at 0,0;
            // e.g. bounds 0,0,100,60 with a 40x20 bitmap give left 30 and top 20.
            float left = (bitmapBounds.right / 2 - bitmap.getWidth() / 2f);
            float top = (bitmapBounds.bottom / 2 - bitmap.getHeight() / 2f);
            canvas.drawBitmap(bitmap, left, top, paint);
        } else {
            if (text == null) {
                return;
            }
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            float[] widths = new float[text.length()];
            // Summing the per-character advance widths gives the horizontal extent used for
            // centring; textBounds is used only for the height.
            textPaint.getTextWidths(text, widths);
            float textWidth = 0.0f;
            for (float width : widths) {
                textWidth += width;
            }
            int width = bound.width();
            int height = bound.height();
            // The baseline sits half the glyph height below the vertical middle, e.g. height 60
            // and glyph height 20 give baseline 40; x comes from width alone, so the bounds' left
            // offset is not added.
            canvas.drawText(text, width / 2f - textWidth / 2, height / 2f + textBounds.height() / 2f, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the bitmap paint; textPaint keeps its own colour and
        // full opacity.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
