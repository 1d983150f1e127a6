/*
 * Stand-in for the Bugtags SDK (com.bugtags.library), which no registry serves: only the members
 * the app calls. Bugtags is a hosted bug-report service; this stand-in reports nothing anywhere.
 * It follows the page the user is on and writes feedback to the log, tagged with that page.
 */
package com.bugtags.library;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

public class Bugtags {
    private static final String TAG = "Bugtags";
    private static volatile String currentPage;

    public static void onResume(Activity activity) {
        currentPage = activity.getClass().getName();
    }

    public static void onPause(Activity activity) {
        leave(activity.getClass().getName());
    }

    public static void onResume(Fragment fragment) {
        currentPage = fragment.getClass().getName();
    }

    public static void onPause(Fragment fragment) {
        leave(fragment.getClass().getName());
    }

    private static void leave(String page) {
        if (page.equals(currentPage)) {
            currentPage = null;
        }
    }

    /**
     * The SDK watches touches for its shake/float-button report UI, which the stand-in has not.
     */
    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }

    /**
     * Sends a feedback text; here it goes to the log with the current page.
     */
    public static void sendFeedback(String message) {
        Log.w(TAG, "feedback on " + currentPage + ": " + message);
    }
}
