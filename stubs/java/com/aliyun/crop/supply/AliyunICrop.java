/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.crop), which no registry serves: only the
 * members the app calls.
 */
package com.aliyun.crop.supply;

public interface AliyunICrop {
    /** The length of the video file in microseconds. */
    long getVideoDuration(String path) throws Exception;

    void dispose();
}
