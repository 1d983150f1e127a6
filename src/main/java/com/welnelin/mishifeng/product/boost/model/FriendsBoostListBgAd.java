/*
 * Gson-mapped holder for a background advertisement block: the JSON "list" array fills ads, next
 * to integer height and width, and each getter hands back the stored value or list reference
 * unchanged.
 */
package com.welnelin.mishifeng.product.boost.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FriendsBoostListBgAd implements Serializable {
    @SerializedName("list")
    private List<Ad> ads;
    private int height;
    private int width;

    public List<Ad> getAds() {
        return ads;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setAds(List<Ad> ads) {
        this.ads = ads;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
