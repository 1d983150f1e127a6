/*
 * Stand-in for the editor module of the Aliyun short-video demo (com.aliyun.svideo.editor), which
 * no registry serves: only the members the app calls. What one edited clip comes out as: its
 * project file, the output settings and size, and where the composed video and its thumbnail go.
 */
package com.aliyun.svideo.editor.bean;

import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;

import java.io.Serializable;

public class AlivcEditOutputParam implements Serializable {
    private String configPath;
    private String outPutPath;
    private String thumbnailPath;
    private int outputVideoWidth;
    private int outputVideoHeight;
    private float videoRatio;
    private AliyunVideoParam videoParam;

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public String getOutPutPath() {
        return outPutPath;
    }

    public void setOutPutPath(String outPutPath) {
        this.outPutPath = outPutPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getOutputVideoWidth() {
        return outputVideoWidth;
    }

    public void setOutputVideoWidth(int outputVideoWidth) {
        this.outputVideoWidth = outputVideoWidth;
    }

    public int getOutputVideoHeight() {
        return outputVideoHeight;
    }

    public void setOutputVideoHeight(int outputVideoHeight) {
        this.outputVideoHeight = outputVideoHeight;
    }

    /** Width over height of the output, e.g. 0.5625 for 720 x 1280. */
    public void setVideoRatio(float videoRatio) {
        this.videoRatio = videoRatio;
    }

    public void setVideoParam(AliyunVideoParam videoParam) {
        this.videoParam = videoParam;
    }
}
