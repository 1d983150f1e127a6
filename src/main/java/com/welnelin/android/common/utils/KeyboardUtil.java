/*
 * Static helpers that show or hide the soft keyboard through InputMethodManager. The show methods
 * wait 500 ms on a java.util.Timer before requesting the keyboard, then cancel the timer; the hide
 * methods act at once. Every method ignores a null argument and swallows any exception.
 */
package com.welnelin.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class KeyboardUtil {

    /**
     * EditText 显示输入法
     */
    public static void showKeyboard(final Activity activity, final EditText editText) {
        if (activity == null || editText == null) {
            return;
        }
        // The task runs on the Timer's own background thread, not the main thread. Cancelling
        // inside run makes this a one-shot timer and releases that thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    timer.cancel();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editText, 0);
                    }
                } catch (Throwable e) {
                }
            }

        }, 500);
    }

    /**
     * View 延时显示输入法
     */
    public static void showKeyboardDelayed(final View view) {
        if (view == null) {
            return;
        }
        // Unlike showKeyboard, the timer is cancelled after the call, on every path including an
        // exception or a missing InputMethodManager.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm == null) {
                        timer.cancel();
                        return;
                    }
                    imm.showSoftInput(view, 0);
                } catch (Throwable e) {
                }
                timer.cancel();
            }
        }, 500);
    }

    /**
     * 隐藏输入法
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // Only the focused view's window token is used, so with no focused view nothing is
            // hidden.
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        0);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 隐藏输入法
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // The view need not have focus, because its window token alone identifies the window
            // whose keyboard is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        } catch (Throwable e) {
        }
    }

}
