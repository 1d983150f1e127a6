/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.svideo.sdk), which no registry serves: only
 * the members the app calls. A video clip of an import project: a source file and the span of it
 * used, in milliseconds.
 */
package com.aliyun.svideo.sdk.external.struct.common;

public class AliyunVideoClip {
    String source;
    long startTime;
    long endTime;

    public static class Builder {
        private final AliyunVideoClip clip = new AliyunVideoClip();

        public Builder source(String source) {
            clip.source = source;
            return this;
        }

        public Builder startTime(long startTime) {
            clip.startTime = startTime;
            return this;
        }

        public Builder endTime(long endTime) {
            clip.endTime = endTime;
            return this;
        }

        public AliyunVideoClip build() {
            return clip;
        }
    }

    public String getSource() {
        return source;
    }

    /** The length of the span used, in milliseconds. */
    public long getDuration() {
        return endTime - startTime;
    }
}
