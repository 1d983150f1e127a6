/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.qupai), which no registry serves: only the
 * members the app calls. The editor of one project: playback of the preview and the mute switch.
 */
package com.aliyun.qupai.editor;

public interface AliyunIEditor {
    boolean isPlaying();

    int pause();

    int resume();

    /** Moves the preview to a time in microseconds. */
    int seek(long time);

    boolean isAudioSilence();

    void setAudioSilence(boolean silence);
}
