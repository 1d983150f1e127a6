/*
 * Static facade that forwards every tracking call to a single ITracker set by setTracker. Each
 * method does nothing, or returns null, while no tracker is set, so the lifecycle base classes and
 * TrackSPM can call it unconditionally.
 */
package com.welnelin.android.arch.tracker;

import android.app.Activity;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public final class Tracker {

    /**
     * The only backend. Each setTracker call replaces it rather than adding another.
     */
    private static ITracker tracker;

    public static void setTracker(ITracker tracker) {
        // Passing null turns all forwarding off again.
        Tracker.tracker = tracker;
    }

    public static void trackActivityDestroy(Activity activity, HashMap<String, String> params) {
        if (tracker == null) return;
        // Params are forwarded as given, and the tracker base classes pass a copy.
        tracker.onActivityDestroy(activity, params);
    }

    public static void trackActivityPause(Activity activity, HashMap<String, String> params) {
        if (tracker == null) return;
        tracker.onActivityPause(activity, params);
    }

    public static void trackActivityResume(Activity activity, HashMap<String, String> params) {
        if (tracker == null) return;
        tracker.onActivityResume(activity, params);
    }

    public static void trackActivityStart(Activity activity, HashMap<String, String> params) {
        if (tracker == null) return;
        tracker.onActivityStart(activity, params);
    }

    public static void trackActivityStop(Activity activity, HashMap<String, String> params) {
        if (tracker == null) return;
        tracker.onActivityStop(activity, params);
    }

    public static void trackActivityCreate(Activity activity, HashMap<String, String> params) {
        if (tracker == null) return;
        tracker.onActivityCreate(activity, params);
    }

    public static void trackFragmentDestroy(Fragment fragment, HashMap<String, String> params) {
        if (tracker == null) return;
        tracker.onFragmentDestroy(fragment, params);
    }

    public static void trackFragmentPause(Fragment fragment, HashMap<String, String> params) {
        if (tracker == null) return;
        tracker.onFragmentPause(fragment, params);
    }

    public static void trackFragmentResume(Fragment fragment, HashMap<String, String> params) {
        if (tracker == null) return;
        tracker.onFragmentResume(fragment, params);
    }

    public static void trackFragmentStart(Fragment fragment, HashMap<String, String> params) {
        if (tracker == null) return;
        tracker.onFragmentStart(fragment, params);
    }

    public static void trackFragmentStop(Fragment fragment, HashMap<String, String> params) {
        if (tracker == null) return;
        tracker.onFragmentStop(fragment, params);
    }

    public static void trackFragmentCreate(Fragment fragment, HashMap<String, String> params) {
        if (tracker == null) return;
        // Called from TrackerFragment.onCreate after it has read any SPM text from the host intent
        // and arguments.
        tracker.onFragmentCreate(fragment, params);
    }

    public static void trackFragmentUserVisibleHint(Fragment fragment, boolean visibleToUser,
                                                    HashMap<String, String> params) {
        if (tracker == null) return;
        // Sent after BaseFragment has already reported the same visibility change to the
        // auto-track helper.
        tracker.onFragmentUserVisibleHint(fragment, visibleToUser, params);
    }

    public static String getSpmKey() {
        // Returns null without a tracker, in which case TrackSPM.fromQuery skips the query lookup.
        return tracker == null ? null : tracker.getSpmKey();
    }

    public static void trackFragmentHiddenChanged(Fragment fragment, boolean hidden, HashMap<String, String> params) {
        if (tracker == null) return;
        tracker.onFragmentHiddenChanged(fragment, hidden, params);
    }

    public static String getPageName() {
        // Returns null when no tracker is set.
        return tracker == null ? null : tracker.getPageName();
    }

    public static void trackTouchEvent(Activity activity, MotionEvent ev) {
        if (tracker == null) return;
        // The tracker's boolean result is dropped.
        tracker.onTouchEvent(activity, ev);
    }

    public static void trackEvent(String event) {
        if (tracker == null) return;
        // Sent as a value event with an empty string, so the backend can't tell it apart from
        // trackEventValue(event, "").
        tracker.onEventValue(event, "");
    }

    public static void trackEventValue(String event, String value) {
        if (tracker == null) return;
        tracker.onEventValue(event, value);
    }

    public static void trackEventParam(String event, String key, String value) {
        // Wraps one key and value into a new map and sends it as a map event. The map is built
        // even when no tracker is set.
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        trackEventMap(event, params);
    }

    public static void trackEventMap(String event, HashMap<String, Object> params) {
        if (tracker == null) return;
        tracker.onEventMap(event, params);
    }

    public static void trackEventObject(String event, TrackEvent params) {
        if (tracker == null) return;
        // The TrackEvent is passed as built, so its value map may be null.
        tracker.onEventObject(event, params);
    }

    /**
     * 获取 Spm 根值
     */
    public static String getSpmRoot() {
        // Null without a tracker. TrackSPM uses this as the site when a value has none.
        return tracker == null ? null : tracker.getSpmRoot();
    }
}
