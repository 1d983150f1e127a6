/*
 * Holds one banner slide as Gson reads it; there are only getters. A missing width or height stays
 * 0 and a missing string stays null. Java serialization can carry it because every field is a
 * primitive or a String.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One banner slide: an image with its size and the link a tap opens.
 */
public class Banner implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("image")
    private String image;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    @SerializedName("link")
    private String link;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLink() {
        return link;
    }
}
