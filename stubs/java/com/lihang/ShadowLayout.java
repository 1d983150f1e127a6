/*
 * Stand-in for com.lihang:ShadowLayout, which no registry serves: only the members the app calls.
 * A FrameLayout that draws a rounded background with a soft shadow around its children, and pads
 * the children so the shadow has room.
 *
 * From a layout it reads the attributes hl_cornerRadius, hl_shadowLimit, hl_shadowColor,
 * hl_layoutBackground, hl_shadowOffsetX and hl_shadowOffsetY when the app's resources declare them
 * (looked up by name, so none is needed for the layout to work).
 */
package com.lihang;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Arrays;

public class ShadowLayout extends FrameLayout {
    private static final String[] ATTR_NAMES = {
            "hl_cornerRadius", "hl_shadowLimit", "hl_shadowColor", "hl_layoutBackground",
            "hl_shadowOffsetX", "hl_shadowOffsetY"
    };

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
        shadowLimit = 5 * getResources().getDisplayMetrics().density;
        readAttributes(context, attrs);
        // The blur of a shadow layer is drawn by the software pipeline only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        applyPadding();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        int[] ids = new int[ATTR_NAMES.length];
        int found = 0;
        for (int i = 0; i < ATTR_NAMES.length; i++) {
            ids[i] = context.getResources().getIdentifier(ATTR_NAMES[i], "attr", context.getPackageName());
            if (ids[i] != 0) {
                found++;
            }
        }
        if (found == 0) {
            return;
        }
        // obtainStyledAttributes wants the ids in ascending order.
        int[] sorted = ids.clone();
        Arrays.sort(sorted);
        TypedArray a = context.obtainStyledAttributes(attrs, sorted);
        try {
            int i;
            if ((i = indexOf(sorted, ids[0])) >= 0) cornerRadius = a.getDimension(i, cornerRadius);
            if ((i = indexOf(sorted, ids[1])) >= 0) shadowLimit = a.getDimension(i, shadowLimit);
            if ((i = indexOf(sorted, ids[2])) >= 0) shadowColor = a.getColor(i, shadowColor);
            if ((i = indexOf(sorted, ids[3])) >= 0) layoutBackground = a.getColor(i, layoutBackground);
            if ((i = indexOf(sorted, ids[4])) >= 0) offsetX = a.getDimension(i, offsetX);
            if ((i = indexOf(sorted, ids[5])) >= 0) offsetY = a.getDimension(i, offsetY);
        } finally {
            a.recycle();
        }
    }

    private static int indexOf(int[] sorted, int id) {
        return id == 0 ? -1 : Arrays.binarySearch(sorted, id);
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
