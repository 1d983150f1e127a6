/*
 * Serializable description of a list tab or column: image, name, title, path, list type, latest
 * time, login requirement, empty-page UI settings and a user-identify value. ProductListActivity
 * builds one from intent extras and hands it to ProductListFragment. ProductCategory receives a
 * list of them under "column". Most fields carry their JSON key names directly, and the snake_case
 * names such as latest_time and list_type match keys without annotations.
 */
package com.welnelin.mishifeng.product.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupTabItem implements Serializable{
    private String image;
    private long latest_time;
    /**
     * Selects which list the fragment loads; ProductListActivity sets it from the parsed "type"
     * extra and leaves it at 0 when parsing fails.
     */
    private int list_type;
    private String name;
    private String path;
    private String title;
    @SerializedName("is_need_login")
    private boolean isNeedLogin;
    //空页面UI
    private int uiEmptyBackgroundResId;
    private String uiEmptyTip;

    @SerializedName("ad_need_user_identify")
    private int userIdentify = -1;

    /**
     * Sets only the image; every other field keeps its default, including userIdentify at -1.
     */
    public GroupTabItem(String image) {
        this.image = image;
    }

    public GroupTabItem() {
    }

    public String getImage() {
        return image;
    }

    public long getLatest_time() {
        return latest_time;
    }

    public int getList_type() {
        return list_type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getUiEmptyBackgroundResId() {
        return uiEmptyBackgroundResId;
    }

    public String getUiEmptyTip() {
        return uiEmptyTip;
    }

    public int getUserIdentify() {
        return userIdentify;
    }

    public boolean isNeedLogin() {
        return isNeedLogin;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLatest_time(long latest_time) {
        this.latest_time = latest_time;
    }

    public void setList_type(int list_type) {
        this.list_type = list_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedLogin(boolean needLogin) {
        isNeedLogin = needLogin;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUiEmptyBackgroundResId(int uiEmptyBackgroundResId) {
        this.uiEmptyBackgroundResId = uiEmptyBackgroundResId;
    }

    public void setUiEmptyTip(String uiEmptyTip) {
        this.uiEmptyTip = uiEmptyTip;
    }

    public void setUserIdentify(int userIdentify) {
        this.userIdentify = userIdentify;
    }
}
