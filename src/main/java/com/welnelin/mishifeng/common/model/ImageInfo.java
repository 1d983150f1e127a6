/*
 * Holds an image URL with its pixel width and height, mapped from the short JSON keys url, w and
 * h. Each setter returns this, so calls can chain, as in new
 * ImageInfo().setUrl(u).setWidth(640).setHeight(480).
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    @SerializedName("h")
    private int height;
    @SerializedName("url")
    private String url;
    @SerializedName("w")
    private int width;

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public ImageInfo setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageInfo setWidth(int width) {
        this.width = width;
        return this;
    }
}
