/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.svideo.sdk), which no registry serves: only
 * the members the app calls. Takes frames of a video as pictures of a set size; times in
 * milliseconds.
 */
package com.aliyun.svideo.sdk.external.thumbnail;

import android.graphics.Bitmap;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;

public interface AliyunIThumbnailFetcher {
    enum CropMode {
        /** Keeps the middle of a frame whose ratio differs from the picture's. */
        Mediate
    }

    /** Hears each picture asked for, on the main thread. */
    interface OnThumbnailCompletion {
        void onThumbnailReady(Bitmap bitmap, long time);

        void onError(int errorCode);
    }

    int addVideoSource(String path, long startTime, long endTime, long overlapTime);

    int setParameters(int width, int height, CropMode cropMode, VideoDisplayMode displayMode, int cacheSize);

    long getTotalDuration();

    int requestThumbnailImage(long[] times, OnThumbnailCompletion callback);

    void release();
}
