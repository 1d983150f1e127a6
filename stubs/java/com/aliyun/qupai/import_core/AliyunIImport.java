/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.qupai), which no registry serves: only the
 * members the app calls. Builds an edit project from clips.
 */
package com.aliyun.qupai.import_core;

import com.aliyun.svideo.sdk.external.struct.common.AliyunImageClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;

public interface AliyunIImport {
    void setVideoParam(AliyunVideoParam param);

    void addMediaClip(AliyunVideoClip clip);

    void addMediaClip(AliyunImageClip clip);

    /** Writes the project file of the clips added so far; its path, or null when it failed. */
    String generateProjectConfigure();

    void release();
}
