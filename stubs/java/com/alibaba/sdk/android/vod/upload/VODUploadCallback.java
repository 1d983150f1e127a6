/*
 * Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload), which no registry
 * serves: only the members the app calls. What an upload client reports, on the main thread; each
 * method does nothing unless overridden.
 */
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

public abstract class VODUploadCallback {
    /**
     * A file is about to go up: the place to call setUploadAuthAndAddress for it.
     */
    public void onUploadStarted(UploadFileInfo uploadFileInfo) {
    }

    public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {
    }

    public void onUploadRetry(String code, String message) {
    }

    /**
     * The upload address refused the credentials; new ones are needed.
     */
    public void onUploadTokenExpired() {
    }

    public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
    }

    public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
    }
}
