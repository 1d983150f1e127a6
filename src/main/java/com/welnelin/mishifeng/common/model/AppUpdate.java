/*
 * Holds the update check's answer as Gson reads it from JSON. There are only getters, so Gson
 * fills the fields by reflection. A key the answer leaves out stays false or null; callers must
 * handle a null title, description or url.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the update check. name is the version name offered; url the package to download.
 */
public class AppUpdate {
    @SerializedName("can_update")
    private boolean canUpdate;
    @SerializedName("force_update")
    private boolean forceUpdate;
    @SerializedName("name")
    private String name;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("url")
    private String url;

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
