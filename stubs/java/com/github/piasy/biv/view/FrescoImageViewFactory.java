/*
 * Stand-in for BigImageView (com.github.piasy:BigImageViewer), which no registry serves: only the
 * members the app calls. Given to BigImageView, it shows animated images (GIF) with a Fresco
 * drawee that plays them; still images stay in the subsampling view.
 */
package com.github.piasy.biv.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class FrescoImageViewFactory {

    /**
     * A playing drawee for the animated image, or null when Fresco has not been initialized (the
     * caller then shows the image as a still).
     */
    View createAnimatedImageView(Context context, File image) {
        if (!Fresco.hasBeenInitialized()) {
            return null;
        }
        SimpleDraweeView view = new SimpleDraweeView(context);
        view.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.fromFile(image))
                .setAutoPlayAnimations(true)
                .build());
        return view;
    }
}
