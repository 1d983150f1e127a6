/*
 * Works out shown picture sizes and loads pictures into drawee views. readExif decodes only the
 * file's bounds and reads the EXIF orientation to fill item.width and item.height. Every loader
 * ends in loadResizedImage, which builds a Fresco request with optional ResizeOptions and swaps in
 * a new controller. loadPhotoItem takes its decode size from the view's layout params.
 */
package com.welnelin.mishifeng.publish.util;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.IOException;

/**
 * Picture helpers of the publish screens: the displayed size of a local photo from its EXIF
 * orientation, and loading local or uploaded pictures into drawee views at a decode size.
 */
public class ExifUtils {

    /**
     * Sets the item's width and height to the size the picture shows at: the file's pixel size,
     * swapped when its EXIF orientation turns it a quarter. exif is read when given, otherwise the
     * item's file is opened; an item without a local file is left as it is.
     */
    public static void readExif(PhotoItem item, ExifInterface exif) {
        // A null item and an empty path both count as having no local file.
        if (item == null || TextUtils.isEmpty(item.getPath()) || !new File(item.getPath()).exists()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header: outWidth and outHeight are set, no pixels are decoded, and
        // decodeFile returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.getPath(), options);
        // Non-positive bounds mean the file could not be read as a picture, so the item keeps its
        // previous size.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return;
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            // An ExifInterface from the caller supplies only the orientation; the pixel size
            // always comes from the file above.
            ExifInterface source = exif != null ? exif : new ExifInterface(item.getPath());
            orientation = source.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // Not a picture with EXIF data: its pixel size is its shown size.
        }
        // Transpose and transverse mirror the picture as well as turn it, but they still swap the
        // axes. For example, a 4000x3000 file tagged ROTATE_90 gets width 3000 and height 4000.
        boolean quarterTurn = orientation == ExifInterface.ORIENTATION_ROTATE_90
                || orientation == ExifInterface.ORIENTATION_ROTATE_270
                || orientation == ExifInterface.ORIENTATION_TRANSPOSE
                || orientation == ExifInterface.ORIENTATION_TRANSVERSE;
        item.width = quarterTurn ? options.outHeight : options.outWidth;
        item.height = quarterTurn ? options.outWidth : options.outHeight;
    }

    /** Loads the picture into the view, decoded at width x height. */
    public static void loadImage(SimpleImageView view, Uri uri, int width, int height) {
        loadResizedImage(view, uri, width, height);
    }

    /** Loads the picture into the view, decoded at width x height (the view's size when not positive). */
    public static void loadResizedImage(SimpleDraweeView view, Uri uri, int width, int height) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // MATCH_PARENT, WRAP_CONTENT or an unset 0 fail this test, so no ResizeOptions are set.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .build();
        view.setController(controller);
    }

    /** Shows an item that has no local file: its uploaded picture (pic, or the upload's url). */
    public static void loadPhotoItem(PhotoItem item, SimpleImageView view) {
        String link = !TextUtils.isEmpty(item.getPic()) ? item.getPic() : item.getUrl();
        if (TextUtils.isEmpty(link)) {
            // Clears whatever picture the view showed before.
            view.setImageURI((Uri) null);
            return;
        }
        // A fixed 300x300 layout decodes the picture at 300x300. Match and wrap sizes are
        // negative, so resizing is skipped.
        int width = view.getLayoutParams() == null ? 0 : view.getLayoutParams().width;
        int height = view.getLayoutParams() == null ? 0 : view.getLayoutParams().height;
        loadResizedImage(view, Uri.parse(link), width, height);
    }
}
