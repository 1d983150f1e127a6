/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.svideo.player), which no registry serves:
 * only the members the app calls. Playing needs the SDK's native player, which this machine has
 * not: a source given to the player is refused with onError(ERROR_NO_PLAYER) on the main thread, as
 * the SDK reports a video it cannot open; it never plays.
 */
package com.aliyun.svideo.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class AliyunSVideoPlayerCreator {
    public static final int ERROR_NO_PLAYER = -1;

    public static AliyunISVideoPlayer createPlayer() {
        return new AliyunISVideoPlayer() {
            private final Handler mainHandler = new Handler(Looper.getMainLooper());
            private PlayerCallback callback;

            @Override
            public void init(Context context) {
            }

            @Override
            public void setPlayerCallback(PlayerCallback callback) {
                this.callback = callback;
            }

            @Override
            public void setDisplay(Surface surface) {
            }

            @Override
            public void setDisplaySize(int width, int height) {
            }

            @Override
            public void setSource(String path) {
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onError(ERROR_NO_PLAYER);
                    }
                });
            }

            @Override
            public void resume() {
            }

            @Override
            public void pause() {
            }

            @Override
            public void seek(long time) {
            }

            @Override
            public void stop() {
            }

            @Override
            public void release() {
                mainHandler.removeCallbacksAndMessages(null);
                callback = null;
            }

            @Override
            public long getCurrentPosition() {
                return 0;
            }
        };
    }
}
