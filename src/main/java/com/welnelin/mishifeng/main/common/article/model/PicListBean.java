/*
 * Holds one picture's path and its width and height, read by Gson from the keys pic, width and
 * height. An absent size stays 0 and an absent path stays null.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PicListBean implements Serializable {

    @SerializedName("height")
    private int height;

    @SerializedName("pic")
    private String pic;

    @SerializedName("width")
    private int width;

    public int getHeight() {
        return height;
    }

    public String getPic() {
        return pic;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
