/*
 * Contract for the analytics backend that Tracker forwards to. It covers lifecycle callbacks for
 * activities and fragments, three forms of custom event, touch events, and the SPM naming values
 * that TrackSPM reads.
 */
package com.welnelin.android.arch.tracker;

import android.app.Activity;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

/**
 * 埋点工具需要继承的接口
 */
public interface ITracker {

    String getPageName();

    /**
     * Name of the URI query parameter holding an SPM string. TrackSPM.fromUri reads the route's
     * value under this key.
     */
    String getSpmKey();

    /**
     * First (site) segment of SPM strings. TrackSPM fills it in when a current or previous value
     * has no site.
     */
    String getSpmRoot();

    /**
     * The params map given to each lifecycle callback is a fresh copy made by TrackerActivity or
     * TrackerFragment.
     */
    void onActivityCreate(Activity activity, HashMap<String, String> params);

    void onActivityDestroy(Activity activity, HashMap<String, String> params);

    void onActivityPause(Activity activity, HashMap<String, String> params);

    void onActivityResume(Activity activity, HashMap<String, String> params);

    void onActivityStart(Activity activity, HashMap<String, String> params);

    void onActivityStop(Activity activity, HashMap<String, String> params);

    void onEventMap(String event, HashMap<String, Object> params);

    /**
     * Receives a TrackEvent whose value map may be null when it was built without any put.
     */
    void onEventObject(String event, TrackEvent params);

    void onEventValue(String event, String params);

    void onFragmentCreate(Fragment fragment, HashMap<String, String> params);

    void onFragmentDestroy(Fragment fragment, HashMap<String, String> params);

    void onFragmentHiddenChanged(Fragment fragment, boolean hidden, HashMap<String, String> params);

    void onFragmentPause(Fragment fragment, HashMap<String, String> params);

    void onFragmentResume(Fragment fragment, HashMap<String, String> params);

    void onFragmentStart(Fragment fragment, HashMap<String, String> params);

    void onFragmentStop(Fragment fragment, HashMap<String, String> params);

    void onFragmentUserVisibleHint(Fragment fragment, boolean visibleToUser, HashMap<String, String> params);

    /**
     * Tracker.trackTouchEvent ignores this result, so returning true does not consume the touch.
     */
    boolean onTouchEvent(Activity activity, MotionEvent event);
}
