/*
 * Stand-in for the editor module of the Aliyun short-video demo (com.aliyun.svideo.editor), which
 * no registry serves: only the members the app calls. Keeps the crop span chosen for each video
 * (milliseconds), by the video's URI.
 */
package com.aliyun.svideo.editor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class SharedPreferenceUtils {
    private static final String NAME = "svideo_crop";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getCropStartTime(Context context, Uri uri) {
        return prefs(context).getLong("start_" + uri, 0);
    }

    /** The end of the crop span, or the whole duration when none was saved. */
    public static long getCropEndTime(Context context, Uri uri, long duration) {
        return prefs(context).getLong("end_" + uri, duration);
    }

    public static void putCropStartTime(Context context, Uri uri, long startTime) {
        prefs(context).edit().putLong("start_" + uri, startTime).apply();
    }

    public static void putCropEndTime(Context context, Uri uri, long endTime) {
        prefs(context).edit().putLong("end_" + uri, endTime).apply();
    }
}
