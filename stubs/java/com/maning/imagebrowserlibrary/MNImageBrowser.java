/*
 * Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary), which no registry serves: only the
 * members the app calls. A builder that opens MNImageBrowserActivity, a full-screen pager of
 * images, and static access to the open browser. The activity must be declared in the app's
 * manifest.
 */
package com.maning.imagebrowserlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.maning.imagebrowserlibrary.listeners.OnPageChangeListener;
import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.util.ArrayList;

public class MNImageBrowser {
    private final Context context;
    private final ImageBrowserConfig config = new ImageBrowserConfig();

    private MNImageBrowser(Context context) {
        this.context = context;
    }

    /**
     * Starts a browser setup.
     */
    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser(context);
    }

    /**
     * The page shown first.
     */
    public MNImageBrowser setCurrentPosition(int position) {
        config.position = position;
        return this;
    }

    /**
     * What loads each page's image.
     */
    public MNImageBrowser setImageEngine(ImageEngine imageEngine) {
        config.imageEngine = imageEngine;
        return this;
    }

    /**
     * The images, one page each; the list is copied.
     */
    public MNImageBrowser setImageList(ArrayList<String> imageList) {
        config.imageList = imageList == null ? new ArrayList<>() : new ArrayList<>(imageList);
        return this;
    }

    /**
     * The type is stored, but the browser screen never reads it, so pages always change with the
     * pager's plain slide. The library applies the matching page animation.
     */
    public MNImageBrowser setTransformType(ImageBrowserConfig.TransformType transformType) {
        if (transformType != null) {
            config.transformType = transformType;
        }
        return this;
    }

    public MNImageBrowser setIndicatorType(ImageBrowserConfig.IndicatorType indicatorType) {
        if (indicatorType != null) {
            config.indicatorType = indicatorType;
        }
        return this;
    }

    public MNImageBrowser setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType screenOrientationType) {
        if (screenOrientationType != null) {
            config.screenOrientationType = screenOrientationType;
        }
        return this;
    }

    /**
     * A layout inflated on every page and handed to the image engine as its rootView.
     */
    public MNImageBrowser setCustomImageViewLayoutResId(int layoutResId) {
        config.customImageViewLayoutResId = layoutResId;
        return this;
    }

    /**
     * A view laid over the pages (buttons, title).
     */
    public MNImageBrowser setCustomShadeView(View customShadeView) {
        config.customShadeView = customShadeView;
        return this;
    }

    public MNImageBrowser setOnPageChangeListener(OnPageChangeListener listener) {
        config.onPageChangeListener = listener;
        return this;
    }

    /**
     * True hides the browser's own page indicator.
     */
    public MNImageBrowser setIndicatorHide(boolean indicatorHide) {
        config.indicatorHide = indicatorHide;
        return this;
    }

    /**
     * Opens the browser; does nothing without images or an image engine. The view is the one
     * tapped to open it.
     */
    public void show(View view) {
        if (config.imageList.isEmpty() || config.imageEngine == null) {
            return;
        }
        MNImageBrowserActivity.pendingConfig = config;
        Intent intent = new Intent(context, MNImageBrowserActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Closes the open browser, if any.
     */
    public static void finishImageBrowser() {
        MNImageBrowserActivity browser = MNImageBrowserActivity.current();
        if (browser != null) {
            browser.finish();
        }
    }

    /**
     * The open browser, or null.
     */
    public static FragmentActivity getCurrentActivity() {
        return MNImageBrowserActivity.current();
    }

    /**
     * The page the open browser shows, or -1 when none is open.
     */
    public static int getCurrentPosition() {
        MNImageBrowserActivity browser = MNImageBrowserActivity.current();
        return browser != null ? browser.getCurrentPosition() : -1;
    }

    /**
     * Takes the page at position out of the open browser; the browser closes when none is left.
     */
    public static void removeImage(int position) {
        MNImageBrowserActivity browser = MNImageBrowserActivity.current();
        if (browser != null) {
            browser.removeImage(position);
        }
    }

    /**
     * A copy of the images of the open browser, or an empty list when none is open.
     */
    public static ArrayList<String> getImageList() {
        MNImageBrowserActivity browser = MNImageBrowserActivity.current();
        return browser != null ? new ArrayList<>(browser.getImageList()) : new ArrayList<>();
    }
}
