/*
 * Draws, inside the padding, a rounded gradient track, then a rounded gradient fill whose length
 * is the clamped secondProgress over max. Slanted stripes are drawn over the fill and clipped to
 * its rounded shape. Every colour and size comes from a ProgressAttrs object, with defaults built
 * from resources in the constructor. Setters only store values and invalidate; all clamping and
 * layout happen in onDraw.
 */
package com.welnelin.mishifeng.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.welnelin.mishifeng.common.R;

/**
 * A horizontal progress bar drawn as a rounded track with a gradient, filled from the left with a
 * second gradient crossed by slanted stripes (the "spiral" look of a candy bar), e.g. how many
 * friends of a group have helped so far. Colours, radii and stripes come from
 * {@link ProgressAttrs}; the fill is {@code secondProgress / max} of the width.
 */
public class SpiralProgressView extends View {

    /** The look of the bar. Colours are ARGB ints, sizes pixels. */
    public static class ProgressAttrs {
        public int progressStartColor;
        public int progressEndColor;
        public int backStartColor;
        public int backEndColor;
        public int stripeColor;
        /** Width of one stripe; stripes and gaps alternate with the same width. */
        public float stripeWidth;
        public float progressRadius;
        public float backgroundRadius;

        public ProgressAttrs(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            progressStartColor = ContextCompat.getColor(context, R.color.common_widget_progress_start);
            progressEndColor = ContextCompat.getColor(context, R.color.common_widget_progress_end);
            backStartColor = ContextCompat.getColor(context, R.color.common_widget_progress_back);
            backEndColor = backStartColor;
            stripeColor = ContextCompat.getColor(context, R.color.common_widget_progress_stripe);
            stripeWidth = 6 * density;
            progressRadius = 5 * density;
            backgroundRadius = 5 * density;
        }
    }

    /**
     * Held by reference, so changes to its fields show only after the next invalidate.
     */
    private ProgressAttrs attrs;
    private int max = 100;
    /**
     * Stored as given; onDraw clamps it to the range 0 to max.
     */
    private int secondProgress;

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stripePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path clipPath = new Path();
    private final Path stripePath = new Path();

    public SpiralProgressView(Context context) {
        this(context, null);
    }

    public SpiralProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = new ProgressAttrs(context);
    }

    public void setProgressAttrs(ProgressAttrs attrs) {
        this.attrs = attrs;
        invalidate();
    }

    /** The value of a full bar; values below 1 count as 1. */
    public void setMax(int max) {
        // Keeps max at least 1, so the division in onDraw never divides by zero.
        this.max = Math.max(max, 1);
        invalidate();
    }

    /** The filled part, from 0 to max; values outside are clamped. */
    public void setSecondProgress(int progress) {
        this.secondProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();

        // Track.
        rect.set(left, top, left + width, top + height);
        backPaint.setShader(new LinearGradient(rect.left, 0, rect.right, 0,
                attrs.backStartColor, attrs.backEndColor, Shader.TileMode.CLAMP));
        // The radius is capped at half the height, so a thin bar stays a pill instead of a
        // distorted shape.
        float backRadius = Math.min(attrs.backgroundRadius, height / 2f);
        canvas.drawRoundRect(rect, backRadius, backRadius, backPaint);

        // Example: max 100, progress 40 and a content width of 200 give a fill 80 wide. Progress
        // 150 fills the bar fully; a negative value draws the track only.
        float fraction = Math.min(Math.max(secondProgress, 0), max) / (float) max;
        if (fraction <= 0f) {
            return;
        }

        // Fill, with its gradient spread over the filled part only.
        rect.set(left, top, left + width * fraction, top + height);
        // Also capped by the fill's own width, so a short fill near the start still forms a valid
        // rounded shape.
        float radius = Math.min(attrs.progressRadius, Math.min(height, rect.width()) / 2f);
        // The gradient's end points follow the fill's right edge, so the full colour range shows
        // at any progress.
        progressPaint.setShader(new LinearGradient(rect.left, 0, rect.right, 0,
                attrs.progressStartColor, attrs.progressEndColor, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, progressPaint);

        // Slanted stripes, clipped to the rounded fill.
        if (attrs.stripeWidth <= 0f) {
            return;
        }
        // save/restoreToCount limits the clip to the stripes; without it, later drawing of this
        // view would stay clipped.
        int save = canvas.save();
        clipPath.reset();
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        stripePaint.setColor(attrs.stripeColor);
        // One stripe plus one gap of the same width.
        float step = attrs.stripeWidth * 2;
        stripePath.reset();
        // Starting one height left of the fill lets the first leaning stripe cover the fill's
        // bottom-left corner. Example: height 10 and stripe width 12 give shapes starting at
        // left-10, left+14, left+38 and so on.
        for (float x = rect.left - height; x < rect.right; x += step) {
            // A parallelogram leaning right by the bar's height (45 degrees).
            stripePath.moveTo(x, rect.bottom);
            stripePath.lineTo(x + attrs.stripeWidth, rect.bottom);
            stripePath.lineTo(x + attrs.stripeWidth + height, rect.top);
            stripePath.lineTo(x + height, rect.top);
            stripePath.close();
        }
        // All stripes are collected in one path and drawn with a single call.
        canvas.drawPath(stripePath, stripePaint);
        canvas.restoreToCount(save);
    }
}
