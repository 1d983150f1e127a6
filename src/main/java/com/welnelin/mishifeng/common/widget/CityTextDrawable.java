/*
 * Draws a short label, cut to its first three characters and centered in the drawable's area, with
 * an optional icon bitmap at the right edge. The text paint is fixed at 14 dp in the given color.
 * The bitmap is decoded once from the resource id when the drawable is built.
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

public class CityTextDrawable extends Drawable {
    private String text;
    private Paint paint;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    private int textColor = Color.BLACK;
    private Context context;
    private Bitmap bitmap;
    private int iconRes;
    private RectF bitmapRect = new RectF();




    public CityTextDrawable(Context context, String text, int iconRes){
        this(context, text, Color.BLACK, iconRes);
    }
    public CityTextDrawable(Context context, String text, int color, int iconRes){
        super();
        this.context = context;
        this.text = text;
        this.textColor = color;
        this.iconRes = iconRes;
        init();
    }

    private void init(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                14, context.getResources().getDisplayMetrics()));
        textPaint.setColor(textColor);

        // A resource id of 0 means no icon is decoded or drawn.
        if (this.iconRes != 0){
             this.bitmap = BitmapFactory.decodeResource(context.getResources(), this.iconRes);
        }
        if (!TextUtils.isEmpty(this.text)) {
            // At most three characters are kept, so a five-character name is drawn as its first
            // three.
            this.text = this.text.substring(0, Math.min(3, this.text.length()));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw the label text

        final Rect bounds = getBounds();
        // A null label draws nothing, not even the icon.
        if (this.text == null){
            return;
        }
        textPaint.getTextBounds(this.text, 0, this.text.length(), textBounds);


        // The width is the sum of each character's advance, and it is used both to center the text
        // and to start the icon area.
        float textWidth = 0;
        float[] widths = new float[this.text.length()];
        textPaint.getTextWidths(this.text, widths);
        for (float w :
                widths) {
            textWidth = textWidth + w;
        }

        final int width = bounds.width();
        final int height = bounds.height();
        // The baseline is placed half the text's bound height below the middle, so the glyphs sit
        // near the vertical center.
        canvas.drawText(this.text, width / 2.0F - textWidth / 2.0F, height / 2.0F + textBounds.height() / 2.0F, textPaint);
        if (this.bitmap != null) {
            bitmapRect.set(bounds.left + textWidth, bounds.top, bounds.right, bounds.bottom);
            float top = bitmapRect.bottom / 2.0F - this.bitmap.getHeight() / 2.0F;
            // The icon is right-aligned, and its top is half the bitmap height above half of
            // bitmapRect.bottom.
            float left = bitmapRect.right - this.bitmap.getWidth();
            canvas.drawBitmap(this.bitmap, left, top, paint);
        }
    }
    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter go to the icon paint only; the text paint keeps its own
        // settings.
        paint.setAlpha(alpha);
    }
    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
