/*
 * Gives the image rounded corners by drawing the view's normal content into an offscreen ARGB
 * bitmap, erasing the four corner areas outside a quarter-ellipse, and then copying the bitmap
 * onto the real canvas. The horizontal and vertical radii come from the roundWidth and roundHeight
 * layout attributes and default to 36dp converted to pixels. The corner methods must run after
 * super.draw on the same offscreen canvas, because DST_OUT can only remove pixels that are already
 * there.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.welnelin.mishifeng.common.R;

public class RoundImageView extends AppCompatImageView {
    /**
     * These initial values are raw pixels; init replaces them with 36dp scaled by screen density
     * before any drawing happens.
     */
    private int roundWidth = 36;
    private int roundHeight = 36;
    private Paint bitmapPaint;
    private Paint clipPaint;


    public RoundImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        roundWidth = this.dpToPx(context, 36);
        roundHeight = this.dpToPx(context, 36);
        if (attributeSet != null) {
            // Layout attributes override the density-scaled default, and getDimensionPixelSize
            // returns that default when an attribute is absent.
            TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.RoundImageView);
            roundWidth = ta.getDimensionPixelSize(R.styleable.RoundImageView_roundWidth, roundWidth);
            roundHeight = ta.getDimensionPixelSize(R.styleable.RoundImageView_roundHeight, roundHeight);
            ta.recycle();
        }
        clipPaint = new Paint();
        clipPaint.setColor(0xFFFFFFFF);
        clipPaint.setAntiAlias(true);
        // DST_OUT clears the destination wherever the source is opaque and keeps it where the
        // source is transparent, so only the white colour's full alpha matters here.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapPaint = new Paint();
        // A null xfermode gives normal source-over compositing when the finished bitmap is copied
        // to the screen canvas.
        bitmapPaint.setXfermode(null);
    }

    /**
     * The path runs from (0, roundHeight) up to the origin, right to (roundWidth, 0), then along
     * the oval's arc from its top point (-90°) back to its left point (180°), enclosing the corner
     * piece outside the curve. For example, with a radius of 108 px this clears the part of the
     * top-left 108x108 square that lies outside the circle centred at (108,108).
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, roundHeight);
        path.lineTo(0, 0);
        path.lineTo(roundWidth, 0);
        path.arcTo(new RectF(0, 0, 2 * roundWidth, 2 * roundHeight), -90, -90);
        path.close();

        canvas.drawPath(path, clipPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - roundWidth, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - roundHeight);
        // The arc starts at the oval's right point (0°), which is where the last lineTo ended, and
        // sweeps 90° to its bottom point at (width - roundWidth, height).
        path.arcTo(new RectF(getWidth() - 2 * roundWidth, getHeight() - 2 * roundHeight, getWidth(), getHeight()), 0, 90);
        path.close();

        canvas.drawPath(path, clipPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), roundHeight);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - roundWidth, 0);
        path.arcTo(new RectF(getWidth() - 2 * roundWidth, 0, getWidth(), 2 * roundHeight), -90, 90);
        path.close();

        canvas.drawPath(path, clipPaint);
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - roundHeight);
        path.lineTo(0, getHeight());
        path.lineTo(roundWidth, getHeight());
        path.arcTo(new RectF(0, getHeight() - 2 * roundHeight, 2 * roundWidth, getHeight()), 90, 90);
        path.close();

        canvas.drawPath(path, clipPaint);
    }


    /**
     * Adding 0.5 before truncation rounds to the nearest pixel; for example, 36dp gives 108 at
     * density 3 and 54 at density 1.5.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void draw(Canvas canvas) {
        // Each size falls back to 1 px before the view is measured, because Bitmap.createBitmap
        // rejects zero dimensions. A new bitmap is allocated on every draw.
        Bitmap maskBitmap = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 1, getHeight() > 0 ? getHeight() : 1,
                Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);

        // The view's regular drawing, including its background, goes to the offscreen canvas so
        // the corners can be erased from it before it reaches the screen.
        super.draw(maskCanvas);

        drawTopLeftCorner(maskCanvas);
        drawTopRightCorner(maskCanvas);
        drawBottomLeftCorner(maskCanvas);
        drawBottomRightCorner(maskCanvas);

        canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);

        // The bitmap is used only for this frame, so its pixel memory is released right after the
        // copy.
        maskBitmap.recycle();
    }

}
