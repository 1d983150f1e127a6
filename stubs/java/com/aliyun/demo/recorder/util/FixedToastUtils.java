/*
 * Stand-in for the recorder module of the Aliyun short-video demo (com.aliyun.demo.recorder),
 * which no registry serves: only the members the app calls. Shows a short toast and hands it back
 * so it can be cancelled.
 */
package com.aliyun.demo.recorder.util;

import android.content.Context;
import android.widget.Toast;

public class FixedToastUtils {

    public static Toast show(Context context, String message) {
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
