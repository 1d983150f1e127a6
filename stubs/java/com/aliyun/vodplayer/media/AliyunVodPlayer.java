/*
 * Stand-in for the Aliyun VOD player (com.aliyun.vodplayer), which no registry serves: only the
 * members the app calls. Playing a VOD video needs Aliyun's VOD service and the native player,
 * neither of which this machine has: preparing is refused with onError(ERROR_NO_PLAYER, 0,
 * message) on the main thread, as the player reports a video it cannot load. It never plays, so
 * it has no duration or position.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class AliyunVodPlayer {
    public static final int ERROR_NO_PLAYER = 4001;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IAliyunVodPlayer.OnErrorListener onErrorListener;

    public AliyunVodPlayer(Context context) {
    }

    public void setPlayingCache(boolean enable, String dir, int maxDurationSeconds, long maxSizeMb) {
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setCirclePlay(boolean circlePlay) {
    }

    public void disableNativeLog() {
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener listener) {
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener listener) {
    }

    public void setOnSeekCompleteListener(IAliyunVodPlayer.OnSeekCompleteListener listener) {
    }

    public void setOnStoppedListner(IAliyunVodPlayer.OnStoppedListener listener) {
    }

    public void setOnErrorListener(IAliyunVodPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener listener) {
    }

    public void setSurface(Surface surface) {
    }

    public void prepareAsync(AliyunPlayAuth auth) {
        mainHandler.post(() -> {
            if (onErrorListener != null) {
                onErrorListener.onError(ERROR_NO_PLAYER, 0, "本机无法播放点播视频 " + auth.getVid());
            }
        });
    }

    public void start() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void reset() {
    }

    /** Moves to a time in milliseconds. */
    public void seekTo(int position) {
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return false;
    }

    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }
}
