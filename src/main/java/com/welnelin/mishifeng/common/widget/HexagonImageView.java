/*
 * Shows an image cropped to a pointy-top hexagon with a stroked outline. onSizeChanged sizes an
 * offscreen ARGB bitmap to the view and sets the radius to half the width. onDraw fills the
 * hexagon into that bitmap, draws the content over it with SRC_IN so only pixels inside the shape
 * remain, copies the result to the screen and strokes the outline on top. Content comes from
 * setBitmapResource, or from loadImage, which fetches through Fresco and swaps the bitmap in on
 * the UI thread. Until one of them sets it, a default profile drawable is used.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.welnelin.mishifeng.common.R;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class HexagonImageView extends AppCompatImageView {

    public HexagonImageView(Context context) {
        this(context, null);
    }

    private final int sideColor;
    private final float sideWidth;
    /**
     * Circumradius in pixels; the 120 holds only until the first onSizeChanged replaces it with
     * half the width.
     */
    private int hexRadius = 120;
    private Paint strokePaint;
    private Paint maskPaint;
    private Bitmap defaultBitmap;
    private RectF bounds = new RectF();
    private Bitmap contentBitmap;
    private PorterDuffXfermode xfermode;
    private int viewWidth;
    private int viewHeight;
    /**
     * Offscreen buffer that bufferCanvas draws into; null until the view first gets a non-zero
     * size.
     */
    private Bitmap maskBitmap;
    private Canvas bufferCanvas;

    public HexagonImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexagonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HexagonImageView, 0, 0);
        try {
            sideColor = styledAttributes.getColor(R.styleable.HexagonImageView_sideColor, 0);
            // Read with getInt, so the stroke width is whole pixels, 1 when unset; the outline
            // color defaults to 0, which is fully transparent.
            sideWidth = styledAttributes.getInt(R.styleable.HexagonImageView_sideWidth, 1);
        } finally {
            styledAttributes.recycle();
        }
        initPaints();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(sideWidth);
        strokePaint.setColor(sideColor);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // Decoded once per instance and used whenever no content bitmap has been set.
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_user_default_profile);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            Bitmap contentBitmap = this.contentBitmap;
            if (this.contentBitmap == null) {
                contentBitmap = defaultBitmap;
            }
            // A recycled bitmap cannot be drawn, so the frame skips the hexagon entirely.
            if (contentBitmap == null || contentBitmap.isRecycled()) {
                return;
            }
            // Order matters: the shape must be in the buffer before the xfermode is set, because
            // SRC_IN keeps source pixels only where the destination already has alpha.
            drawHexagon(bufferCanvas, maskPaint);
            maskPaint.setXfermode(xfermode);
            bounds.set(0, 0, viewWidth, viewHeight);
            bufferCanvas.drawBitmap(contentBitmap, null, bounds, maskPaint);

            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                canvas.drawBitmap(maskBitmap, 0, 0, null);
            }
            // Reset so the next frame paints the hexagon mask with normal blending.
            maskPaint.setXfermode(null);
            // The outline is drawn on the real canvas after the copy, so it sits above the cropped
            // image.
            drawHexagon(canvas, strokePaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        // Only the width sets the radius, and the hexagon is sqrt(3)·r wide and 2r tall. For a 200
        // by 240 view, r is 100 and the shape is about 173 by 200. It is centred by offsets of
        // about 13 and 20.
        hexRadius = viewWidth / 2;
        viewHeight = getMeasuredHeight();
        if (viewWidth > 0 && viewHeight > 0) {
            // Each size change allocates a new buffer; a zero dimension keeps the previous one.
            maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                    Bitmap.Config.ARGB_8888);
        }
        if (maskBitmap != null) {
            bufferCanvas = new Canvas(maskBitmap);
        }
    }

    private void drawHexagon(Canvas canvas, Paint paint) {
        // On screen the vertices run counter-clockwise from the top point: upper-left, lower-left,
        // bottom point, lower-right, upper-right, then back to the top.
        float offsetX = (float) ((viewWidth - hexRadius * Math.sqrt(3)) / 2);
        float offsetY = (float) ((viewHeight - hexRadius * 2) / 2.0);
        Path path = new Path();
        path.moveTo((float) (offsetX + Math.sqrt(3) * hexRadius / 2), (float) (offsetY));
        // hexRadius >> 1 is integer half the radius, so for a radius of 101 this vertex sits at 50
        // while the matching right-side vertex uses 50.5.
        path.lineTo((float) (offsetX), (float) (offsetY + (hexRadius >> 1)));
        path.lineTo((float) (offsetX), (float) (offsetY + hexRadius * 1.5f));
        path.lineTo((float) (offsetX + Math.sqrt(3) * hexRadius / 2), (float) (offsetY + hexRadius * 2));
        path.lineTo((float) (offsetX + Math.sqrt(3) * hexRadius), (float) (offsetY + hexRadius * 1.5f));
        path.lineTo((float) (offsetX + Math.sqrt(3) * hexRadius), (float) (offsetY + hexRadius / 2.0f));
        path.lineTo((float) (offsetX + Math.sqrt(3) * hexRadius / 2), (float) (offsetY));
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setBitmapResource(Context context, Integer resId) {
        contentBitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void loadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Skipped until the view has been sized, because the decode is resized to the view's
        // dimensions; an earlier call is not repeated later.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(viewWidth, viewHeight))
                .build();
        final DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
        // The executor passed below runs this subscriber on the UI thread, the same thread on
        // which onDraw reads contentBitmap.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(
                    DataSource<CloseableReference<CloseableImage>> dataSource) {
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();

                // Only bitmap results are used; any other image type leaves the current content
                // unchanged.
                if (imageReference != null && imageReference.get() instanceof CloseableBitmap) {
                    final CloseableImage image = imageReference.get();
                    CloseableBitmap closeableStaticBitmap = (CloseableBitmap) image;
                    contentBitmap = closeableStaticBitmap.getUnderlyingBitmap();
                    // Gives the ImageView an empty image so super.onDraw paints nothing beneath
                    // the hexagon.
                    setImageBitmap(null);
                    invalidate();
                }
            }

            // A failed load leaves whatever bitmap is already shown, content or default.
            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
