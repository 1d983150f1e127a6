/*
 * A read-only Gson model of one boot-screen ad: the picture and its size, the tap target and the
 * show limit. It has no setters, so it is filled only through the SerializedName keys.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * A boot-screen ad. show_num is how many launches may show it; the splash screen counts it down
 * per ad id on the device.
 */
public class AdLauncher {
    /**
     * The key under which the splash screen counts down the ad's remaining shows.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("pic")
    private String pic;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    /**
     * Where a tap on the ad leads; handed on as the AdNotifyEvent content.
     */
    @SerializedName("link_url")
    private String linkUrl;
    @SerializedName("show_num")
    private int showNum;

    public int getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getShowNum() {
        return showNum;
    }
}
