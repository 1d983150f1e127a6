/*
 * Stand-in for the Aliyun VOD upload SDK (com.alibaba.sdk.android.vod.upload), which no registry
 * serves: only the members the app calls.
 */
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

public interface VODUploadClient {
    void init(VODUploadCallback callback);

    /**
     * The credentials and the address for the file, given from onUploadStarted.
     */
    void setUploadAuthAndAddress(UploadFileInfo uploadFileInfo, String uploadAuth, String uploadAddress);

    /**
     * The size of the parts the file is sent in, in bytes; progress is reported after each.
     */
    void setPartSize(long partSize);

    void addFile(String filePath, VodInfo vodInfo);

    /**
     * Uploads the added files one after another, in the background.
     */
    void start();
}
