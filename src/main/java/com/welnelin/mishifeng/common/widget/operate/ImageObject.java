/*
 * Builds a watermark bitmap from an icon plus the signed-in user's nickname, then draws it on a
 * canvas centred on position with scale, rotation and flips. It hit-tests touches against its
 * rotated corners and against its delete and rotate handles. The constructor renders the bitmap
 * but leaves the diagonal at zero, so corners, contains and the handle checks all collapse onto
 * position until refresh, moveBy or setScale runs updateDiagonal. Within this class, scale changes
 * go through setScale, which refuses sizes under 25 pixels on either side.
 */
package com.welnelin.mishifeng.common.widget.operate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.welnelin.mishifeng.common.model.WaterMarkModel;
import com.welnelin.mishifeng.common.util.AccountUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageObject {
    /**
     * Centre of the drawn bitmap, not its corner: draw offsets the bitmap by half its size, and
     * the corners are measured out from here.
     */
    protected Point position = new Point();
    protected boolean flipVertical;
    protected boolean flipHorizontal;
    protected float scale = 1.0F;
    /**
     * Degrees, applied by Canvas.rotate in draw and added to each corner angle in getPointAtAngle.
     */
    protected float rotation;
    /**
     * Composite image made by drawWatermark. It stays null when no model is given or the type has
     * no case, and the size getters then return 0.
     */
    protected Bitmap watermarkBitmap;
    protected Bitmap rotateBitmap;
    protected Bitmap deleteBitmap;
    /**
     * 是否显示
     */
    protected boolean visible;
    /**
     * 是否激活
     */
    protected boolean active;
    /**
     * Half the scaled diagonal and its angle from the horizontal, both set only by updateDiagonal.
     */
    private float diagonalLength;
    private float diagonalAngle;
    private Canvas canvas = null ;
    /**
     * 用来画画板
     */
    Paint paint = new Paint();
    private String nickname;

    public ImageObject() {
    }

    /**
     * Turns a corner angle into a point: it adds rotation, converts degrees to radians and steps
     * diagonalLength out from position. For a 200x100 bitmap at scale 1 and rotation 0,
     * diagonalLength is about 111.8 and diagonalAngle about 26.57.
     */
    private PointF getPointAtAngle(float angle) {
        PointF p = new PointF();
        double theta = (rotation + angle) * Math.PI / 180.0;
        p.x = getPosition().x + (float) (diagonalLength * Math.cos(theta));
        p.y = getPosition().y + (float) (diagonalLength * Math.sin(theta));
        return p;
    }

    public int getBitmapHeight() {
        if (watermarkBitmap != null) {
            return watermarkBitmap.getHeight();
        }
        return 0;
    }

    /**
     * In that 200x100 example the offsets from position are top-left (-100, 50), bottom-right
     * (-100, -50), top-right (100, 50) and bottom-left (100, -50); trust the offsets, not the
     * names, since y grows downward.
     */
    protected PointF getTopLeftCorner() {
        return getPointAtAngle(180.0F - diagonalAngle);
    }

    protected PointF getBottomRightCorner() {
        return getPointAtAngle(-180.0F + diagonalAngle);
    }

    protected PointF getTopRightCorner() {
        return getPointAtAngle(+diagonalAngle);
    }

    protected PointF getBottomLeftCorner() {
        return getPointAtAngle(-diagonalAngle);
    }

    /**
     * Returns the same Point object as getPosition, so changing it moves the object.
     */
    public Point getOrigin() {
        return position;
    }

    public int getBitmapWidth() {
        if (watermarkBitmap != null) {
            return watermarkBitmap.getWidth();
        }
        return 0;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * 移动位移
     *
     * @param dx x轴
     * @param dy y轴
     */
    public void moveBy(int dx, int dy) {
        // Shifts the centre in place, so any caller holding the Point from getPosition sees the
        // move.
        position.x += dx;
        position.y += dy;
        updateDiagonal();
    }


    /**
     * 位置
     *
     * @param position 位置
     */
    public void setPosition(Point position) {
        // Keeps the caller's Point itself, so later moveBy calls change that object.
        this.position = position;
    }

    /**
     * 新建水印
     * @param watermarkBitmap 水印本身
     * @param x x轴
     * @param y y轴
     * @param rotateBitmap 旋转的位图
     * @param deleteBitmap 删除的位图
     * @param watermarkModel 水印模板
     */
    public ImageObject(Bitmap watermarkBitmap, int x, int y, Bitmap rotateBitmap, Bitmap deleteBitmap, WaterMarkModel watermarkModel) {
        // With a null model nothing here runs: position stays at (0, 0) and no bitmap is built.
        if (watermarkModel != null) {
            nickname = AccountUtils.getAccount().getNickname();
            //截取昵称
            if (nickname.length() > 13) {
                // A 20-character name keeps its first 13 characters plus three dots, 16 in all.
                nickname = nickname.substring(0, 13) + "...";
            }
            //用户昵称
            String s = watermarkModel.getNamePrefix() + nickname;

            // These settings go on the shared paint field, which drawWatermark uses for the label
            // and draw later reuses for the bitmap.
            paint.setTextSize(32);
            this.position.x = x;
            this.position.y = y;
            this.rotateBitmap = rotateBitmap;
            this.deleteBitmap = deleteBitmap;
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);//抗锯齿
            paint.setTextAlign(Paint.Align.LEFT);
            //获取水印
            drawWatermark(paint, watermarkModel, watermarkBitmap, s);
        }
    }

    /**
     * 重新计算对角线
     */
    public void refresh(Point resizeOffset) {
        // Recomputes corner geometry from the current bitmap and scale; a new object needs this
        // once before hit-testing.
        updateDiagonal();
    }
    /**
     * Sizes a fresh ARGB_8888 bitmap for the chosen layout type, paints the icon and the label
     * into it and replaces watermarkBitmap. fontMetrics.top is negative, so a baseline at some y
     * minus top puts the top of the text at y; textHeight is the full line height.
     */
    private void drawWatermark(Paint paint2, WaterMarkModel watermarkModel, Bitmap bitmap, String namePrefix) {
        Rect rect = new Rect();
        paint2.getTextBounds(namePrefix, 0, namePrefix.length(), rect);
        Paint.FontMetricsInt fontMetrics = paint2.getFontMetricsInt();
        int i = fontMetrics.top;
        int textHeight = fontMetrics.bottom - i;
        // Type 1 puts the label right of the icon, 2 left of it, 3 below it and 5 across it. Any
        // other value, 4 included, leaves watermarkBitmap unchanged.
        switch (watermarkModel.getType()){
            case 1: {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setTextSize(24);
                Rect msfRect = new Rect();
                paint.getTextBounds("", 0, 0, msfRect);
                //计算全局bitmap的数据
                if (msfRect.width() > rect.width()) {
                    // The width is the wider of the two text bounds plus the icon width, the
                    // model's x and a 5 px margin. The height adds the source line's offset, the
                    // model's y and 5 px to the icon height.
                    watermarkBitmap = Bitmap.createBitmap(msfRect.width() + bitmap.getWidth() + watermarkModel.getX()+5, bitmap.getHeight()+watermarkModel.getFromMsfY()+watermarkModel.getY()+5, Bitmap.Config.ARGB_8888);
                } else {
                    watermarkBitmap = Bitmap.createBitmap(rect.width() + bitmap.getWidth() + watermarkModel.getX()+5, bitmap.getHeight()+watermarkModel.getFromMsfY()+watermarkModel.getY()+5, Bitmap.Config.ARGB_8888);

                }
                canvas = new Canvas(watermarkBitmap);
                //图片
                canvas.drawBitmap(bitmap,0,0, paint2);
                //昵称
                canvas.drawText(namePrefix, watermarkModel.getX() + bitmap.getWidth(), watermarkModel.getY() - i-5, paint2);
                //来源文字
                if (watermarkModel.isFromMsf()) {
                    canvas.drawText("", watermarkModel.getX() + bitmap.getWidth(), watermarkModel.getFromMsfY()+watermarkModel.getY() - i-msfRect.top, paint);
                }
                break;
            }
            case 2: {
                //类型2 名称在左边
                watermarkBitmap = Bitmap.createBitmap(rect.width() + bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                // The bitmap is exactly label width plus icon width and only icon height tall; the
                // icon is drawn after the label space, shifted further by the absolute model x.
                canvas = new Canvas(watermarkBitmap);
                //先绘制图片
                canvas.drawBitmap(bitmap, rect.width() + Math.abs(watermarkModel.getX()), 0, paint2);
                //绘制文字
                canvas.drawText(namePrefix, 0, watermarkModel.getY() - i, paint2);
                //来源文字
                if (watermarkModel.isFromMsf()) {
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(24);
                    canvas.drawText("", 0, watermarkModel.getY() +rect.height() +watermarkModel.getFromMsfY()- i, paint);
                }
                break;
            }
            case 3: {
                //类型3
                if (rect.width() > bitmap.getWidth()) {
                    // A label wider than the icon sets the bitmap width, and the icon is centred
                    // on it: a 300 px label with a 100 px icon puts the icon at x = 150 - 50 =
                    // 100.
                    if (watermarkModel.isFromMsf()) {
                        Paint paint = new Paint();
                        paint.setColor(Color.WHITE);
                        paint.setTextSize(24);
                        Rect msfRect = new Rect();
                        paint.getTextBounds("", 0, 0, msfRect);
                        watermarkBitmap = Bitmap.createBitmap(rect.width(), bitmap.getHeight() + rect.height() + msfRect.height() + watermarkModel.getY()+watermarkModel.getFromMsfY()-i-msfRect.top+5, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(watermarkBitmap);
                        canvas.drawBitmap(bitmap, rect.width()/2-bitmap.getWidth()/2, 0, paint2);
                        canvas.drawText(namePrefix, 0, bitmap.getHeight() + watermarkModel.getY()-i, paint2);
                        canvas.drawText("", rect.width()/2-msfRect.width()/2, bitmap.getHeight()+watermarkModel.getFromMsfY()+watermarkModel.getY()-i-msfRect.top+5, paint);
                    } else {
                        watermarkBitmap = Bitmap.createBitmap(rect.width(), bitmap.getHeight() + textHeight + watermarkModel.getY(), Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(watermarkBitmap);
                        canvas.drawBitmap(bitmap, rect.width()/2-bitmap.getWidth()/2, 0, paint2);
                        canvas.drawText(namePrefix, 0, bitmap.getHeight() - i + watermarkModel.getY(), paint2);
                    }
                } else {
                    //小于表示昵称比较短
                    if (watermarkModel.isFromMsf()) {
                        Paint paint = new Paint();
                        paint.setColor(Color.WHITE);
                        paint.setTextSize(24);
                        Rect msfRect = new Rect();
                        paint.getTextBounds("", 0, 0, msfRect);
                        watermarkBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + rect.height() +msfRect.height()+watermarkModel.getFromMsfY()+watermarkModel.getY()-msfRect.top+5, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(watermarkBitmap);
                        canvas.drawBitmap(bitmap, 0, 0, paint2);
                        canvas.drawText(namePrefix, bitmap.getWidth()/2-rect.width()/2, bitmap.getHeight() + watermarkModel.getY()-i, paint2);
                        canvas.drawText("", bitmap.getWidth()/2-msfRect.width()/2, rect.height()+bitmap.getHeight()+watermarkModel.getFromMsfY()-i-msfRect.top+5, paint);
                    } else {
                        // Without the source line the height is icon height plus one text line
                        // plus the model's y, and the label is centred under the icon.
                        watermarkBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + textHeight + watermarkModel.getY(), Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(watermarkBitmap);
                        canvas.drawBitmap(bitmap, 0, 0, paint2);
                        canvas.drawText(namePrefix, bitmap.getWidth()/2-rect.width()/2, bitmap.getHeight()-i + watermarkModel.getY(), paint2);
                    }
                }
                break;
            }
            case 5: {
                //类型5 名字左右居中
                if (rect.width() > bitmap.getWidth()) {
                    // Type 5 keeps the icon's height, so the label is painted over the icon, its
                    // top at the model's y, rather than beside it.
                    watermarkBitmap = Bitmap.createBitmap(rect.width(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    if (watermarkModel.isFromMsf()) {
                        Paint paint = new Paint();
                        paint.setColor(Color.WHITE);
                        paint.setTextSize(24);
                        Rect msfRect = new Rect();
                        paint.getTextBounds("", 0, 0, msfRect);
                        canvas = new Canvas(watermarkBitmap);
                        canvas.drawBitmap(bitmap, rect.width()/2-bitmap.getWidth()/2, 0, paint2);
                        canvas.drawText(namePrefix, 0, watermarkModel.getY()-i, paint2);
                        canvas.drawText("", rect.width()/2-msfRect.width()/2, rect.height()+watermarkModel.getY(), paint);
                    } else {
                        canvas = new Canvas(watermarkBitmap);
                        canvas.drawBitmap(bitmap, rect.width()/2-bitmap.getWidth()/2, 0, paint2);
                        canvas.drawText(namePrefix, 0, watermarkModel.getY()-i, paint2);
                    }
                } else {
                    watermarkBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    if (watermarkModel.isFromMsf()) {
                        Paint paint = new Paint();
                        paint.setColor(Color.WHITE);
                        paint.setTextSize(24);
                        Rect msfRect = new Rect();
                        paint.getTextBounds("", 0, 0, msfRect);
                        canvas = new Canvas(watermarkBitmap);
                        canvas.drawBitmap(bitmap, 0, 0, paint2);
                        canvas.drawText(namePrefix, bitmap.getWidth()/2-rect.width()/2, watermarkModel.getY()-i, paint2);
                        canvas.drawText("", bitmap.getWidth()/2-msfRect.width()/2, watermarkModel.getY()+rect.height()-i, paint);
                    } else {
                        canvas = new Canvas(watermarkBitmap);
                        canvas.drawBitmap(bitmap, 0, 0, paint2);
                        // This case alone fixes the text top at 60 px instead of using the model's
                        // y.
                        canvas.drawText(namePrefix, bitmap.getWidth()/2-rect.width()/2, 60-i, paint2);
                    }
                }
                break;
            }
            default:

                break;
        }
    }
    /**
     * 绘制方法
     *
     * @param canvas 画板
     */
    public void draw(Canvas canvas) {
        // Two saves: the outer one undoes translate and scale, and the inner one undoes rotate and
        // flip. The outer restore also runs when drawing throws.
        int saveCount = canvas.save();
        try {
            canvas.translate(position.x, position.y);
            canvas.scale(scale, scale);
            int saveCount1 = canvas.save();
            canvas.rotate(rotation);
            canvas.scale(flipHorizontal ? -1.0f : 1.0f, flipVertical ? -1.0f
                    : 1.0f);
            // Unary minus binds before the shift, so the offset is (-w) >> 1, rounded down; a 201
            // px width starts at -101, which centres the bitmap on position.
            canvas.drawBitmap(watermarkBitmap, -getBitmapWidth() >> 1, -getBitmapHeight() >> 1, paint);
            canvas.restoreToCount(saveCount1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * 更新对角线
     */
    protected void updateDiagonal() {
        // Halving the scaled sides makes diagonalLength the distance from centre to corner. A zero
        // width with a positive height gives an infinite ratio and so a 90 degree angle.
        double width = getBitmapWidth() * scale / 2f;
        double height = getBitmapHeight() * scale / 2f;
        diagonalLength = (float) Math.sqrt(width * width + height * height);
        diagonalAngle = (float) Math.toDegrees(Math.atan(height / width));
    }

    public Point getPosition() {
        return position;
    }

    /**
     * 点到对象边界框内时返回 true。
     *
     * @param x x坐标
     * @param y y坐标
     * @return 到对象边界框
     */
    public boolean contains(float x, float y) {
        // The four corners go to Lasso in the order listed, and the point is checked with its
        // even-odd rule.
        List<PointF> points = new ArrayList<PointF>();
        points.add(getBottomRightCorner());//右下角
        points.add(getBottomLeftCorner());//左下角
        points.add(getTopRightCorner());//右上角
        points.add(getTopLeftCorner());//左上角
        Lasso lasso = new Lasso(points);
        return lasso.contains(x, y);
    }

    /**
     * 手柄点击返回 true。
     *
     * @param x x坐标
     * @param y y坐标
     * @param mode 类型(1：删除把手，3：旋转把手)
     * @return 是否有把手
     */
    public boolean isNearHandle(float x, float y, int mode) {
        // Each handle's centre is a corner pushed by half its icon size: the delete handle up and
        // left of getBottomRightCorner, the rotate handle down and right of getTopRightCorner. Any
        // other mode leaves both offsets at 0 and so returns true.
        float mx = 0;
        float my = 0;
        if (1 == mode) {// 删除控件
            PointF p = getBottomRightCorner();
            mx = x - (p.x - (deleteBitmap.getWidth() >> 1));
            my = y - (p.y - (deleteBitmap.getHeight() >> 1));
        } else if (3 == mode) {// 旋转控件
            PointF p = getTopRightCorner();
            mx = x - (p.x + (rotateBitmap.getWidth() >> 1));
            my = y - (p.y + (rotateBitmap.getHeight() >> 1));
        }
        // A touch counts within a 50 px radius of that centre, in the same coordinates as
        // position.
        return Math.abs((float) Math.sqrt(mx * mx + my * my)) <= 50;//检测距离
    }

    /**
     * 显示隐藏
     *
     * @param visible 显示
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 设置缩放模式
     *
     * @param scale 按比例缩放
     */
    public void setScale(float scale) {
        // Refuses a scale that leaves either side under 25 px: a 100x40 bitmap at 0.5 would be
        // 50x20 and is ignored. With no bitmap every scale is ignored, since 0 is under 25.
        if (getBitmapWidth() * scale >= 25 && getBitmapHeight() * scale >= 25) {
            this.scale = scale;
            updateDiagonal();
        }
    }


}
