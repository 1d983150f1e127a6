/*
 * Stand-in for the base module of the Aliyun short-video demo (com.aliyun.svideo.base), which no
 * registry serves: only the members the app calls.
 */
package com.aliyun.svideo.base.widget;

import android.view.View;

public interface SizeChangedNotifier {
    interface Listener {
        void onSizeChanged(View view, int w, int h, int oldw, int oldh);
    }
}
