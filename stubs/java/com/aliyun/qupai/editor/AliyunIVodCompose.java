/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.qupai), which no registry serves: only the
 * members the app calls. Renders an edit project into a video file.
 */
package com.aliyun.qupai.editor;

import android.content.Context;

public interface AliyunIVodCompose {
    int init(Context context);

    int compose(String configPath, String outputPath, AliyunIComposeCallBack callBack);

    int cancelCompose();

    int release();
}
