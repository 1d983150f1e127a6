/*
 * Stand-in for the Aliyun VOD player (com.aliyun.vodplayer), which no registry serves: only the
 * members the app calls. What the player reports, on the main thread.
 */
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {
    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnStoppedListener {
        void onStopped();
    }

    interface OnErrorListener {
        void onError(int errorCode, int errorEvent, String message);
    }

    interface OnCompletionListener {
        void onCompletion();
    }
}
