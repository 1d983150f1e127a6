/*
 * Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary), which no registry serves: only the
 * members the app calls. The app's loader of one page image.
 */
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface ImageEngine {
    /**
     * Shows imageUrl on one page of the browser.
     *
     * @param imageView   the page's plain image view
     * @param loadingView a progress view on the page, hidden at first, for the engine to show
     * @param rootView    the page's custom image layout (see MNImageBrowser.setCustomImageViewLayoutResId(int)), or null
     */
    void loadImage(Context context, String imageUrl, ImageView imageView, View loadingView, View rootView);
}
