/*
 * Stand-in for com.lihang:ShadowLayout, which no registry serves: only the members the app calls.
 * A FrameLayout that draws a rounded background with a soft shadow around its children, and pads
 * the children so the shadow has room.
 */
package com.lihang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;


public class ShadowLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private float cornerRadius;
    private float shadowLimit;
    private int shadowColor = 0x2a000000;
    private int layoutBackground = Color.WHITE;
    private float offsetX;
    private float offsetY;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only FrameLayout receives attrs, and no ShadowLayout attribute is read from them, so the
        // corner radius and offsets stay 0 and the shadow limit is a fixed 5dp. The library takes
        // these from the view's XML attributes.
        shadowLimit = 5 * getResources().getDisplayMetrics().density;
        // The blur of a shadow layer is drawn by the software pipeline only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        applyPadding();
    }

    private void applyPadding() {
        int x = (int) (shadowLimit + Math.abs(offsetX));
        int y = (int) (shadowLimit + Math.abs(offsetY));
        setPadding(x, y, x, y);
    }

    /**
     * The colour of the shadow (its alpha sets how dark it is).
     */
    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        invalidate();
    }

    /**
     * The colour of the rounded background the shadow is cast from.
     */
    public void setLayoutBackground(int layoutBackground) {
        this.layoutBackground = layoutBackground;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        rect.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        float radius = Math.min(cornerRadius, Math.min(rect.width(), rect.height()) / 2f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(layoutBackground);
        if (shadowLimit > 0) {
            paint.setShadowLayer(shadowLimit, offsetX, offsetY, shadowColor);
        } else {
            paint.clearShadowLayer();
        }
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
