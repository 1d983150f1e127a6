package com.welnelin.mishifeng.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.welnelin.android.common.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

/**
 * 位图操作类
 *
 */
public class BitmapUtils {

    /**
     * 创建 媒体 Content 的 Uri
     *
     * @param context context
     * @return 媒体Uri
     */
    public static Uri createImageUri(Context context) {
        // jpg之类的图片要使用 image/jpg格式
        String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
        // Inserts a new empty row into external images. Rows are distinct even when two calls in
        // the same second share a title. Returns null if the insert fails.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        values.put(MediaStore.Images.Media.TITLE, name);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * <br> description: 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param context: context : 上下文
     * @param dpValue  将要转换成 px 的值
     * @return zoomValue px 值
     */
    public static int dpToPx(Context context, int dpValue) {
        // 取得屏幕密度缩放因子 屏幕密度, 系统屏幕像素密度
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to the nearest pixel, e.g. 18dp at density 2.75 is
        // 49.5 + 0.5 = 50px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A blank square icon of the given size in dp, to draw a menu icon on.
     */
    public static Bitmap createIcon(Context context, int dpSize) {
        int size = dpToPx(context, dpSize);
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    }

    /**
     * <br> description: 保存图片到内部目录 /images/ （不是本地相册）, 返回 达到临时文件的路径名称
     *
     * @param imageName : imageName
     * @param bm        : bm
     * @return Path
     */
    public static String saveBitmap(String imageName, Bitmap bm, Context context) {
        // Stays "" when the directory cannot be made, the bitmap is null or the write throws, so
        // callers must check for empty.
        String path = "";
        String dirPath = context.getFilesDir() + File.separator + "images" + File.separator;
        boolean targetPath = FileUtils.ensureDirectory(dirPath);

        //判断是否存在目标路径
        if (!targetPath) {
            Timber.e("targetPath isn't exist");
            return path;
        }

        //首先保存图片
        File f = FileUtil.createFile((dirPath.trim() + imageName), true);
        if (bm != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
                // PNG is lossless, so the quality of 100 has no effect.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                path = f.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Timber.e("图片为空");
        }
        return path;
    }

    public static String getWatermarkPath(Context mContext, long markId) {
        // Same images directory as saveBitmap, e.g. markId 42 gives images/watermark_42.png.
        return mContext.getFilesDir() + File.separator + "images" + File.separator + "watermark_" + markId + ".png";
    }

}
