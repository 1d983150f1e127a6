/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.svideo.sdk), which no registry serves: only
 * the members the app calls. A still picture shown for a time (milliseconds) in an import project.
 */
package com.aliyun.svideo.sdk.external.struct.common;

public class AliyunImageClip {
    String source;
    long duration;

    public static class Builder {
        private final AliyunImageClip clip = new AliyunImageClip();

        public Builder source(String source) {
            clip.source = source;
            return this;
        }

        public Builder duration(long duration) {
            clip.duration = duration;
            return this;
        }

        public AliyunImageClip build() {
            return clip;
        }
    }

    public String getSource() {
        return source;
    }

    public long getDuration() {
        return duration;
    }
}
