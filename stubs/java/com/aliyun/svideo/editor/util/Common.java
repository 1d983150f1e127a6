/*
 * Stand-in for the editor module of the Aliyun short-video demo (com.aliyun.svideo.editor), which
 * no registry serves: only the members the app calls. The demo copies its effect packs (filters,
 * stickers, fonts) out of its assets before editing; those packs come with the SDK's resource
 * bundle, which is not here, so there is nothing to copy.
 */
package com.aliyun.svideo.editor.util;

import android.content.Context;
import android.view.View;

public class Common {

    public static void copyAll(Context context, View progressView) {
    }
}
