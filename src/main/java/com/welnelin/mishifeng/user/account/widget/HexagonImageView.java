/*
 * Draws a bitmap clipped to a regular hexagon, then strokes the hexagon's outline on top. Glide
 * loads the bitmap into sourceBitmap and calls invalidate. onSizeChanged stores the measured size
 * and makes the circumradius half the width. onDraw fills a hexagon into an offscreen mask, draws
 * the bitmap over it with SRC_IN so only pixels inside the hexagon remain, copies the mask to the
 * view, then strokes the outline. onDraw relies on onSizeChanged having stored positive sizes,
 * because the mask bitmap is created from them.
 */
package com.welnelin.mishifeng.user.account.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.welnelin.mishifeng.user.R;

public class HexagonImageView extends AppCompatImageView {
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Both stroke fields are read only in initPaints, so changing them later does not affect the
     * outline paint; 0 as an ARGB color is fully transparent.
     */
    private float strokeWidth = 1;
    private int strokeColor = 0;
    /**
     * Circumradius of the hexagon; the default of 120 is replaced by half the width once the view
     * is sized.
     */
    private int radius = 120;

    private int viewWidth;
    private int viewHeight;
    private Bitmap sourceBitmap;
    private PorterDuffXfermode xfermode;

    public HexagonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public HexagonImageView(Context context) {
        this(context, null);
    }

    public HexagonImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        // The hexagon is pointy-top, so it is 2*radius tall and sqrt(3)*radius wide. For a width
        // of 240 the radius is 120, giving a shape 240 tall and about 207.8 wide.
        radius = viewWidth / 2;
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Bitmap mask = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);

        Bitmap bitmap = sourceBitmap;
        if (bitmap == null) {
            // Fallback image, decoded again on every draw until a bitmap has been loaded.
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_user_profile_default);
        }

        drawHexagon(maskCanvas, fillPaint);
        // The mode is set only after the hexagon fill, so the fill draws normally and SRC_IN then
        // keeps bitmap pixels only where the mask is opaque.
        fillPaint.setXfermode(xfermode);
        // A null source rect scales the whole bitmap into the view bounds without keeping its
        // aspect ratio.
        maskCanvas.drawBitmap(bitmap, null, new RectF(0, 0, viewWidth, viewHeight), fillPaint);

        canvas.drawBitmap(mask, 0, 0, null);
        // Reset so the next onDraw's hexagon fill is not drawn under SRC_IN, which on an empty
        // mask would draw nothing.
        fillPaint.setXfermode(null);
        // 绘制描边
        drawHexagon(canvas, strokePaint);

    }

    public void loadImage(Context context, String url) {
        // Overriding setResource keeps the bitmap for onDraw instead of setting it on the view;
        // invalidate schedules the redraw.
        Glide.with(context).asBitmap().load(url).into(new BitmapImageViewTarget(this) {
            @Override
            protected void setResource(Bitmap resource) {
                sourceBitmap = resource;
                invalidate();
            }
        });
    }

    public void loadImage(Context context, Integer resId) {
        Glide.with(context).asBitmap().load(resId).into(new BitmapImageViewTarget(this) {
            @Override
            protected void setResource(Bitmap resource) {
                sourceBitmap = resource;
                invalidate();
            }
        });
    }

    private void drawHexagon(Canvas canvas, Paint paint) {
        // 计算起点偏移，使外接圆半径为 radius 的正六边形在视图中居中
        float startX = (float) ((viewWidth - Math.sqrt(3) * radius) / 2);
        float startY = (float) ((viewHeight - 2 * radius) / 2.0);
        Path path = new Path();
        // Vertices run top, upper-left, lower-left, bottom, lower-right, upper-right and back to
        // top.
        path.moveTo((float) (startX + (Math.sqrt(3) * radius) / 2), startY);
        path.lineTo(startX, (float) (startY + radius / 2));
        path.lineTo(startX, startY + 1.5F * radius);
        path.lineTo((float) (startX + (Math.sqrt(3) * radius) / 2), startY + 2 * radius);
        path.lineTo((float) (startX + Math.sqrt(3) * radius), startY + 1.5F * radius);
        path.lineTo((float) (startX + Math.sqrt(3) * radius), startY + radius / 2F);
        path.lineTo((float) (startX + Math.sqrt(3) * radius / 2), startY);
        path.close();
        canvas.drawPath(path, paint);
    }

}
