/*
 * Blurs images with RenderScript's intrinsic Gaussian blur. blurImageView turns an ImageView's
 * drawable into a bitmap with toBitmap, passes it to blurBitmap and sets the result only when it
 * is not null. blurBitmap clamps the radius to 0–25, shrinks the bitmap to 40% of its size, blurs
 * it into a new bitmap and frees its RenderScript objects; it returns null for images too small to
 * shrink or when any exception is thrown.
 */
package com.welnelin.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.widget.ImageView;

public class Fglass {
    /**
     * Returns the drawable's own bitmap when it has one; otherwise it draws the drawable into a
     * new ARGB bitmap of its intrinsic size, or 1×1 when no positive size is reported.
     */
    private static Bitmap toBitmap(Drawable drawable){
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0){
            bitmap =  Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    public static void blurImageView(Context context, ImageView imageView, float radius){
        Drawable drawable =  imageView.getDrawable();
        Bitmap bitmap = toBitmap(drawable);
        bitmap = blurBitmap(context, bitmap, radius);
        if(bitmap != null)
            imageView.setImageBitmap(bitmap);
    }


    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // Keeps the radius in the range the intrinsic accepts: 30 becomes 25 and -2 becomes 0.
        if(radius < 0) radius = 0;
        if(radius > 25) radius = 25;
        try {
            //检查是否支持 ScriptIntrinsicBlur，不支持则不进行模糊
            Class renderScriptClass = Class.forName("android.renderscript.ScriptIntrinsicBlur");
            if(renderScriptClass != null) {
                //转换大小
                int width = Math.round(bitmap.getWidth() * 0.4f);
                int height = Math.round(bitmap.getHeight() * 0.4f);

                if(width < 2 || height < 2)
                    return null;

                Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height,
                        false);
                // A copy of the same size that receives the blurred pixels.
                Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

                RenderScript rs = RenderScript.create(context);
                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
                        Element.U8_4(rs));
                Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
                Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
                theIntrinsic.setRadius(radius);// 设置高斯模糊程度
                theIntrinsic.setInput(tmpIn);
                theIntrinsic.forEach(tmpOut);
                // Moves the result from the RenderScript allocation back into the bitmap that is
                // returned.
                tmpOut.copyTo(outputBitmap);
                tmpIn.destroy();
                tmpOut.destroy();
                theIntrinsic.destroy();
                rs.destroy();
                return outputBitmap;
            }
            return null;
        } catch (Exception e) {
            Log.e("Marlowe_Error","Android版本过低");
            return null;
        }
    }

}
