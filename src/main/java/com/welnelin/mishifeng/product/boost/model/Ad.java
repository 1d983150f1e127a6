/*
 * Gson fills the three fields from the keys named in the annotations, and there are no setters. A
 * missing width or height reads as 0, and the class is Serializable so it can be put in a Bundle.
 */
package com.welnelin.mishifeng.product.boost.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A background picture of the friends-boost pages with its size in pixels.
 */
public class Ad implements Serializable {
    @SerializedName("pic")
    private String pic;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;

    public String getPic() {
        return pic;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
