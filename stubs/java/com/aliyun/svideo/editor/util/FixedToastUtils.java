/*
 * Stand-in for the editor module of the Aliyun short-video demo (com.aliyun.svideo.editor), which
 * no registry serves: only the members the app calls. A short toast.
 */
package com.aliyun.svideo.editor.util;

import android.content.Context;
import android.widget.Toast;

public class FixedToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
