/*
 * Stand-in for MNImageBrowser (com.maning.imagebrowserlibrary), which no registry serves: only the
 * members the app calls. The settings of one browser, handed from MNImageBrowser to its screen.
 */
package com.maning.imagebrowserlibrary.model;

import android.view.View;

import com.maning.imagebrowserlibrary.ImageEngine;
import com.maning.imagebrowserlibrary.listeners.OnPageChangeListener;

import java.util.ArrayList;

public class ImageBrowserConfig {

    /**
     * The page-change animation; the default is the plain slide.
     */
    public enum TransformType {
        /**
         * This stub has only this value. The library's enum lists several page animations.
         */
        SLIDE,
    }

    /**
     * How the browser shows which page is on: "2/5" or a row of dots.
     */
    public enum IndicatorType {
        DOTS,
        NUMBER,
    }

    public enum ScreenOrientationType {
        /**
         * Follows the device.
         */
        FOLLOW_DEVICE,
        PORTRAIT,
        LANDSCAPE,
    }

    public int position;
    public ArrayList<String> imageList = new ArrayList<>();
    public ImageEngine imageEngine;
    public TransformType transformType = TransformType.SLIDE;
    public IndicatorType indicatorType = IndicatorType.NUMBER;
    public ScreenOrientationType screenOrientationType = ScreenOrientationType.FOLLOW_DEVICE;
    public boolean indicatorHide;
    public int customImageViewLayoutResId;
    public View customShadeView;
    public OnPageChangeListener onPageChangeListener;
}
