/*
 * Places a new watermark ImageObject in an OperateView by one of four alignment codes, loading the
 * rotate and delete handle icons from drawables. A temporary ImageObject built at (0, 0) supplies
 * the watermark size that the bottom-right case needs. The real object is then built at the
 * computed centre and refreshed so that its hit-testing corners are set.
 */
package com.welnelin.mishifeng.common.widget.operate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.welnelin.mishifeng.common.R;
import com.welnelin.mishifeng.common.model.WaterMarkModel;

public class OperateUtils {
    private Activity activity;
    /**
     * Set to the display width in the constructor; createImageObject uses a local of the same name
     * that holds the view's width instead.
     */
    private int containerWidth;
    private final static  int LEFT_UP = 2;
    private final static  int LEFT_DOWN = 3;
    private final static  int RIGHT_DOWN= 4;
    private final static  int CENTER = 5;

    public OperateUtils(Activity activity) {
        this.activity = activity;
        if (containerWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            containerWidth = dm.widthPixels;
        }
    }

    /**
     * 创建对象
     * @param operateView 视图
     * @param verticalAlignment 垂直对齐方式
     * @param paddingLeft 左边缩进
     * @param paddingBottom 底边缩进
     * @param watermarkModel 水印模板
     * @param watermarkBitmap 水印本身
     * @return 创建对象
     */
    public ImageObject createImageObject(Bitmap watermarkBitmap, OperateView operateView, int verticalAlignment, int paddingLeft, int paddingBottom, WaterMarkModel watermarkModel){
        ImageObject imageObject;
        Bitmap rotateBitmap = BitmapFactory.decodeResource
                (activity.getResources(), R.drawable.rotate);
        Bitmap deleteBitmap = BitmapFactory.decodeResource
                (activity.getResources(), R.drawable.delete);
        int containerWidth = operateView.getWidth();
        int containerHeight = operateView.getHeight();
        ImageObject temp = new ImageObject(watermarkBitmap,0, 0, rotateBitmap, deleteBitmap,watermarkModel);
        // Results are centre coordinates, because ImageObject draws centred on its position. Codes
        // 2 and 3 each measure one axis from the far edge. Code 4 measures both and subtracts half
        // the watermark so its edges sit the paddings in: a 1080x1920 view, paddings of 40 and a
        // 200x100 watermark give (940, 1830), with the right edge at 1040 and the bottom at 1880.
        // Code 5 centres, and any other code uses the paddings as given.
        switch (verticalAlignment) {
            case LEFT_UP:
                paddingLeft = containerWidth - paddingLeft;
                break;
            case LEFT_DOWN:
                paddingBottom = containerHeight - paddingBottom;
                break;
            case RIGHT_DOWN:
                paddingLeft = containerWidth - paddingLeft - temp.getBitmapWidth()/2;
                paddingBottom = containerHeight - paddingBottom - temp.getBitmapHeight()/2;
                break;
            case CENTER:
                paddingLeft = containerWidth /2;
                paddingBottom = containerHeight /2;
                break;
            default:
                break;
        }
        imageObject = new ImageObject(watermarkBitmap,paddingLeft, paddingBottom, rotateBitmap,
                deleteBitmap,watermarkModel);
        // Without this the diagonal stays zero, and contains and isNearHandle measure only from
        // the centre point.
        imageObject.refresh(new Point(0, 0));
        return imageObject;
    }
}
