/*
 * Stand-in for the editor module of the Aliyun short-video demo (com.aliyun.svideo.editor), which
 * no registry serves: only the members the app calls. What the edit screen is opened with: the
 * picked media and the output settings.
 */
package com.aliyun.svideo.editor.bean;

import com.aliyun.svideo.base.MediaInfo;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

import java.util.ArrayList;

public class AlivcEditInputParam {
    /** Ratio modes: 3:4, 1:1, 9:16, and the first item's own. */
    public static final int RATIO_MODE_3_4 = 0;
    public static final int RATIO_MODE_1_1 = 1;
    public static final int RATIO_MODE_9_16 = 2;
    public static final int RATIO_MODE_ORIGINAL = 3;
    /** Output widths of the resolution modes 0..3 (360p, 480p, 540p, 720p). */
    private static final int[] WIDTHS = {360, 480, 540, 720};

    private int frameRate = 30;
    private int gop = 250;
    private int bitrate;
    private int ratio = RATIO_MODE_9_16;
    private VideoQuality videoQuality = VideoQuality.HD;
    private int resolutionMode = 3;
    private VideoCodecs videoCodec = VideoCodecs.H264_HARDWARE;
    private int crf = 23;
    private float scaleRate = 1f;
    private VideoDisplayMode scaleMode = VideoDisplayMode.FILL;
    private boolean hasTailAnimation;
    private boolean canReplaceMusic = true;
    private boolean hasWaterMark;
    private ArrayList<MediaInfo> mediaInfos = new ArrayList<>();

    public static class Builder {
        private final AlivcEditInputParam param = new AlivcEditInputParam();

        public Builder setFrameRate(int frameRate) {
            param.frameRate = frameRate;
            return this;
        }

        public Builder setGop(int gop) {
            param.gop = gop;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            param.bitrate = bitrate;
            return this;
        }

        public Builder setRatio(int ratio) {
            param.ratio = ratio;
            return this;
        }

        public Builder setVideoQuality(VideoQuality videoQuality) {
            param.videoQuality = videoQuality;
            return this;
        }

        public Builder setResolutionMode(int resolutionMode) {
            param.resolutionMode = resolutionMode;
            return this;
        }

        public Builder setVideoCodec(VideoCodecs videoCodec) {
            param.videoCodec = videoCodec;
            return this;
        }

        public Builder setCrf(int crf) {
            param.crf = crf;
            return this;
        }

        public Builder setScaleRate(float scaleRate) {
            param.scaleRate = scaleRate;
            return this;
        }

        public Builder setScaleMode(VideoDisplayMode scaleMode) {
            param.scaleMode = scaleMode;
            return this;
        }

        public Builder setHasTailAnimation(boolean hasTailAnimation) {
            param.hasTailAnimation = hasTailAnimation;
            return this;
        }

        public Builder setCanReplaceMusic(boolean canReplaceMusic) {
            param.canReplaceMusic = canReplaceMusic;
            return this;
        }

        public Builder setHasWaterMark(boolean hasWaterMark) {
            param.hasWaterMark = hasWaterMark;
            return this;
        }

        public Builder addMediaInfo(MediaInfo mediaInfo) {
            param.mediaInfos.add(mediaInfo);
            return this;
        }

        public Builder addMediaInfos(ArrayList<MediaInfo> mediaInfos) {
            param.mediaInfos.addAll(mediaInfos);
            return this;
        }

        public AlivcEditInputParam build() {
            return param;
        }
    }

    /**
     * The output settings: the width of the resolution mode, the height of the ratio (the first
     * item's own ratio for RATIO_MODE_ORIGINAL, 9:16 when it has no size).
     */
    public AliyunVideoParam generateVideoParam() {
        int width = WIDTHS[Math.max(0, Math.min(WIDTHS.length - 1, resolutionMode))];
        int height;
        switch (ratio) {
            case RATIO_MODE_3_4:
                height = width * 4 / 3;
                break;
            case RATIO_MODE_1_1:
                height = width;
                break;
            case RATIO_MODE_ORIGINAL:
                MediaInfo first = mediaInfos.isEmpty() ? null : mediaInfos.get(0);
                height = first != null && first.width > 0 && first.height > 0
                        ? width * first.height / first.width : width * 16 / 9;
                break;
            default:
                height = width * 16 / 9;
                break;
        }
        // Encoders want even sizes.
        AliyunVideoParam param = new AliyunVideoParam.Builder()
                .outputWidth(width / 2 * 2)
                .outputHeight(height / 2 * 2)
                .frameRate(frameRate)
                .gop(gop)
                .bitrate(bitrate)
                .crf(crf)
                .scaleRate(scaleRate)
                .scaleMode(scaleMode)
                .videoQuality(videoQuality)
                .videoCodec(videoCodec)
                .build();
        return param;
    }

    public ArrayList<MediaInfo> getMediaInfos() {
        return mediaInfos;
    }

    public void setMediaInfos(ArrayList<MediaInfo> mediaInfos) {
        this.mediaInfos = mediaInfos;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getGop() {
        return gop;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getRatio() {
        return ratio;
    }

    public VideoQuality getVideoQuality() {
        return videoQuality;
    }

    public int getResolutionMode() {
        return resolutionMode;
    }

    public VideoCodecs getVideoCodec() {
        return videoCodec;
    }

    public int getCrf() {
        return crf;
    }

    public float getScaleRate() {
        return scaleRate;
    }

    public VideoDisplayMode getScaleMode() {
        return scaleMode;
    }

    public boolean isHasTailAnimation() {
        return hasTailAnimation;
    }

    public boolean isCanReplaceMusic() {
        return canReplaceMusic;
    }

    public boolean isHasWaterMark() {
        return hasWaterMark;
    }
}
