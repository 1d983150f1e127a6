/*
 * Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary), which no registry serves: only the
 * members the app calls, under the short names the app uses. A builder that opens
 * MNImageBrowserActivity, a full-screen pager of images, and static access to the open browser.
 * The activity must be declared in the app's manifest.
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
     * with: starts a browser setup.
     */
    public static MNImageBrowser a(Context context) {
        return new MNImageBrowser(context);
    }

    /**
     * setCurrentPosition: the page shown first.
     */
    public MNImageBrowser a(int position) {
        config.position = position;
        return this;
    }

    /**
     * setImageEngine: what loads each page's image.
     */
    public MNImageBrowser a(ImageEngine imageEngine) {
        config.imageEngine = imageEngine;
        return this;
    }

    /**
     * setImageList: the images, one page each; the list is copied.
     */
    public MNImageBrowser a(ArrayList<String> imageList) {
        config.imageList = imageList == null ? new ArrayList<>() : new ArrayList<>(imageList);
        return this;
    }

    /**
     * setTransformType.
     */
    public MNImageBrowser a(ImageBrowserConfig.TransformType transformType) {
        if (transformType != null) {
            config.transformType = transformType;
        }
        return this;
    }

    /**
     * setIndicatorType.
     */
    public MNImageBrowser a(ImageBrowserConfig.IndicatorType indicatorType) {
        if (indicatorType != null) {
            config.indicatorType = indicatorType;
        }
        return this;
    }

    /**
     * setScreenOrientationType.
     */
    public MNImageBrowser a(ImageBrowserConfig.ScreenOrientationType screenOrientationType) {
        if (screenOrientationType != null) {
            config.screenOrientationType = screenOrientationType;
        }
        return this;
    }

    /**
     * setCustomImageViewLayoutResId: a layout inflated on every page and handed to the image
     * engine as its rootView.
     */
    public MNImageBrowser b(int layoutResId) {
        config.customImageViewLayoutResId = layoutResId;
        return this;
    }

    /**
     * setCustomShadeView: a view laid over the pages (buttons, title).
     */
    public MNImageBrowser a(View customShadeView) {
        config.customShadeView = customShadeView;
        return this;
    }

    /**
     * setOnPageChangeListener.
     */
    public MNImageBrowser a(OnPageChangeListener listener) {
        config.onPageChangeListener = listener;
        return this;
    }

    /**
     * setIndicatorHide: true hides the browser's own page indicator.
     */
    public MNImageBrowser a(boolean indicatorHide) {
        config.indicatorHide = indicatorHide;
        return this;
    }

    /**
     * show: opens the browser; does nothing without images or an image engine. The view is the
     * one tapped to open it.
     */
    public void b(View view) {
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
     * finishImageBrowser: closes the open browser, if any.
     */
    public static void a() {
        MNImageBrowserActivity browser = MNImageBrowserActivity.current();
        if (browser != null) {
            browser.finish();
        }
    }

    /**
     * getCurrentActivity: the open browser, or null.
     */
    public static FragmentActivity b() {
        return MNImageBrowserActivity.current();
    }

    /**
     * getCurrentPosition: the page the open browser shows, or -1 when none is open.
     */
    public static int c() {
        MNImageBrowserActivity browser = MNImageBrowserActivity.current();
        return browser != null ? browser.getCurrentPosition() : -1;
    }

    /**
     * removeImage: takes the page at position out of the open browser; the browser closes when
     * none is left.
     */
    public static void c(int position) {
        MNImageBrowserActivity browser = MNImageBrowserActivity.current();
        if (browser != null) {
            browser.removeImage(position);
        }
    }

    /**
     * getImageList: a copy of the images of the open browser, or an empty list when none is open.
     */
    public static ArrayList<String> d() {
        MNImageBrowserActivity browser = MNImageBrowserActivity.current();
        return browser != null ? new ArrayList<>(browser.getImageList()) : new ArrayList<>();
    }
}
