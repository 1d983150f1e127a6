/*
 * A plain Gson model with a getter and setter per field. Gson fills the fields by reflection
 * through the SerializedName keys, so a field can be renamed without changing its JSON key as long
 * as the annotation stays. Numbers missing from the JSON stay 0 and strings stay null, the same
 * values clear() leaves behind.
 */
package com.welnelin.mishifeng.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account. AccountUtils fills it from the login answer and keeps it as this class's
 * Gson JSON under the "user.login" setting; the web bridge gets the same JSON. id is kept as a
 * decimal string.
 */
public class Account {
    /**
     * Kept as a String, so a JSON number here is read in as its text.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("token")
    private String token;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar")
    private String avatar;
    /**
     * The login answer's identity value.
     */
    @SerializedName("identity")
    private int identify;
    /**
     * The avatar pendant in use; 0 when none.
     */
    @SerializedName("user_pendant_id")
    private int userPendantId;
    @SerializedName("user_pendant_url")
    private String userPendantUrl;
    @SerializedName("user_level")
    private int userLevel;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getUserPendantId() {
        return userPendantId;
    }

    public String getUserPendantUrl() {
        return userPendantUrl;
    }

    /**
     * Reads the identify field, whose JSON key is "identity"; the matching setter is setIdentify.
     */
    public int getIdentity() {
        return identify;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public void setUserPendantId(int userPendantId) {
        this.userPendantId = userPendantId;
    }

    public void setUserPendantUrl(String userPendantUrl) {
        this.userPendantUrl = userPendantUrl;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * Wipes every field, so a reference still held after logout no longer carries the token.
     */
    public void clear() {
        // Strings go back to null and numbers to 0, the values of a freshly built Account.
        id = null;
        token = null;
        mobile = null;
        nickname = null;
        avatar = null;
        identify = 0;
        userPendantId = 0;
        userPendantUrl = null;
        userLevel = 0;
    }
}
