/*
 * Holds one notice as Gson reads it, with getters only. needLogin and userIdentify are separate
 * checks, so a notice may need a login and still allow any identity.
 */
package com.welnelin.mishifeng.main.common.article.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One notice of the home feed's notice bar: its text and the page it opens. A notice whose page
 * needs a kind of user carries that identity (-1 when any user may open it).
 */
public class NoticeBean implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("content")
    private String content;
    @SerializedName("link")
    private String link;
    @SerializedName("is_need_login")
    private boolean isNeedLogin;
    /**
     * The -1 survives a missing key because Gson builds the object with its no-arg constructor,
     * which runs this initializer, and writes only the keys present.
     */
    @SerializedName("ad_need_user_identify")
    private int userIdentify = -1;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public boolean isNeedLogin() {
        return isNeedLogin;
    }

    public int getUserIdentify() {
        return userIdentify;
    }
}
