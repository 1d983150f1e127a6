/*
 * Static helpers for share images: cropping, scaling and JPEG-encoding bitmaps, writing them under
 * the app's external share directory, and copying a file into the public camera folder.
 * saveImageToGallery combines copyFile with SingleMediaScanner, then shows a toast once the scan
 * ends. saveBitmapToFile builds its target folder through getShareDir. Most methods swallow
 * failures and print the stack trace or return an empty value instead of throwing.
 */
package com.welnelin.vendor.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.welnelin.vendor.RpcEngine;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * 转换为正方形
     */
    public static byte[] toSquareJpegBytes(Bitmap bitmap, boolean shouldRecycle) {
        // 截取最小边切成正方形
        int edge;
        // The shorter side becomes the edge, e.g. a 300x500 bitmap gives edge 300.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            edge = bitmap.getWidth();
        } else {
            edge = bitmap.getHeight();
        }
        // RGB_565 has no alpha channel, so transparent pixels lose their transparency.
        Bitmap squareBitmap = Bitmap.createBitmap(edge, edge, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(squareBitmap);
        Rect dstRect = new Rect(0, 0, edge, edge);
        // The source rect starts at the origin, so the top-left edge x edge region is kept rather
        // than the centre: for 300x500, rows 0 to 299.
        canvas.drawBitmap(bitmap, new Rect(0, 0, edge, edge), dstRect, null);
        // Recycling is safe only here, after the draw has read the source pixels.
        if (shouldRecycle) {
            bitmap.recycle();
        }
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        squareBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        squareBitmap.recycle();
        byte[] bitmapByteArray = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
        }
        return bitmapByteArray;
    }

    /**
     * 缩放图片到固定尺寸,Max边
     *
     * @param bm            需要缩放的图片
     * @param maxSideLength 缩放后的最大尺寸
     * @return 缩放后的图片
     */
    public static Bitmap scaleToMaxSide(Bitmap bm, int maxSideLength) {
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();
        int maxSide = Math.max(bmWidth, bmHeight);
        // The same instance comes back untouched when no side exceeds the limit; the caller must
        // not assume a copy.
        if (maxSide <= maxSideLength) {
            return bm;
        }
        float scale;
        // The longer side drives the scale, e.g. 2000x1000 with limit 500 gives 0.25 and a 500x250
        // result; the input bitmap is not recycled.
        if (maxSide == bmWidth) {
            scale = ((float) maxSideLength) / ((float) bmWidth);
        } else {
            scale = ((float) maxSideLength) / ((float) bmHeight);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true);
    }

    public static Bitmap scaleToWidth(Bitmap oldBitmap, int newWidth) {
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();
        Matrix matrix = new Matrix();
        // Height is scaled by the same factor, so the aspect ratio is kept: 400x300 to width 200
        // gives 200x150.
        float scale = ((float) newWidth) / width;
        matrix.postScale(scale, scale); //长和宽放大缩小的比例
        Bitmap bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, width, height, matrix, true);
        // createBitmap can hand back the source itself, so the old bitmap is recycled only when a
        // distinct bitmap was produced.
        if (oldBitmap != null && !oldBitmap.equals(bitmap) && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
        }
        return bitmap;
    }

    /**
     * 保存图片到相册
     */
    public static void saveImageToGallery(final Context context, String videoShotPath) {
        if (TextUtils.isEmpty(videoShotPath)) {
            return;
        }
        File shotFile = new File(videoShotPath);
        // The copy keeps the source file name under DCIM/Camera in external storage, so a
        // same-named file there is overwritten.
        String dstPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + shotFile.getName();
        new File(dstPath).getParentFile().mkdirs();
        copyFile(shotFile, dstPath);
        File dstFile = new File(dstPath);
        // Matching lengths is the only success check; a missing or partial copy ends quietly with
        // no scan and no toast.
        if (!dstFile.exists() || dstFile.length() != shotFile.length()) {
            return;
        }
        try {
            new SingleMediaScanner(context, dstPath, new SingleMediaScanner.ScanListener() {
                @Override
                public void onFinished() {
                    // The toast is handed to RpcEngine.postToMain instead of being shown directly
                    // inside the scan callback.
                    RpcEngine.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        try {
            String pathDir = getShareDir(context, "image");
            // Names come from the current millisecond, so two saves in the same millisecond write
            // the same path.
            String fileName = System.currentTimeMillis() + "";
            String filePath = pathDir + File.separator + "picture_" + fileName + ".jpg";
            FileOutputStream fos;
            fos = new FileOutputStream(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string signals both a null bitmap and a write failure.
        return "";
    }

    public static String getShareDir(Context context, String subDir) {
        // Path layout is <external files dir "appfiles">/share/<subDir>; the folder is created
        // when missing.
        final String pathDir = context.getExternalFilesDir("appfiles").getAbsolutePath()
                + File.separator + "share"
                + File.separator + subDir;
        File dir = new File(pathDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return pathDir;
    }

    public static byte[] compressToMaxKb(Bitmap bitmap, int maxKb) {
        try(ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {
            if (bitmap != null) {
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteStream);
                // Integer division means size is counted in whole KB, so up to 1023 bytes over
                // maxKb still passes; each pass lowers quality by 5, e.g. 100, 95, 90.
                while (byteStream.toByteArray().length / 1024>maxKb) {
                    quality -= 5;
                    // At quality 0 or below the loop stops and keeps the last output, made at
                    // quality 5, even if still too large.
                    if (quality <= 0) {
                        break;
                    }
                    byteStream.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteStream);//这里按quality%压缩，把压缩后的数据存放到byteStream中
                }
                // A result that rounds down to exactly maxKb, e.g. 32768 to 33791 bytes for 32, is
                // shrunk further in steps of 2.
                while (byteStream.toByteArray().length / 1024 == maxKb) {
                    quality -= 2;
                    if (quality <= 0) {
                        break;
                    }
                    byteStream.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteStream);//这里按quality%压缩，把压缩后的数据存放到byteStream中
                }
            }
            // A null bitmap writes nothing, so an empty array is returned.
            return  byteStream.toByteArray();
        } catch (Throwable ignored) {}
        return new byte[0];
    }

    public static int dpToPx(Context context,float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28.
        return (int) (dp * density + 0.5f);
    }


    /**
     * 复制文件
     */
    public static void copyFile(File source, String dest) {
        try {
            // A missing source makes the copy a silent no-op; streams are closed only on the
            // success path.
            if (source.exists()) {
                InputStream in = new FileInputStream(source);
                FileOutputStream out = new FileOutputStream(dest);
                byte[] bytes = new byte[1444];
                int len;
                while ((len = in.read(bytes)) != -1) {
                    out.write(bytes, 0, len);
                }
                in.close();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
