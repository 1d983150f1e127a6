/*
 * Stand-in for the Aliyun short-video SDK (com.aliyun.svideo.sdk), which no registry serves: only
 * the members the app calls. The H.264 encoders.
 */
package com.aliyun.svideo.sdk.external.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE, H264_SOFT_OPENH264, H264_SOFT_FFMPEG
}
