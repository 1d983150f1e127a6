/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.svideo.player), which no registry serves:
 * only the members the app calls. What a player reports, on the main thread.
 */
package com.aliyun.svideo.player;

public interface PlayerCallback {
    /** The video's size is known. */
    void onDataSize(int width, int height);

    void onPlayComplete();

    void onError(int errorCode);
}
