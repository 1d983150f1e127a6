/*
 * Serializable holder for canary settings: two integer modes and a flag. Gson maps the JSON keys
 * "browser" and "map" onto the two mode fields.
 */
package com.welnelin.mishifeng.common.canary;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Canary implements Serializable {
    @SerializedName("browser")
    private int browserCacheMode;
    @SerializedName("map")
    private int mapMode;
    private boolean canary;

    public int getBrowserCacheMode() {
        return browserCacheMode;
    }

    public int getMapMode() {
        return mapMode;
    }

    public boolean isCanary() {
        return canary;
    }

    public void setBrowserCacheMode(int browserCacheMode) {
        this.browserCacheMode = browserCacheMode;
    }

    public void setCanary(boolean canary) {
        this.canary = canary;
    }

    public void setMapMode(int mapMode) {
        this.mapMode = mapMode;
    }
}
