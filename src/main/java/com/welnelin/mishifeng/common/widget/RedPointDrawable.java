/*
 * Delegates drawing to a wrapped icon and adds a filled red circle on the icon's top-right corner
 * when setShowPoint is on. onBoundsChange reserves the point's radius above and to the right of
 * the icon, then places the icon in the remaining space by gravity. The icon's bounds, kept in
 * iconBounds, are where draw puts the point. The intrinsic size grows by the radius so a view
 * sized from it leaves room for the point.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.welnelin.mishifeng.common.R;

/**
 * Wraps an icon and draws a small red point on its top-right corner while the point is on (for
 * "something new here", e.g. an update behind the settings button). The icon is placed inside the
 * bounds by {@link #setGravity}; the drawable is a little larger than the icon so the point fits.
 */
public class RedPointDrawable extends Drawable {

    private final Drawable icon;
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 3.5dp in pixels, e.g. 7px at density 2. It is also the room reserved above and to the right
     * of the icon.
     */
    private final float pointRadius;
    private final Rect iconBounds = new Rect();
    private int gravity = Gravity.CENTER;
    private boolean showPoint;

    public RedPointDrawable(Context context, Drawable icon) {
        this.icon = icon;
        pointPaint.setColor(ContextCompat.getColor(context, R.color.common_widget_red_point));
        pointPaint.setStyle(Paint.Style.FILL);
        pointRadius = 3.5f * context.getResources().getDisplayMetrics().density;
    }

    /** Where the icon sits inside the bounds, a {@link Gravity} value. */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        // Lays the icon out again within the current bounds at once, since the framework calls
        // onBoundsChange only when the bounds change.
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    public void setShowPoint(boolean showPoint) {
        if (this.showPoint != showPoint) {
            this.showPoint = showPoint;
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (icon == null) {
            return;
        }
        // An icon without an intrinsic size fills the space; either way it is capped to the
        // bounds.
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : bounds.width();
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : bounds.height();
        w = Math.min(w, bounds.width());
        h = Math.min(h, bounds.height());
        // The point needs room above and to the right of the icon.
        Rect inner = new Rect(bounds.left, bounds.top + (int) pointRadius,
                bounds.right - (int) pointRadius, bounds.bottom);
        // Example: bounds 30x30, radius 7, icon 20x20 and CENTER give inner (0,7,23,30). The icon
        // goes to (1,8,21,28) and the point is drawn at (21,8).
        Gravity.apply(gravity, Math.min(w, inner.width()), Math.min(h, inner.height()), inner, iconBounds);
        icon.setBounds(iconBounds);
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon != null) {
            icon.draw(canvas);
        }
        if (showPoint) {
            // Without an icon the point sits on the drawable's own top-right corner.
            Rect b = icon != null ? iconBounds : getBounds();
            canvas.drawCircle(b.right, b.top, pointRadius, pointPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // Adds the point's room to the icon's size, e.g. 20 + ceil(7) = 27; -1 means no intrinsic
        // size.
        return icon == null ? -1 : icon.getIntrinsicWidth() + (int) Math.ceil(pointRadius);
    }

    @Override
    public int getIntrinsicHeight() {
        return icon == null ? -1 : icon.getIntrinsicHeight() + (int) Math.ceil(pointRadius);
    }

    @Override
    public void setAlpha(int alpha) {
        if (icon != null) {
            icon.setAlpha(alpha);
        }
        pointPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (icon != null) {
            icon.setColorFilter(colorFilter);
        }
        // The filter reaches the icon only; the point keeps its paint colour.
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
