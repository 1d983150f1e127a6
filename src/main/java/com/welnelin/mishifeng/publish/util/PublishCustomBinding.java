/*
 * Shows a local image file in a Fresco drawee: a non-null path becomes a file-scheme Uri passed to
 * ExifUtils.loadResizedImage with a target of 79 by 78 dp converted to pixels, while a null path
 * clears the view's image.
 */
package com.welnelin.mishifeng.publish.util;

import android.net.Uri;

import com.welnelin.mishifeng.common.widget.RoundImageView;
import com.facebook.drawee.view.SimpleDraweeView;

public class PublishCustomBinding {
    public static void loadLocalImage(SimpleDraweeView simpleDraweeView, String imagePath) {
        if (imagePath != null) {
            Uri resUri = new Uri.Builder()
                    .scheme("file")
                    .path(imagePath)
                    .build();
            ExifUtils.loadResizedImage(simpleDraweeView, resUri, RoundImageView.dpToPx(simpleDraweeView.getContext(), 79.0f),
                    RoundImageView.dpToPx(simpleDraweeView.getContext(), 78.0f));
        } else {
            simpleDraweeView.setImageDrawable(null);
        }
    }
}
