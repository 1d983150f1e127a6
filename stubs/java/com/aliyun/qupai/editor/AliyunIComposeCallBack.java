/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.qupai), which no registry serves: only the
 * members the app calls. What a compose reports, on the main thread.
 */
package com.aliyun.qupai.editor;

public interface AliyunIComposeCallBack {
    void onComposeError(int errorCode);

    /** Progress in percent. */
    void onComposeProgress(int progress);

    void onComposeCompleted();
}
