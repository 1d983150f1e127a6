/*
 * A request item the constructor fills completely. Gson writes the three fields under pic, width
 * and height, and the class declares no getters.
 */
package com.welnelin.mishifeng.publish.model;

import com.google.gson.annotations.SerializedName;

/**
 * One uploaded picture of an article as it is sent in pic_list: its link and size.
 */
public class PicReq {
    @SerializedName("pic")
    private String pic;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;

    public PicReq(String pic, int width, int height) {
        this.pic = pic;
        this.width = width;
        this.height = height;
    }
}
