/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.svideo.sdk), which no registry serves: only
 * the members the app calls. An edit project as its file holds it: the clips in order, the output
 * size, whether the original sound is muted and how loud it is mixed (0..100).
 */
package com.aliyun.svideo.sdk.internal.project;

import java.util.ArrayList;
import java.util.List;

public class Project {
    /** One clip: "video" or "image", its file, and how long it lasts in milliseconds. */
    public static class Clip {
        public String type;
        public String source;
        public long duration;
    }

    List<Clip> clips = new ArrayList<>();
    int outputWidth;
    int outputHeight;
    boolean silence;
    int audioMixVolume = 50;

    public List<Clip> getClips() {
        return clips;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public boolean isSilence() {
        return silence;
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
    }

    public void setAudioMixVolume(int audioMixVolume) {
        this.audioMixVolume = audioMixVolume;
    }
}
