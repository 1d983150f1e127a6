/*
 * A read-only, Serializable holder of three strings that Gson fills from video_id, upload_address
 * and upload_auth. They are kept as received, nothing is decoded here, and any missing key reads
 * as null.
 */
package com.welnelin.mishifeng.publish.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The credentials a video is uploaded with: the VOD video id made for it, the upload address and
 * the upload auth.
 */
public class VideoUploadInfo implements Serializable {
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("upload_address")
    private String uploadAddress;
    @SerializedName("upload_auth")
    private String uploadAuth;

    public String getVideoId() {
        return videoId;
    }

    public String getUploadAddress() {
        return uploadAddress;
    }

    public String getUploadAuth() {
        return uploadAuth;
    }
}
