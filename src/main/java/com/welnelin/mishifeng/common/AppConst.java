/*
 * Mutable statics with no locking, except requestCounter, which is atomic. MSFApplication fills in
 * the build values in onCreate, so before that they hold the defaults written here.
 */
package com.welnelin.mishifeng.common;

import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;
import com.welnelin.mishifeng.common.model.CanaryConfigModel;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * App-wide settings and flags. The application sets the build values at start; the screens share
 * the flags.
 */
public class AppConst {
    /**
     * Build values, set by the application at start.
     */
    public static boolean DEBUG = false;
    /**
     * Set in the same statement as DEBUG, from the same value.
     */
    public static boolean isDebug = false;
    public static String ENV = "release";
    public static String APP_VERSION = "";
    /**
     * Set in the same statement as APP_VERSION, from the package's version name.
     */
    public static String versionName = "";
    /**
     * The API server's base URL, with its trailing slash.
     */
    public static String buildTag = "";
    public static String appKey = "YOUR_UMENG_APP_KEY";
    /**
     * Copied from appKey when the class loads; a later assignment to appKey does not change it.
     */
    public static String UMENG_APP_KEY = appKey;

    /**
     * Whether the login screen may be left without logging in.
     */
    public static boolean canSkipLogin = false;
    public static boolean isLogout = false;
    /**
     * Whether the privacy protocol dialog is still to be shown on the home screen.
     */
    public static boolean needShowProtocol = true;
    /**
     * The feed shows the home pop-up ad once per run.
     */
    public static boolean showHomePopAd = true;
    public static boolean firstArticleListInit = true;
    public static boolean flagM = false;
    public static ArrayList<CanaryConfigModel.FeedbackType> feedbackTypes;

    /**
     * Publishing state: one article at a time.
     */
    public static boolean isPublishing = false;
    public static boolean publishPending = false;
    public static boolean hasUnfinishedPublish = false;

    /**
     * Watermark editing: whether the chosen watermark goes on every photo, and how many photos
     * have finished loading.
     */
    public static boolean applyWatermarkToAll = false;
    /**
     * Atomic, so photos that finish on different threads can count up without losing increments.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);

    /**
     * How the full-screen image browser shows its pages.
     */
    public static ImageBrowserConfig.TransformType defaultTransformType = ImageBrowserConfig.TransformType.SLIDE;
    public static ImageBrowserConfig.IndicatorType indicatorType = ImageBrowserConfig.IndicatorType.NUMBER;
    public static ImageBrowserConfig.ScreenOrientationType screenOrientation = ImageBrowserConfig.ScreenOrientationType.FOLLOW_DEVICE;

    /**
     * Where a login was asked for, sent as the "adType" of the jump.
     */
    public static class LoginEvent {
        /**
         * The value 1 marks a login asked for from the home pop-up.
         */
        public static final int HOMEPOPUP = 1;
    }
}
