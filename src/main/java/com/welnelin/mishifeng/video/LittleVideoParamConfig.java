/*
 * Constants only, for the recording and editing code: Recorder sets the capture quality and
 * encoder, and Editor sets how the output fills the frame and its quality.
 */
package com.welnelin.mishifeng.video;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

/**
 * The short-video settings of the app: how videos are recorded and how edited ones come out.
 */
public final class LittleVideoParamConfig {

    public static final class Recorder {
        public static final VideoQuality VIDEO_QUALITY = VideoQuality.HD;
        /**
         * The hardware H.264 encoder rather than a software one.
         */
        public static final VideoCodecs VIDEO_CODEC = VideoCodecs.H264_HARDWARE;
    }

    public static final class Editor {
        public static final VideoDisplayMode SCALE_MODE = VideoDisplayMode.FILL;
        public static final VideoQuality VIDEO_QUALITY = VideoQuality.HD;
    }
}
