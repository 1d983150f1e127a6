/*
 * Runs a photo-editing canvas: the photo is stretched over the whole view, and the objects are
 * drawn over it in list order, so the last one is on top. onDown looks for a hit from the top of
 * the list down and sets touched and mode; move events then go to moveTouched or rotateTouched;
 * and the release reports the new centre when changed is set. The fields touched, mode, changed,
 * lastX, lastY and the start values carry one gesture's state from press to release and are reset
 * at the next press. The geometry of each object (its centre, corners, hit tests, movement and
 * scale) comes from ImageObject.
 */
package com.welnelin.mishifeng.common.widget.operate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo editing canvas: draws the photo, then the watermark objects ({@link ImageObject}) on
 * it. A touch on an object selects it, which frames it and shows its two handles: the delete
 * handle outside the top-left corner removes it, the rotate handle outside the bottom-right corner
 * turns and scales it around its centre, and a drag on the object moves it (its centre stays on
 * the photo). When a move, turn or scale ends, the {@link OnMoveListener} gets the object's new
 * centre. Touches that miss every object are left to the parent (a pager). {@link #finishEdit()}
 * clears the selection so that a capture of the view shows photo and watermark only.
 */
public class OperateView extends View {

    /** Told when the user has finished moving (or turning, scaling) an object. */
    public interface OnMoveListener {
        /** @param point the object's centre, in this view's pixels */
        void onMove(Point point);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    /**
     * MODE_MOVE drags the object's body; MODE_ROTATE turns and scales it from the rotate handle.
     */
    private static final int MODE_ROTATE = 2;

    private final Bitmap photo;
    /**
     * List order is both drawing order and, reversed, hit-test order.
     */
    private final List<ImageObject> objects = new ArrayList<>();
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect photoRect = new Rect();
    private final Path framePath = new Path();
    private boolean multiAdd = true;
    private OnMoveListener moveListener;

    /**
     * The object held by the current gesture, or null when the press missed every object.
     */
    private ImageObject touched;
    private int mode = MODE_NONE;
    /**
     * Set by moveTouched and rotateTouched, so a plain tap never calls the move listener.
     */
    private boolean changed;
    private float lastX;
    /**
     * The finger position already applied to the object; advanced only by whole-pixel steps.
     */
    private float lastY;
    private float startAngle;
    private float startDistance;
    private float startRotation;
    /**
     * Captured on the press on the rotate handle; rotation and scale are worked out from these
     * each time rather than step by step, so errors do not build up.
     */
    private float startScale;

    public OperateView(Context context, Bitmap photo) {
        super(context);
        this.photo = photo;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    public void setMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /** Whether several objects may be on the photo; when not, adding one replaces the others. */
    public void setMultiAdd(boolean multiAdd) {
        this.multiAdd = multiAdd;
    }

    /** Puts an object on the photo, on top of the others, not selected. */
    public void addItem(ImageObject object) {
        // A null object is ignored.
        if (object == null) {
            return;
        }
        if (!multiAdd) {
            objects.clear();
        }
        // An object already in the list is taken out first, so adding it again moves it to the top
        // instead of listing it twice.
        objects.remove(object);
        object.setVisible(true);
        object.active = false;
        objects.add(object);
        invalidate();
    }

    public void removeItem(ImageObject object) {
        // Redraws only when the object was present, and ends the gesture if it was the held
        // object.
        if (objects.remove(object)) {
            if (touched == object) {
                touched = null;
                mode = MODE_NONE;
            }
            invalidate();
        }
    }

    /** Ends editing: no object stays selected, so no frame or handle is drawn. */
    public void finishEdit() {
        for (ImageObject object : objects) {
            object.active = false;
        }
        touched = null;
        mode = MODE_NONE;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the photo's pixel size; onDraw stretches the photo to whatever size the view is
        // given.
        int w = photo != null ? photo.getWidth() : 0;
        int h = photo != null ? photo.getHeight() : 0;
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Callers move objects and then ask for a layout pass; draw the new positions.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo != null && !photo.isRecycled()) {
            // A null source rectangle draws the whole bitmap into the view bounds, without keeping
            // its aspect ratio.
            photoRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(photo, null, photoRect, photoPaint);
        }
        for (ImageObject object : objects) {
            if (!object.isVisible()) {
                continue;
            }
            object.draw(canvas);
            // The frame is drawn straight after its object, so objects later in the list can cover
            // it.
            if (object.isActive()) {
                drawSelection(canvas, object);
            }
        }
    }

    /** The frame around a selected object and its delete and rotate handles. */
    private void drawSelection(Canvas canvas, ImageObject object) {
        // ImageObject's corner names follow a y-up convention: on screen, "bottom right" is the
        // top-left corner, "bottom left" the top-right, "top right" the bottom-right and "top
        // left" the bottom-left.
        PointF topLeft = object.getBottomRightCorner();
        PointF topRight = object.getBottomLeftCorner();
        PointF bottomRight = object.getTopRightCorner();
        PointF bottomLeft = object.getTopLeftCorner();
        // Joins the four corners in screen order around the object.
        framePath.reset();
        framePath.moveTo(topLeft.x, topLeft.y);
        framePath.lineTo(topRight.x, topRight.y);
        framePath.lineTo(bottomRight.x, bottomRight.y);
        framePath.lineTo(bottomLeft.x, bottomLeft.y);
        framePath.close();
        canvas.drawPath(framePath, framePaint);
        // Placed where ImageObject.isNearHandle looks for them.
        if (object.deleteBitmap != null) {
            // The bitmap's bottom-right corner sits on the frame's top-left corner, so the delete
            // handle lies up and to the left of the frame.
            canvas.drawBitmap(object.deleteBitmap, topLeft.x - object.deleteBitmap.getWidth(),
                    topLeft.y - object.deleteBitmap.getHeight(), null);
        }
        if (object.rotateBitmap != null) {
            // The bitmap's top-left corner sits on the frame's bottom-right corner, so the rotate
            // handle lies down and to the right.
            canvas.drawBitmap(object.rotateBitmap, bottomRight.x, bottomRight.y, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The result decides whether this view keeps the gesture; false leaves it to the
                // parent.
                return onDown(x, y);
            case MotionEvent.ACTION_MOVE:
                if (touched == null) {
                    return false;
                }
                if (mode == MODE_MOVE) {
                    moveTouched(x, y);
                } else if (mode == MODE_ROTATE) {
                    rotateTouched(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The centre is reported once, on release, and only if the object was actually
                // moved, turned or scaled.
                if (touched != null && changed && moveListener != null) {
                    moveListener.onMove(new Point(touched.getPosition()));
                }
                changed = false;
                mode = MODE_NONE;
                disallowParentIntercept(false);
                return touched != null;
            default:
                // Other events are taken only while an object is held.
                return touched != null;
        }
    }

    private boolean onDown(float x, float y) {
        touched = null;
        mode = MODE_NONE;
        changed = false;
        ImageObject deleted = null;
        // Walks from the top of the list down; the first hit wins, and for each object its delete
        // handle is tested first, then its rotate handle, then its body. Handles count only on the
        // selected object.
        for (int i = objects.size() - 1; i >= 0; i--) {
            ImageObject object = objects.get(i);
            if (!object.isVisible()) {
                continue;
            }
            if (object.isActive() && object.deleteBitmap != null && object.isNearHandle(x, y, 1)) {
                deleted = object;
                break;
            }
            if (object.isActive() && object.rotateBitmap != null && object.isNearHandle(x, y, 3)) {
                touched = object;
                mode = MODE_ROTATE;
                Point centre = object.getPosition();
                startAngle = angle(centre, x, y);
                startDistance = distance(centre, x, y);
                startRotation = object.rotation;
                startScale = object.scale;
                break;
            }
            if (object.contains(x, y)) {
                touched = object;
                mode = MODE_MOVE;
                break;
            }
        }
        // Deleting consumes the press but selects nothing, so the moves that follow do nothing.
        if (deleted != null) {
            objects.remove(deleted);
            invalidate();
            return true;
        }
        // Only the hit object stays selected; a miss deselects all of them.
        for (ImageObject object : objects) {
            object.active = object == touched;
        }
        invalidate();
        if (touched == null) {
            // A miss returns false, so the parent can take the gesture.
            return false;
        }
        lastX = x;
        lastY = y;
        disallowParentIntercept(true);
        return true;
    }

    private void moveTouched(float x, float y) {
        // Steps are rounded to whole pixels: moving from lastX 100 to 100.4 does nothing, and
        // moving on to 100.6 moves one pixel and sets lastX to 101.
        int dx = Math.round(x - lastX);
        int dy = Math.round(y - lastY);
        if (dx == 0 && dy == 0) {
            return;
        }
        Point position = touched.getPosition();
        // The centre is clamped to the view's bounds; lastX and lastY still advance by the full
        // step, so at an edge the object stays put while the finger moves on.
        int newX = Math.max(0, Math.min(position.x + dx, getWidth()));
        int newY = Math.max(0, Math.min(position.y + dy, getHeight()));
        touched.moveBy(newX - position.x, newY - position.y);
        lastX += dx;
        lastY += dy;
        changed = true;
        invalidate();
    }

    private void rotateTouched(float x, float y) {
        Point centre = touched.getPosition();
        // The angle the finger has turned around the centre since the press is added to the
        // starting rotation; with y pointing down, a positive angle turns clockwise on screen.
        touched.rotation = startRotation + angle(centre, x, y) - startAngle;
        // Scale follows the distance ratio: a start distance of 100 and a current one of 150
        // multiply the starting scale by 1.5. A press exactly on the centre gives a distance of 0,
        // and scaling is then skipped.
        if (startDistance > 0) {
            touched.setScale(startScale * distance(centre, x, y) / startDistance);
        }
        changed = true;
        invalidate();
    }

    private static float angle(Point centre, float x, float y) {
        // Degrees from the positive x axis, from −180 to 180.
        return (float) Math.toDegrees(Math.atan2(y - centre.y, x - centre.x));
    }

    private static float distance(Point centre, float x, float y) {
        return (float) Math.hypot(x - centre.x, y - centre.y);
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }
}
