/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.svideo.player), which no registry serves:
 * only the members the app calls. A player of a local video file onto a surface; times in
 * microseconds.
 */
package com.aliyun.svideo.player;

import android.content.Context;
import android.view.Surface;

public interface AliyunISVideoPlayer {
    void init(Context context);

    void setPlayerCallback(PlayerCallback callback);

    void setDisplay(Surface surface);

    void setDisplaySize(int width, int height);

    void setSource(String path);

    void resume();

    void pause();

    void seek(long time);

    void stop();

    void release();

    long getCurrentPosition();
}
