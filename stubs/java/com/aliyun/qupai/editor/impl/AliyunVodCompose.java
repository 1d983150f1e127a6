/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.qupai), which no registry serves: only the
 * members the app calls. Rendering needs the SDK's native encoder, which this machine has not: a
 * compose is refused at once, and the callback hears onComposeError(ERROR_NO_ENCODER) on the main
 * thread, as it would from the SDK on a device it cannot encode on.
 */
package com.aliyun.qupai.editor.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIVodCompose;

public class AliyunVodCompose implements AliyunIVodCompose {
    /** The error code of a compose that cannot run here. */
    public static final int ERROR_NO_ENCODER = -20003002;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public int init(Context context) {
        return 0;
    }

    @Override
    public int compose(String configPath, String outputPath, AliyunIComposeCallBack callBack) {
        if (callBack != null) {
            mainHandler.post(() -> callBack.onComposeError(ERROR_NO_ENCODER));
        }
        return ERROR_NO_ENCODER;
    }

    @Override
    public int cancelCompose() {
        mainHandler.removeCallbacksAndMessages(null);
        return 0;
    }

    @Override
    public int release() {
        mainHandler.removeCallbacksAndMessages(null);
        return 0;
    }
}
