/*
 * Serializable holder for share content, filled from JSON by Gson, with @SerializedName mapping
 * the keys pic, is_mini, page_path, user_name and pop_desc; other fields use their own names as
 * keys. It can hold nested ShareBean objects under platform-named fields, and a lazily created
 * string map reached through putString and getString. The private fields start with set defaults
 * that stay unless setters or JSON replace them.
 */
package com.welnelin.share;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ShareBean implements Serializable {
    /**
     * The JSON key "pic" fills imgUrl.
     */
    @SerializedName("pic")
    public String imgUrl;
    public String title;
    public String desc;
    public String link;

    public String url;

    // 是否是小程序
    @SerializedName("is_mini")
    public boolean isMini;
    @SerializedName("page_path")
    public String pagePath;
    @SerializedName("user_name")
    public String userName;

    /**
     * These fields are of the same type, so each nested bean can carry its own nested beans.
     */
    public ShareBean qq;
    public ShareBean qzone;
    public ShareBean weixin;
    public ShareBean weibo;
    public ShareBean weixin_timeline;

    public List<String> onlySelectChannel;
    public List<String> imageShareChannel;
    public String shareType;
    public String extras;
    public String diskPath;

    @SerializedName("pop_desc")
    public String popDesc;
    /**
     * Gson builds through the no-arg constructor when there is one, so these defaults (-1, empty
     * strings, false, -100) remain unless the JSON supplies the key.
     */
    private int shareObjectType = -1;
    private String shareId = "";
    private String optionType = "";
    private boolean task = false;
    private int taskId = -100;
    public String wakeup;
    public int intType;
    /**
     * Stays null until the first putString creates it.
     */
    public HashMap<String, String> innerExtra;

    private String type;
    private String pageName;

    public int getIntType() {
        return intType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public void setIntType(int intType) {
        this.intType = intType;
    }

    public boolean isTask() {
        return task;
    }

    public void setTask(boolean task) {
        this.task = task;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getShareObjectType() {
        return shareObjectType;
    }

    public void setShareObjectType(int shareObjectType) {
        this.shareObjectType = shareObjectType;
    }

    public String getPopDesc() {
        return popDesc;
    }

    public void setPopDesc(String popDesc) {
        this.popDesc = popDesc;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getWakeup() {
        return wakeup;
    }

    public void setWakeup(String wakeup) {
        this.wakeup = wakeup;
    }

    /**
     * Putting a field that is already present replaces its value.
     */
    public void putString(String field, String value) {
        if (innerExtra == null)
            innerExtra = new HashMap<>();
        innerExtra.put(field, value);
    }

    /**
     * Returns null both when no value was ever put and when this field is absent.
     */
    public String getString(String field) {
        if (innerExtra != null) {
            return innerExtra.get(field);
        }
        return null;
    }

    public ShareBean() {
    }

    public ShareBean(String title) {
        this.title = title;
    }

    /**
     * linkUrl is stored in link and pic in imgUrl; url is left null.
     */
    public ShareBean(String title, String desc, String linkUrl, String pic) {
        this.title = title;
        this.desc = desc;
        this.link = linkUrl;
        this.imgUrl = pic;
    }
}
